/*
 * Pairs a chat voice message with the two image views that display it, so playback code can reach
 * the entity and its views together.
 */
package com.garratia.sun.bean;

import android.widget.ImageView;

import com.garratia.im.ChatEntity;

public class VoiceBean {
    private ImageView imageView;
    private ChatEntity chatEntity;
    private ImageView mFlagIV;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public ChatEntity getChatEntity() {
        return chatEntity;
    }

    public void setChatEntity(ChatEntity chatEntity) {
        this.chatEntity = chatEntity;
    }

    public ImageView getFlagIV() {
        return mFlagIV;
    }

    public void setFlagIV(ImageView mFlagIV) {
        this.mFlagIV = mFlagIV;
    }

    public VoiceBean(ImageView flagIV, ImageView imageView, ChatEntity chatEntity) {
        super();
        this.imageView = imageView;
        this.chatEntity = chatEntity;
        // Every new wrapper starts with the message marked as not playing, so chatEntity must be
        // non-null here.
        this.chatEntity.setVoicePlaying(false);
        this.mFlagIV = flagIV;
    }

}
