/*
 * One rectification item together with its attachments. id and indexId can only be written through
 * this class, while indexName, desc and accessoryList can be read back.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import com.garratia.sun.module.index.notifycation.bean.AccessoryBean;
import java.util.ArrayList;

/**
 * 整改项及其附件
 */
public class RectificationItemWithAccessoryBean {
	private String id;
	private String indexId;
	private String indexName;
	private String desc;
	/**
	 * Null until set; there is no empty-list default.
	 */
	private ArrayList<AccessoryBean> accessoryList;

	public void setId(String id) {
		this.id = id;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ArrayList<AccessoryBean> getAccessoryList() {
		return accessoryList;
	}

	public void setAccessoryList(ArrayList<AccessoryBean> accessoryList) {
		this.accessoryList = accessoryList;
	}
}
