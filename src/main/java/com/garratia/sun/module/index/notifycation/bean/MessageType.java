/*
 * Maps numeric notification type codes to named constants and back: getMessageType gives a
 * constant's code and valueOf(int) turns a code into its constant.
 */
package com.garratia.sun.module.index.notifycation.bean;

public enum MessageType {
    COMMON(0),                          //普通消息
    WORK_SCHEDULE(2),                    //工作流程补充意见
    INCOMING_PROCESSING(3),             //来信快速处理
    FILE_TRASFER_END(4),                //文件流转完结
    SYSTEM_MESSAGE(5),                  //系统消息
    INVITE_ENTRY(18),                   //招标推送
    PROJECT_CHECK_DONE(34),             //核查完成通知
    PROJECT_CHECK_OBJECTION_CASE(36),   //核查异议案件
    PROJECT_OBJECTION_ACCEPTED_CASE(38),  //异议采纳案件提醒
    PROJECT_RECTIFICATION_CASE(40),     //整改案件提出
    PROJECT_RECTIFICATION_REPLY_CASE(42);   //整改案件答复
    /**
     * The code sent with a message. Codes are not contiguous; e.g. 1 and 6 to 17 have no constant.
     */
    private int messageType;

    MessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * Overloads the built-in name lookup with an int one. Each listed code returns its own
     * constant, and any other code, such as 1 or 99, falls back to SYSTEM_MESSAGE, so an unknown
     * type never comes back as null.
     */
    public static MessageType valueOf(int messageType) {
        switch (messageType) {
            case 0:
                return MessageType.COMMON;
            case 2:
                return MessageType.WORK_SCHEDULE;
            case 3:
                return MessageType.INCOMING_PROCESSING;
            case 4:
                return MessageType.FILE_TRASFER_END;
            case 5:
                return MessageType.SYSTEM_MESSAGE;
            case 18:
                return MessageType.INVITE_ENTRY;
            case 34:
                return PROJECT_CHECK_DONE;
            case 36:
                return PROJECT_CHECK_OBJECTION_CASE;
            case 38:
                return PROJECT_OBJECTION_ACCEPTED_CASE;
            case 40:
                return PROJECT_RECTIFICATION_CASE;
            case 42:
                return PROJECT_RECTIFICATION_REPLY_CASE;
            default:
                break;
        }
        return MessageType.SYSTEM_MESSAGE;
    }
}
