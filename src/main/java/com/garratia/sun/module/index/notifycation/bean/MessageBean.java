/*
 * Holds one message in a notification list and parses a server JSON reply into a list of such
 * messages. getMessageList reads the "list" array, fills one bean per element through the setters
 * and returns them. It leaves content, original text, attachments, cc, bcc, header URL, receiver
 * name and the check flag unset for other code to fill. The getters for the type description and
 * the time return display strings rather than the stored values.
 */
package com.garratia.sun.module.index.notifycation.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import reconstruction.utils.DateTool;
import reconstruction.utils.JSONUtils;

public class MessageBean implements Serializable {
    /**
     * These are the values of msgStatus: unread is 1 and read is 0.
     */
    public static final int STATE_READ = 0;
    public static final int STATE_UNREAD = 1;
    private String id;
    private int messageType;
    private String messageTypeDesc;
    private int editType;
    private String relationId;
    private String messageTitle;
    private CharSequence sender;
    /**
     * Milliseconds since the epoch; getTime turns it into a display string.
     */
    private long time;
    private int storageState;
    private int msgStatus;
    private String headerUrl;
    private ArrayList<AccessoryBean> accessory;
    /**
     * Selection flag, false until setCheck is called.
     */
    private boolean isCheck = false;
    private String receiceName;
    private CharSequence messageContent;
    private String messageOriginal;
    private String cc;
    private String bcc;

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setMessageOriginal(String messageOriginal) {
        this.messageOriginal = messageOriginal;
    }

    public void setMessageContent(CharSequence messageContent) {
        this.messageContent = messageContent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMessageTypeDesc(String messageTypeDesc) {
        this.messageTypeDesc = messageTypeDesc;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public void setSender(CharSequence sender) {
        this.sender = sender;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setStorageState(int storageState) {
        this.storageState = storageState;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setAccessory(ArrayList<AccessoryBean> accessory) {
        this.accessory = accessory;
    }

    public void setReceiceName(String receiceName) {
        this.receiceName = receiceName;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }


    public String getId() {
        return id;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * Wraps the stored description in square brackets, e.g. "notice" becomes "[notice]"; a null
     * description gives "[null]".
     */
    public String getMessageTypeDesc() {
        return String.format("[%s]", messageTypeDesc);
    }

    public int getEditType() {
        return editType;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public CharSequence getSender() {
        return sender;
    }

    public String getTime() {
        Date date = new Date(time);
        return DateTool.getChatTime(date);
    }

    public int getStorageState() {
        return storageState;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getReceiceName() {
        return receiceName;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public ArrayList<AccessoryBean> getAccessory() {
        return accessory;
    }

    public CharSequence getMessageContent() {
        return messageContent;
    }

    public String getMessageOriginal() {
        return messageOriginal;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * True only when an attachment list is set and has at least one element.
     */
    public boolean hasAccessory() {
        return accessory != null && accessory.size() > 0;
    }

    /**
     * Returns null when the input is empty, when JSONUtils yields no object, or when it yields no
     * "list" array; otherwise it returns a list, which may be empty. A missing or mistyped
     * required key stops parsing at that element, and the elements parsed before it are still
     * returned.
     */
    public static ArrayList<MessageBean> getMessageList(String jsonResult, int messageType) {
        if(TextUtils.isEmpty(jsonResult)) {
            return null;
        }
        JSONObject jsonObject = JSONUtils.getJsonObject(jsonResult);
        if(jsonObject == null) {
            return null;
        }
        JSONArray messageArray = JSONUtils.getJsonArray(jsonObject, "list");
        if(messageArray == null) {
            return null;
        }
        ArrayList<MessageBean> messageList = new ArrayList<>();
        try {
            for (int i = 0; i < messageArray.length(); i++) {
                // getJSONObject throws if an element is not an object, which ends the loop through
                // the outer catch.
                JSONObject messageObject = messageArray.getJSONObject(i);
                MessageBean messageBean = new MessageBean();
                String id = messageObject.getString("id");
                messageBean.setId(id);
                int msgType = messageObject.getInt("msgType");
                messageBean.setMessageType(msgType);
                String msgTypeDesc = messageObject.getString("msgTypeDesc");
                messageBean.setMessageTypeDesc(msgTypeDesc);
                int editType = messageObject.getInt("editType");
                messageBean.setEditType(editType);
                String relationId = messageObject.getString("relationId");
                messageBean.setRelationId(relationId);
                String remindTitle = messageObject.getString("remindTitle");
                messageBean.setMessageTitle(remindTitle);
                String sender = messageObject.getString("sender");
                messageBean.setSender(sender);
                // The date is read in its own try, so a missing or bad mdyDate leaves the time at
                // 0 instead of abandoning the message.
                long mdyDate = 0;
                try {
                    mdyDate = messageObject.getLong("mdyDate");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageBean.setTime(mdyDate);
                int storageState = messageObject.getInt("storageState");
                messageBean.setStorageState(storageState);
                int msgStatus = messageObject.getInt("msgStatus");
                // The caller's messageType is compared with STATE_READ. For any value other than
                // 0, every parsed message is marked read; e.g. messageType 1 turns a server
                // msgStatus of 1 into 0. Only messageType 0 keeps the server value.
                if (messageType != STATE_READ) {
                    msgStatus = STATE_READ;
                }
                messageBean.setMsgStatus(msgStatus);
                messageList.add(messageBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageList;
    }
}
