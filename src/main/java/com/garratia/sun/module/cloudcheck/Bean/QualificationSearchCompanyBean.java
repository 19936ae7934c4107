/*
 * Company row from a qualification search, plus a static parser for the response list. All three
 * fields are strings copied as sent.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * 资质搜索的企业（seachCompanyInfo.do 返回 "list"：companyId、companyName、companyHeaderUrl）
 */
public class QualificationSearchCompanyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String companyId;
	private String companyName;
	private String companyHeaderUrl;

	/**
	 * Reads the list key as text, falling back to "[]" when the key is missing, which yields an
	 * empty list. The fastjson result is copied into an ArrayList because parseArray returns a
	 * List.
	 */
	public static ArrayList<QualificationSearchCompanyBean> getCompanyList(JSONObject jsonObject) {
		return new ArrayList<QualificationSearchCompanyBean>(
				JSON.parseArray(jsonObject.optString("list", "[]"), QualificationSearchCompanyBean.class));
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyHeaderUrl() {
		return companyHeaderUrl;
	}

	public void setCompanyHeaderUrl(String companyHeaderUrl) {
		this.companyHeaderUrl = companyHeaderUrl;
	}
}
