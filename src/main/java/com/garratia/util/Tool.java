/*
 * Static helpers: building POST bodies from a map or from an a=b&c=d string, appending pairs to a
 * url, undoing HTML entities, locating chat image cache files, sizing voice bubbles, throttling
 * double clicks, and drawing QR code bitmaps. lastClickTime is the only shared state, and it is
 * touched only inside the synchronized isFastDoubleClick.
 */
package com.garratia.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Map;

import reconstruction.utils.bitmap.QrCodeUtils;

/**
 * 常用静态工具：请求参数拼装、HTML 转义还原、聊天图片路径、语音条长度、二维码
 */
public class Tool {

	/**
	 * Time of the last isFastDoubleClick call, shared by all callers.
	 */
	private static long lastClickTime;

	/** 表单参数转成 POST 请求体 */
	public static RequestParams getPost_url(Map<String, String> map) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		return params;
	}

	/** "k1=v1&k2=v2" 拆成 POST 请求体（值经 URL 解码；不是合法编码的值原样） */
	public static RequestParams splitPost_url(String str) {
		RequestParams params = new RequestParams();
		for (String pair : str.split("&")) {
			int i = pair.indexOf('=');
			// Pairs without '=' or with an empty key are skipped. For example, 'a=1&b&=2' yields
			// only a=1.
			if (i > 0) {
				// Only the first '=' splits the pair, so 'x=a=b' gives key x and value 'a=b'.
				String value = pair.substring(i + 1);
				try {
					// For example, 'a%20b' becomes 'a b'. A bad escape such as '%zz' throws, and
					// the raw value is kept.
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.addBodyParameter(pair.substring(0, i), value);
			}
		}
		return params;
	}

	/** 在 url 后追加 "&k=v" */
	public static String getUrl(String url, Map<String, String> map) {
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Keys and values are appended without URL encoding, and every pair starts with '&',
			// so url is expected to carry a query already.
			sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/** 还原 HTML 转义字符（&lt; &gt; &quot; &apos; &amp;） */
	public static String decodeHtmlCode(String str) {
		if (str == null) {
			return null;
		}
		// &amp; is replaced last, so '&amp;lt;' becomes '&lt;' rather than '<'.
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/** 聊天图片缓存文件（与 imagelistdownTool.FileCache 同一目录） */
	public static File getChatImagePath(String guid) {
		return new File(CacheTool.getChatImageCachePaht(), guid);
	}

	/** 语音条宽度随秒数增长：60dp 起，每秒 4dp，最宽为屏宽的 2/3 */
	public static void change_leng(RelativeLayout layout, int seconds, Activity activity) {
		// For example, 10 seconds gives 60 + 40 = 100dp, while on a 1080px-wide screen the cap is
		// 720px.
		int width = SystemTool.dip2px(activity, 60 + 4 * seconds);
		int max = DeviceUtil.getScreenSizePX(activity)[1] * 2 / 3;
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		lp.width = Math.min(width, max);
		layout.setLayoutParams(lp);
	}

	/** 800ms 内的重复点击 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// Every call updates the time, even one that returns true, so a steady run of taps under
		// 800ms apart keeps returning true.
		boolean fast = now - lastClickTime < 800;
		lastClickTime = now;
		return fast;
	}

	public static boolean ishttp(String str) {
		// Case-sensitive prefix check; null returns false.
		return str != null && (str.startsWith("http://") || str.startsWith("https://"));
	}

	/** null、空串或只有空白 */
	public static boolean isnull(String str) {
		return str == null || TextUtils.isEmpty(str.trim());
	}

	/** 二维码（裁去白边） */
	public static Bitmap qr_code(Activity activity, String content, BarcodeFormat format, int size) throws WriterException {
		return QrCodeUtils.getInstance(activity).qr_code(content, format, size);
	}

	/** 二维码（保留白边，黑白两色） */
	public static Bitmap qr_code_change(String content, BarcodeFormat format, int size) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The UTF-8 hint lets non-ASCII content be encoded; width and height come from the
		// returned matrix.
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, size, size, hints);
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Set modules become opaque black and all others opaque white, filled row by row
				// in ARGB.
				pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
