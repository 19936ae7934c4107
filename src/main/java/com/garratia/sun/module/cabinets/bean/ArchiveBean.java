/*
 * A serializable record for one archive entry, file or folder, holding server fields (id, name,
 * type, url, date) and optional nested lists of the same type, which lets entries form a tree. It
 * also holds upload state: local path, size, progress, an input stream, the
 * uploading/failed/cancel flags and the list row showing the entry. Most accessors only store and
 * return values. Three have side effects: setIsUploading(false) drops the stream reference, setId
 * with a non-empty id drops the row holder, and getType turns a null or empty type into "".
 */
package com.garratia.sun.module.cabinets.bean;

import android.text.TextUtils;

import com.garratia.sun.module.cabinets.CabinetsArchiveActivity;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ArchiveBean implements Serializable{
	/**
	 * Explicit version id that Java serialization compares when reading a stored instance back.
	 */
	private static final long serialVersionUID = 1L;
	private String		id;
	private String		name;
	private String		type;
	private String		url;
	private long		date;
	/**
	 * Child entries of the same type; null until setFormList is called.
	 */
	private ArrayList<ArchiveBean>		formList;
	private String 		guid;
	private String      localPath;
	private long        fileSize;
	private int 		progress;
	private String      dirId;
	private String      dirName;
	private String      fileNum;
	/**
	 * Sub-folder entries of the same type; null until setDirList is called.
	 */
	private ArrayList<ArchiveBean>  dirList;
	private boolean     isUploading;
	private InputStream inputStream;
	private boolean 	isUploadFailure;
	private boolean 	isCancel;
	private CabinetsArchiveActivity.FolderAdapter.ViewHolder viewHolder;

    public String getFileNum() {
        return fileNum;
    }

    /**
     * Returns this so calls can be chained; most other setters here return void.
     */
    public ArchiveBean setFileNum(String fileNum) {
        this.fileNum = fileNum;
        return this;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public ArrayList<ArchiveBean> getDirList() {
        return dirList;
    }

    public void setDirList(ArrayList<ArchiveBean> dirList) {
        this.dirList = dirList;
    }

    public void setIsUploadFailure(boolean isUploadFailure) {
		this.isUploadFailure = isUploadFailure;
	}

	public boolean isUploadFailure() {
		return isUploadFailure;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getProgress() {
		return progress;
	}

	public void setIsCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setViewHolder(CabinetsArchiveActivity.FolderAdapter.ViewHolder viewHolder) {
		this.viewHolder = viewHolder;
	}

	public CabinetsArchiveActivity.FolderAdapter.ViewHolder getViewHolder() {
		return viewHolder;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public String getLocalPath() {
		return localPath;
	}

	public boolean isUploading() {
		return isUploading;
	}

	/**
	 * Passing false only nulls the stream reference; the stream is not closed here, so whoever
	 * opened it must close it.
	 */
	public void setIsUploading(boolean isUploading) {
		this.isUploading = isUploading;
		if(!isUploading){
			inputStream = null;
		}
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getId() {
		return id;
	}
	/**
	 * A non-empty id such as "42" clears the stored row holder; null or "" keeps it.
	 */
	public void setId(String id) {
		this.id = id;
		if(!TextUtils.isEmpty(id)){
			viewHolder = null;
		}
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Null or empty is replaced by "" and stored, so every later call also returns non-null.
	 */
	public String getType() {
		if(TextUtils.isEmpty(type)){
			type = "";
		}
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}
	public ArrayList<ArchiveBean> getFormList() {
		return formList;
	}
	public void setFormList(ArrayList<ArchiveBean> formList) {
		this.formList = formList;
	}
}
