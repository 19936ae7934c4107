/*
 * A pull-to-refresh container built as a vertical LinearLayout, with a header at index 0 and a
 * ScrollView at index 1. Children added without an index, as during layout inflation, go into a
 * vertical layout inside the scroll view. A touch listener on the scroll view moves the header's
 * top padding while the user drags down from the top. The header moves through the states DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, and changeHeaderViewByState redraws the
 * header for each state. A refresh runs the callback's doInBackground on an AsyncTask worker
 * thread. onPostExecute then returns the header to DONE, saves a new timestamp through ShareTool
 * and calls complete.
 */
package com.garratia.sun.custom;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garratia.sun.R;
import com.garratia.util.ShareTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshScrollView extends LinearLayout{
	private LinearLayout header;
	private ScrollView sc;
	private LinearLayout subLayout;
	/**
	 * The header's current top padding. -headerHeight hides it completely, 0 shows it in full, and
	 * values above 0 mean it has been pulled past its own height.
	 */
	private int lastHeaderPadding;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	

	/**
	 * Makes sure the release animation starts only once each time the drag crosses into
	 * RELEASE_To_REFRESH. It also tells PULL_To_REFRESH to play the reverse animation when the
	 * drag goes back up.
	 */
	private boolean isBack;

	private int headerState = DONE;
	private int headerHeight;
	private ProgressBar headProgress;	
	private ImageView arrowImg;
	private TextView tipsTxt;
	private TextView lastUpdateTxt;
	private String mLastUpdateTime = null;
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private RotateAnimation tipsAnimation;
	private RotateAnimation reverseAnimation;
	private RefreshCallBack callBack;
	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The label is a string resource followed by the timestamp that ShareTool saved last.
		mLastUpdateTime = getResources().getString(R.string.p2refresh_refresh_lasttime) + ShareTool.getUpdateTimestamp(getContext());
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sc = new ScrollView(context);
		sc.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		subLayout=new LinearLayout(context);
		subLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		subLayout.setOrientation(LinearLayout.VERTICAL);
		sc.addView(subLayout);
		header= (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_head, null);
		// The header has to be measured by hand because init runs before any layout pass. Its
		// height sets the negative padding that hides it at first.
		measureView(header);
		headerHeight = header.getMeasuredHeight(); 
		lastHeaderPadding=-1*headerHeight;
        header.setPadding(0, lastHeaderPadding, 0, 0);
        header.invalidate();
        // The explicit indexes 0 and 1 go to LinearLayout itself rather than into subLayout, which
        // only takes index -1.
        addView(header,0);
        addView(sc,1);
        headProgress = (ProgressBar) findViewById(R.id.head_progressBar);
        arrowImg = (ImageView) findViewById(R.id.head_arrowImageView);
        arrowImg.setMinimumHeight(50);
        arrowImg.setMinimumWidth(50);
        tipsTxt = (TextView) findViewById(R.id.head_tipsTextView);
        lastUpdateTxt= (TextView) findViewById(R.id.head_lastUpdatedTextView);
        // Both animations turn the arrow 180 degrees about its centre in 200 ms and hold the end
        // position, one going forward and the other back.
        tipsAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		tipsAnimation.setInterpolator(new LinearInterpolator());
		tipsAnimation.setDuration(200);
		tipsAnimation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		sc.setOnTouchListener(new OnTouchListener() {
			private int beginY;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastUpdateTxt.setText(mLastUpdateTime);
					// The start point takes the current scroll offset into account, scaled by 1.5,
					// so a drag that begins partway down the content moves the header less.
					beginY = (int) ((int) event.getY()+sc.getScrollY()*1.5);
					break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger hides the header again if the drag did not go far enough.
					// If it went past the release point, the refresh starts. Lifting during a
					// refresh does nothing.
					if (headerState != REFRESHING) {
						switch (headerState) {
						case DONE:
							break;
						case PULL_To_REFRESH:
							headerState = DONE;
							lastHeaderPadding = -1 * headerHeight;
							header.setPadding(0, lastHeaderPadding, 0, 0);
							changeHeaderViewByState();
							break;
						case RELEASE_To_REFRESH:
							isBack = false;
							headerState=REFRESHING;
							changeHeaderViewByState();
							onRefresh();
							break;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging moves the header only when the content is at the top, or the header
					// is already partly showing, and no refresh is running.
					if((sc.getScrollY() == 0 || lastHeaderPadding > -1 * headerHeight) && headerState!=REFRESHING){
						int localMoveY=(int) (event.getY()-beginY); //本次偏移
						if(localMoveY>0){
							// Halving the drag distance gives resistance. With headerHeight 120, a
							// 300 px drag sets padding to -120 + 150 = 30, which is
							// RELEASE_To_REFRESH. A 200 px drag gives -20, which stays
							// PULL_To_REFRESH.
							lastHeaderPadding=-1*headerHeight + localMoveY/2;
							header.setPadding(0, lastHeaderPadding, 0, 0);							
							if (lastHeaderPadding > 0){
								headerState = RELEASE_To_REFRESH;
								if(!isBack){
										isBack = true;
										changeHeaderViewByState();
								}
							}	
							else{
								headerState= PULL_To_REFRESH;
								changeHeaderViewByState();
							}						
						}
						
					}
					
					break;
				}
				// The event is consumed while the header is partly showing and no refresh is
				// running, which keeps the scroll view from scrolling during a pull.
				if (lastHeaderPadding > -1 * headerHeight && headerState != REFRESHING) {
					return true;
				}
				return false;
			}
		});
		
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		// Inflation and addView calls without an index pass -1, which sends those children into
		// the scrolling subLayout.
		if(index == -1)
			subLayout.addView(child, params);
		else
			super.addView(child, index, params);
	}

	public void setRefreshCallBack(RefreshCallBack callBack){
		this.callBack = callBack;
	}
	
	/**
	 * Starts a refresh from code without any drag. The REFRESHING branch of
	 * changeHeaderViewByState then sets the padding to 0, so the header shows at its normal
	 * height.
	 */
	public void startRefresh(){
		headerState=REFRESHING;
		isBack = false;
		lastHeaderPadding = headerHeight;
		changeHeaderViewByState();
		onRefresh();
	}
	
	private void changeHeaderViewByState() {
		switch (headerState) {
		case RELEASE_To_REFRESH:
			arrowImg.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			tipsTxt.setVisibility(View.VISIBLE);
			lastUpdateTxt.setVisibility(View.VISIBLE);	
			arrowImg.clearAnimation();
			arrowImg.startAnimation(tipsAnimation);			
			tipsTxt.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			if (isBack) {
				isBack = false;
				arrowImg.startAnimation(reverseAnimation);
				tipsTxt.setText("下拉刷新");
			}
			tipsTxt.setText("下拉刷新");
			break;		
		case REFRESHING:
			// Sets the padding to 0 so the header stays fully visible while the refresh runs,
			// whatever the drag distance was.
			lastHeaderPadding = 0;
			header.setPadding(0, lastHeaderPadding, 0, 0);
			header.invalidate();
			lastUpdateTxt.setText(mLastUpdateTime);
			headProgress.setVisibility(View.VISIBLE);
			arrowImg.clearAnimation();
			arrowImg.setVisibility(View.INVISIBLE);
			tipsTxt.setText("正在刷新...");
			lastUpdateTxt.setVisibility(View.VISIBLE);
			break;
		case DONE:
			lastHeaderPadding = -1 * headerHeight;
			header.setPadding(0, lastHeaderPadding, 0, 0);
			header.invalidate();
			headProgress.setVisibility(View.GONE);
			arrowImg.clearAnimation();
			arrowImg.setVisibility(View.VISIBLE);
			tipsTxt.setText("下拉刷新");
			lastUpdateTxt.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void onRefresh() {
		new RefreshAsyncTask().execute();		
	}
	

	/**
	 * Runs from onPostExecute, on the UI thread. The current time is formatted with Locale.CHINA
	 * and saved through ShareTool, so the next init shows it as the label text.
	 */
	public void onRefreshComplete() {	
		headerState = DONE;		
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA);
        String updateTime = dateFormat.format(new Date());
        ShareTool.setUpdateTimestamp(getContext(), updateTime);
        mLastUpdateTime = getResources().getString(R.string.p2refresh_refresh_lasttime) + updateTime;
        
		changeHeaderViewByState();
	}

	/**
	 * Builds measure specs from the view's own layout params. A missing params object defaults to
	 * fill-parent width and wrap-content height. The width spec is built from a size of 0. The
	 * height is exact when the params give a positive height, and unspecified otherwise, which
	 * lets the header report its natural height.
	 */
	private void measureView(View childView) {
		ViewGroup.LayoutParams p = childView.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(
				0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		childView.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * doInBackground runs on the AsyncTask worker thread, so it must not touch views. complete
	 * runs afterwards on the UI thread.
	 */
	public interface RefreshCallBack{
		public void doInBackground();
		public void complete();
	}
	
	private class RefreshAsyncTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			if(callBack != null)
				callBack.doInBackground();
			return null;
		}
		
		/**
		 * onRefreshComplete runs before callBack.complete, so the header is already reset when the
		 * callback runs. The header still resets when no callback is set.
		 */
		protected void onPostExecute(Void result) {
			onRefreshComplete();
			if(callBack != null)
				callBack.complete();
		}
	}
}
