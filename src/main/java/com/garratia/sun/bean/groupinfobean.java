/*
 * Plain holder for a group's name and type code and the user it belongs to. belongToUser can be
 * set but has no getter here.
 */
package com.garratia.sun.bean;

/**
 * 本地记录的群组信息：名称、类型、所属用户
 */
public class groupinfobean {
	private String name;
	private int type;
	private String belongToUser;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBelongToUser(String belongToUser) {
		this.belongToUser = belongToUser;
	}
}
