package com.garratia.util;

import android.text.TextUtils;

import reconstruction.utils.StringUtils;

/**
 * 字符串工具：toLowerCase 等沿用 reconstruction.utils.StringUtils
 */
public class StringUtil extends StringUtils {

	/** null 或 "" 为空 */
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}
}
