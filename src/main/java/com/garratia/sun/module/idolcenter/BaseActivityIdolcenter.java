/*
 * Provides the shared skeleton for idol-center screens. onCreate builds one CustomHttpUtils and an
 * IdolcenterHttp wired to a single callback, then runs the subclass hooks in a fixed order. Each
 * network result reaches the subclass through requestSuccess or requestFailure along with its
 * request code. The back button finishes the screen.
 */
package com.garratia.sun.module.idolcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomProgressDialog;
import com.garratia.sun.module.idolcenter.http.IdolcenterHttp;

import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public abstract class BaseActivityIdolcenter extends Activity implements View.OnClickListener{
	protected IdolcenterHttp http;
	protected CustomHttpUtils<String> mHttpUtils;
	protected CloudCheckCustomProgressDialog customProgressDialog;
	ImageView back;
	TextView title_txt;
	/**
	 * Shared by every request made through http. Each branch passes on the requestCode this
	 * callback holds, so a single subclass method can tell the responses apart.
	 */
	CallBack<String> callBack = new CallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String msg) {
			super.onFailure(exception, msg);
			requestFailure(exception, msg, requestCode);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			super.onSuccess(responseInfo);
			requestSuccess(responseInfo, requestCode);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttpUtils=new CustomHttpUtils<String>(this);
		http=new  IdolcenterHttp(this, callBack, mHttpUtils);
		// Order matters here. The layout must be set before initview and initBodyView look up
		// views, and initNetRequest runs last so requests can use fields filled in by the earlier
		// hooks.
		setContentView();
		initview();
		initVariable();
		initBodyView();
		initNetRequest();
	}
	
	/**
	 * 
	 * @Desc : 创建对话框样式
	 */
	protected CloudCheckCustomProgressDialog createProgressDialog() {
		CloudCheckCustomProgressDialog dialog = CloudCheckCustomProgressDialog.createDialog(this);
		return dialog;
	}

	/**
	 * 
	 * @Desc : 显示加载进度对话框
	 */
	protected void showCustomProgressDialog() {
		// Dismisses a dialog that is still visible before replacing it, so repeated calls leave
		// only the newest dialog on screen and referenced.
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
		customProgressDialog = createProgressDialog();
		customProgressDialog.show();
	}
	private void initview() {
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		title_txt=(TextView) findViewById(R.id.title_txt);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}

	}
	public abstract void requestFailure(HttpException exception, String msg, int requestCode);
	public abstract void requestSuccess(ResponseInfo<String> responseInfo, int requestCode);
	public abstract void setContentView();
	public abstract void initBodyView();
	public abstract void initVariable();
	public abstract void initNetRequest();
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
