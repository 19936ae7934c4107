/*
 * A serializable bean for one picture in search results: its name, two URLs, two dates and a
 * description, address and updating user, all kept as plain strings without parsing. It can nest a
 * list of the same type. Each instance carries a random id that has no setter.
 */
package com.garratia.sun.module.cabinets.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 搜索数据
 *
 */
public class SearchPicListBean implements Serializable {
	/**
	 * Generated once per constructed instance, so two pictures with equal fields still differ by
	 * id. On deserialization the stored id is restored, because Java does not run this class's
	 * field initializers when reading it back.
	 */
	private UUID id = UUID.randomUUID();
	private String picName;
	private String picBreUrl;
	private String picUrl;
	private String picDate;
	private String photoDate;
	private String picDesc;
	private String picAddress;
	private String upDateUser;
	/**
	 * Nested results of the same type; null until setSearchPicArray is called.
	 */
	private ArrayList<SearchPicListBean> searchPicArray;



	public ArrayList<SearchPicListBean> getSearchPicArray() {
		return searchPicArray;
	}

	public void setSearchPicArray(ArrayList<SearchPicListBean> searchPicArray) {
		this.searchPicArray = searchPicArray;
	}

	public UUID getId() {
		return id;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getPicBreUrl() {
		return picBreUrl;
	}

	public void setPicBreUrl(String picBreUrl) {
		this.picBreUrl = picBreUrl;
	}

	public String getPicDate() {
		return picDate;
	}

	public void setPicDate(String picDate) {
		this.picDate = picDate;
	}

	public String getPicDesc() {
		return picDesc;
	}

	public void setPicDesc(String picDesc) {
		this.picDesc = picDesc;
	}

	public String getUpDateUser() {
		return upDateUser;
	}

	public void setUpDateUser(String upDateUser) {
		this.upDateUser = upDateUser;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPhotoDate() {
		return photoDate;
	}

	public void setPhotoDate(String photoDate) {
		this.photoDate = photoDate;
	}

	public String getPicAddress() {
		return picAddress;
	}

	public void setPicAddress(String picAddress) {
		this.picAddress = picAddress;
	}
}
