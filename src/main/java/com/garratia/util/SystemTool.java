/*
 * System helpers: dp-to-pixel conversion, the device IMEI via DeviceUtils, and hiding the soft
 * keyboard.
 */
package com.garratia.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import reconstruction.utils.DeviceUtils;

/**
 * 系统相关：尺寸换算、设备号、软键盘
 */
public class SystemTool {

	/** dp 转 px（四舍五入） */
	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 设备 IMEI */
	public static String getImei(Context context) {
		return DeviceUtils.getImei(context);
	}

	/** 收起输入框的软键盘 */
	public static void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so the field must be attached to a window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
