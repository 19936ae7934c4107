/*
 * Sends requests to change the account password, phone number or email. Each request is a GET
 * signed with an MD5 code made from the device id, the account and one key value, sent through
 * HttpThreadFactory with this object as observer. handleEvent turns each reply into a CodeInfo and
 * posts it to the Handler with what set to the request id. Each request has a cancel method that
 * passes the same id to cancelHttp, so cancelling needs the same instance that started the
 * request.
 */
package com.garratia.httpbackground;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.jsonbeancontrol.NormalResult;
import com.garratia.mytools.Agreement;
import com.garratia.util.MD5;

import jsondata.result.CodeInfo;

public class MyMoreHttp implements HttpObserve {
	// 修改密码
	public static final int TO_FIX_PASS = 901;
	/**
	 * Request ids shared by the doGet call, the cancel call and msg.what.
	 */
	public static final int TO_FIX_PHONE = 902;
	public static final int TO_FIX_EMAIL = 903;
	private HttpThreadFactory httpFactory = null;
	Context context;
	Handler handler;

	public MyMoreHttp(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		httpFactory = HttpThreadFactory.getInstance(context);
	}

	/**
	 * 修改密码
	 */
	public void tofixpass(String mypass, String oldpass) {
		// The signature covers the old password, not the new one. Both passwords go into the URL
		// through enc.
		String code = MD5.getMD5("imei=" + Agreement.getimei(context) + "&username=" + Agreement.getaccount(context)
				+ "&pwd=" + oldpass);
		String s = null;
		s = String.format("http://app.example/SunInterface/getSetPwd.do?imei=%s&username=%s&pwd=%s&np=%s&code=%s&version=1.10.2.10.0",
				Agreement.getimei(context), Agreement.getaccount(context), enc(oldpass), enc(mypass), code, context);
		httpFactory.doGet(s, this, TO_FIX_PASS);
	}

	public void canceltofixpass() {
		httpFactory.cancelHttp(this, TO_FIX_PASS);
	}

	/**
	 * 修改手机号码
	 */
	public void tofixphone(String phone, boolean bindwithpass) {
		// The phone number is signed and sent exactly as given, without encoding.
		String code = MD5.getMD5("imei=" + Agreement.getimei(context) + "&username=" + Agreement.getaccount(context)
				+ "&m=" + phone);
		String s = null;
		// Both endpoints report under TO_FIX_PHONE, so the receiver cannot tell which one was
		// used.
		if (!bindwithpass) {
			s = String.format("http://app.example/SunInterface/getSetmobile.do?imei=%s&username=%s&m=%s&code=%s&version=1.10.2.10.0",
					Agreement.getimei(context), Agreement.getaccount(context), phone, code, context);
		} else {
			s = String.format("http://app.example/SunInterface/getSetmeetingmobile.do?imei=%s&username=%s&m=%s&code=%s&version=1.10.2.10.0",
					Agreement.getimei(context), Agreement.getaccount(context), phone, code, context);
		}
		httpFactory.doGet(s, this, TO_FIX_PHONE);
	}

	public void canceltofixphone() {
		httpFactory.cancelHttp(this, TO_FIX_PHONE);
	}

	/**
	 * 修改邮箱
	 */
	public void tofixemail(String email) {
		// The hash covers the raw address, while the URL carries the enc-encoded form.
		String code = MD5.getMD5("imei=" + Agreement.getimei(context) + "&username=" + Agreement.getaccount(context)
				+ "&m=" + email);
		String s = null;
		s = String.format("http://app.example/SunInterface/getSetmail.do?imei=%s&username=%s&m=%s&code=%s&version=1.10.2.10.0",
				Agreement.getimei(context), Agreement.getaccount(context), enc(email), code, context);
		httpFactory.doGet(s, this, TO_FIX_EMAIL);
	}

	public void canceltofixemail() {
		httpFactory.cancelHttp(this, TO_FIX_EMAIL);
	}

	/**
	 * 接收消息
	 */
	@Override
	public void handleEvent(String result, int type, int requestid) {
		// No arg2 is set here. A failed request (nonzero type) shows only as a null obj, since
		// getresult runs only when type is 0.
		switch (requestid) {
		case TO_FIX_PASS:
			Message msg = new Message();
			CodeInfo bean = null;
			if (type == 0) {
				bean = getresult(result);
			}
			msg.what = TO_FIX_PASS;
			msg.obj = bean;
			handler.sendMessage(msg);
			break;
		case TO_FIX_PHONE:
			Message msg2 = new Message();
			CodeInfo phonebean = null;
			if (type == 0) {
				phonebean = getresult(result);
			}
			msg2.what = TO_FIX_PHONE;
			msg2.obj = phonebean;
			handler.sendMessage(msg2);
			break;
		case TO_FIX_EMAIL:
			Message msg3 = new Message();
			CodeInfo emailbean = null;
			if (type == 0) {
				emailbean = getresult(result);
			}
			msg3.what = TO_FIX_EMAIL;
			msg3.obj = emailbean;
			handler.sendMessage(msg3);
			break;
		default:
			break;
		}
	}

	/**
	 * 解析json
	 */
	public CodeInfo getresult(String text) {
		return NormalResult.GetreSult(text);
	}

	/**
	 * Returns null for null input, which String.format then writes as "null". For example, "a b&c"
	 * becomes "a+b%26c". UTF-8 is always available in Java, so the fallback of returning v is not
	 * expected to run.
	 */
	private static String enc(String v) {
		if (v == null) {
			return null;
		}
		try {
			return URLEncoder.encode(v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return v;
		}
	}
}
