/*
 * Keeps voice message views, each a ChatEntity with its flag and image views, in a list sorted by
 * chat time. addVoiceBean refreshes the flag, skips entities whose GUID isAdded finds, and scans
 * neighbouring times to pick an insertion slot.
 */
package com.garratia.util;

import android.view.View;
import android.widget.ImageView;

import com.garratia.im.ChatEntity;
import com.garratia.sun.bean.VoiceBean;

import java.util.ArrayList;
import java.util.List;

public class VoiceUtil {

    private List<VoiceBean> mVoiceList = new ArrayList<VoiceBean>();

    public void addVoiceBean(ImageView flagIV, ImageView imageView, ChatEntity chatEntity) {
        if (chatEntity != null) {
            // The flag shows only while unplayed and is refreshed even for entities already in the
            // list.
            flagIV.setVisibility(chatEntity.isVoicePlay() ? View.GONE : View.VISIBLE);
            if (!isAdded(chatEntity)) {
                if (mVoiceList.size() == 0) {
                    mVoiceList.add(new VoiceBean(flagIV, imageView, chatEntity));
                } else {
                    // Stays -1 unless a slot is found; the scan continues, so the last matching
                    // gap wins.
                    int addPosition = -1;//添加的插入位置
                    for (int i = 0; i < mVoiceList.size(); i++) {
                        ChatEntity entity = mVoiceList.get(i).getChatEntity();
                        if (entity != null) {
                            // Times 1,3,5 with new time 4 give addPosition 2, between 3 and 5.
                            if (chatEntity.getChatTime().after(entity.getChatTime())) {
                                int nextPositon = i + 1;
                                if (nextPositon < mVoiceList.size()) {
                                    ChatEntity cEntity = mVoiceList.get(nextPositon).getChatEntity();
                                    if (cEntity.getChatTime().after(chatEntity.getChatTime())) {
                                        addPosition = i + 1;
                                    }
                                }
                            } else if (i == 0 && chatEntity.getChatTime().before(entity.getChatTime())) {
                                addPosition = 0;
                            }
                        }
                    }
                    // No gap found, e.g. a time after all entries or equal to a neighbour, means
                    // append.
                    if (addPosition == -1) {
                        mVoiceList.add(new VoiceBean(flagIV, imageView, chatEntity));
                    } else {
                        mVoiceList.add(addPosition, new VoiceBean(flagIV, imageView, chatEntity));
                    }
                }
            }
        }
    }

    /**
     * 判断是否被添加过
     */
    private boolean isAdded(ChatEntity chatEntity) {
        if (chatEntity != null) {
            for (VoiceBean voiceBean : mVoiceList) {
                if (voiceBean != null) {
                    ChatEntity entity = voiceBean.getChatEntity();
                    if (entity != null && entity.getGuid() != null
                            && entity.getGuid().equals(chatEntity.getGuid())) {
                        return true;
                    }
                }
            }
            return false;
        }
        // A null entity counts as added, so it is never inserted.
        return true;
    }


    public List<VoiceBean> getVoiceList() {
        return mVoiceList;
    }

    /**
     * Replaces the live list; later insertions go into the given list.
     */
    public void setVoiceList(List<VoiceBean> mVoiceList) {
        this.mVoiceList = mVoiceList;
    }

}
