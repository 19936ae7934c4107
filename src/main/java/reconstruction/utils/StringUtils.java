/*
 * Static helpers for parsing dates, checking phone, fax, postal-code and email formats, building
 * lowercase UUIDs and styling text with spans. The validators depend only on their input. The span
 * and TextView helpers read resources through the given Context.
 */
package reconstruction.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.garratia.sun.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 字符串操作工具包
 * 
 * 
 */
public class StringUtils {

	/**
	 * 将字符串转位日期类型
	 * 
	 * @param sdate
	 * @return
	 */
	public static Date toDate(String sdate, String format) {
		// Returns null when the text does not fit the pattern; a new parser with a fixed locale is
		// built on each call.
		Date date = null;
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat(format, Locale.CHINA);
			date = sdf.parse(sdate);
		} catch (ParseException e) {
		}
		return date;
	}

	public static String getUrlDecoderString(String str)
			throws UnsupportedEncodingException {
		// Null or empty input is returned unchanged; otherwise percent escapes and '+' are decoded
		// as UTF-8.
		String result = str;
		if (!TextUtils.isEmpty(str)) {
			result = URLDecoder.decode(str, "UTF-8");
		}
		return result;
	}

	public static boolean isMobileNumber(CharSequence mobile) {
		// Checks only for exactly 11 digits; any leading digits are accepted.
		return !TextUtils.isEmpty(mobile) && TextUtils.isDigitsOnly(mobile)
				&& mobile.length() == 11;
	}

	/**
	 * 判断是否为固定电话号码（可带区号，不含分隔符）
	 */
	public static boolean isFixedPhone(String strNum) {
		// An optional area code (010; 02 plus one digit; or 0, a digit from 3 to 9 and two more
		// digits) followed by 6 to 8 digits. "01012345678" and "12345678" both match; hyphens or
		// spaces fail.
		String mExp = "^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$";
		Pattern p = Pattern.compile(mExp);
		Matcher m = p.matcher(strNum);
		return m.matches();
	}

	public static String getZipFromHomephone(String strNumber) {
		// Same pattern as isFixedPhone but with a required area code, which group 1 captures:
		// "02112345678" yields "021", and input that does not match yields null.
		String strPattern = "^(010|02\\d|0[3-9]\\d{2})\\d{6,8}$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strNumber);

		String strZip = null;
		if (m.find()) {
			strZip = m.group(1);
		}
		return strZip;
	}

	public static boolean isEmail(String email) {
		if ((email == null) || (email.trim().length() == 0))
			return false;
		// Whitespace-only input is rejected before the regex, which must match the whole string.
		String regx = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return Pattern.compile(regx).matcher(email).matches();
	}

	public static boolean isZipCode(String zipCode) {
		return !TextUtils.isEmpty(zipCode) && TextUtils.isDigitsOnly(zipCode)
				&& zipCode.length() == 6;
	}

	public static boolean isFax(String fax) {
		// Accepts 7 to 15 digits with no separators.
		return !TextUtils.isEmpty(fax) && TextUtils.isDigitsOnly(fax)
				&& fax.length() >= 7 && fax.length() <= 15;
	}

	/**
	 * 获取32位的UUID
	 * 
	 * @return
	 */
	public static String getUUID() {
		String uuidStr = UUID.randomUUID().toString();
		// A random UUID has 36 characters including 4 hyphens, so this returns 32 lowercase
		// hexadecimal characters.
		uuidStr = uuidStr.replaceAll("-", "");
		return StringUtils.toLowerCase(uuidStr);
	}

	/**
	 * 转换为小写
	 * 
	 * @param string
	 *            要转小写的字符串
	 * @return
	 */
	public static String toLowerCase(String string) {
		if (!TextUtils.isEmpty(string)) {
			// A fixed locale makes the result the same whatever the device language.
			return string.toLowerCase(Locale.CHINESE);
		}
		return string;
	}

	public static String toUpperCase(String string) {
		if (!TextUtils.isEmpty(string)) {
			return string.toUpperCase(Locale.CHINESE);
		}
		return string;
	}

	/**
	 * 针对SpannableString设置部分字体前景色
	 * 
	 * @param span
	 * @param start
	 * @param end
	 * @param color
	 * @return
	 */
	public static SpannableString setForegroundColorSpan(SpannableString span,
			int start, int end, int color) {
		span.setSpan(new ForegroundColorSpan(color), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static SpannableString setForegroundAndAbsoluteSizeSpan(Context context) {
		// Colors the whole two-character label red and sets its size in pixels from the
		// content_size dimension.
		SpannableString style = new SpannableString("整改");
		style.setSpan(new ForegroundColorSpan(Color.RED), 0, style.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		style.setSpan(new AbsoluteSizeSpan(context.getResources()
				.getDimensionPixelSize(R.dimen.content_size)), 0,
				style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	public static SpannableString setImageSpan(Context context) {
		SpannableString spanString = new SpannableString(" ");

		Drawable d = context.getResources().getDrawable(
				R.drawable.cloud_check_star);

		// ImageSpan draws within the drawable's bounds, so they are set to its intrinsic size; the
		// image replaces the single space.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

		spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanString;
	}

	public static void setTextStyle(Context context, TextView tv_name,
			int textSize, int textColor, String content) {
		// textSize and textColor are resource ids; getDimension already returns pixels, so the
		// pixel unit keeps the size from being scaled twice.
		tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(textSize));
		tv_name.setTextColor(context.getResources().getColor(textColor));
		tv_name.setText(content);
	}
}
