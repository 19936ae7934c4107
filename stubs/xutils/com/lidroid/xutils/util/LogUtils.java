// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 日志, 以调用方的类名作 tag。
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void i(String content) {
		String caller = new Throwable().getStackTrace()[1].getClassName();
		Log.i(caller.substring(caller.lastIndexOf('.') + 1), content);
	}
}
