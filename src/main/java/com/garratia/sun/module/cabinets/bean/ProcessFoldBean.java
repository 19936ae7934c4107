/*
 * Serializable entry of the file cabinet tree: either a folder or a file, told apart by the type
 * string. Children live in array, which is null until set. date and url are plain strings and are
 * not parsed here.
 */
package com.garratia.sun.module.cabinets.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 档案柜的文件夹/文件：type 区分，文件夹的子项在 array 中
 */
public class ProcessFoldBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String type;
	private String date;
	private String url;
	/**
	 * Recursive: each child is itself a ProcessFoldBean, so serializing the root carries the whole
	 * subtree.
	 */
	private ArrayList<ProcessFoldBean> array;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<ProcessFoldBean> getArray() {
		return array;
	}

	public void setArray(ArrayList<ProcessFoldBean> array) {
		this.array = array;
	}
}
