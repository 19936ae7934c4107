/*
 * A ListView whose rows can be dragged left to slide out a right-hand view of mRightViewWidth
 * pixels, done by scrolling the whole row. dispatchTouchEvent looks at each down event and decides
 * whether the gesture only closes an already open row or is a tap on that row's right view.
 * onInterceptTouchEvent takes a clear leftward drag away from the row's children. onTouchEvent
 * then cancels the list's own press handling once, drags the row and snaps it open or shut on
 * release. The down point, the touched row and the open row are shared across these methods for
 * one gesture.
 */
package reconstruction.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garratia.sun.R;

import reconstruction.view._interface.OnRefreshAndLoadListener;

/**
 * 可左滑的 ListView：行布局为横向 LinearLayout，内容占满宽度，右侧跟一个宽为 rightViewWidth 的视图（如删除按钮），
 * 左滑一行即把它滑出；再按别处时收起。下拉刷新与加载更多来自 SingleLayoutListView。
 */
public class SwipeListView extends SingleLayoutListView {

	/** 右侧视图的宽度，为0时不能滑动 */
	private int mRightViewWidth;
	/**
	 * Read from the layout attributes in init. canSwipe checks it, so turning it off stops new
	 * swipes but does not close a row that is already open.
	 */
	private boolean isSwipeable = true;
	/**
	 * The system's touch slop in pixels. A leftward drag must exceed it before it counts as a
	 * swipe.
	 */
	private int mTouchSlop;

	/**
	 * Set on every ACTION_DOWN. Each later move of the gesture is measured against this point.
	 */
	private float mDownX;
	private float mDownY;
	/** 手指按下的行 */
	private View mTouchView;
	/** 已滑开的行 */
	private View mShownView;
	/**
	 * Set by the first qualifying move in onTouchEvent and cleared on the next down. While it is
	 * set, onTouchEvent handles every event itself.
	 */
	private boolean isSwiping;
	/** 按下时有滑开的行且按在别处：本次触摸只用来收起它 */
	private boolean isClosing;
	/** 按在已滑开的行的右侧视图上：抬起后收起该行 */
	private boolean isTapOnRightView;
	/**
	 * Kept here as well so that pull2RefreshManually can call onRefresh without a pull gesture.
	 */
	private OnRefreshAndLoadListener mRefreshListener;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// With null attrs, as from the one-argument constructor, the defaults apply: width 0,
		// which disables swiping, and swipeable true.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		mRightViewWidth = a.getDimensionPixelSize(R.styleable.swipelistviewstyle_right_width, 0);
		isSwipeable = a.getBoolean(R.styleable.swipelistviewstyle_isSwipeable, true);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	public void setRightViewWidth(int rightViewWidth) {
		mRightViewWidth = rightViewWidth;
	}

	public void setIsSwipeable(boolean isSwipeable) {
		this.isSwipeable = isSwipeable;
	}

	@Override
	public void setOnRefreshAndLoadListener(OnRefreshAndLoadListener listener) {
		super.setOnRefreshAndLoadListener(listener);
		mRefreshListener = listener;
	}

	/** 手动刷新：回到顶部并回调 onRefresh */
	public void pull2RefreshManually() {
		// Jumps to the top, then calls the listener directly. No pull-down header animation is
		// involved.
		setSelection(0);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/** 没有正在滑动或已滑开的行时才响应长按 */
	public boolean isCanLongClick() {
		return !isSwiping && mShownView == null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			isSwiping = false;
			// pointToPosition gives INVALID_POSITION (-1) off any row. The range check leaves
			// mTouchView null for headers, footers and empty space, so canSwipe rejects those
			// touches.
			int position = pointToPosition((int) mDownX, (int) mDownY);
			mTouchView = position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount()
					? getChildAt(position - getFirstVisiblePosition()) : null;
			// Counts only as a tap on the open row's own right strip. For example, with a list
			// 1080 wide and mRightViewWidth 200, that means x >= 880.
			isTapOnRightView = mShownView != null && mTouchView == mShownView && mDownX >= getWidth() - mRightViewWidth;
			// Any other down while a row is open closes it at once, and the rest of this gesture
			// is swallowed.
			isClosing = mShownView != null && !isTapOnRightView;
			if (isClosing) {
				hideRightView();
			}
		}
		boolean isUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		// Returning true without calling super means neither the list nor its rows see the closing
		// gesture. The flag clears on up or cancel, so the next gesture is handled normally.
		if (isClosing) {
			isClosing = !isUp;
			return true;
		}
		// The event is passed on first so the right view's click can fire; the row is collapsed
		// only after the up has been delivered.
		boolean handled = super.dispatchTouchEvent(ev);
		if (isUp && isTapOnRightView) {
			isTapOnRightView = false;
			hideRightView();
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting a qualifying move sends the child a cancel, and later events of the gesture
		// go to onTouchEvent.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Runs once per gesture because isSwiping stays set until the next down. The copy is
		// recycled since obtain allocates it.
		if (!isSwiping && action == MotionEvent.ACTION_MOVE && canSwipe(ev)) {
			isSwiping = true;
			// 取消列表自身的按下、长按与下拉状态
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!isSwiping) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// Scroll equals leftward travel, clamped to [0, mRightViewWidth]. With width 200, a
			// drag 260 left gives 200 and a drag back past the start gives 0. A positive scrollX
			// moves the content left and uncovers the right view.
			mTouchView.scrollTo((int) Math.max(0, Math.min(mRightViewWidth, mDownX - ev.getX())), 0);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// 滑过一半则完全滑开，否则复原
			mShownView = mTouchView.getScrollX() > mRightViewWidth / 2 ? mTouchView : null;
			mTouchView.scrollTo(mShownView != null ? mRightViewWidth : 0, 0);
		}
		return true;
	}

	/** 横向左滑超过系统阈值且大于纵向距离 */
	private boolean canSwipe(MotionEvent ev) {
		float dx = mDownX - ev.getX();
		// dx is positive only for leftward motion, so a rightward drag never starts a swipe. The
		// swipe also needs more horizontal than vertical travel.
		return isSwipeable && mRightViewWidth > 0 && mTouchView != null && dx > mTouchSlop
				&& dx > Math.abs(ev.getY() - mDownY);
	}

	/**
	 * Does nothing when no row is open.
	 */
	private void hideRightView() {
		if (mShownView != null) {
			mShownView.scrollTo(0, 0);
			mShownView = null;
		}
	}
}
