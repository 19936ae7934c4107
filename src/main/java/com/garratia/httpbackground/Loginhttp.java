/*
 * Drives login, remote-device login, password recovery, registration, captcha images and
 * chat-server address lookup over the shared HttpThreadFactory, and posts each parsed reply to the
 * caller's Handler. Each send method builds a GET URL signed with an MD5 of imei and other fields,
 * and tags it with one of the TO_ constants that handleEvent switches on. Multi-step flows thread
 * a jsessionid through: forget-password step 1 and registration step 1 store it as the bean's id,
 * and later steps put it in the URL path as ";jsessionid=". The chat-server lookup writes the
 * static Agreement.IM_IP and IM_HOST instead of returning a result.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.jsonbeancontrol.NormalResult;
import com.garratia.mytools.Agreement;
import com.garratia.util.MD5;
import com.garratia.util.ShareTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jsondata.result.CodeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Loginhttp implements HttpObserve {

	public static final int TO_LOGIN = 0x65;// 登陆
	public static final int TO_EXCEPTION_IMEI_VALIDATE_CODE = 0x6C;// 异地登陆(异常imei验证码)
	public static final int TO_ERROR_TIME_PIC = 0x6D;// 登陆错误次数超过5次(Gps图片)

	public static final int TO_FORGETPASS_steup1 = 0x66;// 忘记密码第一步
	public static final int TO_FORGETPASS_steup2 = 0x67;// 忘记密码第二步
	public static final int TO_FORGETPASS_steup3 = 0x68;// 忘记密码第三步
	public static final int TO_REGIST_INFO = 0x69;// 注册信息

	public static final int TO_REGIST_CHECK = 0x6A;// 注册手机验证

	public static final int TO_REGIST_ACCOUNT = 0x6B;// 注册新账号
	public static final int TO_GET_OPENFIRE_IP = 0x6E;// get openfire ip

	Context con;
	Handler mHandler;

	private HttpThreadFactory httpFactory = null;


	/**
	 * Leaves httpFactory and mHandler null, so the send methods and handleEvent need an instance
	 * built with the two-argument constructor.
	 */
	public Loginhttp(Context con) {
		this.con = con;
	}

	public Loginhttp(Context con, Handler mH) {
		this.con = con;
		this.mHandler = mH;
		this.httpFactory = HttpThreadFactory.getInstance(con);
	}
	
	private void setIM_HOST(){
		Agreement.IM_HOST = "http://"+Agreement.IM_IP+":9090/";
	}

	/**
	 * 获取错误次数超过5次之后的图片
	 * 
	 * @param con
	 */
	public void doGetValidatePicURL(Context con, String w, String h) {
		// w and h are passed through unchanged as the image size, and the request carries no
		// signature.
		String address = "http://api.example/SunInterface/getRandomImg.do?w="
				+ w + "&h=" + h + "&username=" + Agreement.getaccount(con);
		
		httpFactory.doGet(address, this, Loginhttp.TO_ERROR_TIME_PIC);
	}

	@Override
	public void handleEvent(final String jsondata, final int flag,
			final int request) {
		// Only the TO_LOGIN branch uses this message; the other branches create their own.
		final Message msg = new Message();
		CodeInfo bean = null;
		switch (request) {
		case TO_LOGIN: {
			if (flag == 0) {// success
				// Login replies go through getresult, which calls the two-argument
				// NormalResult.GetreSult, unlike the other branches here.
				bean = getresult(jsondata);
				// A 204 reply also carries jsessionid, count, imgPath and randomCode, which are
				// copied into the bean's value map for the caller.
				if (bean.getCode() == 204) {
					HashMap<String, String> map = new HashMap<String, String>();
					bean.setValueMap(map);
					try {
						JSONObject jsonobject = new JSONObject(jsondata);
						map.put("jsessionid",
								jsonobject.getString("jsessionid"));
						map.put("count", jsonobject.getString("count"));
						map.put("imgPath", jsonobject.getString("imgPath"));
						map.put("randomCode",
								jsonobject.getString("randomCode"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (bean.getCode() == 203) {// 异地登陆
					HashMap<String, String> map = new HashMap<String, String>();
					bean.setValueMap(map);
					try {
						JSONObject jsonobject = new JSONObject(jsondata);
						map.put("jsessionid",
								jsonobject.getString("jsessionid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Stored in static Agreement state on every successful transfer, whatever the
				// reply code.
				Agreement.index_pic = bean.getIndex_pic();
			}
			msg.what = TO_LOGIN;
			msg.obj = bean;
			mHandler.sendMessage(msg);
		}
			break;
		case TO_FORGETPASS_steup1: {
			final Message msg1 = new Message();
			if (flag == 0) {
				bean = NormalResult.GetreSult(jsondata);
				String jSessionId = "";
				Log.e(getClass().getName(),
						"is rather than 5 ======>" + bean.getCode()
								+ "====info =====>" + bean.getInfo());
				try {
					JSONObject jsonobject = new JSONObject(jsondata);
					// Kept as the bean's id so the caller can pass it as sessionId to sendpasscode
					// for step 2.
					jSessionId = jsonobject.getString("jsessionid");
					bean.setId(jSessionId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			msg1.what = TO_FORGETPASS_steup1;
			msg1.obj = bean;
			mHandler.sendMessage(msg1);
		}
			break;
		case TO_FORGETPASS_steup2: {
			final Message msg1 = new Message();

			if (flag == 0) {
				bean = NormalResult.GetreSult(jsondata);
			}
			msg1.what = TO_FORGETPASS_steup2;
			msg1.obj = bean;
			mHandler.sendMessage(msg1);
		}
			break;
		case TO_FORGETPASS_steup3: {
			final Message msg1 = new Message();

			if (flag == 0) {// success
				bean = NormalResult.GetreSult(jsondata);
			}
			msg1.what = TO_FORGETPASS_steup3;
			msg1.obj = bean;
			mHandler.sendMessage(msg1);
		}
			break;
		case TO_REGIST_INFO: {
			final Message msgValidateCode = new Message();

			if (flag == 0) {
				// Registration step 1 keeps the jsessionid as the bean's id in the same way;
				// sendRegistValidateCode and sendRegistAccount take it as sessionId.
				bean = NormalResult.GetreSult(jsondata);
				String strJsessionid = "";
				try {
					JSONObject jsonobject = new JSONObject(jsondata);
					strJsessionid = jsonobject.getString("jsessionid");
					bean.setId(strJsessionid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			msgValidateCode.what = TO_REGIST_INFO;
			msgValidateCode.obj = bean;
			mHandler.sendMessage(msgValidateCode);
		}
			break;
		case TO_REGIST_CHECK: {
			final Message registCheckMsg = new Message();

			if (flag == 0) {
				bean = NormalResult.GetreSult(jsondata);
			}
			registCheckMsg.what = TO_REGIST_CHECK;
			registCheckMsg.obj = bean;
			mHandler.sendMessage(registCheckMsg);
		}
			break;
		case TO_REGIST_ACCOUNT: {
			final Message regestAccountMsg = new Message();

			if (flag == 0) {
				bean = NormalResult.GetreSult(jsondata);
			}
			regestAccountMsg.what = TO_REGIST_ACCOUNT;
			regestAccountMsg.obj = bean;
			mHandler.sendMessage(regestAccountMsg);
		}
			break;
		case TO_ERROR_TIME_PIC: {
			final Message msg1 = new Message();
			if (flag == 0) {// success
				bean = NormalResult.GetreSult(jsondata);
				try {
					JSONObject jsonobject = new JSONObject(jsondata);
					// randomCode comes back with the image URL; sendLogin takes it as its
					// randomCode argument.
					String randomCode = jsonobject.getString("randomCode");
					String url = jsonobject.getString("url");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("randomCode", randomCode);
					map.put("url", url);
					bean.setValueMap(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			msg1.what = TO_ERROR_TIME_PIC;
			msg1.obj = bean;
			mHandler.sendMessage(msg1);
		}
			break;
		case TO_GET_OPENFIRE_IP: {
			if (flag == 0) {
				try {
					JSONObject json = new JSONObject(jsondata);
					// This server answers with code 0 and msg "success" rather than 200; only then
					// is IM_IP replaced, IM_HOST rebuilt and the address saved through ShareTool.
					if(json.getInt("code")==0 && "success".equals(json.getString("msg"))){
						Agreement.IM_IP = json.getString("ip");
						setIM_HOST();
						//put ip in share
						ShareTool.setIM_IP(con);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sent whether or not the lookup succeeded and carries no data, so the listener has to
			// read Agreement.IM_IP itself.
			mHandler.sendEmptyMessage(TO_GET_OPENFIRE_IP);
		}
			break;
		default:
			break;
		}

	}

	/**
	 * 登陆
	 * 
	 * @param username
	 * @param password
	 * @param randomCode
	 * @param jSessionId
	 */
	public void sendLogin(String username, String password, String randomCode,
			String jSessionId) {
		String pwd = "", code = "";
		pwd = password;
		// The password is sent only inside the MD5 code, never as its own query parameter.
		code = MD5.getMD5("imei=" + Agreement.getimei(con) + "&username="
				+ username + "&pwd=" + pwd);
		// The username is URL-encoded with the single-argument encode, which uses the platform
		// default charset, while the signature hashes the raw username.
		String address = String
				.format("http://api.example/SunInterface/getLoginV02.do;jsessionid=%s?imei=%s&username=%s&code=%s&randomCode=%s&version=1.10.2.10.0",
						jSessionId, Agreement.getimei(con), URLEncoder.encode(username), code,
						randomCode);
		
		httpFactory.doGet(address, this, Loginhttp.TO_LOGIN);
	}
	
	/**
	 * get openfire IP
	 * @param username
	 * @param isAgain
	 */
	public void getOpenfireIp(String username, boolean isAgain){
		// When no retry is forced and IM_IP is already set, the address is reloaded from ShareTool
		// and IM_HOST rebuilt with no request; otherwise the cluster servlet is asked.
		if(!isAgain && !TextUtils.isEmpty(Agreement.IM_IP)){
			Agreement.IM_IP = ShareTool.getIM_IP(con);
			setIM_HOST();
		}else{
		String address = "http://cluster.example/ClusterNode/servlet/assignLoginIpServlet";
		httpFactory.doGet(address, this, Loginhttp.TO_GET_OPENFIRE_IP);
		}
	}

	/**
	 * 异地登陆
	 * 
	 * @param username
	 * @param password
	 * @param authCode
	 * @param jSessionId
	 */
	public void sendImeilogin(String username, String password, String authCode,
			String jSessionId) {
		String pwd = "", code = "";
		pwd = password;
		code = MD5.getMD5("imei=" + Agreement.getimei(con) + "&username="
				+ username + "&pwd=" + pwd);
		// Uses getLogin.do with a veriCode parameter instead of getLoginV02.do with randomCode,
		// but the reply is still routed as TO_LOGIN.
		String address = String
				.format("http://api.example/SunInterface/getLogin.do;jsessionid=%s?imei=%s&username=%s&code=%s&veriCode=%s&version=1.10.2.10.0",
						jSessionId, Agreement.getimei(con), username, code,
						authCode);
		
		httpFactory.doGet(address, this, Loginhttp.TO_LOGIN);
		
		//get openfire IP async
		getOpenfireIp(username, false);
	}

	/**
	 * 发送手机号
	 * 
	 * @param username
	 */
	public void sendphone(String username) {
		String code = "";
		code = MD5.getMD5("imei=" + Agreement.getimei(con) + "&username="
				+ username);
		// Uses the same endpoint as sendRegistValidatePhone and differs only in type "2" and in
		// the reply being routed as TO_FORGETPASS_steup1.
		String address = String
				.format("http://api.example/SunInterface/getForgetPwd.do?imei=%s&username=%s&code=%s&type=%s&version=1.10.2.10.0",
						Agreement.getimei(con), username, code,
						"2");
		
		httpFactory.doGet(address, this, Loginhttp.TO_FORGETPASS_steup1);
	}

	/**
	 * 注册发送手机号
	 * 
	 * @param mobile
	 */
	public void sendRegistValidatePhone(String mobile) {
		String code = "";
		// The mobile number is used as the username both in the signature and in the query.
		code = MD5.getMD5("imei=" + Agreement.getimei(con) + "&username="
				+ mobile);
		String address = String
				.format("http://api.example/SunInterface/getForgetPwd.do?imei=%s&username=%s&code=%s&type=%s&version=1.10.2.10.0",
						Agreement.getimei(con), mobile, code,
						"1");
		
		httpFactory.doGet(address, this, Loginhttp.TO_REGIST_INFO);
	}

	/**
	 * 注册的时候进行验证码验证
	 * 
	 * @param mobile
	 * @param passwd
	 * @param validateCode
	 * @param sessionId
	 */
	public void sendRegistValidateCode(String mobile, String passwd,
			String validateCode, String sessionId) {
		String code = "";
		code = MD5.getMD5("imei=" + Agreement.getimei(con) + "&username="
				+ mobile + "&vericode=" + validateCode);
		String address = String
				.format("http://api.example/SunInterface/getAuthCode.do;jsessionid=%s?imei=%s&username=%s&vericode=%s&code=%s&type=%s&version=1.10.2.10.0",
						sessionId, Agreement.getimei(con), mobile,
						validateCode, code,
						"1");
		
		httpFactory.doGet(address, this, Loginhttp.TO_REGIST_CHECK);
	}

	/**
	 * 进行新账号的注册
	 * 
	 * @param mobile
	 * @param passwd
	 * @param name
	 * @param validateCode
	 * @param sessionId
	 */
	public void sendRegistAccount(String mobile, String passwd, String name,
			String validateCode, String sessionId) {
		String code = "";
		try {
			// The name is encoded twice, first as UTF-8 and then with the default charset; "名"
			// becomes "%E5%90%8D" and then "%25E5%2590%258D". If the first step throws, the name
			// is sent raw.
			name = URLEncoder.encode(URLEncoder.encode(name, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The signature here uses the key mobile rather than username, and it includes the
		// password as given, which also appears in the query as pwd.
		code = MD5.getMD5("imei=" + Agreement.getimei(con) + "&mobile="
				+ mobile + "&pwd=" + passwd + "&vericode=" + validateCode);
		String address = String
				.format("http://api.example/SunInterface/userRegister.do;jsessionid=%s?imei=%s&mobile=%s&tokenid=0&code=%s&pwd=%s&name=%s&vericode=%s&version=1.10.2.10.0",
						sessionId, Agreement.getimei(con), mobile, code,
						passwd, name, validateCode);
		
		httpFactory.doGet(address, this, Loginhttp.TO_REGIST_ACCOUNT);
	}

	/**
	 * 手机号验证
	 * 
	 * @param username
	 * @param sessionId
	 * @param passcode
	 */
	public void sendpasscode(String username, String sessionId, String passcode) {
		String code = "";
		code = MD5.getMD5("imei=" + Agreement.getimei(con) + "&username="
				+ username + "&vericode=" + passcode);
		String address = String
				.format("http://api.example/SunInterface/getAuthCode.do;jsessionid=%s?imei=%s&username=%s&vericode=%s&code=%s&type=%s&version=1.10.2.10.0",
						sessionId, Agreement.getimei(con), username, passcode,
						code, "2");
		
		httpFactory.doGet(address, this,
				Loginhttp.TO_FORGETPASS_steup2);
	}

	/**
	 * 密码重置
	 * 
	 * @param username
	 * @param newpwd
	 * @param verficationCdoe
	 * @param sessionId
	 */
	public void resetpassword(String username, String newpwd,
			String verficationCdoe, String sessionId) {
		String code = "";
		// The new password is MD5-hashed first; that hash is sent as np and also goes into the
		// signature in place of the plain text.
		code = MD5.getMD5("imei=" + Agreement.getimei(con) + "&username="
				+ username + "&pwd=" + MD5.getMD5(newpwd));
		String address = String
				.format("http://api.example/SunInterface/getResetPwd.do;jsessionid=%s?imei=%s&username=%s&vericode=%s&np=%s&code=%s&version=1.10.2.10.0",
						sessionId, Agreement.getimei(con), username,
						verficationCdoe, MD5.getMD5(newpwd), code);
		
		httpFactory.doGet(address, this,
				Loginhttp.TO_FORGETPASS_steup3);
	}

	/**
	 * Cancels both requests that sendImeilogin can start, the login and the chat-server lookup.
	 */
	public void cancelRequest() {
		httpFactory
				.cancelHttp(Loginhttp.this, Loginhttp.TO_LOGIN);
		httpFactory
				.cancelHttp(Loginhttp.this, Loginhttp.TO_GET_OPENFIRE_IP);
	}

	/**
	 * Only forget-password step 1 is cancelled; steps 2 and 3 keep running.
	 */
	public void cancelRequestForget() {
		httpFactory.cancelHttp(Loginhttp.this,
				Loginhttp.TO_FORGETPASS_steup1);
	}

	public CodeInfo getresult(String strJson) {
		return NormalResult.GetreSult(strJson, true);
	}

}
