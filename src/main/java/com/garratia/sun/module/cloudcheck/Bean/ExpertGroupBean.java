/*
 * Holds one expert group's id, name and a selection flag, and turns a JSON response into a list of
 * such groups, reading groupId and groupName from each object in its groupList array.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

public class ExpertGroupBean {
	String groupId;
	String groupName;
	boolean isCheck;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/******************************* API 相关 ************************************/
	public static ArrayList<ExpertGroupBean> getExpertGroupList(
			String jsonString) {
		// Stays null when the string does not parse to an object or has no groupList array, so
		// callers must test for null as well as for an empty list.
		ArrayList<ExpertGroupBean> expertGroupList = null;
		JSONObject jsonObject = JSONUtils.getJsonObject(jsonString);
		if (jsonObject != null) {
			JSONArray expertGroupArray = JSONUtils.getJsonArray(jsonObject,
					"groupList");

			if (expertGroupArray != null) {
				expertGroupList = new ArrayList<ExpertGroupBean>();

				// Any exception while reading an item ends the loop silently, and the groups added
				// before it are still returned.
				try {
					for (int i = 0; i < expertGroupArray.length(); i++) {
						JSONObject expertGroupItem = expertGroupArray
								.getJSONObject(i);

						ExpertGroupBean expertListBean = new ExpertGroupBean();
						expertListBean.setGroupId(JSONUtils.getJsonValue(
								expertGroupItem, "groupId"));

						expertListBean.setGroupName(JSONUtils.getJsonValue(
								expertGroupItem, "groupName"));

						// Every parsed group starts unselected.
						expertListBean.setIsCheck(false);
						expertGroupList.add(expertListBean);
					}
				} catch (Exception e) {

				}
			}
		}

		return expertGroupList;
	}

}
