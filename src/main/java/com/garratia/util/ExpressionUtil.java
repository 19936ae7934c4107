/*
 * Replaces emoticon codes inside text with inline images. For each regex match, the first group is
 * trimmed to a number, the asset whose name ends in _<number>.gif is decoded, and an ImageSpan is
 * set over the match. The root asset listing is read once and cached in a static array shared by
 * all calls.
 */
package com.garratia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：文本中的表情码（如 "):_123 "）换成 assets 里编号相同的表情图（文件名以 "_123.gif" 结尾，
 * 见 MyExpressions）
 */
public class ExpressionUtil {

	/**
	 * Root asset names, listed on the first lookup and then reused.
	 */
	private static String[] assetNames;

	/**
	 * @param regex 表情码的正则，第一组为编号（可带尾随空白）
	 * @param textView 显示文本的控件，表情按其字号缩放；为 null 时用原图大小
	 */
	public static SpannableString getExpressionString(Context context, String str, String regex, TextView textView) {
		// Null text gives an empty span instead of throwing.
		SpannableString spannable = new SpannableString(str == null ? "" : str);
		Matcher matcher = Pattern.compile(regex).matcher(spannable);
		while (matcher.find()) {
			Bitmap bitmap = loadExpression(context, matcher.group(1).trim());
			// A code with no matching asset stays as plain text.
			if (bitmap == null) {
				continue;
			}
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			// The height is 1.3 times the text size and the width keeps the aspect ratio. For
			// example, 20px text with a 48x48 bitmap gives size 26 and bounds of 26x26.
			int size = textView == null ? bitmap.getHeight() : (int) (textView.getTextSize() * 1.3f);
			// Math.max avoids dividing by zero for a zero-height bitmap.
			drawable.setBounds(0, 0, size * bitmap.getWidth() / Math.max(1, bitmap.getHeight()), size);
			spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private static Bitmap loadExpression(Context context, String number) {
		try {
			if (assetNames == null) {
				assetNames = context.getAssets().list("");
			}
			for (String name : assetNames) {
				// The leading underscore matters: number 12 matches a_12.gif but not a_112.gif.
				// The first matching name in the listing wins.
				if (name.endsWith("_" + number + ".gif")) {
					InputStream is = context.getAssets().open(name);
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					return bitmap;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
