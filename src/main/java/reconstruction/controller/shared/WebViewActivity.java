/*
 * Hosts a WebView that loads the URL from EXTRA_OPEN_URL inside the activity, with JavaScript,
 * zoom and cache-first loading enabled. A loading dialog shown in onCreate is dismissed when a
 * page finishes. MyWebViewClient counts link navigations in mLoadNum, and the chrome client stores
 * each received page title in mTitleMap under that count. Back presses step back through the
 * WebView history, restoring the stored title, until the decremented count is zero or there is no
 * history, then the activity finishes. Subclasses can react to page starts by overriding
 * onPageStart.
 */
package reconstruction.controller.shared;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garratia.sun.R;
import com.garratia.sun.custom.CustomProgressDialog;
import com.garratia.util.ProgressDialogUtil;

import java.util.HashMap;

public class WebViewActivity extends BaseActivity {
	/**
	 * 打开网页地址
	 */
	public static final String EXTRA_OPEN_URL = "EXTRA_OPEN_URL";

	/**
	 * 设置标题
	 */
	public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";

	/** 是否刷新Title */
	public static final String EXTRA_UPDATE_TITLE = "EXTRA_UPDATE_TITLE";

	/**
	 * 主页url
	 */
	protected String mHomeUrl;

	/**
	 * webView对象
	 */
	protected WebView mWebView;

	/** 界面名字 */
	protected CharSequence mTitleName;

	private CustomProgressDialog mProgressDialog;
	
	/** 该页面是否被加载过 */
	protected boolean isLoaded = true;

	/**
	 * Checked by showProgressDialog, so setShowDialog only has effect if called before that method
	 * runs.
	 */
	private boolean isShowDialog = true;
	/**
	 * Navigation depth used as the key into mTitleMap; starts at 0, goes up once per counted link
	 * load and down once per back press.
	 */
	protected int mLoadNum = 0;
	/**
	 * 保存标题栏内容
	 */
	protected HashMap<Integer, String> mTitleMap = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		// The dialog is shown before any loading starts and dismissed in onPageFinished.
		showProgressDialog();
		mHomeUrl = getIntent().getStringExtra(EXTRA_OPEN_URL);
		mWebView = (WebView) findViewById(R.id.webview_Webview);
		initWebSetting();
		initWebview();

		mTitleName = getIntent().getCharSequenceExtra(EXTRA_ACTIVITY_TITLE);
		// The title passed in the intent; the page title may later replace it.
		setTitle(mTitleName);
	}

	/**
	 * 初始化WebView
	 */
	protected void initWebview() {
		mWebView.setWebViewClient(new MyWebViewClient());// 设置WebView在本窗口打开而不是运行系统自带浏览器
		mWebView.requestFocus();

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Stored under the current depth so that backToPreviousView can restore it.
				mTitleMap.put(mLoadNum, title);
				// The page title replaces the activity title only when EXTRA_UPDATE_TITLE is true
				// or no title was passed in.
				if (getIntent().getBooleanExtra(EXTRA_UPDATE_TITLE, false)
						|| TextUtils.isEmpty(mTitleName)) {
					setTitle(title);
				}
			}

		});
		mWebView.loadUrl(mHomeUrl);
	}

	protected void initWebSetting() {
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setJavaScriptEnabled(true);// 设置可运行JavaScript
		mWebSettings.setSupportMultipleWindows(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		// LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, and only goes to the
		// network when nothing is cached.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebSettings.setSupportZoom(true);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in this same view instead of handing it elsewhere.
			view.loadUrl(url);
			// isLoaded gates the count, so several overrides before doUpdateVisitedHistory reopens
			// the gate raise mLoadNum only once.
			if (isLoaded) {
				mLoadNum += 1;
				Log.e("LOG", "-------------shouldOverrideUrlLoading-----------------" + url + "mLoadNum = " + mLoadNum);
			}
			isLoaded = false;
			return false;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// Reopens the gate once the navigation has been recorded in history.
			isLoaded = true;
			Log.e("LOG", "-------------doUpdateVisitedHistory-----------------" + url + "mLoadNum = " + mLoadNum);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Forwards to the overridable hook.
			onPageStart(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressDialog();		}

	}

	protected void onPageStart(WebView view, String url, Bitmap favicon){
		
	}
	
	public void setShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}
	
	public void showProgressDialog() {
		if (isShowDialog) {
			// The dialog is only created when showing is enabled, so mProgressDialog can stay
			// null.
			mProgressDialog = ProgressDialogUtil.getCustomProgressDialog(WebViewActivity.this, getString(R.string.being_load), true, false);
			mProgressDialog.show();
		}
	}
	
	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through backToPreviousView so that history navigation and
		// title restoring apply.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToPreviousView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void backToPreviousView() {
		// Drops the title of the page being left before the depth is lowered.
		mTitleMap.remove(mLoadNum);
		// Finishes when the decremented depth reaches zero or the WebView has no history;
		// otherwise it restores the title stored for the new depth and goes back.
		if (--mLoadNum == 0 || !mWebView.canGoBack()) {
			finish();
		} else {
			setTitle(mTitleMap.get(mLoadNum));
			mWebView.goBack();
		}
	}
}
