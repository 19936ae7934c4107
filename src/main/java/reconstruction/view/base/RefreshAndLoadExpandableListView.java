/*
 * Adds pull-to-refresh and load-more to an ExpandableListView. Touch events drive a header state
 * (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING), shown by moving the header's top
 * padding between -mHeadHeight and the pull distance. setHeadState is the single place that
 * updates the state and the header widgets together. Load-more starts from a footer click or from
 * an idle scroll at the end, and updateEndView adds or removes the footer to match canLoadMore.
 * The owner handles onRefresh and onLoadMore through the listener, and must call onRefreshComplete
 * and setCanLoadMore to end each round, since only these clear REFRESHING and isLoading.
 */
package reconstruction.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garratia.sun.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import reconstruction.model.main.index.worklog.LogContentBean;
import reconstruction.utils.ListUtils;
import reconstruction.view._interface.OnRefreshAndLoadListener;
import reconstruction.view._interface.RefreshAndLoadStateInterface;

/**
 * 可下拉刷新、加载更多的 ExpandableListView。<br>
 * 头部（pull_to_refresh_head）始终作为第一个 header 加入，未下拉时以负的上边距隐藏，所以分组的平铺位置从1开始；
 * 尾部（pull_to_refresh_load_more）只在可加载更多时加入。
 */
