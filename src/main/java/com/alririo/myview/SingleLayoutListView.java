/*
 * A ListView with a text header for pull-to-refresh and a text footer for load-more. onTouchEvent
 * tracks a downward drag from the top and moves mState through pull, release and refreshing.
 * setState rewrites the header text and its top padding to match. Scrolling to the last row or
 * tapping the footer goes through loadMore, which does nothing while a load or refresh is running
 * or everything is loaded. The host must call onRefreshComplete and onLoadMoreComplete to clear
 * those flags.
 */
package com.alririo.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view._interface.RefreshAndLoadStateInterface;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 * 顶部下拉（位移按 RATIO 缩小）超过头部高度后松手触发 onRefresh，完成后调用 onRefreshComplete；
 * 滑到最后一项或点击底部时触发 onLoadMore，完成后调用 onLoadMoreComplete，setIsLoadAll(true) 后不再加载。
 */
public class SingleLayoutListView extends ListView implements RefreshAndLoadStateInterface {
	protected boolean mCanRefresh = false;
	protected boolean mCanLoadMore = false;
	private boolean mIsLoadAll = false;
	private boolean mLoading = false;
	private int mState = DONE;
	/**
	 * True while a drag is being measured for the header; mStartY holds the Y where that
	 * measurement began.
	 */
	private boolean mRecording;
	private float mStartY;
	private int mHeaderHeight;
	/** 最近一次刷新的时间，显示在头部 */
	protected String mRefreshTime;
	private TextView mHeaderView;
	private TextView mFooterView;
	private View mEmptyView;
	private OnRefreshAndLoadListener mListener;

	public SingleLayoutListView(Context context) {
		this(context, null);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHeaderView = newTipView(context);
		// Measured with unspecified specs before layout so mHeaderHeight is known at once; that
		// height is both the offset that hides the header and the drag distance needed to
		// release-to-refresh.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Added as not selectable, with no data object.
		addHeaderView(mHeaderView, null, false);
		mFooterView = newTipView(context);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mFooterView, null, false);
		// DONE sets the top padding to -mHeaderHeight, so the header starts hidden above the first
		// row.
		setState(DONE);
		updateFooter();
	}

	private static TextView newTipView(Context context) {
		TextView tv = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText("下拉刷新\n ");
		return tv;
	}

	public void setOnRefreshAndLoadListener(OnRefreshAndLoadListener listener) {
		mListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		updateFooter();
	}

	/** 数据已全部加载 */
	public void setIsLoadAll(boolean isLoadAll) {
		mIsLoadAll = isLoadAll;
		updateFooter();
	}

	public void onRefreshComplete() {
		// The time is stored first, but DONE only hides the header; the new time shows up in the
		// text the next time a pull state is set.
		mRefreshTime = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date());
		setState(DONE);
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		updateFooter();
	}

	/** 空视图在 showEmptyView 之后才生效（数据未加载前不显示） */
	@Override
	public void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
		if (emptyView != null) {
			// Hidden and only kept here; ListView does not manage it until showEmptyView passes it
			// to the superclass, so an empty adapter shows nothing before data is loaded.
			emptyView.setVisibility(GONE);
		}
	}

	public void showEmptyView() {
		super.setEmptyView(mEmptyView);
	}

	private void setState(int state) {
		mState = state;
		// Before any refresh mRefreshTime is null and the second line is a single space, so the
		// header text has two lines in every state.
		String time = mRefreshTime == null ? " " : "最近更新：" + mRefreshTime;
		switch (state) {
		case PULL_TO_REFRESH:
			mHeaderView.setText("下拉刷新\n" + time);
			break;
		case RELEASE_TO_REFRESH:
			mHeaderView.setText("松开刷新\n" + time);
			break;
		case REFRESHING:
			mHeaderView.setText("正在刷新…\n" + time);
			// Refreshing pins the header fully in view with top padding 0; the bottom padding is
			// kept.
			mHeaderView.setPadding(0, 0, 0, mHeaderView.getPaddingBottom());
			break;
		default:
			mHeaderView.setPadding(0, -mHeaderHeight, 0, mHeaderView.getPaddingBottom());
			break;
		}
	}

	private void updateFooter() {
		mFooterView.setVisibility(mCanLoadMore ? VISIBLE : GONE);
		// All-loaded text takes priority over the loading text, which takes priority over the tap
		// prompt.
		mFooterView.setText(mIsLoadAll ? "已全部加载" : mLoading ? "正在加载…" : "点击加载更多");
	}

	private void loadMore() {
		// Every guard must hold, so a second scroll event during a load does nothing and load-more
		// is refused while a refresh runs or no listener is set.
		if (mCanLoadMore && !mIsLoadAll && !mLoading && mState != REFRESHING && mListener != null) {
			mLoading = true;
			updateFooter();
			mListener.onLoadMore();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// getCount includes header and footer, so this needs at least one data row; with 5 rows
		// the count is 7 and loading starts once position 6, the footer, is the last visible.
		if (getCount() > getHeaderViewsCount() + getFooterViewsCount() && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The whole block is skipped while refreshing, so touches then only scroll the list
		// normally.
		if (mCanRefresh && mState != REFRESHING) {
			float y = ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only starts measuring if the drag began with position 0, the header, visible.
				mRecording = getFirstVisiblePosition() == 0;
				mStartY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower starts measuring once the list reaches the top,
				// resetting mStartY so dy excludes the scroll done before.
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = y;
				}
				// Example: with a header 60 px tall, dy 40 gives PULL_TO_REFRESH and top padding
				// -20, so 40 px of header show; dy 60 or more gives RELEASE_TO_REFRESH.
				int dy = (int) ((y - mStartY) / RATIO);
				if (mRecording && dy > 0) {
					setState(dy >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					mHeaderView.setPadding(0, dy - mHeaderHeight, 0, mHeaderView.getPaddingBottom());
					// Keeps the list at its top and returns true to consume the move so the list
					// itself does not scroll; a dy of 0 or less falls through to normal scrolling.
					setSelection(0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mRecording = false;
				// Refresh starts only if the finger lifts past the threshold and a listener
				// exists; any other released state hides the header again.
				if (mState == RELEASE_TO_REFRESH && mListener != null) {
					setState(REFRESHING);
					mListener.onRefresh();
				} else if (mState != DONE) {
					setState(DONE);
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
