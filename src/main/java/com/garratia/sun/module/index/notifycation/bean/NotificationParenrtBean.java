/*
 * Base class for the notification beans, holding the fields they share: title, content, time,
 * sender, message type, several remark lists of names, organisation ids and user ids, attachments,
 * a content URL and an attachment count. Setters and getters pass the values through, with two
 * exceptions. The time is stored as milliseconds and returned as a formatted string, and the
 * addressee text is built by joining the remark list. Subclasses reach the join through the
 * protected getName.
 */
package com.garratia.sun.module.index.notifycation.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import reconstruction.utils.DateTool;
import reconstruction.utils.ListUtils;

/**
 * 说明：所有消息体的父类
 */
public class NotificationParenrtBean implements Serializable {
    /**
     * Starts as an empty string, so getTitle returns "" rather than null until a title is set; the
     * other reference fields start null.
     */
    private String title = "";
    /**
     * Declared as CharSequence, but setContent only takes a String.
     */
    private CharSequence content;
    private long dateTime;
    private String sendUserName;
    /**
     * Protected, unlike the other fields, so subclasses can read it directly.
     */
    protected int msgType;
    private ArrayList<String> remark1List;
    private ArrayList<String> remark2List;
    private ArrayList<String> remarkList;
    private ArrayList<String> remarkOrgIdList;
    private ArrayList<String> remark1OrgIdList;
    private ArrayList<String> remark2OrgIdList;
    private ArrayList<String> remark1UserIdList;
    private ArrayList<String> remark2UserIdList;
    private ArrayList<String> remarkUserIdList;
    private ArrayList<AccessoryBean> attList;
    private String contentUrl;
    /**
     * Stored independently of attList; nothing here keeps it equal to the list's size.
     */
    private int attsize;

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    /**
     * dateTime is epoch milliseconds; an unset value of 0 becomes the Date for the epoch itself
     * before formatting.
     */
    public String getDateTime() {
        Date date = new Date(dateTime);
        return DateTool.getChatTime(date);
    }

    public ArrayList<String> getRemarkOrgIdList() {
        return remarkOrgIdList;
    }

    public void setRemarkOrgIdList(ArrayList<String> remarkOrgIdList) {
        this.remarkOrgIdList = remarkOrgIdList;
    }

    public ArrayList<String> getRemark1OrgIdList() {
        return remark1OrgIdList;
    }

    public void setRemark1OrgIdList(ArrayList<String> remark1OrgIdList) {
        this.remark1OrgIdList = remark1OrgIdList;
    }

    public ArrayList<String> getRemark2OrgIdList() {
        return remark2OrgIdList;
    }

    public void setRemark2OrgIdList(ArrayList<String> remark2OrgIdList) {
        this.remark2OrgIdList = remark2OrgIdList;
    }

    public ArrayList<String> getRemark1UserIdList() {
        return remark1UserIdList;
    }

    public void setRemark1UserIdList(ArrayList<String> remark1UserIdList) {
        this.remark1UserIdList = remark1UserIdList;
    }

    public ArrayList<String> getRemark2UserIdList() {
        return remark2UserIdList;
    }

    public void setRemark2UserIdList(ArrayList<String> remark2UserIdList) {
        this.remark2UserIdList = remark2UserIdList;
    }

    public ArrayList<String> getRemark1List() {
        return remark1List;
    }

    public void setRemark1List(ArrayList<String> remark1List) {
        this.remark1List = remark1List;
    }

    public ArrayList<String> getRemark2List() {
        return remark2List;
    }

    public void setRemark2List(ArrayList<String> remark2List) {
        this.remark2List = remark2List;
    }

    public int getAttsize() {
        return attsize;
    }

    public void setAttsize(int attsize) {
        this.attsize = attsize;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public ArrayList<String> getRemarkUserIdList() {
        return remarkUserIdList;
    }

    public void setRemarkUserIdList(ArrayList<String> remarkUserIdList) {
        this.remarkUserIdList = remarkUserIdList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<AccessoryBean> getAttList() {
        return attList;
    }

    public void setAttList(ArrayList<AccessoryBean> attList) {
        this.attList = attList;
    }

    public void setContent(String ContentString) {
        this.content = ContentString;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public CharSequence getContent() {
        return content;
    }


    public void setRemarkList(ArrayList<String> remarkList) {
        this.remarkList = remarkList;
    }

    public ArrayList<String> getRemarkList() {
        return remarkList;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * Returns remarkList as one name per line, or null when it is empty.
     */
    public String getAddressee() {
        return getName(remarkList);
    }

    /**
     * Joins the names with CRLF between them and none after the last; e.g. ["A", "B"] gives
     * "A\r\nB", and a single name is returned as is. Returns null when ListUtils reports the list
     * empty; null elements are appended as the text "null".
     */
    protected String getName(List<String> names) {
        if (ListUtils.isEmpty(names)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int size = names.size();
        for (int i = 0; i < size; i++) {
            sb.append(names.get(i));
            if (i != size - 1) {
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }


}
