/*
 * Session kinds, each with an int code from getValue. valueOf(int) folds codes into a smaller set:
 * 3 to 6 give GROUP_SYSTEM_COMPANY; 7, 8 and 101 give SERVICE_NUM; 100 gives PUBLIC_NUM; and 1 and
 * any unlisted code give GROUP. So valueOf(8) returns SERVICE_NUM, not GROUP_SYSTEM_PROJECT_2.
 */
package com.garratia.sun.common;

public enum SessionType {

	GROUP(1),
	DISCUSS(2),
	/**
	 * 公司职能部门
	 */
	GROUP_SYSTEM_COMPANY(3),
	/**
	 * 公司项目部门
	 */
	GROUP_SYSTEM_PROJECT(4),
	/**
	 * 公司组织部门
	 */
	GROUP_SYSTEM_ORG(5),
	/**
	 * 企业管理系统单位类型
	 */
	GROUP_SYSTEM_UNIT(6),
	/**
	 * 系统建议的项目
	 */
	GROUP_SYSTEM_PROJECT_2(8),
	PUBLIC_NUM(100),
	SERVICE_NUM(101);

	private int sessionTypeValue;

	private SessionType(int groupType) {
		this.sessionTypeValue = groupType;
	}

	public int getValue() {
		return sessionTypeValue;
	}

	public static SessionType valueOf(int sessionType) {
		SessionType type = null;
		
		switch (sessionType) {
		case 1:
			type = GROUP;
			break;

		case 2:
			type = DISCUSS;
			break;

		case 3:
		case 4:
		case 5:
		case 6:
			type = GROUP_SYSTEM_COMPANY;
			break;

		case 7:
		case 8:
		case 101:
			type = SERVICE_NUM;
			break;

		case 100:
			type = PUBLIC_NUM;
			break;
			
		default:
			type = GROUP;
			break;
		}
		
		return type;
	}

}
