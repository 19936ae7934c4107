/*
 * Serializable node of a four-level picture tree (enterprise, org/project, picture type, item).
 * Every level is a PartPictureBean, and its children sit in one of three lists. Which id and name
 * fields are filled depends on the level, so a reader must know which list a node came from.
 * Alongside the server data, expand lets callers store an expanded flag on the node, and that flag
 * is serialized with the rest.
 */
package com.garratia.sun.module.cabinets.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 项目图片的层级数据：企业 → 项目(org) → 图片类型 → 分项（同一结构按层取用不同字段）
 */
public class PartPictureBean implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable across compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String entLogo;
	private String orgId;
	private String orgName;
	private String orgTypeId;
	private String orgTypeName;
	private String typeId;
	private String typeName;
	/**
	 * itemNum is kept as a String while picNum is an int, so the two counts are not handled alike.
	 */
	private String itemNum;
	private int picNum;
	private int isProgress;
	private boolean expand;
	/**
	 * Each child list has no initializer and stays null until set. A node with no children at that
	 * level therefore needs a null check before iterating.
	 */
	private ArrayList<PartPictureBean> orgList;
	private ArrayList<PartPictureBean> projectPicTypeList;
	private ArrayList<PartPictureBean> orgItemList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEntLogo() {
		return entLogo;
	}

	public void setEntLogo(String entLogo) {
		this.entLogo = entLogo;
	}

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

	public String getOrgTypeId() {
		return orgTypeId;
	}

	public void setOrgTypeId(String orgTypeId) {
		this.orgTypeId = orgTypeId;
	}

	public String getOrgTypeName() {
		return orgTypeName;
	}

	public void setOrgTypeName(String orgTypeName) {
		this.orgTypeName = orgTypeName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setItemNum(String itemNum) {
		this.itemNum = itemNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	public int getIsProgress() {
		return isProgress;
	}

	public void setIsProgress(int isProgress) {
		this.isProgress = isProgress;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public ArrayList<PartPictureBean> getOrgList() {
		return orgList;
	}

	public void setOrgList(ArrayList<PartPictureBean> orgList) {
		this.orgList = orgList;
	}

	public ArrayList<PartPictureBean> getProjectPicTypeList() {
		return projectPicTypeList;
	}

	public void setProjectPicTypeList(ArrayList<PartPictureBean> projectPicTypeList) {
		this.projectPicTypeList = projectPicTypeList;
	}

	public ArrayList<PartPictureBean> getOrgItemList() {
		return orgItemList;
	}

	public void setOrgItemList(ArrayList<PartPictureBean> orgItemList) {
		this.orgItemList = orgItemList;
	}
}
