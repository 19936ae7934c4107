// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 列表滚动/快速滑动时暂停图片加载(交给 Universal Image Loader 的同名监听器)。
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

	/** bitmapUtils 的构造已初始化 ImageLoader */
	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
		super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	}
}
