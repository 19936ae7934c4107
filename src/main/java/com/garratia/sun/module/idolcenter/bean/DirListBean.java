/*
 * Holds one directory as an id and a name; Serializable so it can be carried in an Intent or
 * Bundle, and each setter returns this so calls chain.
 */
package com.garratia.sun.module.idolcenter.bean;

import java.io.Serializable;

//*************************************************文件归档信息***********************************************************************
public class DirListBean implements Serializable {
	private String dirId;
	private String dirName;
	public String getDirId() {
		return dirId;
	}
	public DirListBean setDirId(String dirId) {
		this.dirId = dirId;
		return this;
	}
	public String getDirName() {
		return dirName;
	}
	public DirListBean setDirName(String dirName) {
		this.dirName = dirName;
		return this;
	}
	
	
	
}
