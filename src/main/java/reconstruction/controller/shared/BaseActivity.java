/*
 * Provides a shared activity base that builds a custom title bar with left, center and right
 * slots, ties a per-activity CustomHttpUtils to the lifecycle, and shows a network-unavailable
 * banner driven by connectivity broadcasts. Subclasses call setContentView, which looks up the
 * title bar layouts and installs a back button; after that the setTitle, setTitleLogo and
 * addTitleRight helpers replace slot contents, and clicks on left and right buttons route through
 * onClick to backToPreviousView or onTitleRightButtonClick. onResume registers the connectivity
 * receiver and resumes paused requests; onPause unregisters it, pauses requests and hides the
 * progress dialog; onDestroy cancels requests.
 */
package reconstruction.controller.shared;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.garratia.mytools.Agreement;
import com.garratia.sun.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import reconstruction.utils.DialogUtils;
import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CustomHttpUtils;
import reconstruction.view.CustomProgressDialog;

public abstract class BaseActivity extends FragmentActivity implements  View.OnClickListener{

	/**
	 * Shared by all instances: each activity adds itself in onCreate and removes itself in
	 * onDestroy, so the list holds strong references to every activity not yet destroyed.
	 */
	private static List<BaseActivity> mCacheActivityList = new ArrayList<BaseActivity>();
	protected LinearLayout mTitlebarLeftLayout;
	protected ImageView mTitlebarBackIV;
	protected LinearLayout mTitlebarRightLayout;
	protected CustomHttpUtils<String> mHttpUtils;
	protected CustomProgressDialog mProgressDialog;
	/**
	 * The view last disabled by setCanNotClick; setCanClick re-enables only this one.
	 */
	protected View mClickView;
	
	private LinearLayout mTitlebarCenterLayout;
	private TextView mNetworkUnavailableTV;
	/**
	 * Width in pixels of title image buttons, read from a dimension resource in onCreate; it must
	 * be set before getTitleImageButton runs.
	 */
	private int mImageButtonSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCacheActivityList.add(this);
		mHttpUtils = new CustomHttpUtils<String>(this);
		mImageButtonSize = getResources().getDimensionPixelOffset(R.dimen.sun_50);
		
