/*
 * A mutable bean with one private String field per property and a getter and setter for each.
 * There is no validation and no default, so any field a response leaves out stays null, and
 * callers must check for null before use, for example before comparing ids.
 */
package com.garratia.sun.module.index.eye;

/**
 * 天眼：城市下的区域或区域下的项目
 */
public class SkyEyeSmallProjectBean {
	private String cityAreaId;
	private String cityAreaName;
	private String projectId;
	private String projectName;
	private String orgId;

	public String getCityAreaId() {
		return cityAreaId;
	}

	public void setCityAreaId(String cityAreaId) {
		this.cityAreaId = cityAreaId;
	}

	public String getCityAreaName() {
		return cityAreaName;
	}

	public void setCityAreaName(String cityAreaName) {
		this.cityAreaName = cityAreaName;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
