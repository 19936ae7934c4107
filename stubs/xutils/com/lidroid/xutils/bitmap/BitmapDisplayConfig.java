// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 一次显示用的配置。
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.task.Priority;

public class BitmapDisplayConfig {

	private BitmapSize bitmapMaxSize;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;
	private boolean autoRotation;
	private boolean showOriginal;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public boolean isAutoRotation() {
		return autoRotation;
	}

	/** 按 EXIF 方向旋转 */
	public void setAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
	}

	public boolean isShowOriginal() {
		return showOriginal;
	}

	/** 不缩小, 按原图显示 */
	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	/** Universal Image Loader 的任务不分优先级, 此设置不起作用 */
	public void setPriority(Priority priority) {
	}
}
