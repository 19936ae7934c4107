/*
 * A ChatEntity used as an attachment; setSec stores its seconds through setVoice_second.
 */
package com.garratia.Assistant;

import com.garratia.im.ChatEntity;

/**
 * 待发送的附件（拍照、图片、文件、语音）：字段同聊天消息 ChatEntity，语音秒数记在 voice_second
 */
public class ConInfo extends ChatEntity {
	private static final long serialVersionUID = 1L;

	public void setSec(int sec) {
		setVoice_second(sec);
	}
}
