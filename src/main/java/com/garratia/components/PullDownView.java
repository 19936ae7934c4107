/*
 * Wraps a ScrollOverListView under an inflated header so that dragging down at the top of the list
 * grows the header, and releasing it past its default height triggers
 * OnPullDownListener.onRefresh. A footer row triggers onLoadMore, either by a tap or when the list
 * is pulled up at its bottom. The list's touch callbacks (onListViewTopAndPullDown, onMotionMove,
 * onMotionUp) change mHeaderIncremental and the bit flags in state. On release, timer tasks step
 * the header height on a background thread and hand each value to mUIHandler, which applies it.
 * The caller reports results through notifyDidDataLoad, notifyDidRefresh and notifyDidLoadMore;
 * pull-down stays off until notifyDidDataLoad has run.
 */
package com.garratia.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garratia.sun.R;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener, AbsListView.OnScrollListener
{
	private static final String TAG = "PullDownView";
	private static final boolean DEBUG = false;
	/**
	 * Set after a data load or a scroll stop when the list holds more than itemlist_size rows;
	 * while false and no load is running, updateFooter hides the footer text and spinner.
	 */
	private boolean isshow = false;//默认是false
	// 自动增量
	private static final int AUTO_INCREMENTAL = 10;

	// 记录headerView当前的状态为：没有达到刷新时手指移开屏幕的高度
	private static final int HEADER_VIEW_STATE_NOT_OVER_HEIGHT = 1;

	// 记录headerView当前的状态为：达到刷新时手指移开屏幕的高度
	private static final int HEADER_VIEW_STATE_OVER_HEIGHT = 2;

	// 记录headerView当前的状态为：初始状态，下拉开始后离开屏幕，headerView会慢慢收起
	private static final int HEADER_VIEW_STATE_IDLE = 0;
	
	/**
	 * Which prompt the header shows; updateHeader compares against it so an arrow animation starts
	 * only when the drag crosses between over-height and not-over-height.
	 */
	private int mHeaderViewState = HEADER_VIEW_STATE_IDLE;

	private static final int STATE_NONE = 0;
	
	// 记录当前正在刷新
	private static final int STATE_REFRESHING = 0x1;

	// 记录当前正在加载更多
	private static final int STATE_LOADING_MORE = 0x1 << 1;

	// 记录当前ListView正在被拖拽中
	private static final int STATE_DRAGING = 0x1 << 2;

	// 记录MotionEvent.ACTION_DOWN事件
	private static final int STATE_MOTION_DOWN = 0x1 << 3;
	
	/**
	 * Bit set of the STATE_* flags, several of which can be on at once, e.g. STATE_MOTION_DOWN |
	 * STATE_DRAGING = 0x8 | 0x4 = 12 during a drag, so every test masks a single bit.
	 */
	private int state = STATE_NONE;

	private static final int WHAT_SET_HEADER_HEIGHT = 1;

	private RotateAnimation mRotateOTo180Animation;

	private RotateAnimation mRotate180To0Animation;

	private ImageView mHeaderArrowView;

	private ScrollOverListView mListView;

	private int mDefaultHeaderViewHeight;

	private boolean mIsNoMoreData;

	private boolean mEnableAutoFetchMore;

	private boolean mEnableLoadMore;

	private boolean mEnablePullDown;

	private View mHeaderView;

	private View mHeaderLoadingView;

	private View mFooterView;

	private TextView mHeaderTextView;

	private TextView mFooterTextView;

	private TextView mHeaderViewDateView;

	private LayoutParams mHeaderViewParams;

	private OnPullDownListener mOnPullDownListener;

	/**
	 * Target header height in pixels; the drag handlers and timer tasks change it, and
	 * setHeaderHeight or mUIHandler copies it into mHeaderViewParams.height.
	 */
	private int mHeaderIncremental;

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	// 加载更多时，底部的进度条
	private View mFooterLoadingView;

	//当下拉移动时屏蔽掉的宽度
	private int mMoveDeviation;

	// 记录MotionEvent.ACTION_DOWN事件时，第一个触点的y坐标
	private float mMotionDownLastY;

	// mIsDidLoad用来记录是否已经加载过一组数据
	private boolean mIsDidLoad;

	/**
	 * True once an upward drag has pushed the header to zero during the current press; each
	 * ACTION_DOWN in onInterceptTouchEvent resets it.
	 */
	private boolean mIsPullUpDone;

	private OnListViewIdleListener mOnListViewIdleListener;

	// 记录mListView中第一个可显示条目的索引
	private int mStartIndex;

	public PullDownView(Context context)
	{
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
	}

	/** setItemlist_size 
	 * 默认是15,也就是item到了15个才会在ListView的尾部显示加载更多
	 * */
	private int itemlist_size = 15;
	/**
	 * Only read when a load finishes or scrolling stops, so a new value takes effect at the next
	 * of those.
	 */
	public void setItemlist_size(int itemlist_size) 
	{
		this.itemlist_size = itemlist_size;
	}

	public PullDownView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initHeaderViewAndFooterViewAndListView(context);
	}

	/**
	 * Reports the first data set: setting mIsDidLoad enables pull-down, the footer row becomes
	 * visible, the header collapses to 0 and shows its idle text, and the deferred idle check
	 * decides whether the footer text shows. The height is written directly, leaving
	 * mHeaderIncremental as it was.
	 */
	public void notifyDidDataLoad(boolean isNoMoreData)
	{
		mIsDidLoad = true;

		mIsNoMoreData = isNoMoreData;

		mFooterView.setVisibility(View.VISIBLE);

		updateFooter();

		mListView.setFooterDividersEnabled(true);

		mHeaderViewParams.height = 0;
		mHeaderView.setLayoutParams(mHeaderViewParams);

		updateHeader();

		doListViewIdleActionOnDataDidLoad();
	}

	/**
	 * Clearing STATE_REFRESHING before updateHeader lets it fall to the idle branch unless a drag
	 * is running; ANDing with HEADER_VIEW_STATE_IDLE, which is 0, always yields IDLE.
	 */
	public void notifyDidRefresh(boolean isNoMoreData)
	{
		mIsNoMoreData = isNoMoreData;

		updateFooter();
		
		state &= ~STATE_REFRESHING;
		
		mHeaderViewState = mHeaderViewState & HEADER_VIEW_STATE_IDLE;
		
		setHeaderHeight(0);
		
		updateHeader();

		doListViewIdleActionOnDataDidLoad();
	}

	/**
	 * Clearing STATE_LOADING_MORE lets a footer tap or pull-up start the next load; with
	 * isNoMoreData true, neither path starts one.
	 */
	public void notifyDidLoadMore(boolean isNoMoreData)
	{
		mIsNoMoreData = isNoMoreData;

		state &= ~STATE_LOADING_MORE;

		updateFooter();
	}

	public void setOnPullDownListener(OnPullDownListener l)
	{
		mOnPullDownListener = l;
	}

	public ScrollOverListView getListView()
	{
		return mListView;
	}

	public TextView getFooterTextView()
	{
		return mFooterTextView;
	}

	public View getFooterLoadingView()
	{
		return mFooterLoadingView;
	}

	/**
	 * 设置自动获取更多
	 * @param enable
	 * @param index 列表底部位置的index
	 */
	public void enableAutoFetchMore(final boolean enable, final int index)
	{
		// Ignored entirely while load-more is off, so enableLoadMore(true) must come first if it
		// was disabled.
		if (mEnableLoadMore)
		{
			mEnableAutoFetchMore = enable;

			if (enable)
			{
				// onListViewBottomAndPullUp fetches automatically only while mEnableAutoFetchMore
				// stays true.
				mListView.setBottomPosition(index);
			}
			else
			{
				updateFooter();
			}
		}
	}

	/**
	 * 是否可以加载更多 (默认是true)
	 * @param enable
	 */
	public void enableLoadMore(boolean enable)
	{
		mEnableLoadMore = enable;

		if (!enable)
		{
			// Posted through mUIHandler, so the footer is hidden on the handler's thread.
			mUIHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					removeFooter();
				}
			});
		}
	}

	/**
	 * 是否可以下拉刷新(默认是true)
	 * @param enable
	 */
	public void enablePullDown(boolean enable)
	{
		mEnablePullDown = enable;
	}

	private void initHeaderViewAndFooterViewAndListView(Context context)
	{
		// Vertical order is header at index 0, then the list, so growing the header's height
		// pushes the list down.
		setOrientation(LinearLayout.VERTICAL);
		mEnablePullDown = true;
		// 初始化headerView和listView
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.pulldown_header, null);

		mHeaderViewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mHeaderIncremental = mDefaultHeaderViewHeight;

		// Until a height is set, the params hold WRAP_CONTENT (-2), so the height > 0 checks in
		// the touch handlers read the header as collapsed.
		addView(mHeaderView, 0, mHeaderViewParams);
		
		mDefaultHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.pulldown_headerview_height);
		mMoveDeviation = getResources().getDimensionPixelSize(R.dimen.pulldown_move_deviation);

		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pulldown_header_text);
		mHeaderArrowView = (ImageView) mHeaderView.findViewById(R.id.pulldown_header_arrow);
		mHeaderViewDateView = (TextView) mHeaderView.findViewById(R.id.pulldown_header_date);
		mHeaderLoadingView = mHeaderView.findViewById(R.id.pulldown_header_loading);

		// Pivot at half the width and 0.65 of the height; fillAfter keeps the arrow turned after
		// the 250 ms rotation until the reverse animation or clearAnimation.
		mRotateOTo180Animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.65f);
		mRotateOTo180Animation.setDuration(250);
		mRotateOTo180Animation.setFillAfter(true);

		mRotate180To0Animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.65f);
		mRotate180To0Animation.setDuration(250);
		mRotate180To0Animation.setFillAfter(true);

		// 初始化footerView和listView
		mEnableLoadMore = true;
		mFooterView = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		// Starts GONE; notifyDidDataLoad makes it visible.
		mFooterView.setVisibility(View.GONE);

		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = mFooterView.findViewById(R.id.pulldown_footer_loading);

		mFooterView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A tap while a load runs, or after the last page, starts no other load.
				if ((state & STATE_LOADING_MORE) == STATE_LOADING_MORE || mIsNoMoreData)
				{
					return;
				}

				state |= STATE_LOADING_MORE;

				updateFooter();

				mOnPullDownListener.onLoadMore();
			}
		});

		mListView = new ScrollOverListView(context);
		mListView.setCacheColorHint(0);
		mListView.setFadingEdgeLength(0);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setFooterDividersEnabled(false);
		mListView.setId(android.R.id.list);
		mListView.addFooterView(mFooterView);
		// This view receives both the over-scroll callbacks that drive the header and the scroll
		// callbacks that track the first visible index.
		mListView.setOnScrollOverListener(this);
		mListView.setOnScrollListener(this);
		try
		{
			Method method = AbsListView.class.getDeclaredMethod(
					"setOverScrollMode", int.class);
			method.setAccessible(true);
			// Called by reflection so construction continues where the lookup fails; the exception
			// is only printed.
			method.invoke(mListView, View.OVER_SCROLL_NEVER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		addView(mListView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Default no-op listener, so onRefresh and onLoadMore calls have a target before
		// setOnPullDownListener is called.
		mOnPullDownListener = new OnPullDownListener()
		{
			
			@Override
			public void onRefresh()
			{
			}
			
			@Override
			public void onLoadMore()
			{
			}
		};
	}

	/**
	 * 隐藏ListView里的FooterView
	 * 
	 */
	private void removeFooter()
	{
		// Hides the footer with GONE rather than removing it, so the list's footer count stays the
		// same.
		if (mListView.getFooterViewsCount() > 0 && mListView != null && mFooterView != null)
		{
			mFooterView.setVisibility(View.GONE);
		}
	}

	/**
	 * Header prompts: loading while refreshing, holdon once dragged to the default height or
	 * beyond, release below it and when idle; identify replaces them.
	 */
	private String loading = "正在刷新中...", holdon = "松开可以刷新", release ="下拉可以刷新";
	private boolean isshowtime = true;
	/**对下拉刷新视图的一些个性化定义
	 * @param loading 正在刷新中的字样
	 * @param holdon 松开时候的提示字样
	 * @param release 下拉的时候提示字样
	 * @param isshowtime 是否显示刷新时间
	 * */
	public void identify(String loading, String holdon, String release, boolean isshowtime)
	{
		this.loading = loading;
		this.holdon = holdon;
		this.release = release;
		this.isshowtime = isshowtime;
	}

	/**
	 * Chooses header content from state. Refreshing shows the spinner and loading text; dragging
	 * switches prompt only when the height crosses mDefaultHeaderViewHeight. Example with a
	 * default of 60 px: heights 40 then 65 flip NOT_OVER to OVER once and start the 0→180 turn,
	 * and a later 70 changes nothing. Otherwise the idle prompt shows, plus the current time when
	 * enabled.
	 */
	private void updateHeader()
	{
		if ((state & STATE_REFRESHING) == STATE_REFRESHING)
		{
			mHeaderArrowView.clearAnimation();
			mHeaderArrowView.setVisibility(View.GONE);
			mHeaderLoadingView.setVisibility(View.VISIBLE);
			mHeaderTextView.setText(loading);
		}
		else if ((state & STATE_DRAGING) == STATE_DRAGING)
		{
			// 如果下拉头的高度不小于默认的高度
			if (mHeaderViewParams.height >= mDefaultHeaderViewHeight)
			{
				// 更新为：松开屏幕即可开始刷新
				if (mHeaderViewState != HEADER_VIEW_STATE_OVER_HEIGHT)
				{
					mHeaderArrowView.setVisibility(View.VISIBLE);
					mHeaderLoadingView.setVisibility(View.GONE);
					mHeaderViewDateView.setVisibility(View.VISIBLE);

					mHeaderViewState = HEADER_VIEW_STATE_OVER_HEIGHT;

					mHeaderTextView.setText(holdon);
					mHeaderArrowView.startAnimation(mRotateOTo180Animation);
				}
			}
			else
			{
				// From IDLE, a drag below the threshold changes nothing, so the arrow turns back
				// only after having reached OVER_HEIGHT.
				if (mHeaderViewState != HEADER_VIEW_STATE_NOT_OVER_HEIGHT && mHeaderViewState != HEADER_VIEW_STATE_IDLE)
				{
					mHeaderArrowView.setVisibility(View.VISIBLE);
					mHeaderLoadingView.setVisibility(View.GONE);
					mHeaderViewDateView.setVisibility(View.VISIBLE);

					mHeaderViewState = HEADER_VIEW_STATE_NOT_OVER_HEIGHT;

					// 则更新为：下拉可以刷新
					mHeaderTextView.setText(release);
					mHeaderArrowView.startAnimation(mRotate180To0Animation);
				}
			}
		}
		else
		{
			mHeaderLoadingView.setVisibility(View.GONE);
			mHeaderViewDateView.setVisibility(View.VISIBLE);
			mHeaderArrowView.setVisibility(View.VISIBLE);
			mHeaderTextView.setText(release);
			// 更新时间
			if (isshowtime) {
				mHeaderViewDateView.setText("更新于：" + dateFormat.format(new Date(System.currentTimeMillis())));
				mHeaderViewDateView.setVisibility(View.VISIBLE);
			}else{
				mHeaderViewDateView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * With isshow false, an idle footer has both text and spinner hidden, while a loading footer
	 * is left unchanged.
	 */
	private void updateFooter()
	{
		if(!mEnableLoadMore) {
			return;
		}
		if ((state & STATE_LOADING_MORE) == STATE_LOADING_MORE)
		{
			if (isshow) {
				mFooterTextView.setText("加载更多中...");
				mFooterTextView.setVisibility(View.VISIBLE);
				mFooterLoadingView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (isshow) {
				mFooterTextView.setText("查看更多");
				mFooterTextView.setVisibility(View.VISIBLE);
				mFooterLoadingView.setVisibility(View.GONE);
			}else{
				mFooterTextView.setText("查看更多");
				//隐藏以下
				mFooterTextView.setVisibility(View.GONE);
				mFooterTextView.setVisibility(View.GONE);
				mFooterLoadingView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Keeps mHeaderIncremental equal to the layout height; it touches the view, so the timer tasks
	 * reach it through mUIHandler instead of calling it from their own thread.
	 */
	private void setHeaderHeight(int height)
	{
		mHeaderIncremental = height;
		mHeaderViewParams.height = height;
		mHeaderView.setLayoutParams(mHeaderViewParams);
	}

	/**
	 * Posting with 0 delay on a Handler of the calling thread runs the check after the current
	 * message, so counts are read after the caller's own work.
	 */
	private void doListViewIdleActionOnDataDidLoad()
	{
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (mOnListViewIdleListener != null)
				{
					int startIndex = mListView.getFirstVisiblePosition();
					int count = mListView.getChildCount();

					mOnListViewIdleListener.onIdle(startIndex, count);
				}
				// getCount includes the footer row. Example with itemlist_size 15: 16 rows sets
				// isshow, while 15 or fewer hides the footer text and spinner.
				if (mListView.getCount()>itemlist_size) {
					isshow = true;
				}else{
					isshow = false;
					mFooterTextView.setVisibility(View.GONE);
					mFooterTextView.setVisibility(View.GONE);
					mFooterLoadingView.setVisibility(View.GONE);
				}
			}
			
		}, 0);

	}

	/**
	 * Records the press: STATE_MOTION_DOWN makes any running Show/Hide timer task cancel itself on
	 * its next tick, and mMotionDownLastY is the origin for the mMoveDeviation check.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{	
		// 记录MotionEvent.ACTION_DOWN事件
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			state |= STATE_MOTION_DOWN;

			mIsPullUpDone = false;

			mMotionDownLastY = ev.getRawY();
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Grows the header by half the finger movement, rounded up, for example delta 7 or -7 adds
	 * ceil(3.5) = 4 px. This happens only while no refresh runs, pull-down is enabled and data has
	 * loaded. Always returns true, even when nothing changes.
	 */
	@Override
	public boolean onListViewTopAndPullDown(MotionEvent event, int delta)
	{
		if ((state & STATE_REFRESHING) != STATE_REFRESHING && mEnablePullDown && mIsDidLoad)
		{
			// 紧接着上次的刷新，headerView仍显示着时
			if (mHeaderViewParams.height > 0)
			{
			}
			else
			{
				// 移动距离小于mMoveDeviation时不处理下拉
				int diff = (int) Math.abs(event.getRawY() - mMotionDownLastY);
				// A collapsed header starts growing only after the finger moves mMoveDeviation px
				// from the press point, so jitter during a tap does not open it; an already open
				// header skips this check.
				if (diff < mMoveDeviation)
				{
					return true;
				}
			}

			int absDelta = Math.abs(delta);

			int incremental = (int) Math.ceil(absDelta / 2.0);

			mHeaderIncremental += incremental;
			
			if (mHeaderIncremental >= 0)
			{
				setHeaderHeight(mHeaderIncremental);

				updateHeader();
			}
		}

		return true;
	}

	/**
	 * Returns true whenever auto-fetch applies, even with no data rows; false leaves the gesture
	 * to the list.
	 */
	@Override
	public boolean onListViewBottomAndPullUp(MotionEvent event, int delta)
	{
		// 当状态为“没有正在加载更多、已经成功加载过一次数据、开启了自动加载更多、mIsNoMoreData字段为false时”，
		// 对加载更多进行设置
		if ((state & STATE_LOADING_MORE) != STATE_LOADING_MORE && mIsDidLoad && mEnableAutoFetchMore && !mIsNoMoreData)
		{
			// Example: getCount 5 with 0 headers and 1 footer leaves 4 data rows, so loading
			// starts; with only the footer the result is 0 and nothing starts.
			if (mListView.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount() > 0)
			{
				state |= STATE_LOADING_MORE;

				updateFooter();

				mOnPullDownListener.onLoadMore();
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean onMotionDown(MotionEvent event)
	{
		// Leaves the down event to the list; the press itself is recorded in
		// onInterceptTouchEvent.
		return false;
	}

	/**
	 * While the header is open, an upward move (delta < 0) shrinks it by half, rounded up.
	 * Example: height 10 and delta -25 give ceil(12.5) = 13, and 10 - 13 = -3, so the header
	 * closes at 0 and mIsPullUpDone is set. From then on every move of this press returns true.
	 */
	@Override
	public boolean onMotionMove(MotionEvent ev, int delta)
	{

		state |= STATE_DRAGING;

		boolean doHeaderUpdate = false;

		// 本次按下后headerView已被上推收起时，不再处理拖拽
		if (mIsPullUpDone)
		{
			doHeaderUpdate = true;
		}
		else
		{
			if (mHeaderViewParams.height > 0)
			{
				if (delta < 0)
				{
					int absDelta = Math.abs(delta);

					int incremental = (int) Math.ceil(absDelta / 2.0);

					mHeaderIncremental -= incremental;
					if (mHeaderIncremental > 0)
					{
						setHeaderHeight(mHeaderIncremental);

						updateHeader();

						doHeaderUpdate = true;
					}
					else
					{
						mHeaderViewState = HEADER_VIEW_STATE_IDLE;

						mHeaderIncremental = 0;
						setHeaderHeight(mHeaderIncremental);

						mIsPullUpDone = true;

						doHeaderUpdate = true;
					}
				}
			}
		}

		return doHeaderUpdate;
	}

	/**
	 * Opens the header from code: from a height below the default, the first tick of
	 * ShowHeaderViewTask clamps to the default height and starts a refresh if data has loaded and
	 * none is running.
	 */
	public void reload()
	{
		Timer timer = new Timer(true);

		ShowHeaderViewTask showHeaderViewTask = new ShowHeaderViewTask();
		timer.scheduleAtFixedRate(showHeaderViewTask, 0, AUTO_INCREMENTAL);
	}

	@Override
	public boolean onMotionUp(MotionEvent ev)
	{
		return movement();
	}
	
	/**
	 * Clearing both flags lets timer tasks run. An open header, or one just pushed shut, then
	 * animates: below the default height it hides to 0, otherwise it settles at the default and
	 * refreshes. Example with default 60 and mHeaderIncremental 85: over = 25, so
	 * ShowHeaderViewTask steps 75, 65, then clamps to 60 and calls onRefresh.
	 */
	public boolean movement() {
		state &= ~STATE_DRAGING;

		state &= ~STATE_MOTION_DOWN;

		boolean handled = false;
		if (mHeaderViewParams.height > 0 || mIsPullUpDone)
		{
			int over = mHeaderIncremental - mDefaultHeaderViewHeight;

			Timer timer = new Timer(true);
			if (over < 0)
			{

				HideHeaderViewTask hideHeaderViewTask = new HideHeaderViewTask();

				timer.scheduleAtFixedRate(hideHeaderViewTask, 0, AUTO_INCREMENTAL);
			}
			else
			{
				ShowHeaderViewTask showHeaderViewTask = new ShowHeaderViewTask();
				timer.scheduleAtFixedRate(showHeaderViewTask, 0, AUTO_INCREMENTAL);
			}

			handled = true;
		}
		return handled;
	}

	public interface OnListViewIdleListener
	{
		/**
		 * Receives the first visible position and the number of rows shown.
		 */
		void onIdle(int startIndex, int count);
	}

	public void setOnListViewIdleListener(OnListViewIdleListener l)
	{
		if (mListView != null)
		{
			// The constructor creates mListView, so after construction the listener is always
			// stored.
			mOnListViewIdleListener = l;
		}
	}

	/**
	 * On idle, reports the visible range, removing footer rows when the last child is the last
	 * position. Example: mStartIndex 10, 6 children, getCount 16 give last visible 15 equal to 15,
	 * so count 6 becomes 5 with one footer.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
		// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (mOnListViewIdleListener != null)
				{
					int startIndex = mStartIndex;
					int count = mListView.getChildCount();
					int lastVisibleItemIndex = startIndex + mListView.getChildCount() - 1;
					int lastItemViewIndex = mListView.getCount() - 1;
					if (lastVisibleItemIndex == lastItemViewIndex)
					{
						count -= mListView.getFooterViewsCount();
					}
					mOnListViewIdleListener.onIdle(startIndex, count);
				}
				// isshow needs both more rows than are on screen and more than itemlist_size rows.
				if (view.getChildCount()<mListView.getCount() && mListView.getCount()>itemlist_size) {
					isshow = true;
				}else{
					isshow = false;
				}
				break;
			// 滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			// 由于用户的操作，屏幕产生惯性滑动时
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Cached for the idle callback in onScrollStateChanged.
		mStartIndex = firstVisibleItem;
	}

	/**
	 * Until the listener calls notifyDidRefresh or notifyDidLoadMore, the matching busy flag
	 * blocks another request of that kind.
	 */
	public interface OnPullDownListener
	{
		/**
		 * 刷新中
		 */
		void onRefresh();

		/**
		 * 加载更多中
		 */
		void onLoadMore();
	}

	// 定时隐藏下拉刷新的对话框
	class HideHeaderViewTask extends TimerTask
	{
		/**
		 * Runs on the Timer thread every AUTO_INCREMENTAL ms, lowering the height by 10 px per
		 * tick until it clamps at 0 and cancels; a new press cancels it at once. Example: 35 → 25
		 * → 15 → 5 → -5, clamped to 0 on the fourth tick.
		 */
		@Override
		public void run()
		{
			// 手指是否已没在屏幕上
			if ((state & STATE_MOTION_DOWN) == STATE_MOTION_DOWN)
			{
				this.cancel();
			}
			else
			{
				mHeaderIncremental -= AUTO_INCREMENTAL;
				if (mHeaderIncremental > 0)
				{
	                mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
				}
				else
				{
					mHeaderIncremental = 0;
					mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);

					this.cancel();
				}
			}
		}
	}

	// 定时显示下拉刷新的对话框
	class ShowHeaderViewTask extends TimerTask
	{
		/**
		 * Steps down like HideHeaderViewTask but stops at mDefaultHeaderViewHeight. It sets
		 * STATE_REFRESHING on the Timer thread before posting, so a second task reaching the
		 * default cannot start another refresh.
		 */
		@Override
		public void run()
		{
			// 手指是否已没在屏幕上
			if ((state & STATE_MOTION_DOWN) == STATE_MOTION_DOWN)
			{
				this.cancel();
			}
			else
			{
				mHeaderIncremental -= AUTO_INCREMENTAL;
				if (mHeaderIncremental > mDefaultHeaderViewHeight)
				{
	                mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
				}
				else
				{
					mHeaderIncremental = mDefaultHeaderViewHeight;
	                mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
	                
					if (mIsDidLoad && (state & STATE_REFRESHING) != STATE_REFRESHING)
					{
						state |= STATE_REFRESHING;
						mUIHandler.post(new Runnable() {
							
							@Override
							public void run() {
								updateHeader();

								mHeaderArrowView.clearAnimation();
								mHeaderArrowView.setVisibility(View.INVISIBLE);
								mHeaderLoadingView.setVisibility(View.VISIBLE);
								
								mOnPullDownListener.onRefresh();
							}
						});
					}

					this.cancel();
				}
			}
		}
	}

	/**
	 * Built during construction, so it uses that thread's looper; timer tasks reach
	 * setHeaderHeight only through it, and each message applies whatever mHeaderIncremental holds
	 * when handled.
	 */
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case WHAT_SET_HEADER_HEIGHT:
					setHeaderHeight(mHeaderIncremental);
					break;
			}
		}
	};

}
