/*
 * Wraps one shared xUtils BitmapUtils, created from the application context on the first
 * getInstance call. It shows local and network images with default loading and failure drawables,
 * and adds static helpers for cropping, blurring, sampled decoding, recycling, gallery queries and
 * image-type checks. getBitmapFromUrl also saves network images as JPEG files in the image
 * directory, and shows those files when the download is skipped or fails. Cache clearing and
 * cancel act on the Universal Image Loader singleton, not on the wrapped instance. isBitmap is the
 * extension test FileUtils uses to choose between raw and compressed handling.
 */
package reconstruction.utils.bitmap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garratia.sun.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import reconstruction.utils.CacheTool;
import reconstruction.utils.DeviceUtils;
import reconstruction.utils.FileUtils;
import reconstruction.utils.http.HttpAgreement;

/**
 * <b>描述:</b>图片工具类：单例封装 xUtils 的 BitmapUtils（显示、缓存），外加位图的静态辅助方法
 */
public class BitmapUtil {

	/**
	 * Set on the first getInstance call and reused afterwards, so the Context passed in later
	 * calls is ignored.
	 */
	private static BitmapUtil mBitmapUtil;

	private Context mContext;
	private BitmapUtils mBitmapUtils;
	/** 默认显示配置，getBitmapFromPath/getBitmapFromUrl 传 null 时使用 */
	private BitmapDisplayConfig mConfig;

	public static BitmapUtil getInstance(Context context) {
		if (mBitmapUtil == null) {
			// The application context is kept so the shared instance does not hold on to an
			// Activity.
			mBitmapUtil = new BitmapUtil(context.getApplicationContext());
		}
		return mBitmapUtil;
	}

	private BitmapUtil(Context context) {
		mContext = context;
		mBitmapUtils = new BitmapUtils(context);
		mConfig = new BitmapDisplayConfig();
		// getLoadingDrawable is called twice, so the loading and failure states get separate
		// Drawable objects from the same resource.
		mConfig.setLoadingDrawable(getLoadingDrawable());
		mConfig.setLoadFailedDrawable(getLoadingDrawable());
	}

	public BitmapUtils getBitmapUtils() {
		return mBitmapUtils;
	}

	public BitmapDisplayConfig getConfig() {
		return mConfig;
	}

	/** 加载中显示的图片 */
	public Drawable getLoadingDrawable() {
		return mContext.getResources().getDrawable(R.drawable.loading_bg);
	}

	public void configDefaultLoadingImage(Drawable drawable) {
		mBitmapUtils.configDefaultLoadingImage(drawable);
	}

	public void configDefaultLoadFailedImage(Drawable drawable) {
		mBitmapUtils.configDefaultLoadFailedImage(drawable);
	}

	public void display(View view, String uri) {
		mBitmapUtils.display(view, uri);
	}

	public void display(ImageView iv, String uri, BitmapDisplayConfig config) {
		mBitmapUtils.display(iv, uri, config);
	}

	public void display(ImageView iv, String uri, BitmapLoadCallBack<ImageView> callBack) {
		mBitmapUtils.display(iv, uri, callBack);
	}

	/** 显示本地图片 */
	public void getBitmapFromPath(ImageView iv, BitmapDisplayConfig config, String path) {
		mBitmapUtils.display(iv, path, config == null ? mConfig : config);
	}

