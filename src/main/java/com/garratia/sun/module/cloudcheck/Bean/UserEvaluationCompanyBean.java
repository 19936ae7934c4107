/*
 * Company that the current user belongs to for evaluation, built from a raw response string by a
 * static factory. There are no setters, so values come only from that factory.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import org.json.JSONObject;
import reconstruction.utils.JSONUtils;

/**
 * 用户所属的评价单位（getUserOwnCompany.do 返回体顶层的 companyId、companyName）
 */
public class UserEvaluationCompanyBean {
	private String companyId;
	private String companyName;

	/** 返回体不成功时为 null */
	public static UserEvaluationCompanyBean getUserEvaluationCompany(String result) {
		JSONObject json = JSONUtils.getJsonObject(result);
		if (json == null) {
			return null;
		}
		UserEvaluationCompanyBean bean = new UserEvaluationCompanyBean();
		// optString with a null fallback leaves a missing key as null rather than as an empty
		// string.
		bean.companyId = json.optString("companyId", null);
		bean.companyName = json.optString("companyName", null);
		return bean;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}
}
