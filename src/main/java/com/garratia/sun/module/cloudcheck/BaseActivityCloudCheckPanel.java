/*
 * Abstract activity base for cloud-check screens with a back button and title bar. onCreate builds
 * the HTTP helper and a CloudCheckHttp wired to one shared callback. It then runs setContentView,
 * the private initview, initVariable, initBodyView and initNetRequest in that order. The callback
 * hands each outcome to requestFailure or requestSuccess with the request code it carries, which
 * lets a subclass tell its requests apart.
 */
package com.garratia.sun.module.cloudcheck;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.R;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomProgressDialog;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;

import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public abstract class BaseActivityCloudCheckPanel extends Activity implements View.OnClickListener {
	protected CustomHttpUtils<String> mHttpUtils;
	protected CloudCheckHttp http;

	protected CloudCheckCustomProgressDialog customProgressDialog;
	ImageView back;
	protected CloudCheckCustomProgressDialog createProgressDialog() {
		return CloudCheckCustomProgressDialog.createDialog(this);
	}
	public abstract void setContentView();
	public abstract void initVariable();
	public abstract void initBodyView();
	public abstract void initNetRequest();
	TextView right_txt;
	TextView title_txt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttpUtils = new CustomHttpUtils<String>(this);
		// callBack is a field initializer, so it already exists when passed here; http is built
		// before the hooks because initNetRequest issues requests through it.
		http = new CloudCheckHttp(this, callBack, mHttpUtils);
		setContentView();
		// Runs after setContentView because it looks views up in the inflated layout; that layout
		// must contain back, right_txt and title_txt or the listener calls hit a null view.
		initview();
		initVariable();
		initBodyView();
		initNetRequest();
	}

	CallBack<String> callBack = new CallBack<String>(){
		@Override
		public void onFailure(HttpException exception, String errorMsg) {
			super.onFailure(exception, errorMsg);
			requestFailure(exception, errorMsg, requestCode);
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			super.onSuccess(responseInfo);
			requestSuccess(responseInfo, requestCode);
		}
	};
	
	/**
	 * 请求失败调用
	 * @param exception
	 * @param msg
	 * @param requestCode  请求标识码, 当一个Activity里面有多个网络请求时, 使用该码可区分
	 */
	public abstract void requestFailure(HttpException exception, String msg, int requestCode);
	
	
	/**
	 * 请求成功调用
	 * @param responseInfo 响应参数
	 * @param requestCode 请求标识码, 当一个Activity里面有多个网络请求时, 使用该码可区分 
	 */
	public abstract void requestSuccess(ResponseInfo<String> responseInfo, int requestCode);
	
	/**
	 * 显示自定义的进度条Dialog
	 */
	protected void showCustomProgressDialog() {
		// Each call dismisses a still-showing earlier dialog and creates a new one. The field keeps
		// only the latest one, and that is the one subclasses dismiss.
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
		customProgressDialog = createProgressDialog();
		customProgressDialog.show();
	}
	
	/**
	 * 初始化控件
	 */
	private void initview(){
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		right_txt = (TextView) findViewById(R.id.right_txt);
		right_txt.setOnClickListener(this);

		title_txt = (TextView) findViewById(R.id.title_txt);
	}

	@Override
	public void onClick(View v) {
		// Only back is handled, by finishing; right_txt is registered but falls to default, so a
		// subclass overriding onClick must call super to keep back working.
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
