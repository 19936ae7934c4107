/*
 * Reads display and package facts through a Context: screen size in pixels, and this app's version
 * name and code.
 */
package com.garratia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息：屏幕尺寸、应用版本
 */
public class DeviceUtil {

	/** 屏幕像素尺寸：[0] 高，[1] 宽 */
	public static int[] getScreenSizePX(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Height comes first and width second; Tool.change_leng reads index 1 for the width.
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	/** 本应用版本："versionName"、"versionCode"；取不到时为空 Map */
	public static Map<String, String> getMapVersion(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			map.put("versionName", info.versionName);
			// The version code is turned into text so both values fit one String map.
			map.put("versionCode", String.valueOf(info.versionCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
