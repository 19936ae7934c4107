/*
 * Builds and sends this module's POST requests through one CustomHttpUtils, reporting every reply
 * to the single CallBack given at construction. Each request method starts a fresh RequestParams,
 * adds the member number read from SPAgreement as userName, adds its own fields, and posts with a
 * distinct request code, which is how the callback tells replies apart. The constructor sets the
 * helper's timeout before storing it, so every request sent through this object uses that setting.
 */
package com.garratia.sun.module.idolcenter.http;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;

import reconstruction.utils.SPAgreement;
import reconstruction.utils.http.CallBack;
import reconstruction.utils.http.CustomHttpUtils;

public class IdolcenterHttp {
	private Context context;
	private CallBack<String> callBack;
	private CustomHttpUtils<String> mHttpUtils;

	/**
	 * Request codes are offsets from this base: GET_USER_COMPANY_LIST is 1000001 and the
	 * user-upload query is 1000004, so a new code stays unique only with a fresh offset.
	 */
	public static final int BASIC_REQUEST_CODE = 1000000;
	/** 企业列表请求吗 **/
	public static final int GET_USER_COMPANY_LIST = BASIC_REQUEST_CODE + 1;
	public static final int GET_IDOL_CENTER_GET_FIRST_TYPE_CONTOLLER = BASIC_REQUEST_CODE + 2;
	/*在文件管理操作中，点击最上层一级目录后所对应的查询接口(获取目录列表和企业通知)*/
	public static final int GET_IDOL_CENTER_GET_FILE_DIRECTORY_CONTOLLER = BASIC_REQUEST_CODE + 3;
	/*获取查询条件下，文件列表中的健康样本信息*/
	public static final int GET_IDOL_CENTER_QUERY_USER_UPLOAD_CONTOLLER = BASIC_REQUEST_CODE + 4;
	
	
	public IdolcenterHttp(Context context, CallBack<String> callBack,
			CustomHttpUtils<String> httpUtils) {
		this.context = context;
		this.callBack = callBack;
		httpUtils.setCustomHttpTimeOut(15000, false);
		this.mHttpUtils = httpUtils;
	}
	
	/**
	 * Only switches the helper's refresh flag on; it sends nothing.
	 */
	public void beforeRequest() {
		mHttpUtils.setRefresh(true);
	}

	/**
	 * Returns a new RequestParams with nothing added, not even userName.
	 */
	public RequestParams spliceRequestParams() {
		RequestParams requestParams = new RequestParams();

		return requestParams;
	}
	
	/**
	 * 用户企业列表 请求（调用 GET_USER_COMPANY_LIST ）
	 */
	public void getUserCompanyList() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userName", SPAgreement
				.getInstance(context).getMembershipNum());
		// Posts to a different host from the other three requests, with userName as its only
		// field.
		mHttpUtils.httpPost("http://ims.company.example/SunInterface/ty/getMyEnts.do?",
				requestParams, GET_USER_COMPANY_LIST, callBack);
	}
	
	/**
	 * 按组织类型分类
	 */
	public void getFirstTypeContoller() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userName", SPAgreement
				.getInstance(context).getMembershipNum());
		mHttpUtils.httpPost("http://if.company.example//serverInterface/getFirstTypeContoller.do?",
				requestParams, GET_IDOL_CENTER_GET_FIRST_TYPE_CONTOLLER, callBack);
	}
	
	/**
	 * 获取文件列表
	 */
	public void getFileDirectoryContoller(String parentId,String orgTypeId,String firstTypeId,String entId,String seachName) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userName", SPAgreement
				.getInstance(context).getMembershipNum());
		// All five arguments go in as body fields exactly as passed; the method neither checks nor
		// trims them.
		requestParams.addBodyParameter("parentId", parentId);
		requestParams.addBodyParameter("orgTypeId", orgTypeId);
		requestParams.addBodyParameter("firstTypeId", firstTypeId);
		requestParams.addBodyParameter("entId", entId);
		requestParams.addBodyParameter("seachName", seachName);
		mHttpUtils.httpPost("http://if.company.example//serverInterface/getFileDirectoryContoller.do?",
				requestParams, GET_IDOL_CENTER_GET_FILE_DIRECTORY_CONTOLLER, callBack);
	}
	
	/**
	 * 获取所有健康数据
	 */
	public void queryUserUploadContoller(String seachName,String entId) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userName", SPAgreement
				.getInstance(context).getMembershipNum());
		requestParams.addBodyParameter("seachName", seachName);
		requestParams.addBodyParameter("entId", entId);
		mHttpUtils.httpPost("http://if.company.example//serverInterface/queryUserUploadContoller.do?",
				requestParams, GET_IDOL_CENTER_QUERY_USER_UPLOAD_CONTOLLER, callBack);
	}

}
