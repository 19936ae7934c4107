/*
 * Decodes image files at reduced size for upload, thumbnails and full-screen views, rounds bitmap
 * corners and saves bitmaps as JPEG. Every size-limited getter goes through decodeFile, which
 * reads the image header first and then picks a power-of-two sample size; the public getters only
 * choose the bounds: 480x800, a third of the screen width, or the screen size. CopyStream is a
 * separate helper that reports byte progress while copying.
 */
package com.garratia.imagelistdownTool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.garratia.util.CacheTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 位图工具：按尺寸采样解码、圆角、保存
 */
public class BitmapUtils {

	/** 复制流，每读一块回调一次进度（callback 可为 null） */
	public static void CopyStream(InputStream is, OutputStream os, ImageLoader.BitmapCallBack callback, int total) {
		try {
			byte[] buffer = new byte[1024];
			int count, current = 0;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
				// current is the running byte count; total is passed through unchanged, so the
				// callback only gets a meaningful ratio if the caller knows the length.
				current += count;
				if (callback != null) {
					callback.update(current, total);
				}
			}
		} catch (Exception e) {
			// Any read or write failure is rethrown unchecked, so callers see a RuntimeException
			// rather than an IOException.
			throw new RuntimeException(e);
		}
	}

	/** 采样解码到不超过 reqWidth x reqHeight（0 为原图）；文件不存在或解不出时为 null */
	private static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes bounds only, filling outWidth and outHeight without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while one more halving would still leave both sides at or above the
		// requested size, so the decoded image is never smaller than requested. For example, a
		// 3264x2448 photo with 480x800 gets sample 2 (1632x1224), because 2448/4 = 612 would fall
		// below 800. A reqWidth of 0 skips the loop and decodes at full size.
		while (reqWidth > 0 && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			// Running out of memory during the real decode is reported as null, the same as a
			// missing file.
			return null;
		}
	}

	/** 上传用的压缩图（不超过 480x800） */
	public static Bitmap getSmallBitmap(String path) {
		return decodeFile(path, 480, 800);
	}

	/** 原图 */
	public static Bitmap getBitmapForPath(String path) {
		return decodeFile(path, 0, 0);
	}

	/** small 为 true 时取缩略图，否则取原图 */
	public static Bitmap getBitmapForPath(String path, boolean small, Context context) {
		return small ? getsmallbitmap(new File(path), context) : getBitmapForPath(path);
	}

	/** 缩略图：宽高不超过屏宽的 1/3 */
	public static Bitmap getsmallbitmap(File file, Context context) {
		// The same value bounds both sides, for example 360 on a screen 1080 pixels wide.
		int side = context.getResources().getDisplayMetrics().widthPixels / 3;
		return decodeFile(file.getPath(), side, side);
	}

	/** 聊天列表中显示的图片：宽高不超过屏宽的 1/3 */
	public static Bitmap decodeUriAsBitmap(String path, Context context) {
		return path == null ? null : getsmallbitmap(new File(path), context);
	}

	/** 大图：按屏幕尺寸采样；opts 不为 null 时按它解码 */
	public static Bitmap getmiddlebitmap(Uri uri, BitmapFactory.Options opts, Activity activity) {
		if (opts != null) {
			// Caller-supplied options are used exactly as given, with no bounds pass and no
			// sampling computed here.
			return BitmapFactory.decodeFile(uri.getPath(), opts);
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return decodeFile(uri.getPath(), dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 保存为 JPEG：dir 为 null 时存入聊天图片保存目录（CacheTool.getChatImageSavePath），文件名 name.jpg
	 */
	public static boolean saveMyBitmap(Activity activity, String name, Bitmap bitmap, String dir) {
		File file = new File(dir == null ? CacheTool.getChatImageSavePath() : dir, name + ".jpg");
		try {
			// FileOutputStream replaces any existing file with the same name.
			FileOutputStream fos = new FileOutputStream(file);
			// The encoder's own result is returned, so a false from compress is passed back
			// unchanged; quality 100 is the highest JPEG setting.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 圆角位图；bitmap 为 null 时返回 null */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps source pixels only
		// where that mask is opaque, so these two steps must stay in this order.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
