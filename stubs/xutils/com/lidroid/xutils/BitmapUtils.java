// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 图片(网络地址或本地路径)交给 Universal Image Loader 加载, 未初始化时按默认配置初始化;
// 结果经 BitmapLoadCallBack 在主线程上交给调用方。磁盘/内存缓存的位置和大小由 ImageLoader 的全局配置决定。
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class BitmapUtils {

	private final Context context;
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context) {
		this.context = context;
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/**
	 * The disk cache path is ignored here, and the cache location comes from ImageLoader's global
	 * configuration; xUtils 2 keeps its disk cache under this path.
	 */
	public BitmapUtils(Context context, String diskCachePath) {
		this(context);
	}

	/**
	 * The path and memoryCacheSize are both ignored here, while xUtils 2 uses them for the disk
	 * cache location and the memory cache size.
	 */
	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
		this(context);
	}

	public void configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
	}

	public void configDefaultLoadingImage(Drawable drawable) {
		defaultDisplayConfig.setLoadingDrawable(drawable);
	}

	public void configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
	}

	public void configDefaultLoadFailedImage(Drawable drawable) {
		defaultDisplayConfig.setLoadFailedDrawable(drawable);
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		defaultDisplayConfig.setBitmapConfig(config);
	}

	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		defaultDisplayConfig.setBitmapMaxSize(new BitmapSize(maxWidth, maxHeight));
	}

	/** 读取超时由 ImageLoader 的下载器决定, 此设置不起作用 */
	public void configDefaultReadTimeout(int readTimeOut) {
	}

	/** 加载线程数由 ImageLoader 的全局配置决定, 此设置不起作用 */
	public void configThreadPoolSize(int threadPoolSize) {
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
	}

	/** 从内存和磁盘缓存中删去该地址的图片 */
	public void clearCache(String uri) {
		ImageLoader loader = ImageLoader.getInstance();
		MemoryCacheUtils.removeFromCache(toLoaderUri(uri), loader.getMemoryCache());
		DiskCacheUtils.removeFromCache(toLoaderUri(uri), loader.getDiskCache());
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
		display(container, uri, displayConfig, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
			BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultDisplayConfig;
		final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		ImageAware aware = new ContainerAware(container, config);
		if (TextUtils.isEmpty(uri)) {
			ImageLoader.getInstance().cancelDisplayTask(aware);
			cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		// 先显示加载中的图(复用的列表项也借此清掉旧图)
		if (config.getLoadingDrawable() != null || container instanceof ImageView) {
			cb.setDrawable(container, config.getLoadingDrawable());
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(memoryCacheEnabled)
				.cacheOnDisk(diskCacheEnabled)
				.bitmapConfig(config.getBitmapConfig())
				.considerExifParams(config.isAutoRotation())
				.imageScaleType(config.isShowOriginal() ? ImageScaleType.NONE : ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.handler(new Handler(Looper.getMainLooper()))
				.displayer((bitmap, imageAware, from) -> cb.onLoadCompleted(container, uri, bitmap, config,
						from == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
								: from == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI))
				.build();
		ImageLoader.getInstance().displayImage(toLoaderUri(uri), aware, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				cb.onLoadStarted(container, uri, config);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			}
		}, (imageUri, view, current, total) -> cb.onLoading(container, uri, config, total, current));
	}

	/** 本地路径转成 ImageLoader 的 file:// 地址 */
	private static String toLoaderUri(String uri) {
		return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
	}

	/**
	 * 让 ImageLoader 按 View 跟踪任务(同一 View 换了地址时旧任务作废), 图片本身由回调显示。
	 */
	private static class ContainerAware implements ImageAware {

		private final View view;
		private final BitmapSize maxSize;

		ContainerAware(View view, BitmapDisplayConfig config) {
			this.view = view;
			this.maxSize = config.getBitmapMaxSize();
		}

		@Override
		public int getWidth() {
			return maxSize != null ? maxSize.getWidth() : view.getWidth();
		}

		@Override
		public int getHeight() {
			return maxSize != null ? maxSize.getHeight() : view.getHeight();
		}

		@Override
		public ViewScaleType getScaleType() {
			return view instanceof ImageView ? ViewScaleType.fromImageView((ImageView) view) : ViewScaleType.FIT_INSIDE;
		}

		@Override
		public View getWrappedView() {
			return view;
		}

		@Override
		public boolean isCollected() {
			return false;
		}

		@Override
		public int getId() {
			return System.identityHashCode(view);
		}

		@Override
		public boolean setImageDrawable(Drawable drawable) {
			return false;
		}

		@Override
		public boolean setImageBitmap(Bitmap bitmap) {
			return false;
		}
	}
}
