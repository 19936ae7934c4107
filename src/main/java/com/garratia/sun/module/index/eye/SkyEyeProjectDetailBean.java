/*
 * Serializable holder for one project's detail fields, passed between screens as an intent extra
 * and read by SkyEyeProjectDetail. Each of the four feed sections pairs a map with a separate
 * boolean flag. Readers check the flag first and then read "title" and "date" from the map, so a
 * set flag needs a filled map. Per-organization breakdowns are kept in a list of the inner
 * PartList type.
 */
package com.garratia.sun.module.index.eye;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SkyEyeProjectDetailBean implements Serializable {
	/**
	 * A fixed version id keeps serialized instances readable across builds as long as the field
	 * changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String projectName; // 项目名称
	private String id; // 项目id
	private String investmentVa; // 投资额
	private String scope; // 规模
	private String startDate; // 开工日期
	private String planEndDate; // 计划竣工日期
	/**
	 * Because this is a primitive int, an unset count is 0 rather than null.
	 */
	private int orgUserNum; // 机构内人员数量
	private String receiptAmtPercent = null; // 收款占比例
	/**
	 * Each map should hold a String under "title" and a Long under "date", the keys
	 * SkyEyeProjectDetail reads.
	 */
	private HashMap<String, Object> projectProgress = null; // 项目进展
	private HashMap<String, Object> riskWarning = null; // 风险预警
	private HashMap<String, Object> customAppraisal = null;// 业主评价
	private HashMap<String, Object> projectNews = null;// 项目动态

	/**
	 * Kept apart from the maps, so whoever fills the bean must set a flag and its map together.
	 */
	private boolean isProjectProgress = false; // 是否有项目进展
	private boolean isRiskWarning = false; // 是否有风险预警
	private boolean isCustomAppraisal = false; // 是否有业主评价
	private boolean isProjectNews = false; // 是否有项目动态

	private ArrayList<PartList> arrayPart = null;

/**
 * A non-static inner class, so each instance holds a reference to its enclosing bean and can only
 * be created through an outer instance.
 */
public class PartList implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String orgId = null;
	private String orgName = null;
	
	private ArrayList<HashMap<String, String>> array;
	
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
	public ArrayList<HashMap<String, String>> getPartArray() {
		return array;
	}
	public void setPartArray(ArrayList<HashMap<String, String>> array) {
		this.array = array;
	}
}
	
	/**
	 * Substituted into the page addresses opened from the detail screen's progress-picture and
	 * work-log rows.
	 */
	private String projectOrgId;

	public String getProjectOrgId() {
		return projectOrgId;
	}
	public void setProjectOrgId(String projectOrgId) {
		this.projectOrgId = projectOrgId;
	}

	/**
	 * The flag and map accessors share names through overloading: isProjectProgress() and
	 * setProjectProgress(boolean) act on the flag, while getProjectProgress() and
	 * setProjectProgress(HashMap) act on the map. The argument type decides which setter runs.
	 */
	public boolean isProjectProgress() {
		return isProjectProgress;
	}

	public void setProjectProgress(boolean isProjectProgress) {
		this.isProjectProgress = isProjectProgress;
	}

	public boolean isRiskWarning() {
		return isRiskWarning;
	}

	public void setRiskWarning(boolean isRiskWarning) {
		this.isRiskWarning = isRiskWarning;
	}

	public boolean isCustomAppraisal() {
		return isCustomAppraisal;
	}

	public void setCustomAppraisal(boolean isCustomAppraisal) {
		this.isCustomAppraisal = isCustomAppraisal;
	}

	public boolean isProjectNews() {
		return isProjectNews;
	}

	public void setProjectNews(boolean isProjectNews) {
		this.isProjectNews = isProjectNews;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInvestmentVa() {
		return investmentVa;
	}

	public void setInvestmentVa(String investmentVa) {
		this.investmentVa = investmentVa;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getPlanEndDate() {
		return planEndDate;
	}

	public void setPlanEndDate(String planEndDate) {
		this.planEndDate = planEndDate;
	}

	public int getOrgUserNum() {
		return orgUserNum;
	}

	public void setOrgUserNum(int orgUserNum) {
		this.orgUserNum = orgUserNum;
	}

	public String getReceiptAmtPercent() {
		return receiptAmtPercent;
	}

	public void setReceiptAmtPercent(String receiptAmtPercent) {
		this.receiptAmtPercent = receiptAmtPercent;
	}

	public HashMap<String, Object> getProjectProgress() {
		return projectProgress;
	}

	public void setProjectProgress(HashMap<String, Object> projectProgress) {
		this.projectProgress = projectProgress;
	}

	public HashMap<String, Object> getCustomAppraisal() {
		return customAppraisal;
	}

	public void setCustomAppraisal(HashMap<String, Object> customAppraisal) {
		this.customAppraisal = customAppraisal;
	}

	public HashMap<String, Object> getRiskWarning() {
		return riskWarning;
	}

	public void setRiskWarning(HashMap<String, Object> riskWarning) {
		this.riskWarning = riskWarning;
	}

	public HashMap<String, Object> getProjectNews() {
		return projectNews;
	}

	public void setProjectNews(HashMap<String, Object> projectNews) {
		this.projectNews = projectNews;
	}

	/**
	 * Although it is named getArray, it returns the PartList list held in arrayPart.
	 */
	public ArrayList<PartList> getArray() {
		return arrayPart;
	}

	public void setArray(ArrayList<PartList> arrayPart) {
		this.arrayPart = arrayPart;
	}

}
