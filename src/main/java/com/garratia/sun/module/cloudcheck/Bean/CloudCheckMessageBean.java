/*
 * Cloud-check message record that adds check and review fields to the common notification fields
 * of NotificationParenrtBean. Every flag and state is held as a String, so readers compare text
 * rather than numbers. Only id, isAgree and isAccept can be read back through this class; the
 * other fields have setters only.
 */
package com.garratia.sun.module.cloudcheck.Bean;

import com.garratia.sun.module.index.notifycation.bean.NotificationParenrtBean;

/**
 * 云检查消息（标题、内容、时间、类型在父类）：JSON 键 id、checkId、readState、state、isAgree、disagreeReason、isAccept、rejectReason
 */
public class CloudCheckMessageBean extends NotificationParenrtBean {
	private String id;
	private String checkId;
	private String readState;
	private String state;
	private String isAgree;
	private String disagreeReason;
	private String isAccept;
	private String rejectReason;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public void setReadState(String readState) {
		this.readState = readState;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIsAgree() {
		return isAgree;
	}

	public void setIsAgree(String isAgree) {
		this.isAgree = isAgree;
	}

	public void setDisagreeReason(String disagreeReason) {
		this.disagreeReason = disagreeReason;
	}

	public String getIsAccept() {
		return isAccept;
	}

	public void setIsAccept(String isAccept) {
		this.isAccept = isAccept;
	}

	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}
}
