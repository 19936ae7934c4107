/*
 * Draws one dot per ViewPager page and keeps the current page's dot highlighted. setViewPager
 * rebuilds the dots from the adapter count and registers a page listener. onPageSelected restores
 * the previous dot, highlights the new one and stores its index in mLastPosition. select swaps the
 * dot's background and runs an inflated animator on it.
 */
package reconstruction.controller.guide.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.garratia.sun.R;

/**
 * ViewPager 的圆点指示器：每页一个点，当前页的点用 ci_drawable 并播放 ci_animator，
 * 离开的点用 ci_drawable_unselected 并播放 ci_animator_reverse（未设置时把 ci_animator 倒着播放）
 */
public class CircleIndicator extends LinearLayout {

	private int mIndicatorWidth;
	private int mIndicatorHeight;
	private int mIndicatorMargin;
	private int mAnimatorResId;
	private int mAnimatorReverseResId;
	private int mDrawableResId;
	private int mDrawableUnselectedResId;
	/**
	 * -1 means no dot is highlighted yet, so the first selection never tries to restore a previous
	 * dot.
	 */
	private int mLastPosition = -1;

	private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Skips a repeat of the current page and any page without a dot, e.g. page 5 when only
			// 4 dots were built.
			if (position == mLastPosition || position >= getChildCount()) {
				return;
			}
			if (mLastPosition >= 0 && mLastPosition < getChildCount()) {
				select(getChildAt(mLastPosition), false);
			}
			select(getChildAt(position), true);
			mLastPosition = position;
		}
	};

	public CircleIndicator(Context context) {
		this(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
		// Default of 5dp rounded to pixels: at density 2.0, 10+0.5 gives 10px; at 1.5, 7.5+0.5
		// gives 8px.
		int defaultSize = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
		mIndicatorWidth = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, defaultSize);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, defaultSize);
		mIndicatorMargin = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, defaultSize);
		mAnimatorResId = a.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
		mAnimatorReverseResId = a.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);
		mDrawableResId = a.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.white_radius);
		mDrawableUnselectedResId = a.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, mDrawableResId);
		setOrientation(a.getInt(R.styleable.CircleIndicator_ci_orientation, HORIZONTAL));
		setGravity(a.getInt(R.styleable.CircleIndicator_ci_gravity, Gravity.CENTER));
		a.recycle();
	}

	public void setViewPager(ViewPager viewPager) {
		removeAllViews();
		// With no adapter yet, no dots are built and the forced selection below returns at once,
		// so call this after setting the adapter.
		int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			dot.setBackgroundResource(mDrawableUnselectedResId);
			LayoutParams lp = new LayoutParams(mIndicatorWidth, mIndicatorHeight);
			if (getOrientation() == HORIZONTAL) {
				// Each dot gets the margin on both sides, so adjacent dots sit two margins apart.
				lp.leftMargin = lp.rightMargin = mIndicatorMargin;
			} else {
				lp.topMargin = lp.bottomMargin = mIndicatorMargin;
			}
			addView(dot, lp);
		}
		// Reset so the forced call below is not skipped when the current item equals the old
		// position.
		mLastPosition = -1;
		// Removing first stops repeated calls from registering the listener twice.
		viewPager.removeOnPageChangeListener(mPageChangeListener);
		viewPager.addOnPageChangeListener(mPageChangeListener);
		mPageChangeListener.onPageSelected(viewPager.getCurrentItem());
	}

	private void select(View dot, boolean selected) {
		dot.setBackgroundResource(selected ? mDrawableResId : mDrawableUnselectedResId);
		Animator animator = AnimatorInflater.loadAnimator(getContext(),
				selected || mAnimatorReverseResId == 0 ? mAnimatorResId : mAnimatorReverseResId);
		if (!selected && mAnimatorReverseResId == 0) {
			// Maps progress 0 to 1 and 1 to 0, so the selection animator runs backwards; at 0.25
			// it reports 0.75.
			animator.setInterpolator(input -> Math.abs(1.0f - input));
		}
		animator.setTarget(dot);
		animator.start();
	}
}
