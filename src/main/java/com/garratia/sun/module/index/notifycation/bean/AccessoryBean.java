/*
 * Serializable holder for one message attachment: id, name, size and type are all kept as text,
 * and url holds a local path or a download address. Only the five-argument constructor or the
 * setters fill fields, and nothing here parses or checks them.
 */
package com.garratia.sun.module.index.notifycation.bean;

import java.io.Serializable;

/**
 * 消息附件：id、名称、大小、类型、地址（本地路径或下载地址），objId 为所属对象
 */
public class AccessoryBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String size;
	private String type;
	private String url;
	private String objId;

	public AccessoryBean() {
	}

	/**
	 * Leaves objId null; set it afterwards with setObjId once the owning object is known.
	 */
	public AccessoryBean(String id, String name, String size, String type, String url) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.type = type;
		this.url = url;
	}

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

	/**
	 * Size stays a String, so any number or unit formatting is up to the caller.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}
}
