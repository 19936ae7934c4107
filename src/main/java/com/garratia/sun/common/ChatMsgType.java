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
	  * Only 0 to 2 are mapped; 100, 101 and unknown codes all return TEXT.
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
		default: 
			break;
		}
		return chatType;
	 }
}
