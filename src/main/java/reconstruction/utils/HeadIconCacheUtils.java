/*
 * Caches head-icon drawables by key in one static WeakHashMap that every instance shares. On a
 * miss, it turns a bitmap into a rounded drawable through BitmapUtil. getInstance lazily creates
 * one instance bound to the application context, and entries can be added, looked up, removed and
 * cleared. Keys are held weakly, so an entry can disappear once nothing else references the key
 * string.
 */
package reconstruction.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.WeakHashMap;

import reconstruction.utils.bitmap.BitmapUtil;

public class HeadIconCacheUtils {

	private static WeakHashMap<String, Drawable> cacheMap = new WeakHashMap<>();
	private Context context;
	private static HeadIconCacheUtils headIconCacheUtils;

	public HeadIconCacheUtils(Context context) {
		// The application context is kept so that the static instance holds no Activity.
		this.context = context.getApplicationContext();
	}

	public static HeadIconCacheUtils getInstance(Context context) {
		// Creation is lazy and unsynchronized. The first caller's context is used, and later
		// context arguments are ignored.
		if (headIconCacheUtils == null) {
			headIconCacheUtils = new HeadIconCacheUtils(context);
		}
		return headIconCacheUtils;
	}

	/**
	 * 获得圆角Drawable格式的头像 如果头像没有被缓存，则缓存
	 * @param bitmap
	 *            头像
	 * @param roundPiex
	 *            圆角
	 * @return Drawable格式的圆角头像
	 */
	public Drawable getRoundDrawable(String key, Bitmap bitmap, int roundPiex) {
		// A hit returns the cached drawable and ignores bitmap and roundPiex, so one key should
		// always mean the same image and rounding.
		if (cacheMap.containsKey(key)) {
			return cacheMap.get(key);
		}
		Drawable roundDrawable = new BitmapDrawable(context.getResources(),
				BitmapUtil.getInstance(context).getCroppedRoundBitmap(bitmap,
						roundPiex));
		cacheMap.put(key, roundDrawable); // 添加到缓存中
		return roundDrawable;
	}

	/**
	 * 获得圆角Drawable格式的头像
	 * @param key   获取对应key的圆角头像
	 * @return 缓存的头像，不存在时返回null
     */
	public Drawable getRoundDrawable(String key) {
		if (TextUtils.isEmpty(key) || !cacheMap.containsKey(key)) {
			return null;
		}
		return cacheMap.get(key);
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		if (cacheMap != null && !cacheMap.isEmpty()) {
			cacheMap.clear();
		}
	}

	/**
	 * 从缓存中删除某头像
	 * @param key 头像对应的key
	 */
	public void delete(String key) {
		if (cacheMap.containsKey(key)) {
			cacheMap.remove(key);
		}
	}

	public void put(String key, Bitmap bitmap) {
		if (bitmap != null) {
			// A null bitmap is skipped, leaving any existing entry for key in place.
			cacheMap.put(key, new BitmapDrawable(context.getResources(), bitmap));
		}
	}
	public void put(String key, Drawable drawable) {
		cacheMap.put(key, drawable);
	}
}
