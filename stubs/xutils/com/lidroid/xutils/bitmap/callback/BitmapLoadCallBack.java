// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 图片加载回调, 在主线程上调用; setBitmap/setDrawable 把图放进 ImageView, 其他 View 作背景。
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

	public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
	}

	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

	public abstract void onLoadFailed(T container, String uri, Drawable drawable);

	public void setBitmap(T container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	public void setDrawable(T container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}
}
