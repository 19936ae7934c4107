/*
 * Reports whether a string is non-null and holds at least one character.
 */
package com.garratia.util;

public class JSONUtil {
	
	/**
	 * 判断字符串是否非空
	 * @param string
	 * @return
	 */
	public static boolean isNotEmpty(String string){
		boolean result = false;
		if (string!=null && string.length()>0 ) {
			result = true;
		}
		return result;
	}
	
}
