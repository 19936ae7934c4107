/*
 * Describes a file-transfer-completed notification with a title, time, sender and form URL.
 */
package com.garratia.sun.module.index.notifycation.bean;

import java.util.Date;

import reconstruction.utils.DateTool;

public class NotificationEndOfFileTransferBean extends NotificationParenrtBean{
    /**
     * These fields shadow the parent's private ones. The title, time and sender methods here
     * override the parent's, so calls through a parent reference also read and write these fields.
     */
    private long dateTime;
    private String title;
    private String sendUserName;
    private String sendUserId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }

    public void setFormExUrl(String formExUrl) {
        this.formExUrl = formExUrl;
    }

    private String formExUrl;

    public String getTitle() {
        return title;
    }

    /**
     * Formats the stored milliseconds through DateTool.getChatTime, the same way the parent does.
     */
    public String getDateTime() {
        Date date = new Date(dateTime);
        String dateString = DateTool.getChatTime(date);
        return dateString;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getFormExUrl() {
        return formExUrl;
    }
}
