/*
 * Turns server response text into bean objects. The two-argument GetreSult reads fields one by one
 * with org.json, while the other methods give the text, or an array cut out of it, to fastjson to
 * bind into the target class. The list readers take the array under "glist" or "list", serialize
 * it again and bind each element. They return null when the text or the array is missing. Errors
 * raised by fastjson itself propagate from every fastjson-based method except get.
 */
package com.garratia.jsonbeancontrol;

import com.alibaba.fastjson.JSON;
import com.garratia.sun.bean.GroupListItem;

import java.util.List;

import jsondata.card.CompanyCallingCard;
import jsondata.card.MyCallingCard;
import jsondata.groupitem.Groupgroup;
import jsondata.result.CodeInfo;
import jsondata.supervisor.SupervisorDetailBean;
import jsondata.supervisor.SupervisorGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalResult {

	/**
	 * Required keys decide the outcome: a missing code or info, or any login field when is_login
	 * is true, throws JSONException. That exception is caught below, and null is returned instead
	 * of a partly filled bean.
	 */
	public static CodeInfo GetreSult(String result, boolean is_login) {

		CodeInfo c = null;
		if (result == null || (result != null && result.length() == 0))
			return null;
		try {
			JSONObject json = new JSONObject(result);
			c = new CodeInfo();
			int code = json.getInt("code");
			String info = json.getString("info");
			c.setCode(code);
			c.setInfo(info);
			// Extra fields are read only on code 200; any other code, e.g. 500, yields a bean
			// holding just code and info.
			if (code == 200) {
				// upgradeContent is optional: when it is absent the stack trace is printed and
				// reading goes on, unlike the fields that follow.
				try {
					c.setUpgradeContent(json.getString("upgradeContent"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (is_login) {
					String username = json.getString("username");
					c.setUsername(username);
					c.setUpgrade(json.getInt("upgrade"));
					c.setMaxgroupnum(json.getInt("maxgroupnum"));
					c.setOfflinemsgmind(json.getInt("offlinemsgmind"));
					c.setIndex_pic(json.getInt("index_pic"));
					c.setIsCreateGroup(json.getInt("isCreateGroup"));
					c.setIsOpenCompany(json.getString("isOpenCompany"));
				    c.setUserupdatetime(json.getString("userupdatetime"));
					c.setOrgupdatetime(json.getString("orgupdatetime"));
				} else {
					// Non-login success responses carry an integer result field instead of account
					// data.
					int rel = json.getInt("result");
					c.setResult(rel);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			c = null;
		}
		return c;
	}

	public static CodeInfo GetreSult(String result) {
		return JSON.parseObject(result, CodeInfo.class);
	}

	public static Groupgroup GetGroupDetailResult(String result) {
		return JSON.parseObject(result, Groupgroup.class);
	}

	/**
	 * Any parse failure, including a type mismatch, is printed and reported as null.
	 */
	public static <T> T get(String result, Class<T> cls) {
		T t = null;
		try {
			t = JSON.parseObject(result, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	public static MyCallingCard GetMyCallingResult(String result) {
		return JSON.parseObject(result, MyCallingCard.class);
	}

	public static CompanyCallingCard GetCompanyCallingResult(String result) {
		return JSON.parseObject(result, CompanyCallingCard.class);
	}

	public static SupervisorGroup GetSupervisorResult(String result) {
		return JSON.parseObject(result, SupervisorGroup.class);
	}

	public static SupervisorDetailBean GetSupervisorDetailResult(String result) {
		try {
			// This org.json parse result is discarded. Malformed text only prints a stack trace,
			// then fastjson parses the same text and may throw.
			JSONObject json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JSON.parseObject(result, SupervisorDetailBean.class);
	}
	/** 解析群列表数据 */
	public static List<GroupListItem> getGroupList(String result) {

		List<GroupListItem> glist = null;
		try {
			JSONObject json = new JSONObject(result);
			// The array comes from key glist here but from list in the two methods below; a
			// missing key throws and gives null.
			JSONArray array = json.getJSONArray("glist");
			glist = JSON.parseArray(array.toString(), GroupListItem.class);

		} catch (JSONException e) {
			e.printStackTrace();
			glist = null;
		}
		return glist;
	}

	/** 解析群隐藏数据 */
	public static List<GroupListItem> getGroupHiddenList(String result) {
		List<GroupListItem> glist = null;
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.getJSONArray("list");
			glist = JSON.parseArray(array.toString(), GroupListItem.class);
		} catch (JSONException e) {
			e.printStackTrace();
			glist = null;
		}
		return glist;
	}

	/** 解析所有简单json格式List */
	public static <T> List<T> getCommonJsonObjList(String result,
												   Class<T> classinfo) {

		List<T> glist = null;
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.getJSONArray("list");
			// Generic form of getGroupHiddenList for any element class fastjson can bind.
			glist = JSON.parseArray(array.toString(), classinfo);
		} catch (JSONException e) {
			e.printStackTrace();
			glist = null;
		}
		return glist;
	}


}
