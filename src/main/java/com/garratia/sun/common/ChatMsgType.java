/*
 * Chat message kinds with numeric codes that are not contiguous: 0 to 2 for text, image and voice,
 * and 100 and 101 for templates. getValue and valueOf(int) convert both ways, so valueOf(100)
 * gives TEMPLATE_NORMAL.
 */
package com.garratia.sun.common;

public enum ChatMsgType {
	 TEXT(0), IMAGE(1),VOICE(2) , TEMPLATE_NORMAL(100),TEMPLATE_MAX(101) ;
	 private int   chatTypeValue = 0;
	 private ChatMsgType(int chatType) {
	      this.chatTypeValue =  chatType;
	 }
	 public int getValue(){
		return this.chatTypeValue;
		 
	 }
	 /**
	  * Unknown codes return TEXT.
	  */
	 public static ChatMsgType valueOf(int chatMsgType){
		 ChatMsgType chatType=TEXT;
		switch (chatMsgType) {
		case 0:
			chatType=TEXT;
			break;
		case 1:
			chatType=IMAGE;
			break;
		case 2:
			chatType=VOICE;
			break;
		case 100:
			chatType=TEMPLATE_NORMAL;
			break;
		case 101:
			chatType=TEMPLATE_MAX;
			break;
		default: 
			break;
		}
		return chatType;
	 }
}
