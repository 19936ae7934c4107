/*
 * Logs messages at error level under the fixed tag DebugUtil.
 */
package com.garratia.components.imgloader;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugUtil {
	private static final String TAG = "DebugUtil";

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
