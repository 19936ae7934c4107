/*
 * Holds one second-level organisation type, a code and a name, as found in TypeBean's orgTypeList;
 * Serializable, with setters that return this.
 */
package com.garratia.sun.module.idolcenter.bean;

import java.io.Serializable;

/**
 * 模块名：按组织类型分类（二级菜单类型）
 * 包含的字段
 * 类型：
 *       orgTypeId：企业类型编码
           orgTypeName：企业类型名称
 * */
public class TypeTwoBean implements Serializable {
	private String orgTypeId;
	private String orgTypeName;
	public String getOrgTypeId() {
		return orgTypeId;
	}
	public TypeTwoBean setOrgTypeId(String orgTypeId) {
		this.orgTypeId = orgTypeId;
		return this;
	}
	public String getOrgTypeName() {
		return orgTypeName;
	}
	public TypeTwoBean setOrgTypeName(String orgTypeName) {
		this.orgTypeName = orgTypeName;
		return this;
	}
	
	
}