		// Replaces the process-wide default handler each time any subclass is created.
		registerHandler();
	}
	
	protected LinearLayout getTitleCenterLayout() {
		return mTitlebarCenterLayout;
	}
	
	protected void hiddenTitleBackButton(){
		if (mTitlebarBackIV != null) {
			mTitlebarBackIV.setVisibility(View.GONE);
		}
	}
	/**
	 * 注册Handler捕获异常
	 */
	private void registerHandler(){
		// On any uncaught exception the handler logs the stack trace under the package name, hands
		// SPAgreement the membership number as the error number and the trace as error info, then
		// ends the process with System.exit(0), so the previously installed default handler is not
		// called.
		Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
			    StringWriter info = new StringWriter();
			    PrintWriter printWriter = new PrintWriter(info);
			    ex.printStackTrace(printWriter);
			    Log.e(getPackageName(), info.toString());
				SPAgreement spAgreement = SPAgreement.getInstance(BaseActivity.this);
				spAgreement.setErrorNum(SPAgreement.getInstance(BaseActivity.this).getMembershipNum());
				spAgreement.setErrorInfo(info.toString());
				System.exit(0);
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Title bar views exist only after the layout is inflated, so they are looked up here
		// rather than in onCreate; addDefaultBackButton dereferences the left layout, so the
		// content must include title_bar_leftLayout.
		initTitleView();
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initTitleView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerBroadCastReceiver();
		
		// Resumes only requests that onPause paused, re-showing the progress dialog that onPause
		// hid before resuming them.
		if (mHttpUtils != null && mHttpUtils.isPaused()) {
				if (mProgressDialog != null) {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				}
			mHttpUtils.resume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the receiver is active only while the
		// activity is in the foreground.
		this.unregisterReceiver(mBroadcastReceiver);
		
		if (mHttpUtils != null) {
			mHttpUtils.pause();
		}
		
		DialogUtils.hideDialog(mProgressDialog);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the hardware back key through backToPreviousView, the same path as the title bar
		// back button, then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backToPreviousView();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @Description 回到上一个页面的方法
	 */
	protected void backToPreviousView() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by id: the default back button and setLeftTitle's text share
		// base_title_leftBtnId, and buttons from addTitleRightImageButton or addTitleRightButton
		// carry base_title_rightBtnId. Views from addTitleRightImageButtons get no id or listener,
		// so they never reach here.
		switch (v.getId()) {
		case R.id.base_title_leftBtnId:
			backToPreviousView();
			break;
		case R.id.base_title_rightBtnId:
			onTitleRightButtonClick(v);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaves the static list, then cancels any requests still pending.
		mCacheActivityList.remove(this);
		if (mHttpUtils != null) {
			mHttpUtils.cancel();
		}
	}
	
	protected void setCanClick() {
		if (mClickView != null) {
			mClickView.setClickable(true);
		}
	}
	
	/**
	 * Stores v so setCanClick can restore it; v must not be null.
	 */
	protected void setCanNotClick(View v) {
		mClickView = v;
		mClickView.setClickable(false);
	}

	/**
	 * @param v
	 * @Description 右按钮点击事件
	 */
	protected void onTitleRightButtonClick(View v) {

	}

	/**
	 * @param title
	 * @Description 左边布局添加按钮，根据传入的标题，生成一按钮添加到布局中
	 */
	public void setLeftTitle(CharSequence title) {
		// Replaces the left slot, including the default back button, with a text button that has
		// the back icon on its left; it reuses the left button id, so its clicks go to
		// backToPreviousView.
		if (mTitlebarLeftLayout != null) {
			mTitlebarLeftLayout.removeAllViews();
			TextView tv = getTitleView();
			if (tv != null) {
				Drawable drawable = getResources().getDrawable(R.drawable.title_back_icon);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				tv.setCompoundDrawables(drawable, null, null, null);
				tv.setText(title);
				tv.setId(R.id.base_title_leftBtnId);
				tv.setOnClickListener(this);
				mTitlebarLeftLayout.addView(tv);
			}
		}
	}

	/**
	 * Overrides Activity.setTitle to put a fresh centered, single-line, middle-ellipsized TextView
	 * in the center slot; before setContentView the slot is null and the call does nothing.
	 */
	public void setTitle(CharSequence title){
		if (mTitlebarCenterLayout != null) {
			mTitlebarCenterLayout.removeAllViews();
			TextView tv = getTitleView();
			tv.setText(title);
			tv.setId(R.id.title_center_name_id);
			mTitlebarCenterLayout.addView(tv);
		}
	}
	
	protected View getTitleCenterView() {
		if (mTitlebarCenterLayout != null && mTitlebarCenterLayout.getChildCount() != 0) {
			return mTitlebarCenterLayout.getChildAt(0);
		}
		return null;
	}
	
	private TextView getTitleView() {
		TextView tv = new TextView(this);
		tv.setLayoutParams(new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setEllipsize(TruncateAt.MIDDLE);
		// The dimension is applied as raw pixels, so the resource value is not scaled a second
		// time.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sun_textsize_20));
		tv.setTextColor(getResources().getColor(R.color.white_ffffffff));
		return tv;
	}


	public  void setTitle(int titleId){
		setTitle(getString(titleId));
	}
	
	protected void initTitleView() {
		mTitlebarLeftLayout = (LinearLayout) findViewById(R.id.title_bar_leftLayout);
		mTitlebarCenterLayout = (LinearLayout) findViewById(R.id.title_bar_centerLayout);
		mTitlebarRightLayout = (LinearLayout) findViewById(R.id.title_bar_rightLayout);
		
		mNetworkUnavailableTV = (TextView) findViewById(R.id.title_bar_networkUnavailable);
		
		addDefaultBackButton();
	}

	protected void addDefaultBackButton() {
		if (mTitlebarLeftLayout.getChildCount() > 0) {
			mTitlebarLeftLayout.removeAllViews();
		}
		// Built with mImageButtonSize width and full height, and given the same left id as
		// setLeftTitle so onClick treats both alike.
		mTitlebarBackIV = getTitleImageButton();
		mTitlebarBackIV.setImageResource(R.drawable.title_back_icon);
		mTitlebarBackIV.setId(R.id.base_title_leftBtnId);
		mTitlebarLeftLayout.addView(mTitlebarBackIV);
		mTitlebarBackIV.setOnClickListener(this);
	}
	
	protected void addTitleLeftButton(View view) {
		mTitlebarLeftLayout.removeAllViews();
		mTitlebarLeftLayout.addView(view);
	}
	
	/**
	 * @param id
	 * @Description 右边布局添加按钮，根据传入的Int类型资源图片，生成一按钮添加到布局中
	 */
	protected ImageView addTitleRightImageButton(int id) {
		ImageView iv;
		// When the right slot holds exactly one ImageView it is reused and only its image changes,
		// keeping its id and listener; any other content is cleared and a new button is built.
		if (mTitlebarRightLayout != null && mTitlebarRightLayout.getChildCount() == 1) {
			View view = mTitlebarRightLayout.getChildAt(0);
			if (view instanceof ImageView) {
				iv = (ImageView) view;
				iv.setImageResource(id);
				return iv;
			}
		}
		
		mTitlebarRightLayout.removeAllViews();
		iv = getTitleImageButton();
		iv.setImageResource(id);
		iv.setId(R.id.base_title_rightBtnId);
		iv.setOnClickListener(this);
		mTitlebarRightLayout.setVisibility(View.VISIBLE);
		mTitlebarRightLayout.addView(iv);
		return iv;
	}

	private ImageView getTitleImageButton() {
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new LinearLayout.LayoutParams(mImageButtonSize, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setScaleType(ScaleType.FIT_XY);
		return iv;
	}
	
	/**
	 * If the right slot already has children, the array has one entry per child, filled only for
	 * ImageView children, and id needs at least that many entries. Otherwise one ImageView per id
	 * is added with a left margin of space pixels; for three ids on an empty slot, views go in at
	 * indices 0, 1 and 2.
	 */
	protected ImageView[] addTitleRightImageButtons(int[] id, int space) {
		ImageView[] imageViews;
		if (mTitlebarRightLayout != null && mTitlebarRightLayout.getChildCount() > 0) {
			imageViews = new ImageView[mTitlebarRightLayout.getChildCount()];
			for (int i = 0; i < mTitlebarRightLayout.getChildCount(); i++) {
				View view = mTitlebarRightLayout.getChildAt(i);
				if (view instanceof ImageView) {
					ImageView iv = (ImageView) view;
					iv.setImageResource(id[i]);
					imageViews[i] = iv;
				}
			}
		} else {
			mTitlebarRightLayout.removeAllViews();
			imageViews = new ImageView[id.length];
			for (int i = 0; i < id.length; i++) {
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.sun_50), android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				lp.setMargins(space, 0, 0, 0);
				iv.setLayoutParams(lp);
				iv.setScaleType(ScaleType.FIT_XY);
				iv.setImageResource(id[i]);
				mTitlebarRightLayout.setVisibility(View.VISIBLE);
				mTitlebarRightLayout.addView(iv, i);
				imageViews[i] = iv;
			}
		} 
		return imageViews;
	}

	/**
	 * @param id
	 * @Description 右边布局添加按钮，根据传入的Int类型资源ID，生成一按钮添加到布局中
	 */
	protected TextView addTitleRightButton(int id) {
		return addTitleRightButton(getString(id));
	}

	protected TextView addTitleRightButton(CharSequence text) {
		TextView tv;
		// Same reuse rule as addTitleRightImageButton, but for a single TextView child, whose text
		// alone is replaced.
		if (mTitlebarRightLayout != null && mTitlebarRightLayout.getChildCount() == 1) {
			View view = mTitlebarRightLayout.getChildAt(0);
			if (view instanceof TextView) {
				tv = (TextView) view;
				tv.setText(text);
				return tv;
			}
		}
		
		mTitlebarRightLayout.removeAllViews();
		tv = getTitleTextButton();
		tv.setId(R.id.base_title_rightBtnId);
		tv.setText(text);
		tv.setOnClickListener(this);
		mTitlebarRightLayout.setVisibility(View.VISIBLE);
		mTitlebarRightLayout.addView(tv);
		return tv;
	}
	
	protected void removeTitleRightAllView() {
		if (mTitlebarRightLayout != null && mTitlebarRightLayout.getChildCount() > 0) {
			mTitlebarRightLayout.removeAllViews();
		}
	}

	/**
	 * @Description 通过代码直接创建TextView的样式
	 */
	protected TextView getTitleTextButton() {
		TextView tv = new TextView(this);
		int padding = getResources().getDimensionPixelOffset(R.dimen.sun_10);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		int minSize = getResources().getDimensionPixelOffset(R.dimen.sun_50);
		tv.setMinHeight(minSize);
		tv.setMinWidth(minSize);
		tv.setPadding(padding, 0, padding, 0);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTextColor(getResources().getColor(R.color.white_ffffffff));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sun_textsize_15));
		return tv;
	}
	
	/**
	 * Measures both side slots and gives the narrower one the wider one's measured size so the
	 * center slot sits in the middle; for a left width of 120 px and a right width of 80 px, the
	 * right slot gets a fixed 120 px width and the left's height. Equal widths change nothing.
	 */
	protected void setTitleCenter(){
		if(mTitlebarRightLayout != null){
			measureView(mTitlebarRightLayout);
			measureView(mTitlebarLeftLayout);
			
			if(mTitlebarLeftLayout.getMeasuredWidth() > mTitlebarRightLayout.getMeasuredWidth()){
				mTitlebarRightLayout.setLayoutParams(new LinearLayout.LayoutParams(mTitlebarLeftLayout.getMeasuredWidth(), mTitlebarLeftLayout.getMeasuredHeight()));
			}else if(mTitlebarLeftLayout.getMeasuredWidth() < mTitlebarRightLayout.getMeasuredWidth()){
				mTitlebarLeftLayout.setLayoutParams(new LinearLayout.LayoutParams(mTitlebarRightLayout.getMeasuredWidth(), mTitlebarRightLayout.getMeasuredHeight()));
			}
		}
	}
	
	private void measureView(View pChild) {  
        ViewGroup.LayoutParams p = pChild.getLayoutParams();  
        if (p == null) {  
            p = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);  
        }  
      
        // A zero parent spec means UNSPECIFIED, so a fixed width is measured exactly, while
        // MATCH_PARENT or WRAP_CONTENT lets the view take its natural width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);  
  
        int lpHeight = p.height;  
        int childHeightSpec;  
        // Positive heights are measured exactly; zero, MATCH_PARENT and WRAP_CONTENT (negative
        // constants) are measured unconstrained.
        if (lpHeight > 0) {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);  
        } else {  
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);  
        }  
        pChild.measure(childWidthSpec, childHeightSpec);  
    }  
	
	public String getDbKey(){
		// Joins the runtime subclass name and the current account, so each screen and account pair
		// gets its own key; a class name X with account A gives X immediately followed by A.
		String key = getClass().getName() + Agreement.account;
		LogUtils.i(key);
		return key;
	}
	
	/**
	 * 是否有网络的广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					networkStateChange();
				}
			}
		}
	};
	
	private void registerBroadCastReceiver(){
		IntentFilter filter = new IntentFilter();

		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(mBroadcastReceiver, filter);
	}

	/**
	 * 设置logo
	 * @param drawableResID
	 */
	protected void setTitleLogo(int drawableResID) {
		if (mTitlebarCenterLayout != null) {
			mTitlebarCenterLayout.removeAllViews();
			ImageView iv = getTitleLogoIV();
			iv.setImageResource(drawableResID);
			mTitlebarCenterLayout.addView(iv);
		}
	}
	
	/**
	 * 获取title_center LOGO图标
	 */
	protected ImageView getTitleLogoIV() {
		ImageView iv = new ImageView(this);
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		return iv;
	}
	
	/**
	 * 隐藏title_right
	 * @param isCenter true时保留title_right的占位(INVISIBLE)，false时不占位(GONE)
	 */
	protected void setTitleMiddleViewCenter(boolean isCenter) {
		mTitlebarRightLayout.setVisibility(isCenter ? View.INVISIBLE : View.GONE);
	}
	
	private void networkStateChange() {
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as offline and shows the banner; the banner may be absent
		// from the layout, which the null checks allow for.
		if (netInfo != null && netInfo.isAvailable()) {
			// 有网络
			if (mNetworkUnavailableTV != null) {
				mNetworkUnavailableTV.setVisibility(View.GONE);
			}
		} else {
			// 没网络
			if (mNetworkUnavailableTV != null) {
				mNetworkUnavailableTV.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Requests a garbage collection only at the low and critical running levels; other levels
		// reach only the superclass.
		switch (level) {
    		case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
    			System.gc();
    			break;
    		case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
    			System.gc();
    			break;
			default:
				break;
		}
	}
}
