/*
 * Serializable holder for one pushed message: text fields plus two flags used when the message is
 * shown in a list. serialVersionUID is fixed, so stored serialized bytes can still be read after
 * compatible field changes.
 */
package com.garratia.Assistant;

import java.io.Serializable;

/**
 * 推送消息（序列化后存入 tb_content_infolist.infobean）
 */
public class NotificationBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String contentTypeImgUrl;
	private String date;
	private String time;
	private String typeCode;
	/** 列表中内容是否折叠 */
	private boolean collapsed;
	/** 内容是否超过折叠行数 */
	private boolean ismore;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentTypeImgUrl() {
		return contentTypeImgUrl;
	}

	public void setContentTypeImgUrl(String contentTypeImgUrl) {
		this.contentTypeImgUrl = contentTypeImgUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public boolean isIsmore() {
		return ismore;
	}

	public void setIsmore(boolean ismore) {
		this.ismore = ismore;
	}
}
