/*
 * Web page for one company's business card, with a "more" title button for company admins.
 * onCreate shows a progress dialog and asks the server whether the user administers the company
 * whose id came in the intent; a hasPermission of "true" adds the button. The button is shown only
 * while the loading url contains the home-page tag, and it opens CompanyMoreActivity. A RESULT_OK
 * from that screen reloads mHomeUrl. Back on the home page closes the screen instead of stepping
 * through web history.
 */
package reconstruction.controller.main.index.business_card.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.util.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

import reconstruction.controller.main.index.business_card.utils.HttpUtils;
import reconstruction.controller.shared.WebViewActivity;
import reconstruction.utils.DialogUtils;
import reconstruction.utils.JSONUtils;
import reconstruction.utils.http.CallBack;
import reconstruction.view.CustomProgressDialog;

/**
 * <p>
 * 企业名片Web页面
 * </p>
 */
public class EnterCompanyWebViewActivity extends WebViewActivity {
	
	/**
	 * Same key string as BusinessCardBaseActivity's constant, which this class does not inherit.
	 */
	public static final String EXTRA_COMPANY_ID = "EXTRA_COMPANY_ID";
	
	/**
	 * 请求码
	 */
	private static final int REQUEST_COMPANY_MORE = 1;
	
	/**
	 * 首页标记
	 */
	private final String HOME_PAGE_TAG = "fanWenTemplet";
	
	/**
	 * 更多按钮
	 */
	private TextView mMoreButton;
	/**
	 * 企业ID
	 */
	private String mCompanyId;
	/**
	 * 对话框
	 */
	private CustomProgressDialog progressDialog;
	
	/**
	 * 回调
	 */
	private CallBack<String> callBack = new CallBack<String>() {

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			super.onSuccess(response);
			// The dialog is hidden before parsing, so it closes even when the response is not
			// valid JSON.
			DialogUtils.hideDialog(progressDialog);
			JSONObject jsonObject = JSONUtils.getJsonObject(response.result);
			if (jsonObject != null) {
				try {
					// getString returns the value as text, so a JSON boolean true and the string
					// "true" both match.
					if ("true".equals(jsonObject.getString("hasPermission"))) {
						// 是企业管理员
						mMoreButton = addTitleRightButton(R.string.more);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			DialogUtils.hideDialog(progressDialog);
			ToastManager.showShort(EnterCompanyWebViewActivity.this, R.string.check_admin_failure);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 显示加载对话框
		progressDialog = DialogUtils.showProgressDialog(this, getString(R.string.being_load), true, false);
		// 获取企业ID，检查是否为企业管理员
		mCompanyId = getIntent().getStringExtra(EXTRA_COMPANY_ID);
		new HttpUtils(this, mHttpUtils, callBack).checkIsEntBusCardAdmin(mCompanyId);
	}

	@Override
	protected void backToPreviousView() {
		// 判断当前显示页
		String showUrl = mWebView.getUrl();
		// On the home page back closes the screen even when there is web history to go back to.
		if (!TextUtils.isEmpty(showUrl) && showUrl.contains(HOME_PAGE_TAG)) {
			finish();
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}
	
	@Override
	protected void initWebSetting() {
		super.initWebSetting();
		// WebSetting设置
		WebSettings mWebSettings = mWebView.getSettings();
		// 设置可以支持缩放
		mWebSettings.setSupportZoom(true);
		// 设置出现缩放工具
		mWebSettings.setBuiltInZoomControls(true);
		// 扩大比例的缩放
		mWebSettings.setUseWideViewPort(true);
		// 自适应屏幕
		mWebSettings.setLoadWithOverviewMode(true);
		// 禁用应用缓存
		mWebSettings.setAppCacheEnabled(false);
		// 不使用缓存
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 支持多窗口
		mWebSettings.setSupportMultipleWindows(true);
		// 启用javascript
		mWebSettings.setJavaScriptEnabled(true);
	}
	
	@Override
	protected void onPageStart(WebView view, String url, Bitmap favicon) {
		// 更新按钮
		if (mMoreButton != null && !TextUtils.isEmpty(url)) {
			if (url.contains(HOME_PAGE_TAG)) {
				mMoreButton.setVisibility(View.VISIBLE);
			} else {
				mMoreButton.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onTitleRightButtonClick(View v) {
		Intent intent = new Intent(this, CompanyMoreActivity.class);
		intent.putExtra(EXTRA_COMPANY_ID, mCompanyId);
		startActivityForResult(intent, REQUEST_COMPANY_MORE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COMPANY_MORE && resultCode == RESULT_OK) {
			// Reloading the home url shows the template changes made on the more screen.
			mWebView.loadUrl(mHomeUrl);
		}
	}

}
