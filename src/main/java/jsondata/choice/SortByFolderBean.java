/*
 * Groups album pictures by folder, holding the folder name, a folder time string and the ArrayList
 * of SinglePictureBean entries. picList stays null until setPicList is called, so callers must
 * check it before iterating.
 */
package jsondata.choice;

import java.util.ArrayList;

/**
 * 按文件夹归类的图片
 */
public class SortByFolderBean {

	private String folderName;
	private String folderTime;
	private ArrayList<SinglePictureBean> picList;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderTime() {
		return folderTime;
	}

	public void setFolderTime(String folderTime) {
		this.folderTime = folderTime;
	}

	public ArrayList<SinglePictureBean> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<SinglePictureBean> picList) {
		this.picList = picList;
	}
}
