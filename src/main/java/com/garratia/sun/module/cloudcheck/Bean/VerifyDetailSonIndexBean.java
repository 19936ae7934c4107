/*
 * Second-level index in a verification detail: its score, status and reform flag, plus the users
 * who scored it. All of it is serializable with the bean.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 复核明细的二级指标：分值、状态、是否整改、各评分人
 */
public class VerifyDetailSonIndexBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String indexId;
	private String indexName;
	/**
	 * score is text while point is an int, so the two are not interchangeable.
	 */
	private String score;
	private int point;
	private int status;
	private int isReform;
	/**
	 * Null until set. Each entry is one scorer's record for this index.
	 */
	private ArrayList<VerifyDetailSonIndexMarkingUserBean> markingUser;
	/**
	 * Selection flag, false until setIsCheck(true) is called. It is serialized along with the
	 * server fields.
	 */
	private boolean isCheck;

	public String getIndexId() {
		return indexId;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsReform() {
		return isReform;
	}

	public void setIsReform(int isReform) {
		this.isReform = isReform;
	}

	public ArrayList<VerifyDetailSonIndexMarkingUserBean> getMarkingUser() {
		return markingUser;
	}

	public void setMarkingUser(ArrayList<VerifyDetailSonIndexMarkingUserBean> markingUser) {
		this.markingUser = markingUser;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
