/*
 * Maps file names to paths in the chat image cache directory and can empty it; getFile only builds
 * the path and creates nothing.
 */
package com.garratia.imagelistdownTool;

import android.content.Context;

import com.garratia.util.CacheTool;

import java.io.File;

/**
 * 聊天图片的文件缓存，目录同 Tool.getChatImagePath
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(CacheTool.getChatImageCachePaht());
	}

	public File getFile(String name) {
		return new File(cacheDir, name);
	}

	/** 删除缓存目录下的全部文件 */
	public void clear() {
		// listFiles returns null if the directory does not exist, and then there is nothing to
		// delete.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
