/*
 * Builds display options for the Universal Image Loader and offers a listener that fades images
 * in. The no-argument constructor uses the default placeholder with corners rounded at radius 20;
 * the int constructor uses another placeholder with no displayer set, and its argument is not
 * read. Both cache in memory and on disc. animateFirstListener fades an image in only the first
 * time its URI finishes loading through that listener instance.
 */
package com.garratia.sun.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garratia.sun.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageManager {
	public DisplayImageOptions options;

	public ImageManager() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_default_img) // loading...
					.showImageForEmptyUri(R.drawable.icon_default_img) // 空链接
					.showImageOnFail(R.drawable.icon_default_img) // error
					.showStubImage(R.drawable.icon_default_img)
					.cacheInMemory(true).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}
	}

	public ImageManager(int type) {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.guanggao) // loading...
					.showImageForEmptyUri(R.drawable.guanggao) // 空链接
					.showImageOnFail(R.drawable.guanggao) // error
					.showStubImage(R.drawable.guanggao).cacheInMemory(true)
					.cacheOnDisc(true).build();
		}
	}

	/**
	 * One listener per ImageManager, so each manager keeps its own record of URIs already shown.
	 */
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI seen before is shown without animation; e.g. a list row scrolled back into
				// view does not fade again.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fade lasts 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
