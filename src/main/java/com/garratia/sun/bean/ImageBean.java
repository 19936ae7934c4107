/*
 * Serializable record of one picture: its path, its guid and the timestamp of sending, all set in
 * the constructor and changeable through setters. The send time is a boxed Long and may be null.
 * The fixed serialVersionUID keeps serialized instances readable across builds while the fields
 * stay compatible.
 */
package com.garratia.sun.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {
    private static final long serialVersionUID = 12101L;
    private String mPicturePath;// 图片路径
    private String mPictureGuid;// 图片guid
    private Long mSendTime;// 传递的时间戳

    public ImageBean(String picturePath, String pictureGuid, Long sendTime) {
        super();
        mPicturePath = picturePath;
        mPictureGuid = pictureGuid;
        mSendTime = sendTime;
    }

    public String getPicturePath() {
        return mPicturePath;
    }

    public void setPicturePath(String mPicturePath) {
        this.mPicturePath = mPicturePath;
    }

    public String getPictureGuid() {
        return mPictureGuid;
    }

    public void setPictureGuid(String mPictureGuid) {
        this.mPictureGuid = mPictureGuid;
    }

    public Long getSendTime() {
        return mSendTime;
    }

    public void setSendTime(Long mSendTime) {
        this.mSendTime = mSendTime;
    }

}
