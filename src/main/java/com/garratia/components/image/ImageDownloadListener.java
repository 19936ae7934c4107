/*
 * Callback that receives the request id, URL and tag when a download succeeds or fails.
 */
package com.garratia.components.image;

import android.graphics.Bitmap;

public interface ImageDownloadListener {
	public void onImageDownloadSuccessfully(int reqId, String url, String tag, Bitmap bmp);
	public void onImageDownloadFailed(int reqId, String url, String tag);
}
