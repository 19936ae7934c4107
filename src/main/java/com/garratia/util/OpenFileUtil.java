/*
 * Builds a view Intent for a local file by picking a MIME type from its extension: the app's table
 * first, then the platform map.
 */
package com.garratia.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.garratia.sun.module.cabinets.util.DownLoadFoldUtil;

import java.io.File;

/**
 * 按文件后缀生成打开文件的 Intent
 */
public class OpenFileUtil {

	/**
	 * Created lazily; the synchronized getter keeps it to one instance.
	 */
	private static OpenFileUtil instance;

	public static synchronized OpenFileUtil getInstance() {
		if (instance == null) {
			instance = new OpenFileUtil();
		}
		return instance;
	}

	/** 查看文件的 Intent；不认识的后缀返回 null */
	public Intent openFile(String path) {
		// Takes the text after the last dot, lowercased. A path with no dot uses the whole path as
		// the extension.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = null;
		for (String[] row : DownLoadFoldUtil.MIME_MapTable) {
			// Table rows hold the dotted extension. The loop doesn't stop at a match, so a later
			// duplicate row wins.
			if (row[0].equals("." + ext)) {
				type = row[1];
			}
		}
		if (type == null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		if (type == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}
}
