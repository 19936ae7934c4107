/*
 * Converts a JSON array of notification entries into NotifycationInfo objects, reading typeCode as
 * an integer, HTML-decoding type, and copying mainType and typeImg unchanged.
 */
package com.garratia.sun.entity;

import com.garratia.util.Tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONNotifycationParse {

	public static ArrayList<NotifycationInfo> getJSONArrayObject(
			JSONArray jsonArryObject) {
		ArrayList<NotifycationInfo> notifycationList = new ArrayList<NotifycationInfo>();
		// A null array gives null, not an empty list.
		if (jsonArryObject == null)
			return null;
		try {
			for (int i = 0; i < jsonArryObject.length(); i++) {
				JSONObject obj = (JSONObject) jsonArryObject.get(i);
				NotifycationInfo infos = new NotifycationInfo();				
				infos.setTypeCode(Integer.parseInt(obj.getString("typeCode")));
				infos.setType(Tool.decodeHtmlCode(obj.getString("type")));
				infos.setMainType(obj.getString("mainType"));
				infos.setTypeImg(obj.getString("typeImg"));
				notifycationList.add(infos);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return notifycationList;
	}

}
