/*
 * Serializable data holder for one folder entry: an id, a display name, a list of grid names, a
 * grid-visibility flag, an image count, an in-progress marker and a list of org items. Values are
 * only stored and returned. Every setter assigns its argument directly, so callers share any list
 * they pass in.
 */
package jsondata.choice;

import com.garratia.sun.entity.OrgItemListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class floderBean implements Serializable {
	private String id;
	private String name;
	private ArrayList<String> gridNameList;
	private boolean isGridShow = false;
	private int imgNum;
	/**
	 * Kept as an int rather than a boolean, so any value can be stored. The class does not check
	 * what the values mean.
	 */
	private int isProgress;// 是否进行中
	/**
	 * Starts as an empty list, so getOrgItemList returns a non-null list until setOrgItemList is
	 * given null. gridNameList, by contrast, starts null.
	 */
	private List<OrgItemListBean> orgItemList = new ArrayList<OrgItemListBean>();

	public ArrayList<String> getGridNameList() {
		return gridNameList;
	}

	public void setGridNameList(ArrayList<String> gridNameList) {
		this.gridNameList = gridNameList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String folderName) {
		this.name = folderName;
	}

	public boolean isGridShow() {
		return isGridShow;
	}

	public void setIsGridShow(boolean isGridShow) {
		this.isGridShow = isGridShow;
	}

	public int getImgNum() {
		return imgNum;
	}

	public void setImgNum(int imgNum) {
		this.imgNum = imgNum;
	}

	public int getIsProgress() {
		return isProgress;
	}

	public void setIsProgress(int isProgress) {
		this.isProgress = isProgress;
	}

	public void setOrgItemList(List<OrgItemListBean> orgItemList) {
		this.orgItemList = orgItemList;
	}

	public List<OrgItemListBean> getOrgItemList() {
		return orgItemList;
	}
}
