/*
 * Wraps Universal Image Loader's LruMemoryCache, whose size is counted in bitmap bytes; the least
 * recently used bitmaps are evicted once the limit is passed.
 */
package com.garratia.components.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/**
 * 图片内存缓存（LRU，按位图字节数计）；也供 imagelistdownTool.ImageLoader 使用
 */
public class MemoryCache {
	private final LruMemoryCache cache;

	/** 上限为最大堆的 1/8 */
	public MemoryCache() {
		// Example: a 256 MB maximum heap gives a 32 MB cache.
		cache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	/** @param megabytes 上限（MB） */
	public MemoryCache(int megabytes) {
		// Converted to bytes, so 4 gives 4194304.
		cache = new LruMemoryCache(megabytes * 1024 * 1024);
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	/** 空位图不缓存 */
	public void put(String key, Bitmap bitmap) {
		if (bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void remove(String key) {
		cache.remove(key);
	}

	public void clear() {
		cache.clear();
	}
}
