/*
 * Chat text sizes stored as codes 0 to 2. valueOf(int) maps a code back, and any other code, such
 * as -1, falls back to SMALL.
 */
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
	 public static ChatTextSizeType valueOf(int sizeType){
		 ChatTextSizeType textSizeType=SMALL;
		switch (sizeType) {
		case 0:
			textSizeType=SMALL;
			break;
		case 1:
			textSizeType=NORMAL;
			break;
		case 2:
			textSizeType=LARGE;
			break;
		default:
			break;
		}
		return textSizeType;
	 }
}
