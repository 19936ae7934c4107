/*
 * Person row from a qualification search, plus a static parser for the response list. Every field,
 * including certificate and the avatar url, is a String copied as sent, with no conversion.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * 资质搜索的人员（seachPersonInfo.do 返回 "list"：sysUserDetailId、userName、companyName、roleName、certificate、url 头像）
 */
public class QualificationSearchContactBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Id of the user's detail record, kept as a String rather than a number.
	 */
	private String sysUserDetailId;
	private String userName;
	private String companyName;
	private String roleName;
	private String certificate;
	private String url;

	/**
	 * Same pattern as the company search parser: the list key is read as text, "[]" is used when
	 * it is absent, and fastjson's result is copied into a new ArrayList.
	 */
	public static ArrayList<QualificationSearchContactBean> getUserList(JSONObject jsonObject) {
		return new ArrayList<QualificationSearchContactBean>(
				JSON.parseArray(jsonObject.optString("list", "[]"), QualificationSearchContactBean.class));
	}

	public String getSysUserDetailId() {
		return sysUserDetailId;
	}

	public void setSysUserDetailId(String sysUserDetailId) {
		this.sysUserDetailId = sysUserDetailId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
