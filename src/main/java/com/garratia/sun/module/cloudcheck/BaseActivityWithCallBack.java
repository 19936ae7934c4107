/*
 * Callback base built on BaseActivity. onCreate creates a CloudCheckHttp bound to the shared
 * callback, then calls setContentView, initVariable, initBodyView and initNetRequest in order.
 * Results come back through requestFailure and requestSuccess with the callback's request code.
 */
package com.garratia.sun.module.cloudcheck;

import android.os.Bundle;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomProgressDialog;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;

import reconstruction.controller.shared.BaseActivity;
import reconstruction.utils.http.CallBack;

public abstract class BaseActivityWithCallBack extends BaseActivity{
	protected CloudCheckHttp http;
	
	protected CloudCheckCustomProgressDialog customProgressDialog;
	
	protected CloudCheckCustomProgressDialog createProgressDialog() {
		return CloudCheckCustomProgressDialog.createDialog(this);
	}
	public abstract void setContentView();
	public abstract void initVariable();
	public abstract void initBodyView();
	public abstract void initNetRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mHttpUtils is inherited from BaseActivity and must be set by super.onCreate, which runs
		// first; http exists before the hooks so initNetRequest can use it.
		http = new CloudCheckHttp(this, callBack, mHttpUtils);
		setContentView();
		initVariable();
		initBodyView();
		initNetRequest();
	}

	/**
	 * Created at construction, before onCreate runs; requestCode is read from the callback itself,
	 * so the code a request set decides which branch the subclass takes.
	 */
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
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
		customProgressDialog = createProgressDialog();
		customProgressDialog.show();
	}
}