	/**
	 * 显示网络图片，下载后另存为 图片目录/bitmapName（HeadPortraitUtil.getHeadIconPath 即此文件）。
	 * 不要求重新加载且本地文件存在时直接显示本地文件
	 */
	public void getBitmapFromUrl(ImageView iv, String url, BitmapDisplayConfig config, boolean isReload, String bitmapName) {
		// The target file depends only on bitmapName, so two urls saved under the same name
		// overwrite each other's local copy.
		final File file = new File(CacheTool.getImageSavePath(), bitmapName);
		config = config == null ? mConfig : config;
		// When isReload is false, an existing local copy wins and the url is never fetched.
		if (!isReload && file.exists()) {
			mBitmapUtils.display(iv, file.getPath(), config);
			return;
		}
		// Clearing the cached entry for url forces a fresh download instead of reusing a cached
		// bitmap.
		mBitmapUtils.clearCache(url);
		mBitmapUtils.display(iv, url, config, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				// The bitmap is shown first and then written on this callback as JPEG quality 100,
				// replacing any older copy.
				container.setImageBitmap(bitmap);
				writeBitmapToLocal(bitmap, file);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				// On failure, a previously saved copy is decoded and shown; otherwise the failure
				// drawable from the loader is used.
				if (file.exists()) {
					container.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
				} else {
					container.setImageDrawable(drawable);
				}
			}
		});
	}

	public String getPersonIconUrl(String account, boolean isSmall) {
		// The format arguments are the device IMEI, the account twice, and 1 for small or 0 for
		// full size, in that order. URL_GET_CONTACT_HEADER must have four matching placeholders.
		return String.format(HttpAgreement.URL_GET_CONTACT_HEADER, DeviceUtils.getImei(mContext), account, account, isSmall ? 1 : 0);
	}

	public String getGroupIconUrl(String groupId, boolean isSmall) {
		// Here the size flag comes before the group id, the reverse of the contact url.
		return String.format(HttpAgreement.URL_GET_GROUP_LOGO, DeviceUtils.getImei(mContext), isSmall ? 1 : 0, groupId);
	}

	public void deleteCacheFileFromUrl(String url) {
		mBitmapUtils.clearCache(url);
	}

	/** xUtils 的缓存由 Universal Image Loader 的全局缓存承担，以下三项直接作用于它 */
	public void clearCache() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	public void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	/** 取消所有未完成的加载，之后仍可继续加载 */
	public void cancel() {
		ImageLoader.getInstance().stop();
	}

	public Bitmap qr_code(Context context, String info, BarcodeFormat format, int bitWid) throws WriterException {
		return QrCodeUtils.getInstance(context).qr_code(info, format, bitWid);
	}

	/** 裁成正方形并加圆角 */
	public Bitmap getCroppedRoundBitmap(Bitmap bitmap, int roundPiex) {
		// The crop is the largest centred square: a 300x200 bitmap gives size 200, left 50, top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps bitmap pixels only
		// where the mask is opaque, which rounds the corners.
		canvas.drawRoundRect(new RectF(0, 0, size, size), roundPiex, roundPiex, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	public void recycleImageDrawable(ImageView iv) {
		if (iv != null) {
			Drawable drawable = iv.getDrawable();
			// The view lets go of the drawable before its bitmap is recycled, so it never draws a
			// recycled bitmap.
			iv.setImageDrawable(null);
			recycleDrawable(drawable);
		}
	}

	public void recycleBackgroundDrawable(View view) {
		if (view != null) {
			Drawable drawable = view.getBackground();
			view.setBackgroundDrawable(null);
			recycleDrawable(drawable);
		}
	}

	private static void recycleDrawable(Drawable drawable) {
		// Only BitmapDrawables are recycled; null and other drawable types are left alone.
		if (drawable instanceof BitmapDrawable) {
			recycle(((BitmapDrawable) drawable).getBitmap());
		}
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** 把模糊后的图片设为布局背景：先缩小到1/8，再做一次半径2的均值模糊，拉伸显示时更柔和 */
	public static void blur(Bitmap bitmap, FrameLayout layout) {
		// Each dimension is kept at least 1, so images smaller than 8 pixels on a side still
		// scale: a 20x5 bitmap becomes 2x1.
		int w = Math.max(1, bitmap.getWidth() / 8), h = Math.max(1, bitmap.getHeight() / 8), r = 2;
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] src = new int[w * h], dst = new int[w * h];
		small.getPixels(src, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The 5x5 window is clipped at the borders, so edge pixels average fewer
				// neighbours. n counts the pixels actually summed, at most 25.
				for (int dy = Math.max(0, y - r); dy <= Math.min(h - 1, y + r); dy++) {
					for (int dx = Math.max(0, x - r); dx <= Math.min(w - 1, x + r); dx++) {
						int c = src[dy * w + dx];
						// An unsigned shift is used for alpha because a signed shift of an opaque
						// colour would carry the sign bit into the sum.
						a += c >>> 24;
						red += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				// Each channel average is at most 255, so the shifted values never overlap.
				dst[y * w + x] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		Bitmap blurred = Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
		layout.setBackgroundDrawable(new BitmapDrawable(layout.getResources(), blurred));
	}

	/** 按宽高上限取样解码 */
	public static Bitmap getDecodeByteArrayWithWidthHeight(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// The sample size doubles until both dimensions fit. For a 4000x3000 image with limits
		// 1000x1000 it stops at 4 and decodes 1000x750.
		while (options.outWidth / sample > width || options.outHeight / sample > height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 上传的大小：原图为文件大小，否则为压缩后的大小 */
	public static long getImageSize(boolean artworkOrNot, String imagePath) {
		return FileUtils.getUploadImageSize(artworkOrNot, imagePath);
	}

	/** 手机中所有图片，按时间倒序，每项 "data" 为路径 */
	public static List<HashMap<String, String>> getPhoneAllImages(Context context) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Only the data column is queried, so each map has that single key.
				map.put("data", cursor.getString(0));
				list.add(map);
			}
			cursor.close();
		}
		return list;
	}

	/** 图片类型（扩展名小写），没有扩展名时为 jpg */
	public static String getPhotoType(String path) {
		String type = FileUtils.getFileType(FileUtils.getFileName(path));
		return type == null ? "jpg" : type;
	}

	public static boolean isBitmap(String path) {
		String type = path == null ? null : FileUtils.getFileType(FileUtils.getFileName(path));
		// A null path counts as not an image, and only these five lowercase extensions are
		// accepted.
		return "jpg".equals(type) || "jpeg".equals(type) || "png".equals(type) || "bmp".equals(type) || "gif".equals(type);
	}

	/** 把图片压缩后存到临时目录，返回其路径；失败时返回 null */
	public static String getThumbnailsPath(String path) {
		// The copy keeps the source file name, so thumbnails of same-named files from different
		// folders replace each other in the temp directory.
		File file = new File(CacheTool.getTempFilesPath(), FileUtils.getFileName(path));
		// Passing false picks the compressed-image branch of fileChannelCopy; a non-image source
		// is still copied byte for byte.
		FileUtils.fileChannelCopy(new File(path), file, false);
		// Existence is checked after the copy because fileChannelCopy swallows IO errors. A file
		// left by an earlier copy would also pass this check.
		return file.exists() ? file.getPath() : null;
	}

	public static void writeBitmapToLocal(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The output is always JPEG quality 100 whatever the source format, so any
			// transparency is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
