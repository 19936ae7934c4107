/*
 * Holds one expert as person id, person name and user name, plus a selection flag. The expert can
 * be passed through an Android Parcel, and a list of experts can be built from the "list" array of
 * a JSON response.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.JSONUtils;

/**
 * 现场打分选择专家类
 */
public class ExpertListBean implements Parcelable {
	private String personId;
	private String personName;
	private String userName;
	/**
	 * Not written to the parcel, so a bean rebuilt from a Parcel always has isCheck false.
	 */
	private boolean isCheck;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/* Begin 实现Parcelable接口 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(personId);
		dest.writeString(personName);
		dest.writeString(userName);
	}

	/**
	 * Used only by CREATOR to rebuild a bean from the strings written by writeToParcel.
	 */
	private ExpertListBean(Parcel in) {
		personId = in.readString();
		personName = in.readString();
		userName = in.readString();
	}

	public ExpertListBean() {
	}

	/**
	 * Required by the Parcelable contract so that Android can recreate single beans and arrays of
	 * them from a Parcel.
	 */
	public static final Parcelable.Creator<ExpertListBean> CREATOR = new Parcelable.Creator<ExpertListBean>() {

		@Override
		public ExpertListBean createFromParcel(Parcel source) {
			return new ExpertListBean(source);
		}

		@Override
		public ExpertListBean[] newArray(int size) {
			return new ExpertListBean[size];
		}
	};
	/* End 实现Parcelable接口 */

	/******************************* API 相关 ************************************/
	public static ArrayList<ExpertListBean> getExpertList(String jsonString) {
		// Returns null, not an empty list, when the string does not parse or has no "list" array.
		ArrayList<ExpertListBean> expertList = null;
		JSONObject jsonObject = JSONUtils.getJsonObject(jsonString);
		if (jsonObject != null) {
			JSONArray unScoreExpertArray = JSONUtils.getJsonArray(jsonObject,
					"list");

			if (unScoreExpertArray != null) {
				expertList = new ArrayList<ExpertListBean>();

				// An exception on any item stops parsing silently, and the experts already added
				// are kept.
				try {
					for (int i = 0; i < unScoreExpertArray.length(); i++) {
						JSONObject expertItem = unScoreExpertArray
								.getJSONObject(i);

						ExpertListBean expertListBean = new ExpertListBean();
						expertListBean.setPersonId(JSONUtils.getJsonValue(
								expertItem, "personId"));

						expertListBean.setPersonName(JSONUtils.getJsonValue(
								expertItem, "personName"));
						// isCheck is not read from JSON, so every parsed expert starts unselected.
						expertListBean.setUserName(JSONUtils.getJsonValue(
								expertItem, "userName"));

						expertList.add(expertListBean);
					}
				} catch (Exception e) {

				}
			}
		}

		return expertList;
	}
}
