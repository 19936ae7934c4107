/*
 * Holder for one notification category and its unread count. Some fields are one-way here: id and
 * num can only be read, while typeCode and position can only be written.
 */
package com.garratia.sun.entity;

/**
 * 通知分类（JSON 键 mainType、type、typeImg、typeCode），num 为未读数
 */
public class NotifycationInfo {
	private long id;
	private String mainType;
	private String type;
	private String typeImg;
	private int typeCode;
	/**
	 * Unread count; no setter here, so it keeps whatever value it was given when the object was
	 * filled.
	 */
	private int num;
	private int position;

	public long getId() {
		return id;
	}

	public String getMainType() {
		return mainType;
	}

	public void setMainType(String mainType) {
		this.mainType = mainType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeImg() {
		return typeImg;
	}

	public void setTypeImg(String typeImg) {
		this.typeImg = typeImg;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}

	public int getNum() {
		return num;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
