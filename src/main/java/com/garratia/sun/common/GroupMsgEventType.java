/*
 * Kinds of group message events, each tied to an int code read with getValue. The codes are not
 * contiguous: 0, 20, 21, 30, 31, then 4 to 7.
 */
package com.garratia.sun.common;

public enum GroupMsgEventType {

	/**
	 * 创建群
	 */
	GROUP_CREATE(0),
	/**
	 * 我被加入群
	 */
	GROUP_MINE_JOIN(20),
	/**
	 * 成员加入群
	 */
	GROUP_MEMBER_JOIN(21),
	/**
	 * 我被踢出群
	 */
	GROUP_MINE_KICKED(30),
	/**
	 * 成员被踢
	 */
	GROUP_MEMBER_KICKED(31),
	GROUP_NAME_CHANGE(4),
	GROUP_CHAT_MSG(5),
	GROUP_MINE_EXIT(6),
	GROUP_MEMBER_EXIT(7);

	private int eventTypeValue;

	private GroupMsgEventType(int eventType) {
		this.eventTypeValue = eventType;
	}

	public int getValue() {
		return eventTypeValue;
	}

	public static GroupMsgEventType valueOf(int eventType) {
		GroupMsgEventType type = null;
		return type;
	}

}
