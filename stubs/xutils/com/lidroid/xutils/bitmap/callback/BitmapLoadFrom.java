// Stand-in for the xUtils 2 library (not served by any registry): only the members this app calls,
// written from its callers. 图片的来源。
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
