package com.garratia.sun.common;

public enum ChatTextSizeType {
	 
	 SMALL(0), NORMAL(1) , LARGE(2)  ;
	 private int   chatTextSizeType = 0;
	 private ChatTextSizeType(int sizeType) {
		 this.chatTextSizeType = sizeType;
	 }
	 public int getValue(){
		return this.chatTextSizeType;
		 
	 }
	 /**
	  * Codes outside 0 to 2 fall back to SMALL; getValue gives the code to store.
	  */
	 public static ChatTextSizeType valueOf(int chatMsgType){
		 ChatTextSizeType chatType=SMALL;
		switch (chatMsgType) {
		case 0:
			chatType=SMALL;
			break;
		case 1:
			chatType=NORMAL;
			break;
		case 2:
			chatType=LARGE;
			break;
		default:
			break;
		}
		return chatType;
	 }
}
