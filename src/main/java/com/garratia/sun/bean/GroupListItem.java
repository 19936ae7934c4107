package com.garratia.sun.bean;

/**
 * 群组列表项（fastjson 按键 id、name、img_path 解析）
 */
public class GroupListItem {
	private String id;
	private String name;
	private String img_path;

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

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
}
