/*
 * Click handler for a voice message view that passes the shared voice list, the clicked message,
 * its icon view and the send direction to PlayVoiceManage to start playback.
 */
package com.garratia.mytools;

import android.view.View;
import android.widget.ImageView;

import com.garratia.im.ChatEntity;
import com.garratia.util.VoiceUtil;

public class VoiceClickListener implements View.OnClickListener {

	ImageView iv;
	ChatEntity bean;
	private VoiceUtil mVoiceUtil;
	private boolean isSend;
	private PlayVoiceManage mVoiceManage;
	private VoiceLoader mVoiceLoader;

	public VoiceClickListener(ImageView iv, ChatEntity bean, VoiceUtil voiceUtil, boolean isSend, PlayVoiceManage voiceManage, VoiceLoader mvoiceLoader) {
		super();
		this.iv = iv;
		this.bean = bean;
		this.mVoiceUtil = voiceUtil;
		this.isSend = isSend;
		this.mVoiceManage = voiceManage;
		this.mVoiceLoader = mvoiceLoader;
	}

	@Override
	public void onClick(View v) {

		// The voice list is fetched from VoiceUtil at click time, not at construction.
		mVoiceManage.startPlay(mVoiceUtil.getVoiceList(), bean, iv, isSend, mVoiceLoader);
	}


}
