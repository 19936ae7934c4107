/*
 * Shows short or long toasts from text or a string resource id; each call creates and shows a new
 * Toast.
 */
package com.garratia.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 统一的 Toast 提示
 */
public class ToastManager {

	public static void showShort(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Long toasts take only a String; there is no resource-id form.
	 */
	public static void showLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
