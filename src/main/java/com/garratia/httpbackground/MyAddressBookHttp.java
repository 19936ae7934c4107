/*
 * Fetches the organization tree and contact data over HTTP and posts the parsed results to the
 * Handler given at construction. Each public getter builds a URL and calls HttpThreadFactory.doGet
 * or uploadFile with this object as observer and a request id. The reply comes back through
 * handleEvent, which switches on that id and picks a parser: plainList reads organizations with
 * org.json, plainList2 maps contact lists with fastjson, and detail replies are read inline. Every
 * handled id leads to one Message: what holds the id, arg2 holds the transport type, and obj holds
 * the parsed bean or null.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garratia.components.CommonDataManager;
import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.jsonbeancontrol.NormalResult;
import com.garratia.mytools.Agreement;
import com.garratia.mytools.SettingInfo;
import com.garratia.util.JSONUtil;
import com.garratia.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import jsondata.contact.ContactDetailBean;
import jsondata.contact.ContactGroup;
import jsondata.contact.OrganizationBean;
import jsondata.contact.OrganizationGroup;
import jsondata.result.CodeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressBookHttp implements HttpObserve {
	// 获得组织机构列表
	public final static int TO_GET_ORG_TIMESTAMP = 525;
	/**
	 * These local ids double as doGet request ids and msg.what values, so receivers switch on them
	 * directly.
	 */
	public static final int TO_GET_CONTACT_TIMESTAMP = 526;
	/**
	 * Request id for the avatar upload reply.
	 */
	public static final int UPDATE_ICON = 1111;
	/**
	 * Shared factory instance; every request in this class goes through it and reports back to
	 * handleEvent.
	 */
	private HttpThreadFactory httpFactory = null;
	Context con;
	Handler mHandler;

	public MyAddressBookHttp(Context con, Handler handler) {
		this.con = con;
		this.mHandler = handler;
		httpFactory = HttpThreadFactory.getInstance(con);
	}

	/**
	 * Observer callback. Except in the two timestamp cases, result is parsed only when type is 0.
	 * Every id the switch handles sends exactly one Message, even when parsing fails and obj is
	 * null.
	 */
	public void handleEvent(String result, int type, int requestid) {
		Message msg = new Message();
		switch (requestid) {
		case CommonDataManager.TO_GET_ORGANIZATION:// 获取组织机构列表
			// On a nonzero type, obj stays null but the message still carries type in arg2, so the
			// receiver can see the failure.
			if (type == 0) {
				try {
					// plainList catches its own errors and returns null; this catch only guards
					// against anything it lets through.
					OrganizationGroup bean = plainList(result);
					msg.obj = bean;
				} catch (Exception e) {
					Log.e(getClass().getName(), "组织架构解析异常");
				}
			}
			msg.what = requestid;
			msg.arg2 = type;
			mHandler.sendMessage(msg);
			break;
		case CommonDataManager.TO_GET_USER_LIST:
			if (type == 0) {
				ContactGroup bean = plainList2(result);
				msg.obj = bean;
			}
			msg.what = requestid;
			msg.arg2 = type;
			mHandler.sendMessage(msg);
			break;
		case CommonDataManager.TO_GET_USER_DETAIL:// 获取联系人详情
			if (type == 0) {
				ContactDetailBean bean = null;
				// A null or empty body leaves bean null rather than throwing.
				if (result != null && result.length() > 0) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj != null) {
							int code = obj.getInt("code");
							// Only code 200 builds a bean. Any missing field makes getString throw
							// JSONException, which is caught, so bean stays null.
							if (code == 200) {
								bean = new ContactDetailBean(code, obj.getString("info"), obj
										.getString("username"), obj.getString("name"), obj.getString("position"),
										null, obj.getString("mobile"), null, obj.getString("email"), 0, obj
												.getString("email"), null);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				msg.obj = bean;
			}
			msg.what = requestid;
			msg.arg2 = type;
			mHandler.sendMessage(msg);
			break;
		case CommonDataManager.TO_GET_SYSTEM_USER_DETAIL:// 获取系统组联系人
			if (type == 0) {
				ContactDetailBean bean = null;
				if (result != null && result.length() > 0) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj != null) {
							int code = obj.getInt("code");
							if (code == 200) {
								// Here the contact fields sit in a nested "bean" object, while
								// code and info stay at the top level.
								JSONObject obj2 = obj.getJSONObject("bean");
								bean = new ContactDetailBean(code, obj.getString("info"), obj2
										.getString("username"), obj2.getString("name"), obj2.getString("position"),
										null, obj2.getString("mobile"), null, obj2.getString("email"), 0, obj2
												.getString("email"), null);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				msg.obj = bean;
			}
			// 与联系人详情共用同一消息
			msg.what = CommonDataManager.TO_GET_USER_DETAIL;
			// Receivers therefore cannot tell a system-group detail from a personal detail by what
			// alone.
			msg.arg2 = type;
			mHandler.sendMessage(msg);
			break;
		case CommonDataManager.TO_GET_ALL_USER_LIST:// 获取网络联系人列表
			if (type == 0) {
				ContactGroup group = plainList2(result);
				msg.obj = group;
			}
			msg.what = CommonDataManager.TO_GET_ALL_USER_LIST;
			msg.arg2 = type;
			mHandler.sendMessage(msg);
			break;
		// The avatar reply is a plain status, turned into a CodeInfo by NormalResult.
		case UPDATE_ICON:
			Message msg1 = new Message();
			CodeInfo cnfo = null;
			if (type == 0) {
				cnfo = getresult(result);
			}
			msg1.what = UPDATE_ICON;
			msg1.obj = cnfo;
			msg1.arg2 = type;
			mHandler.sendMessage(msg1);
			break;
		case TO_GET_ORG_TIMESTAMP:// 获取组织机构列表（时间戳）
			// The timestamp cases parse whatever arrives, whatever the type. plainList returns
			// null for a body it cannot read, so obj ends up null then.
			try {
				OrganizationGroup bean = plainList(result);
				msg.obj = bean;
			} catch (Exception e) {
				Log.e(getClass().getName(), "组织架构解析异常");
			}
			msg.what = TO_GET_ORG_TIMESTAMP;
			msg.arg2 = type;
			mHandler.sendMessage(msg);
			break;
		case TO_GET_CONTACT_TIMESTAMP:// 获取联系人列表（时间戳）
			try {
				ContactGroup bean = plainList2(result);
				msg.obj = bean;
			} catch (Exception e) {
				Log.e(getClass().getName(), "组织架构解析异常");
			}
			msg.what = TO_GET_CONTACT_TIMESTAMP;
			msg.arg2 = type;
			mHandler.sendMessage(msg);
			break;
		// Unknown ids send no message at all.
		default:
			break;
		}

	}

	/**
	 * 发送HTTP请求,修改头像
	 */
	@Deprecated
	public void upLoadIamge(Bitmap bitmap) {
		// The signature is the MD5 of "imei=…&username=…&pwd=…", built from the device id, the
		// account and the stored password.
		String code = MD5.getMD5("imei=" + Agreement.getimei(con) + "&username="
				+ Agreement.getaccount(con) + "&pwd=" + SettingInfo.GetMyPass(con));
		String urlStr = "";
		try {
			// The header line is imei|account|jpg|signature, ended by CRLF, and is handed to
			// uploadFile along with the bitmap.
			urlStr = Agreement.getimei(con) + "|" + Agreement.getaccount(con) + "|jpg|" + code
					+ "\r\n";
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		httpFactory.uploadFile("http://app.example/SunInterface/postHeadPic.do", urlStr, bitmap, UPDATE_ICON,
				this);
	}

	/**
	 * 解析组织机构列表
	 */
	public OrganizationGroup plainList(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			OrganizationGroup group = null;
			if (JSONUtil.isNotEmpty(obj.getString("list"))) {
				JSONArray array = obj.getJSONArray("list");
				ArrayList<OrganizationBean> cbeans = new ArrayList<OrganizationBean>();
				for (int i = 0; i < array.length(); i++) {
					// optJSONObject returns null for a non-object element, and the getString that
					// follows then throws. The outer catch handles it, so one bad element turns
					// the whole result into null.
					JSONObject obj2 = array.optJSONObject(i);
					cbeans.add(new OrganizationBean(obj2.getString("id"), obj2.getString("name"), obj2
							.getInt("isfathercode"), obj2.getString("fatherid"), obj2.getInt("isleaf"), 0, false));
				}
				group = new OrganizationGroup(obj.getInt("code"), obj.getString("t"), obj.getString("info"), cbeans);
			} else {
				group = new OrganizationGroup(obj.getInt("code"), obj.getString("t"), obj.getString("info"), null);
			}

			// A null info throws here and is caught, which also gives null.
			if (group.getCode() == 200 && group.getInfo().equals("success")) {
				return group;
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "解析网络组织架构出错");
		}
		return null;
	}

	/**
	 * 解析联系人列表
	 */
	public ContactGroup plainList2(String result) {
		try {
			ContactGroup bean = JSON.parseObject(result, ContactGroup.class);
			if (bean.getCode() == 200 && bean.getInfo().equals("success")) {
				return bean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析联系人
	 */
	public ContactDetailBean plainList3(String result) {
		try {
			ContactDetailBean bean = JSON.parseObject(result, ContactDetailBean.class);
			if (bean.getCode() == 200 && bean.getInfo().equals("success")) {
				return bean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void cancelRequest() {

	}

	/**
	 * 获取组织网络层级
	 */
	public void getOrganizationList() {
		String s = CommonDataManager.getInstance().getHttpString("http://app.example/SunInterface/getOrganizationList.do?");
		// The reply is parsed by plainList and posted under TO_GET_ORGANIZATION.
		httpFactory.doGet(s, this, CommonDataManager.TO_GET_ORGANIZATION);
	}

	/**
	 * type 为3、4、5且isleaf非空、不为"0"时获取系统组联系人详情，否则获取个人信息
	 */
	public void getContactDetail(String id, int type, String isleaf) {
		boolean isgetuser = false;
		String s = null;
		// Example: type 4 with isleaf "12" takes the system-user branch. It sends id as username,
		// 4 as type and "12" as id. Type 4 with isleaf "0", or type 1 with any isleaf, fetches
		// personal info by id instead.
		if ((type == 4 || type == 5 || type == 3)
				&& !TextUtils.isEmpty(isleaf) && !isleaf.equals("0")) {
			isgetuser = true;
			s = String.format("http://app.example/SunInterface/getUserInformation.do?username=%s&type=%s&id=%s", id,
					type, isleaf);
		} else {
			isgetuser = false;
			s = CommonDataManager.getInstance().getHttpStringWithArg("http://app.example/SunInterface/getPersonalInfo.do?", "id", id);
		}
		// The chosen id decides how handleEvent parses the reply: nested "bean" fields for system
		// users, top-level fields otherwise.
		httpFactory.doGet(s, this, isgetuser ? CommonDataManager.TO_GET_SYSTEM_USER_DETAIL : CommonDataManager.TO_GET_USER_DETAIL);
	}

	/** 解析json **/
	public CodeInfo getresult(String text) {
		return NormalResult.GetreSult(text);
	}

	/**
	 * 获取网络联系人列表
	 */
	public void getAllContactList() {
		String s = CommonDataManager.getInstance().getHttpString("http://app.example/SunInterface/getAllUserList.do?");
		// The reply is parsed by plainList2 and posted under TO_GET_ALL_USER_LIST.
		httpFactory.doGet(s, this, CommonDataManager.TO_GET_ALL_USER_LIST);
	}

	/**
	 * 获得新组织架构
	 * 
	 */
	public void getOrganizationTimestampList(Context con, String t) {
		String s = null;
		try {
			// t is URL-encoded as UTF-8; a null t makes URLEncoder throw a NullPointerException,
			// which is not caught. Every Java platform must support UTF-8, so the catch is not
			// expected to run.
			s = String.format("http://gateway.example/serverInterface/getOrganizationlist.do?username=%s&t=%s",
					Agreement.getaccount(con), URLEncoder.encode(t, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpFactory.doGet(s, this, TO_GET_ORG_TIMESTAMP);
	}

	/**
	 * 获得新联系人列表
	 */
	public void getContactTimestampList(Context con, String t) {
		String s = null;
		try {
			s = String.format("http://gateway.example/serverInterface/getAlluserlist.do?username=%s&t=%s",
					Agreement.getaccount(con), URLEncoder.encode(t, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The reply is parsed by plainList2 whatever the type, and posted under
		// TO_GET_CONTACT_TIMESTAMP.
		httpFactory.doGet(s, this, TO_GET_CONTACT_TIMESTAMP);
	}
}
