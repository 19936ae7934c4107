/*
 * Sends account-related GET requests (notice types, personal info, phone-binding code and check,
 * business opening) through the shared HttpThreadFactory and relays each reply to the caller's
 * Handler. Each request method tags its call with a CommonDataManager request code, and
 * handleEvent switches on that code. It parses the body and posts a Message with what set to the
 * request code, arg2 to the transfer flag and obj to the parsed result. getPhoneCodeInfo takes a
 * jsessionid, and the getPhoneInfo branch places one into the bean's value map.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garratia.components.CommonDataManager;
import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.jsonbeancontrol.NormalResult;
import com.garratia.mytools.Agreement;
import com.garratia.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jsondata.result.CodeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建会议网络请求类
 * 
 */
public class CreateMeetingHttp implements HttpObserve {
	private HttpThreadFactory httpFactory = null;
	Handler handler;
	Context context;

	public CreateMeetingHttp(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.httpFactory = HttpThreadFactory
				.getInstance(context);
	}

	@Override
	public void handleEvent(String value, int flag, int request) {
		// A null or empty body ends the call with no Message posted, so a listener waiting on any
		// of these codes gets nothing in that case.
		if (TextUtils.isEmpty(value))
			return;
		Message msg = new Message();
		switch (request) {
		// This branch parses a CodeInfo but posts the raw "list" JSONArray as obj instead; if the
		// key is missing, obj stays null and the message is still sent.
		case CommonDataManager.TO_GET_NOTICE_INFO_LIST: {
			CodeInfo bean = null;
			if(flag==0){
				bean=NormalResult.GetreSult(value);
			}
			msg.arg2 = flag;
			msg.what = request;
			try {
				JSONObject obj=new JSONObject(value);
				JSONArray array=obj.getJSONArray("list");
				msg.obj=array;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
		}
			break;
		case CommonDataManager.TO_GET_MY_INFO_LIST: {
			CodeInfo bean = null;
			if(flag==0){
				bean=NormalResult.GetreSult(value);
			}
			msg.arg2 = flag;
			msg.what = request;
			msg.obj = bean;
			handler.sendMessage(msg);
		}
			break;
		case CommonDataManager.TO_GET_PHONE_INFO_LIST:{
			CodeInfo bean = null;
			if(flag==0){
				bean=NormalResult.GetreSult(value);
				try {
					// The jsessionid is copied into the value map only when the code is 200; any
					// exception leaves the bean as parsed, without a map.
					if(bean.getCode()==200){
						JSONObject obj=new JSONObject(value);
						String session=obj.getString("jsessionid");
						HashMap<String,String> map=new HashMap<String, String>();
						map.put("jsessionid", session);
						bean.setValueMap(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			msg.arg2 = flag;
			msg.what = request;
			msg.obj = bean;
			handler.sendMessage(msg);
		}
			break;
		case CommonDataManager.TO_GET_PHONE_CODE_INFO_LIST:{
			CodeInfo bean = null;
			if(flag==0){
				bean=NormalResult.GetreSult(value);
			}
			msg.arg2 = flag;
			msg.what = request;
			msg.obj = bean;
			handler.sendMessage(msg);
		}break;
		case CommonDataManager.TO_GET_BUSINESS_OPEN:{
			CodeInfo bean = null;
			if(flag==0){
				bean=NormalResult.GetreSult(value);
			}
			msg.arg2 = flag;
			msg.what = request;
			msg.obj = bean;
			handler.sendMessage(msg);
		}break;
		default:
			break;
		}
	}

	/**
	 * 提醒类型
	 */
	public void getNotifyInfo(){
		String username = Agreement.getaccount(context);
		// The signature covers only imei and username, in that order; version is a fixed value and
		// is not signed.
		String code = MD5.getMD5("imei=" + Agreement.getimei(context) + "&username="
				+ username);
		String url="http://api.example/SunInterface/getNoticeTypeList.do?"
				+"imei="+Agreement.getimei(context)
				+ "&username=" + username + "&version=1.10.2.10.0&code=" + code;
		
		httpFactory.doGet(url, this, CommonDataManager.TO_GET_NOTICE_INFO_LIST);
	}
	
	/**
	 * 获取我的信息
	 */
	public void getMyInfo() {
		String username=Agreement.getaccount(context);
		// id=0 appears both in the signed text and in the query, so the two must be changed
		// together.
		String code=MD5.getMD5("imei="+Agreement.getimei(context)+"&username="+username+"&id=0");
		String senddata="http://api.example/SunInterface/getPersonalInfo.do?"
			+"imei="+Agreement.getimei(context)
			+"&username="+username
			+"&id=0&version=1.10.2.10.0&code="
			+code;
		
		httpFactory.doGet(senddata,
				this, CommonDataManager.TO_GET_MY_INFO_LIST);
	}
	
	/**
	 * 验证手机
	 * 
	 * @param mobile
	 * @param vericode
	 * @param jSessionId
	 */
	public void getPhoneCodeInfo(String mobile, String vericode, String jSessionId) {
		String username=Agreement.getaccount(context);
		String code=MD5.getMD5("imei="+Agreement.getimei(context)+"&username="+username);
		// The jsessionid goes into the path as ";jsessionid=..." before '?', the servlet form for
		// naming a session in the URL, so this check runs in the session that getBindVeriCode
		// opened.
		String address = String
				.format("http://api.example/SunInterface/veriBindPhone.do;jsessionid=%s?",
						jSessionId);
		
		address += "imei="+Agreement.getimei(context)
				+"&username="+username
				+"&version=1.10.2.10.0&code="
				+code
				+"&mobile=" + mobile
				+"&vericode=" + vericode;
		httpFactory.doGet(address, this,
				CommonDataManager.TO_GET_PHONE_CODE_INFO_LIST);
	}
	
	/**
	 * 获取绑定验证码
	 * 
	 * @param mobile
	 */
	public void getPhoneInfo(String mobile) {
		// Unlike the other requests, this one carries no imei or signature, and mobile and
		// username are appended without URL encoding.
		String phoneurl = "http://api.example/SunInterface/getBindVeriCode.do?"
				+"mobile="+mobile+"&username="+Agreement.getaccount(context);
		
		Log.e(getClass().getName(), "url is ========>"+phoneurl);
		httpFactory.doGet(phoneurl, this,
				CommonDataManager.TO_GET_PHONE_INFO_LIST);
	}
	
	/**
	 * 企业开户
	 * @param username
	 * @param mobile
	 * @param name
	 * @param company
	 * @param telephone
	 */
	public void getBusinessOpenHttp(String username, String mobile, String name,
			String company, String telephone){
		try {
			// Each value is URL-encoded as UTF-8 so spaces and non-ASCII names survive in the
			// query; if encoding throws, no request is sent.
			String phoneurl = "http://api.example/SunInterface/applyOpenBusiness.do?"
					+ "username="
					+ URLEncoder.encode(username, "UTF-8")
					+ "&mobile="
					+ URLEncoder.encode(mobile, "UTF-8")
					+ "&name="
					+ URLEncoder.encode(name, "UTF-8")
					+ "&company="
					+ URLEncoder.encode(company,
							"UTF-8")
					+ "&telephone="
					+ URLEncoder.encode(telephone, "UTF-8");
			
			httpFactory.doGet(phoneurl, this,
					CommonDataManager.TO_GET_BUSINESS_OPEN);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
