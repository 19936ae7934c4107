package com.garratia.sun.bean;

import jsondata.im.GroupItem;

/**
 * 群组列表项（fastjson 按键 id、name、img_path 解析）。
 * 是一个 GroupItem：MyGroupActivity 把隐藏群列表当作通讯录的群行显示，点击时按 GroupItem 打开群聊。
 */
public class GroupListItem extends GroupItem {
	private String img_path;

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
}
