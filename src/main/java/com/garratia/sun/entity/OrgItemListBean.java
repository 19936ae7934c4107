/*
 * Serializable id and name pair for a sub-item under a site photo folder, suitable for Intent
 * extras.
 */
package com.garratia.sun.entity;

import java.io.Serializable;

/**
 * 现场拍照文件夹下的分项（id、名称）
 */
public class OrgItemListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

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
}
