package com.garratia.httpclient;

import com.garratia.sun.module.cabinets.util.DownLoadFoldUtil;

/**
 * HttpURLConnection 连接（下载、上传）共用的状态
 */
public class HttpAgreement {
	/** 当前是否 WAP 网络（走 10.0.0.172 代理） */
	public static boolean proxy = false;
	/** 是否携带、保存会话 cookie */
	public static boolean useCookie = true;
	/** 最近一次 302 返回的 set-cookie */
	public static String cookie = "";
	/** {后缀名, MIME 类型} */
	public static final String[][] MIME_MapTable = DownLoadFoldUtil.MIME_MapTable;
}
