/*
 * Phone-number checks that pass straight through to the StringUtils validators.
 */
package com.garratia.util;

import reconstruction.utils.StringUtils;

/**
 * 电话号码校验（规则同 reconstruction.utils.StringUtils）
 */
public class NumberUtil {

	/** 11 位数字的手机号 */
	public static boolean isCellPhone(String number) {
		return StringUtils.isMobileNumber(number);
	}

	/** 固定电话，可带区号 */
	public static boolean isFixedPhone(String number) {
		return StringUtils.isFixedPhone(number);
	}
}
