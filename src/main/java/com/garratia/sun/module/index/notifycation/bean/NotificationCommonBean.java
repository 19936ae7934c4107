/*
 * Carries a common notification on top of the shared parent fields: the sender id, an edit type,
 * the content, title, time, sender and remarks of an original message, and a quoted message of the
 * same type. All fields are plain get/set pairs; getCc derives a display string from the parent's
 * remark1List.
 */
package com.garratia.sun.module.index.notifycation.bean;

import java.util.ArrayList;

/**
 * 说明：普通消息实体
 */
public class NotificationCommonBean extends NotificationParenrtBean {
    private String sendUserId;

    public String getOriginalMessageContent() {
        return originalMessageContent;
    }

    public void setOriginalMessageContent(String originalMessageContent) {
        this.originalMessageContent = originalMessageContent;
    }

    private String originalMessageContent;

    public boolean isHaveOriMessage() {
        return isHaveOriMessage;
    }

    public void setIsHaveOriMessage(boolean isHaveOriMessage) {
        this.isHaveOriMessage = isHaveOriMessage;
    }

    /**
     * False until setIsHaveOriMessage is called, so a bean built without an original message
     * reports none.
     */
    private boolean isHaveOriMessage = false;

    public String getOriginalMessageTitle() {
        return originalMessageTitle;
    }

    public void setOriginalMessageTitle(String originalMessageTitle) {
        this.originalMessageTitle = originalMessageTitle;
    }

    private String originalMessageTitle;

    /**
     * Kept as a ready string, unlike the parent's time, which is stored as milliseconds and
     * formatted on read.
     */
    public String getOriginalDateTime() {
        return originalDateTime;
    }

    public void setOriginalDateTime(String originalDateTime) {
        this.originalDateTime = originalDateTime;
    }

    private String originalDateTime;

    public String getOriginalSenderName() {
        return originalSenderName;
    }

    public void setOriginalSenderName(String originalSenderName) {
        this.originalSenderName = originalSenderName;
    }

    private String originalSenderName;

    public ArrayList<String> getOriginalRemarkList() {
        return originalRemarkList;
    }

    public void setOriginalRemarkList(ArrayList<String> originalRemarkList) {
        this.originalRemarkList = originalRemarkList;
    }

    private ArrayList<String> originalRemarkList;

    public void setQuoteMsgBeanBean(NotificationCommonBean quoteMsgBean) {
        this.quoteMsgBean = quoteMsgBean;
    }

    /**
     * A quote holds another bean of this class, which can itself hold a quote, so a chain of
     * quotes can form.
     */
    private NotificationCommonBean quoteMsgBean;

    public void setEditType(int editType) {
        this.editType = editType;
    }

    private int editType;

    public NotificationCommonBean getQuoteMsgBean() {
        return quoteMsgBean;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public int getEditType() {
        return editType;
    }

    /**
     * Joins remark1List with CRLF, one name per line, and returns null when that list is empty.
     */
    public String getCc() {
        return getName(getRemark1List());
    }

}
