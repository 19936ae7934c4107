/*
 * Mutable, non-serializable holder for one picture waiting to be uploaded: its local path, a guid,
 * the capture time and place as text, and a free-text description.
 */
package com.garratia.sun.module.index.takePicure.model;

/**
 * 待上传的图片：路径、guid、拍摄时间、地点、描述
 */
public class UploadPictureBean {
	/**
	 * All five fields start null; nothing here checks that the path exists or that the guid is
	 * unique.
	 */
	private String path;
	private String guid;
	private String time;
	private String address;
	private String description;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
