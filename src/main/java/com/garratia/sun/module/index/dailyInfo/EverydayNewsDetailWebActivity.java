/*
 * Shows the web page whose address arrives as the "url" intent extra, in a JavaScript-enabled
 * WebView with a thin progress bar on top. onCreate runs init before initdata, because init
 * creates the Handler and the WebView that loadurl needs. The WebChromeClient reports load
 * progress to the Handler as message 1, which moves the bar and hides it at 100. loadurl sends
 * message 0 first so that the bar appears. The back key steps through the WebView history before
 * it closes the activity.
 */
package com.garratia.sun.module.index.dailyInfo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.garratia.sun.R;
import com.garratia.sun.common.BaseActivity;

public class EverydayNewsDetailWebActivity extends BaseActivity {
	WebView wv;
	private ProgressBar webprogress;
	ProgressDialog pd;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_everydaynews_web);
		init();
		initdata();
	}

	private void initdata() {
		// Nothing loads when the extras are missing or "url" is null or empty, so the screen stays
		// blank.
		if (getIntent().getExtras() != null
				&& !TextUtils.isEmpty(getIntent().getExtras().getString("url"))) {
			String url = getIntent().getExtras().getString("url");

			loadurl(wv, url);

		}

	}

	public void init() {

		webprogress = (ProgressBar) findViewById(R.id.title_pb_web_progress);
		webprogress.setVisibility(View.GONE);

		pd = new ProgressDialog(EverydayNewsDetailWebActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					// Message 0 shows the bar. Message 1 carries a percentage in arg1: arg1 40
					// sets the bar to 40, and arg1 100 sets it full and then hides it.
					switch (msg.what) {
					case 0:
						webprogress.setVisibility(View.VISIBLE);

						break;

					case 1:
						int percent = msg.arg1;
						webprogress.setProgress(percent);
						if (percent >= 100) {

							webprogress.setVisibility(View.GONE);

						}

						break;

					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Wraps the progress value in arg1 of a what=1 message, the code that the handler
				// treats as a progress update.
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = progress;
				handler.sendMessage(msg);

				super.onProgressChanged(view, progress);
			}

		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always returns true, whether it went back one page or finished the
		// activity; other keys return the superclass result.
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	private void loadurl(final WebView view, final String url) {

		// Sending message 0 before loadUrl makes the bar visible, and it stays visible until a
		// progress report of 100 or more arrives.
		handler.sendEmptyMessage(0);
		view.loadUrl(url);

	}
}
