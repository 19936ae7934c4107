// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 图片的最大尺寸。
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {

	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** 返回按 sampleSize 缩小后的尺寸(本身不变) */
	public BitmapSize scaleDown(int sampleSize) {
		return new BitmapSize(width / sampleSize, height / sampleSize);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
