/*
 * One scorer's entry under a second-level index: role, name, points, personal marking, scoring
 * record, reform flag, status and a selection flag. Instances are serializable together with their
 * parent index.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import java.io.Serializable;

/**
 * 二级指标的一位评分人：角色、姓名、分数、评分记录、是否整改
 */
public class VerifyDetailSonIndexMarkingUserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userName;
	private String roleName;
	/**
	 * point and isReform are Strings here but ints in VerifyDetailSonIndexBean, so values passed
	 * between the two need conversion.
	 */
	private String point;
	private String personalMarking;
	private String scoringRecord;
	private String isReform;
	private int status;
	/**
	 * Selection flag, separate from the parent index's isCheck. It is false until set.
	 */
	private boolean isCheck;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getPersonalMarking() {
		return personalMarking;
	}

	public void setPersonalMarking(String personalMarking) {
		this.personalMarking = personalMarking;
	}

	public String getScoringRecord() {
		return scoringRecord;
	}

	public void setScoringRecord(String scoringRecord) {
		this.scoringRecord = scoringRecord;
	}

	public String getIsReform() {
		return isReform;
	}

	public void setIsReform(String isReform) {
		this.isReform = isReform;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
