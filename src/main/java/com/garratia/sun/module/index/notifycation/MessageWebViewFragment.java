/*
 * Message fragment that shows the message body as a web page. It fetches the detail only while the
 * fragment is visible to the user, and then loads the detail's content URL into a WebView with
 * JavaScript turned on. Link taps are split three ways: mobile links open in the app's
 * WebViewActivity, the content URL itself loads in place, and any other link goes to an external
 * viewer.
 */
package com.garratia.sun.module.index.notifycation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garratia.sun.R;
import com.garratia.sun.module.index.notifycation.bean.MessageBean;

import reconstruction.controller.shared.WebViewActivity;

public class MessageWebViewFragment extends MessageContentBaseFragment {
	/**
	 * 宣传邮件(Url)
	 */
	private WebView messageUrlContent;

	/**
	 * 网页加载段落
	 */
	private ViewGroup mWebViewLayout;

	/**
	 * Puts the bean under "bean", the key onAttach in the base class reads.
	 */
	public static MessageWebViewFragment newInstance(MessageBean messageBean) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", messageBean);
		MessageWebViewFragment fragment = new MessageWebViewFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mParentView = inflater.inflate(R.layout.message_content_webview_layout, container, false);
		findView(mParentView);
		return mParentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers the case where the fragment is already the visible page when its view is first
		// created.
		if(getUserVisibleHint() && mWebViewLayout.getVisibility() == View.VISIBLE) {
			getMessageDetail();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is checked first; it is false before the view exists, so mWebViewLayout,
		// still null then, is not touched. Each time the page becomes visible with the layout
		// shown, the detail is fetched again.
		if(isVisibleToUser && isVisible() && mWebViewLayout.getVisibility() == View.VISIBLE) {
			getMessageDetail();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	protected void handleShowView() {
		super.handleShowView();
		messageUrlContent.setVisibility(View.VISIBLE);
		messageUrlContent.getSettings().setJavaScriptEnabled(true);
		mWebViewLayout.setVisibility(View.VISIBLE);
		messageUrlContent.loadUrl(parenrtBean.getContentUrl());
		messageUrlContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		messageUrlContent.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// getContentHeight is in CSS pixels, so it is scaled by the screen density; for
				// example, 800 × 2.0 gives a height of 1600 px, which makes the WebView as tall as
				// its page.
				params.height = (int) (view.getContentHeight() * view.getResources().getDisplayMetrics().density);
				view.setLayoutParams(params);
				Log.i("tag","params.height===>>"+params.height+"====ContentHeight===>>>"+view.getContentHeight()+"====height===>>>"+view.getHeight());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("tag",url);
				// Returning true in the first and third branches stops the WebView from loading
				// the link itself; only the message's own content URL loads inside it.
				if(url.contains("type=mobile&type2=mobile")){
					Intent webViewIntent = new Intent(view.getContext(), WebViewActivity.class);
					webViewIntent.putExtra("EXTRA_OPEN_URL", url);
					startActivity(webViewIntent);
				}else if(url.equals(parenrtBean.getContentUrl())){
					return false;
				}else{
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.i("tag", "no handler for " + url);
					}
				}
				return true;
			}
		});
	}

	@Override
	protected void findView(View v) {
		super.findView(v);
		messageUrlContent = (WebView) v.findViewById(R.id.base_message_urlContent);
		mWebViewLayout = (ViewGroup) v.findViewById(R.id.message_base_webviewLayout);
	}
}
