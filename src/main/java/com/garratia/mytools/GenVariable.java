/*
 * Holds shared action strings as public static fields; code that sends an action and code that
 * matches it both read the same field, so they agree on the value.
 */
package com.garratia.mytools;

/**
 * 全局化变量
 */
public class GenVariable {

	/**
	 * Not final, so an assignment anywhere changes the value for every reader.
	 */
	public static String CHANGESUCCESSFULLY = "com.garratia.sun.module.server.action.CHANGESUCCESSFULLY";
	public static String ACTION_COUNT_CLEAN = "com.garratia.sun.COUNT_CLEAN";
	// 更新公告板广播
	public static String ACTION_INDEXSAVEMSG = "com.garratia.sun.INDEXSAVEMSG";
	// 服务栏右上角更新角标
	public static String SERVERITEM_INDEX = "com.garratia.sun.module.server.action.SERVERITEM_INDEX";
	// 处理事务广播
	public static String INDISPOSE_DONE = "com.garratia.sun.module.server.action.INDISPOSE_DONE";
	// 添加事务
	public static String UNCOUNT_ADD = "com.garratia.sun.action.UNCOUNT_ADD";
	// 更新主界面今日事务以及公告板
	public static String INDEX_PAGEUPDATE = "com.garratia.sun.module.index.user.action.INDEX_PAGEUPDATE";

}
