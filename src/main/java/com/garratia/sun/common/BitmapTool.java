/*
 * Helps uploads decide whether a file is an image and, if so, compress it, by delegating to
 * FileUtils and BitmapUtils.
 */
package com.garratia.sun.common;

import android.graphics.Bitmap;

import com.garratia.imagelistdownTool.BitmapUtils;
import com.garratia.util.FileUtils;

/**
 * 上传前判断是否图片，图片先压缩
 */
public class BitmapTool {

	/** 小写后缀，无后缀为 null */
	public static String getFileType(String path) {
		return FileUtils.getFileType(path);
	}

	public static boolean isImage(String type) {
		// The comparison is case sensitive and expects a lowercase suffix; a null type matches
		// nothing and gives false.
		return "jpg".equals(type) || "jpeg".equals(type) || "png".equals(type) || "gif".equals(type)
				|| "bmp".equals(type);
	}

	/** 不超过 480x800 的压缩图 */
	public static Bitmap getSmallBitmap(String path) {
		return BitmapUtils.getSmallBitmap(path);
	}
}
