/*
 * Serializable record for one on-site photo list item: its server id, display name, image url and
 * picBreUrl, and the time and place the photo was taken, all as text. lastmodify is a long and
 * stays 0 until setLastmodify is called.
 */
package com.garratia.sun.module.index.takePicure;

import java.io.Serializable;

/**
 * 现场照片（服务器列表项 id、picUrl/picBreUrl、photoTime、photoAddress）
 */
public class ImageFile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String url;
	private String picBreUrl;
	private String photoTime;
	private String photoAddress;
	/**
	 * Unlike photoTime, which is text, this is a number and defaults to 0 when never set.
	 */
	private long lastmodify;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPicBreUrl() {
		return picBreUrl;
	}

	public void setPicBreUrl(String picBreUrl) {
		this.picBreUrl = picBreUrl;
	}

	public String getPhotoTime() {
		return photoTime;
	}

	public void setPhotoTime(String photoTime) {
		this.photoTime = photoTime;
	}

	public String getPhotoAddress() {
		return photoAddress;
	}

	public void setPhotoAddress(String photoAddress) {
		this.photoAddress = photoAddress;
	}

	public long getLastmodify() {
		return lastmodify;
	}

	public void setLastmodify(long lastmodify) {
		this.lastmodify = lastmodify;
	}
}
