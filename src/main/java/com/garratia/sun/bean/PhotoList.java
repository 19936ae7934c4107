/*
 * Serializable record for an image waiting to be uploaded with a work log. The class has only
 * getters, so nothing here sets its fields.
 */
package com.garratia.sun.bean;

import java.io.Serializable;

/**
 * 工作日志中待上传的图片
 */
public class PhotoList implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String localPath;
	private String type;
	private String describtion;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getType() {
		return type;
	}

	public String getDescribtion() {
		return describtion;
	}
}
