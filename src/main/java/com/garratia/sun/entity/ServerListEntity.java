/*
 * Row for one pending customer-service conversation. The field names message, num and time differ
 * from the JSON keys latestMsg, cnt and lastDateStr, so whatever fills this object must do that
 * mapping.
 */
package com.garratia.sun.entity;

/**
 * 客服未处理会话（JSON 键 id、userName、name、headImgPath、latestMsg、cnt、lastDateStr）
 */
public class ServerListEntity {
	private int id;
	private String userName;
	private String name;
	private String headImgPath;
	/** 最新一条消息 */
	private String message;
	/** 未读条数 */
	private Integer num;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeadImgPath(String headImgPath) {
		this.headImgPath = headImgPath;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
