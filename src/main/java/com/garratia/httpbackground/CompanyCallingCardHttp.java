/*
 * Builds a signed GET request for a company's business-card list and sends it through the shared
 * HttpThreadFactory with this object as observer. The factory later calls handleEvent with the raw
 * body, a flag (0 means the transfer succeeded) and the request code it was given. That code picks
 * the parsing branch, and each handled branch posts a Message to the caller's Handler with what
 * set to that code and obj set to the parsed result, or null when the transfer or parsing fails.
 */
package com.garratia.httpbackground;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garratia.httpclient.HttpObserve;
import com.garratia.httpclient.HttpThreadFactory;
import com.garratia.jsonbeancontrol.NormalResult;
import com.garratia.mytools.Agreement;
import com.garratia.sun.bean.BusinessCardBean;
import com.garratia.util.DeviceUtil;
import com.garratia.util.JSONUtil;
import com.garratia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jsondata.card.CompanyCallingCard;
import jsondata.result.CodeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyCallingCardHttp implements HttpObserve {

	public static final int TO_GETCOMPANYCARD = 0x522;// 获取企业名片
	
	public static final int TO_GET_MY_CARD = 0x521;// 获取我的名片
	
	
	
	/**
	 * Obtained from HttpThreadFactory.getInstance in the constructor; every request from this
	 * class goes through it.
	 */
	private HttpThreadFactory httpFactory = null;
	private Context con;
	private Handler mHandler;

	public CompanyCallingCardHttp(Context con, Handler mH) {
		this.con = con;
		this.mHandler = mH;
		this.httpFactory = HttpThreadFactory.getInstance(con);
	}

	/**
	 * 构造获取企业名片的URL
	 * 
	 * @param userName
	 * @param comId
	 * @return
	 */
	private String get_company_url(String userName, String comId) {
		// Holds every query pair except imei; a HashMap gives no fixed order, so the appended
		// pairs come out in unspecified order.
		Map<String, String> urlsrt = new HashMap<String, String>();
		Map<String, String> map = DeviceUtil.getMapVersion(con);
		String v = map.get("versionName");
		urlsrt.put("username", userName);
		// Signs imei, username and id in this exact order and format; for userName "u1" and comId
		// "7" the hashed text is "imei=<imei>&username=u1&id=7".
		String strcode = MD5.getMD5("imei=" + Agreement.getimei(con)
				+ "&username=" + userName + "&id=" + comId);
		urlsrt.put("code", strcode);
		urlsrt.put("version", "1.10.2.10.0");
		urlsrt.put("id", comId);

		// imei is placed directly after '?' so each later pair can start with '&'.
		String ret = "http://api.example/SunInterface/getPersonalInfoV02.do?"
				+ "imei=" + Agreement.getimei(con);
		StringBuffer sb = new StringBuffer();

		Iterator<Map.Entry<String, String>> it = urlsrt.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			sb.append("&").append(entry.getKey()).append("=")
					.append(entry.getValue());
		}
		ret += sb.toString();
		
		return ret;
	}

	/**
	 * 请求企业名片
	 * 
	 * @param userName
	 * @param comId
	 */
	public void sendhttp(String userName, String comId) {
		// TO_GETCOMPANYCARD comes back as the request argument of handleEvent, which selects the
		// parsing branch.
		httpFactory.doGet(get_company_url(userName, comId), this,
				TO_GETCOMPANYCARD);
	}

	@Override
	public void handleEvent(String jsonData, int flag, int request) {
		switch (request) {
		case TO_GETCOMPANYCARD: {
			final Message msg = new Message();
			BusinessCardBean bean = null;
			List<CompanyCallingCard> list = null;
			// When flag is not 0, bean stays null and the handler receives a null obj.
			if (flag == 0) {// success

				try {
					JSONObject jsonobject = new JSONObject(jsonData);
					int code = jsonobject.getInt("code");
					String info = jsonobject.getString("info");
					if (code == 200) {// success
						// getString throws JSONException if busCardlist is missing; that is caught
						// below and leaves bean null even when code is 200.
						if (JSONUtil.isNotEmpty(jsonobject.getString("busCardlist"))) {
							JSONArray jsonArray = jsonobject.getJSONArray("busCardlist");
							if (jsonArray != null) {
								list = new ArrayList<CompanyCallingCard>();
								CompanyCallingCard cardbean = null;
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject callarrObj = jsonArray.getJSONObject(i);
									if (callarrObj != null) {
										// Every entry must carry all twelve keys; one missing key
										// throws and discards the whole list, not just that card.
										cardbean = new CompanyCallingCard(
												callarrObj.getString("comId"),
												callarrObj.getString("comName"),
												callarrObj.getString("comImgUrl"),
												callarrObj.getString("userName"),
												callarrObj.getString("realName"),
												callarrObj.getString("qq"),
												callarrObj.getString("email"),
												callarrObj.getString("address"),
												callarrObj.getString("mobile"),
												callarrObj.getString("comWebUrl"),
												callarrObj.getString("fax"),
												callarrObj.getString("position"));
										list.add(cardbean);
									}
								}
							}
							// A bean is built only for code 200 with a non-empty busCardlist;
							// otherwise obj stays null.
							bean = new BusinessCardBean(code, info, list);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			msg.what = TO_GETCOMPANYCARD;

			msg.obj = bean;
			mHandler.sendMessage(msg);
		}
			break;
		case TO_GET_MY_CARD:// 获取我的名片
			final Message msg = new Message();
			CodeInfo info =null;
			if (flag==0) {
				// The body is passed to NormalResult without any local checks; on a failed
				// transfer info stays null.
				info = NormalResult.GetreSult(jsonData);
				
			}
			msg.what = TO_GET_MY_CARD;
			msg.obj = info;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}

	}
}
