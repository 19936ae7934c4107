/*
 * Message delivery states with numeric codes 0 to 2. valueOf(int) maps a code back, so valueOf(2)
 * gives FAILURE and an unknown code such as 7 gives PROCESSING.
 */
package com.garratia.sun.common;

public enum ChatMsgState {
	
	 PROCESSING(0), SUCCESS(1),FAILURE(2);
	 
	 private int state = 0;
	 
	 private ChatMsgState(int state) {
		 this.state = state ;
	 }

	public int getValue() {
		return state;
	}
	
	public static ChatMsgState valueOf(int chatMsgState) {
		ChatMsgState chatState = PROCESSING;
		switch (chatMsgState) {
		case 0:
			chatState = PROCESSING;
			break;
		case 1:
			chatState = SUCCESS;
			break; 
		case 2:
			chatState = FAILURE;
			break; 
		default:
			break;
		}
		return chatState;
	}
	 
}
