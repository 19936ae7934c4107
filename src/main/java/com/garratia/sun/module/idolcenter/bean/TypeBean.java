/*
 * Holds a first-level classification, its id and name, with the TypeTwoBean second-level types
 * under it; setters return this for chaining.
 */
package com.garratia.sun.module.idolcenter.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模块名：按组织类型分类
 * 包含的字段
 * 类型：
 *     typeId：分类Id
 *         typeName：分类名称
 *           orgTypeList：企业类型列表
 * */
public class TypeBean implements Serializable {
	private String typeId;
	private String typeName;
	/**
	 * Starts as an empty list so getOrgTypeList returns a list even before setOrgTypeList; the
	 * setter stores the caller's list as given, null included.
	 */
	private List<TypeTwoBean> orgTypeList = new ArrayList<TypeTwoBean>();
	
	public List<TypeTwoBean> getOrgTypeList() {
		return orgTypeList;
	}
	public TypeBean setOrgTypeList(List<TypeTwoBean> orgTypeList) {
		this.orgTypeList = orgTypeList;
		return this;
	}
	public String getTypeName() {
		return typeName;
	}
	public TypeBean setTypeName(String typeName) {
		this.typeName = typeName;
		return this;
	}
	public String getTypeId() {
		return typeId;
	}
	public TypeBean setTypeId(String typeId) {
		this.typeId = typeId;
		return this;
	}
	
}