public class RefreshAndLoadExpandableListView extends ExpandableListView implements RefreshAndLoadStateInterface,
		AbsListView.OnScrollListener {

	private final View mHeadView;
	private final View mArrowView;
	private final View mHeadProgress;
	private final TextView mTipsTV;
	private final TextView mLastUpdatedTV;
	/**
	 * Measured once in the constructor. It is both the offset that hides the header and the pull
	 * distance needed to arm a refresh.
	 */
	private final int mHeadHeight;
	private final View mEndView;
	private final View mEndProgress;
	private final TextView mEndTV;

	/**
	 * Current header state; pull handling is skipped while it is REFRESHING.
	 */
	private int mHeadState = DONE;
	/**
	 * True once a gesture has started with the list at its top; mStartY is the y value where it
	 * began.
	 */
	private boolean isRecording;
	private float mStartY;
	/**
	 * Tracks whether mEndView is currently a footer, so it is never added or removed twice.
	 */
	private boolean isEndAdded;
	/**
	 * Set by loadMore and cleared only by setCanLoadMore, which blocks repeated load requests in
	 * between.
	 */
	private boolean isLoading;

	private boolean canRefresh;
	private boolean canLoadMore;
	private boolean isAutoLoadMore = true;
	private boolean isMoveToFirstItemAfterRefresh = true;
	private OnRefreshAndLoadListener listener;

	public RefreshAndLoadExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeadView = inflater.inflate(R.layout.pull_to_refresh_head, this, false);
		mArrowView = mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgress = mHeadView.findViewById(R.id.head_progressBar);
		mTipsTV = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTV = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring before the header is attached gives its natural height, which is needed to
		// hide it.
		mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Starting at DONE with top padding -mHeadHeight pushes the header out of view.
		setHeadState(DONE, -mHeadHeight);
		// Added here, before any adapter is set, because older platforms accept header views only
		// before setAdapter.
		addHeaderView(mHeadView, null, false);

		mEndView = inflater.inflate(R.layout.pull_to_refresh_load_more, this, false);
		mEndProgress = mEndView.findViewById(R.id.pull_to_refresh_progress);
		mEndTV = (TextView) mEndView.findViewById(R.id.load_more);
		mEndView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click while a load is pending is ignored.
				if (!isLoading) {
					loadMore();
				}
			}
		});
		// canLoadMore starts false, so this call only sets the footer text and progress and does
		// not add the footer.
		updateEndView();
		setOnScrollListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull tracking runs before the list's own handling and never consumes the event, so the
		// list still scrolls.
		if (canRefresh && mHeadState != REFRESHING) {
			onPull(ev);
		}
		return super.onTouchEvent(ev);
	}

	/** 处理下拉 */
	private void onPull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Recording starts on DOWN, or, if the list was not at the top then, on the first MOVE
			// after it reaches the top; the pull distance counts from that point.
			if (!isRecording && getFirstVisiblePosition() == 0) {
				isRecording = true;
				mStartY = ev.getY();
			}
			if (isRecording && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// The offset is finger travel divided by RATIO. With mHeadHeight 100, an offset of
				// 40 gives PULL_TO_REFRESH with padding -60, and 120 gives RELEASE_TO_REFRESH with
				// padding 20.
				int offset = (int) ((ev.getY() - mStartY) / RATIO);
				if (offset > 0) {
					setHeadState(offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, offset - mHeadHeight);
				} else if (mHeadState != DONE) {
					setHeadState(DONE, -mHeadHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			// Only a real UP in RELEASE_TO_REFRESH starts a refresh. CANCEL or a shorter pull just
			// hides the header.
			if (mHeadState == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				refresh();
			} else if (mHeadState != DONE) {
				setHeadState(DONE, -mHeadHeight);
			}
			break;
		}
	}

	private void setHeadState(int state, int topPadding) {
		mHeadState = state;
		mHeadView.setPadding(mHeadView.getPaddingLeft(), topPadding, mHeadView.getPaddingRight(), mHeadView.getPaddingBottom());
		mArrowView.setVisibility(state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH ? View.VISIBLE : View.GONE);
		// The arrow flips once releasing would start a refresh.
		mArrowView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mHeadProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mTipsTV.setText(state == RELEASE_TO_REFRESH ? R.string.p2refresh_release_refresh
				: state == REFRESHING ? R.string.p2refresh_head_load_more : R.string.p2refresh_pull_to_refresh);
	}

	/** 显示或收起“正在刷新”（数据已在请求中，不回调 onRefresh） */
	public void setRefreshing(boolean isRefreshing) {
		// Top padding 0 leaves the header fully visible while refreshing.
		setHeadState(isRefreshing ? REFRESHING : DONE, isRefreshing ? 0 : -mHeadHeight);
	}

	private void refresh() {
		setRefreshing(true);
		// The header shows REFRESHING before the listener is called, so an onRefreshComplete made
		// synchronously inside onRefresh still leaves it hidden.
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setRefreshing(false);
		// The timestamp is formatted with DATE_FORMAT_STR in the CHINA locale and follows the
		// last-refresh label.
		mLastUpdatedTV.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA).format(new Date()));
		if (isMoveToFirstItemAfterRefresh) {
			// Position 0 is the header, so the list scrolls back to its very top.
			setSelection(0);
		}
	}

	private void loadMore() {
		// isLoading is set before the listener runs, so a re-entrant click or idle scroll cannot
		// start a second load.
		isLoading = true;
		updateEndView();
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// This resets isLoading, so calling it with true or false is how the owner ends a load.
		isLoading = false;
		updateEndView();
	}

	private void updateEndView() {
		if (canLoadMore && !isEndAdded) {
			addFooterView(mEndView, null, false);
		} else if (!canLoadMore && isEndAdded) {
			removeFooterView(mEndView);
		}
		// After the add or remove, isEndAdded matches canLoadMore, so repeating the same value
		// changes only the texts.
		isEndAdded = canLoadMore;
		mEndProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		mEndTV.setText(isLoading ? R.string.p2refresh_end_load_more : R.string.p2refresh_end_click_load_more);
	}

	/** 没有设置空视图时，在列表后面加入 no_data_hint_view 作为空视图 */
	public void showEmptyView() {
		// Needs a ViewGroup parent. The empty view goes directly after this list, and only once,
		// because getEmptyView is non-null afterwards.
		if (getEmptyView() == null && getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.no_data_hint_view, parent, false);
			parent.addView(emptyView, parent.indexOfChild(this) + 1);
			setEmptyView(emptyView);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 自动加载：滑动停在最后一项（尾部）时加载更多
		if (scrollState == SCROLL_STATE_IDLE && isAutoLoadMore && isEndAdded && !isLoading
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			// getCount includes the header and footer, so the last visible position equals count -
			// 1 only when the footer is on screen.
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/** 滑动到底部时是否自动加载更多，否则点击尾部加载 */
	public void setAutoLoadMore(boolean isAutoLoadMore) {
		this.isAutoLoadMore = isAutoLoadMore;
	}

	public void setMoveToFirstItemAfterRefresh(boolean isMoveToFirst) {
		isMoveToFirstItemAfterRefresh = isMoveToFirst;
	}

	public void setOnRefreshAndLoadListener(OnRefreshAndLoadListener listener) {
		this.listener = listener;
	}

	/** 展开全部分组 */
	public void expandGroupAll(List<LogContentBean> list) {
		// The group count comes from the given list, not the adapter, so the list must match the
		// adapter's groups; null expands nothing.
		for (int i = 0; i < ListUtils.getCount(list); i++) {
			expandGroup(i);
		}
	}
}
