/*
 * Shows a web attendance page and gives it the device location when the page asks. The page calls
 * getPosition on the "positionInter" JavaScript object, which starts the Baidu LocationClient set
 * up in initPosition. Each fix reaches bdLocationListener, which formats it into mLocationInfo
 * and, once the page has finished loading, passes it to the page's setAndroidAdd function and
 * stops the client. MyWebViewClient keeps isPageFinish and isLoadFailure in step with page loads,
 * and backToPreviousView uses them to choose between history, the page's own appGoBack and
 * finishing. File uploads from the page go through MyWebChromeClient to a system chooser, and
 * onActivityResult returns the chosen Uri.
 */
package reconstruction.controller.main.index.workattendance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import reconstruction.controller.shared.WebViewActivity;
import reconstruction.utils.http.HttpAgreement;

/**
 * 移动考勤webview
 */
public class WorkAttendanceWebView extends WebViewActivity{
	private static final int FILECHOOSER_RESULTCODE = 1;
	private final String INTERFACE_POSITION_NAME = "positionInter";
	private ValueCallback<Uri> mUploadMessage;
	private LocationClient locationClient;
	private String mLocationInfo;
	private static final String LOCATION_INFO_SPLIT = ",";
	private boolean isPageFinish = false;
	private boolean isLoadFailure = false;
	private static final String SELECT_IMAGE_HINT = "请选择要上传的图片";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class's
		// onCreate runs.
		setShowDialog(false);
		super.onCreate(savedInstanceState);
		initPosition();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping and unregistering here ends the periodic fixes started by getPosition, which
		// would otherwise keep arriving after the page is gone.
		locationClient.stop();
		locationClient.unRegisterLocationListener(bdLocationListener);
		mWebView.removeJavascriptInterface(INTERFACE_POSITION_NAME);
	}
	
	private void loadWebJS() {
		// Both conditions are needed. A fix that arrives before the page has finished is only kept
		// in mLocationInfo; because the client keeps scanning, the next fix after loading delivers
		// it.
		if (!TextUtils.isEmpty(mLocationInfo) && isPageFinish) {
			// 转义后再拼入JS字符串，避免地址中的引号破坏脚本
			String jsArg = mLocationInfo.replace("\\", "\\\\").replace("'", "\\'");
			mWebView.loadUrl("javascript:setAndroidAdd('" + jsArg + "')");
			locationClient.stop();
		}
	}

	private void initPosition() {
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(bdLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); 
		option.setCoorType("bd09ll"); 
		int span=1000;
		// A 1000 ms scan span makes the client report a fix about every second until loadWebJS or
		// onDestroy stops it.
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(true);
		option.SetIgnoreCacheException(true);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
	}
	
	
	@Override
	protected void initWebview() {
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.addJavascriptInterface(new JSObject(), INTERFACE_POSITION_NAME);
		mWebView.requestFocus();
		mWebView.loadUrl(mHomeUrl);
	}
	
	@Override
	protected void initWebSetting() {
		WebSettings webSet = mWebView.getSettings();
		// Online, pages load normally; offline, the WebView serves cached copies first, so pages
		// visited before can still open.
		webSet.setCacheMode(HttpAgreement.isConnect(this) ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSet.setDomStorageEnabled(true);
		webSet.setGeolocationEnabled(true);
		String dir = getApplicationContext().getFilesDir().getPath();	
		webSet.setGeolocationDatabasePath(dir);
		webSet.setJavaScriptEnabled(true);
		webSet.setDatabaseEnabled(true);
	}
	
	@Override
	protected void backToPreviousView() {
		String showUrl = mWebView.getUrl();
		
		// After a failed load the error page is not the app's page, so plain history navigation is
		// used instead of calling into the page's script.
		if (isLoadFailure) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		} else if (TextUtils.isEmpty(mHomeUrl) || (!TextUtils.isEmpty(showUrl) && 
				(showUrl.contains("attendanceApp/selectOrganization") || mHomeUrl.contains(showUrl)))) {
			finish();
		} else if (HttpAgreement.isConnect(this)) {
			// Online, the page handles the back step itself through its appGoBack function;
			// offline, the screen just closes.
			mWebView.loadUrl("javascript:appGoBack()");
		}  else {
			finish();
		}
	}
	
	class JSObject {
		
		@JavascriptInterface
		public void getPosition() {
			// Called from the page's script. This only starts the client, and the location comes
			// back later through bdLocationListener.
			locationClient.start();
		}
		
	}
	
	private BDLocationListener bdLocationListener = new BDLocationListener(){

		@Override
		public void onReceiveLocation(BDLocation location) {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			String split = LOCATION_INFO_SPLIT;
			// Builds "longitude,latitude,address(description)"; for example, 116.4 and 39.91 with
			// no address and no description give "116.4,39.91,".
			builder.append(String.valueOf(location.getLongitude())).append(split);
			builder.append(String.valueOf(location.getLatitude())).append(split);
			String addrStr = location.getAddrStr();
			if (!TextUtils.isEmpty(addrStr)) {
				builder.append(addrStr);
			}
			String locationDescribe = location.getLocationDescribe();
			if (!TextUtils.isEmpty(locationDescribe)) {
				builder.append("(").append(locationDescribe).append(")");
			}
			
			mLocationInfo = builder.toString();
			loadWebJS();
		}
	};
	
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(title);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(acceptType);
			startActivityForResult(
					Intent.createChooser(intent, SELECT_IMAGE_HINT), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "image/*");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(acceptType);
			startActivityForResult(
					Intent.createChooser(intent, SELECT_IMAGE_HINT), FILECHOOSER_RESULTCODE);

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
			// Cancelling, or a result with no Intent, sends null so the page's pending upload
			// request still gets an answer. Clearing the field afterwards stops a later result
			// from answering it twice.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}
	
  private class MyWebViewClient extends WebViewClient{

    @Override
    public void onReceivedError(WebView view, int errorCode,
        String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      // isLoadFailure stays set until the next onPageStarted, so backToPreviousView treats the
      // page as failed until a new load begins.
      isPageFinish = false;
      isLoadFailure = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Counts in-page link loads in the inherited mLoadNum and keeps the default handling, so the
      // WebView itself loads the URL.
      mLoadNum++;
      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      isPageFinish = false;
      isLoadFailure = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      isPageFinish = true;
    }
	  
  }
}
