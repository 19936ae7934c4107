package com.garratia.sun.module.index.eye;

/**
 * 天眼页面显示用的小工具：服务器对缺失的值返回字符串 "null"，职务等多个值以逗号连接（常带结尾逗号，如"项目经理,技术员,"）
 */
public class Utility {

	/** null 或 "null" 显示为空串，其余原样 */
	public static String isEqualsNull(String str) {
		return str == null || str.equals("null") ? "" : str;
	}

	/** 去掉结尾多余的逗号；forShow 为 true 时（列表显示）其余逗号换成顿号 */
	public static String isContainComma(String str, boolean forShow) {
		String s = isEqualsNull(str);
		while (s.endsWith(",")) {
			s = s.substring(0, s.length() - 1);
		}
		return forShow ? s.replace(",", "、") : s;
	}
}
