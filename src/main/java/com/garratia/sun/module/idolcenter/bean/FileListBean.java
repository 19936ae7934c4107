/*
 * Holds one file's id, name, URL, creation time and type, all as strings with no parsing or
 * checks; Serializable, and each setter returns this so a bean fills in one chained expression.
 */
package com.garratia.sun.module.idolcenter.bean;

import java.io.Serializable;

public class FileListBean implements Serializable {
	private String fileId;
	private String fileName;
	private String fileURL;
	/**
	 * Kept as the raw string supplied, so any ordering or formatting is left to whoever reads it.
	 */
	private String createTime;
	private String fileType;
	public String getFileId() {
		return fileId;
	}
	public FileListBean setFileId(String fileId) {
		this.fileId = fileId;
		return this;
	}
	public String getFileName() {
		return fileName;
	}
	public FileListBean setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}
	public String getFileURL() {
		return fileURL;
	}
	public FileListBean setFileURL(String fileURL) {
		this.fileURL = fileURL;
		return this;
	}
	public String getCreateTime() {
		return createTime;
	}
	public FileListBean setCreateTime(String createTime) {
		this.createTime = createTime;
		return this;
	}
	public String getFileType() {
		return fileType;
	}
	public FileListBean setFileType(String fileType) {
		this.fileType = fileType;
		return this;
	}
	
	
	
}
