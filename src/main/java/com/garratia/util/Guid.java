package com.garratia.util;

import reconstruction.utils.StringUtils;

/**
 * 消息、上传文件用的唯一标识：去掉 "-" 的 32 位小写 UUID
 */
public class Guid {

	public static String getGuid() {
		return StringUtils.getUUID();
	}
}
