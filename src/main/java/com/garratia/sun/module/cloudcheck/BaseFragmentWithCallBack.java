/*
 * Fragment counterpart of the callback bases, with its hooks spread over the fragment lifecycle.
 * onCreate builds the HTTP helper and CloudCheckHttp, then calls getTransmitParams. onCreateView
 * returns whatever initBodyView inflates, and onActivityCreated calls initInstallView once the
 * host activity exists. Responses reach requestFailure and requestSuccess with the callback's
 * request code, and onDestroy calls cancel on the shared helper.
 */
package com.garratia.sun.module.cloudcheck;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.garratia.sun.module.cloudcheck.CustomComponent.CloudCheckCustomProgressDialog;
import com.garratia.sun.module.cloudcheck.http.CloudCheckHttp;

import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public abstract class BaseFragmentWithCallBack extends Fragment{
	
	protected CustomHttpUtils<String> httpUtils;
	protected CloudCheckHttp http;
	
	protected CloudCheckCustomProgressDialog customProgressDialog;
	
	protected CloudCheckCustomProgressDialog createProgressDialog() {
		// getActivity() is null while the fragment is detached, so the dialog can only be created
		// once it is attached.
		return CloudCheckCustomProgressDialog.createDialog(getActivity());
	}
	public abstract View initBodyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	public abstract void getTransmitParams();
	
	/**
	 * Nothing in this class calls initNetRequest, so a subclass chooses when to start its
	 * requests.
	 */
	public abstract void initNetRequest();
	public abstract void initInstallView();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils = new CustomHttpUtils<String>(getActivity());
		http = new CloudCheckHttp(getActivity(), callBack, httpUtils);
		// Runs after http is built, so parameters read here are ready for the view hooks that
		// follow.
		getTransmitParams();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initBodyView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Called after the view from initBodyView exists and the host activity is created, so
		// those views can be filled here.
		initInstallView();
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
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
		customProgressDialog = createProgressDialog();
		customProgressDialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpUtils != null) {
			httpUtils.cancel();
		}
	}
}
