/*
 * Talks to a customer-service backend, one request per call. handleEvent starts a new Thread for
 * each id it knows. That thread runs the blocking GET method for the id and posts the raw response
 * string to the Handler, with what set to the same id. Any exception posts FAIL_MSG with no obj
 * instead. Each getter appends the caller's string to a fixed endpoint. Most expect a ready-made
 * query that starts with its own separator; getListContent, getListConduct and getServerInfo take
 * a bare value for their single parameter.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.mytools.Agreement;
import com.garratia.sun.http.SunHttpUtil;

public class ServerHttp {
	public final static int TO_LOGIN2 = 3000;
	public final static int GET_VALIDATE = 3101;
	// 密码登录
	public final static int TO_LOGIN = 3102;
	// 请求未处理消息列表
	public final static int GET_LIST_CONTENT = 3103;
	// 请求未完成讯息
	public final static int GET_LIST_CONDUCT = 3104;
	// 提交讯息处理
	public final static int GET_INDISPOSE = 3105;
	// 请求服务人员信息列表
	public final static int GET_SERVERLISTINFO = 3106;
	// 给用户转接
	public final static int GET_SERVERCHANGE = 3107;
	// 设置为已处理
	public final static int GET_USERITEMDEL = 3108;
	// 获得所有历史消息
	public static final int GET_HISTORY = 3109;
	// 加载更多数据
	public static final int GET_LIST_CONTENTM = 31030;
	// http请求出错
	public final static int FAIL_MSG = 3100;
	/**
	 * Passed to every SunHttpUtil call.
	 */
	private Context context;
	/**
	 * Receives every result and every FAIL_MSG; messages are sent from worker threads and handled
	 * on this Handler's looper.
	 */
	private Handler mHandler;

	public ServerHttp(Context con, Handler handler) {
		this.context = con;
		this.mHandler = handler;
		// The returned factory is not kept; the requests in this class go through SunHttpUtil
		// instead.
		HttpThreadFactory.getInstance(con);
	}

	/**
	 * Callers invoke this directly with a query and an id; it does not implement HttpObserve. Each
	 * call starts an unpooled thread, so replies to concurrent calls may arrive in any order.
	 */
	public void handleEvent(final String value, int requestid) {
		// A final copy that the anonymous Runnables can capture.
		final String text = value;
		switch (requestid) {
		case GET_VALIDATE:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						// If this call throws, the half-built msg is dropped and the catch sends a
						// fresh FAIL_MSG message without a payload.
						String smsg = getValidate(text);
						msg.what = GET_VALIDATE;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case TO_LOGIN:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						String smsg = sendLogin(text);
						msg.what = TO_LOGIN;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case GET_LIST_CONTENT:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						String smsg = getListContent(text);
						msg.what = GET_LIST_CONTENT;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case GET_LIST_CONDUCT:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						String smsg = getListConduct(text);
						msg.what = GET_LIST_CONDUCT;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case GET_INDISPOSE:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						String smsg = getDispose(text);
						msg.what = GET_INDISPOSE;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case GET_SERVERLISTINFO:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						String smsg = getServerInfo(text);
						msg.what = GET_SERVERLISTINFO;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case GET_SERVERCHANGE:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						String smsg = getServerChange(text);
						msg.what = GET_SERVERCHANGE;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case GET_USERITEMDEL:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						String smsg = getUserItemDel(text);
						msg.what = GET_USERITEMDEL;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case GET_HISTORY:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						String smsg = getHistory(text);
						msg.what = GET_HISTORY;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		// Runs the same query as GET_LIST_CONTENT but reports under its own id, so the receiver
		// can tell load-more replies from a first load.
		case GET_LIST_CONTENTM:
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Message msg = new Message();
						String smsg = getListContent(text);
						msg.what = GET_LIST_CONTENTM;
						msg.obj = smsg;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						Message msg = new Message();
						msg.what = FAIL_MSG;
						mHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		// Unknown ids start no thread and send no message.
		default:
			break;
		}

	}

	/**
	 * 输入用户名或者手机号
	 */
	public String getValidate(String query) throws Exception {
		// The query is appended unchanged, so it must carry its own leading separator and encoded
		// values. Unlike the other requests, this one uses SunHttpUtil.doGet rather than baseGet.
		String s = "http://support.example:9999/csc/csclogin/checkIsCustomStaff" + query;
		return SunHttpUtil.doGet(context, s);
	}

	/**
	 * 密码登录
	 */
	public String sendLogin(String query) throws Exception {
		String s = "http://support.example:9999/csc/csclogin/loginV2" + query;
		return SunHttpUtil.baseGet(context, s);
	}

	/**
	 * 请求未处理消息列表
	 */
	public String getListContent(String customServiceNo) throws Exception {
		// customServiceNo becomes the whole value of the only parameter and is not URL-encoded
		// here.
		String s = "http://support.example:9999/csc/csc/queryUndelMsg?customServiceNo=" + customServiceNo;
		return SunHttpUtil.baseGet(context, s);
	}

	/**
	 * 请求未完成讯息
	 */
	public String getListConduct(String customServiceNo) throws Exception {
		String s = "http://support.example:9999/csc/csc/queryUnFinishMsg?customServiceNo=" + customServiceNo;
		return SunHttpUtil.baseGet(context, s);
	}

	/**
	 * 提交讯息处理
	 */
	public String getDispose(String query) throws Exception {
		String s = "http://support.example:9999/csc/csc/dealCustomApp" + query;
		return SunHttpUtil.baseGet(context, s);
	}

	/**
	 * 请求服务人员信息列表
	 */
	public String getServerInfo(String query) throws Exception {
		// query is used as the serviceNo value, not as a full query string.
		String s = "http://support.example:9999/csc/csc/getOnlineStaff?serviceNo=" + query;
		return SunHttpUtil.baseGet(context, s);
	}

	/**
	 * 给用户转接
	 */
	public String getServerChange(String query) throws Exception {
		// The base address comes from an Agreement constant instead of being written here like the
		// other endpoints.
		String s = Agreement.URl_GET_SERVER_CHANGE_HTTP + query;
		return SunHttpUtil.baseGet(context, s);
	}

	/**
	 * 设置为已处理
	 */
	public String getUserItemDel(String query) throws Exception {
		String s = "http://support.example:9999/csc/csc/dealCustomAppFinish" + query;
		return SunHttpUtil.baseGet(context, s);
	}

	/**
	 * 历史查询
	 */
	public String getHistory(String query) throws Exception {
		// Like the other appended queries, any paging or filter parameters must already be in
		// query.
		String s = "http://support.example:9999/csc/csc/queryAllHisMsg" + query;
		return SunHttpUtil.baseGet(context, s);
	}
}
