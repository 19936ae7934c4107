/*
 * Holds one person's qualification summary, with that person's certificates in certificateList.
 * The same class is reused for each certificate. A certificate entry fills name, number and
 * validityPeriod, and its companyName, identificationCard and roleName stay null unless the JSON
 * carries them.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import com.alibaba.fastjson.JSON;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * 人员资质（getPersonAptitudeInfo.do 返回体顶层的 companyName、identificationCard、roleName、certificateList；证书项为 name、number、validityPeriod）
 */
public class QualificationPersonBean {
	private String name;
	private String number;
	private String validityPeriod;
	private String companyName;
	private String identificationCard;
	private String roleName;
	private ArrayList<QualificationPersonBean> certificateList;

	/**
	 * Turns the org.json object back into text and lets fastjson map matching keys onto the
	 * setters. Nested certificateList entries are built the same way. jsonObject must not be null.
	 */
	public static QualificationPersonBean getPersonBean(JSONObject jsonObject) {
		return JSON.parseObject(jsonObject.toString(), QualificationPersonBean.class);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getValidityPeriod() {
		return validityPeriod;
	}

	public void setValidityPeriod(String validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getIdentificationCard() {
		return identificationCard;
	}

	public void setIdentificationCard(String identificationCard) {
		this.identificationCard = identificationCard;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public ArrayList<QualificationPersonBean> getCertificateList() {
		return certificateList;
	}

	public void setCertificateList(ArrayList<QualificationPersonBean> certificateList) {
		this.certificateList = certificateList;
	}
}
