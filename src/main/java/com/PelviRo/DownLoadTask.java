/*
 * Holds one download task as plain fields, filled by DownLoadLog from a task row, with its sizes
 * and state describing progress. fileSize, downLoadedSize and lastDownLoadedSize have setters but
 * no getters here, so in this class they are only read by toString.
 */
package com.PelviRo;

/**
 * 下载任务，字段对应表 tb_content_filedownlog；状态取 DownLoadEngine.DOWNLOAD_STATE_*
 */
public class DownLoadTask {
	private String uid;
	private String fileName;
	private String saveName;
	private String downLoadUrl;
	private String savePath;
	private String fileType;
	private int fileSize;
	private int downLoadedSize;
	private int lastDownLoadedSize;
	private int downLoadState;
	/** 300K 以上的文件可分片续传 */
	private boolean supportBreakResume = true;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownLoadedSize(int downLoadedSize) {
		this.downLoadedSize = downLoadedSize;
	}

	public void setLastDownLoadedSize(int lastDownLoadedSize) {
		this.lastDownLoadedSize = lastDownLoadedSize;
	}

	public int getDownLoadState() {
		return downLoadState;
	}

	public void setDownLoadState(int downLoadState) {
		this.downLoadState = downLoadState;
	}

	public boolean IsSupportBreakResume() {
		return supportBreakResume;
	}

	@Override
	public String toString() {
		// savePath and saveName are joined with no separator, so savePath "/sdcard/dl/", saveName
		// "a" and fileType "apk" print as path=/sdcard/dl/a.apk; a path without a trailing slash
		// runs straight into the name.
		return "DownLoadTask[uid=" + uid + ", url=" + downLoadUrl + ", path=" + savePath + saveName + "." + fileType
				+ ", size=" + downLoadedSize + "/" + fileSize + ", state=" + downLoadState + "]";
	}
}
