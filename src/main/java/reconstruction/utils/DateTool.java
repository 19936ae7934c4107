/*
 * Formats dates for chat lists and chat messages, and converts between Date and text with
 * SimpleDateFormat. The chat methods compare the send time with the current time in the default
 * time zone, year first, then month, then day of month. The further back the time lies, the
 * coarser the pattern they pick, and each pattern is rendered through getTime(Date, String).
 */
package reconstruction.utils;

import android.text.TextUtils;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTool {

	/**
	 * 从DatePicker选择器获取带时分秒的Date
	 */
	public static Date getDate(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		// Only year, month and day are set. Hour, minute and second keep the current time from
		// Calendar.getInstance, which is where the time part comes from.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		return calendar.getTime();
	}

	/**
	 * 获取聊天列表时间
	 */
	public static String getChatlistTime(Date sendTime) {
		String dateStr = "";
		if(sendTime!=null){
			Date nowDate = new Date();
			if (nowDate.getYear() == sendTime.getYear()) {
				if (nowDate.getMonth() == sendTime.getMonth()) {
					// day compares only the day of month within the same month. A time later today
					// or in the future gives 0 or less and shows as HH:mm, while 14 minus 13 gives
					// 1 and shows 昨天.
					int day = nowDate.getDate() - sendTime.getDate();
					if (day <= 0) {
						dateStr = DateTool.getTime(sendTime, "HH:mm");
					} else if (day == 1) {
						dateStr = "昨天";
					} else {
						dateStr = DateTool.getTime(sendTime, "MM月dd日");
					}
				} else {
					dateStr = DateTool.getTime(sendTime, "MM月dd日");
				}
			} else {
				// Any other year shows only the year, through the yyyy年 pattern.
				dateStr = DateTool.getTime(sendTime, "yyyy年");
			}
		}
		return dateStr;
	}
	/**
	 * 获取聊天时间
	 */
	public static String getChatTime(Date sendTime) {
		String dateStr = "";
		Date nowDate = new Date();
		if (sendTime != null) {
			if (nowDate.getYear() == sendTime.getYear()) {
				if (nowDate.getMonth() == sendTime.getMonth()) {
					int day = nowDate.getDate() - sendTime.getDate();
					if(day<=0){
						// Today's times are bucketed by hour: 0-5 凌晨, 6-8 早上, 9-10 上午, 11-12 中午,
						// 13-17 下午, 18-23 晚上.
						if (sendTime.getHours() < 6) {
							dateStr = DateTool.getTime(sendTime, "凌晨HH:mm");
						} else if (sendTime.getHours() < 9) {
							dateStr = DateTool.getTime(sendTime, "早上HH:mm");
						} else if (sendTime.getHours() < 11) {
							dateStr = DateTool.getTime(sendTime, "上午HH:mm");
						} else if (sendTime.getHours() < 13) {
							dateStr = DateTool.getTime(sendTime, "中午HH:mm");
						} else if (sendTime.getHours() < 18) {
							dateStr = DateTool.getTime(sendTime, "下午HH:mm");
						} else {
							dateStr = DateTool.getTime(sendTime, "晚上HH:mm");
						}
					}else{
						dateStr = DateTool.getTime(sendTime, "MM月dd日HH时mm分");
					}
				} else {
					dateStr = DateTool.getTime(sendTime, "MM月dd日HH时mm分");
				}
			} else {
				dateStr = DateTool.getTime(sendTime, "yyyy年MM月dd日HH时mm分");
			}
		}
		return dateStr;
	}
	public static String getChatTime1(Date sendTime) {
		String dateStr = "";
		Date nowDate = new Date();
		// sendTime must not be null here, unlike in the other two chat methods.
		if (nowDate.getYear() == sendTime.getYear()) {
			// Minutes are whole and truncated. Up to 1 minute, or a future time, shows 刚刚, and
			// anything under 1440 minutes (24 hours) shows the hh:mm clock time.
			long minutes = (nowDate.getTime() - sendTime.getTime()) / (1000 * 60);
			if (minutes <= 1) {
				dateStr = "刚刚";
			} else if (minutes < 1440) {
				dateStr = DateTool.getTime(sendTime, "hh:mm");
			} else {
				Calendar yesterday = Calendar.getInstance();
				yesterday.setTime(nowDate);
				yesterday.add(Calendar.DAY_OF_MONTH, -1);
				// Beyond 24 hours, the date text is compared with yesterday's. For example, sent
				// yesterday at 08:00 with now at 09:00 is 25 hours and still gives 昨天.
				if (DateTool.getTime(sendTime, "yyyy-MM-dd").equals(DateTool.getTime(yesterday.getTime(), "yyyy-MM-dd"))) {
					dateStr = "昨天";
				} else {
					dateStr = DateTool.getTime(sendTime, "MM:dd");
				}
			}
		} else {
			dateStr = DateTool.getTime(sendTime, "yyyy年");
		}
		return dateStr;
	}

	/**
	 * 指定格式获取时间
	 *
	 * @param date
	 *            时间
	 * @param formatStr
	 *            指定格式
	 */
	public static String getTime(Date date, String formatStr) {
		// A new formatter is built on each call, so none is shared between threads. Locale.CHINA
		// fixes locale-dependent output.
		SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.CHINA);
		return format.format(date);
	}

	/**
	 * 格式化时间
	 * 
	 * @param formatTime
	 *            欲格式化的时间
	 * @param format
	 *            格式
	 * @return 格式化时间 返回值为null ，则说明操作失败
	 */
	public final static Date parseTime(String formatTime, String format) {
		Date date = null;
		if (!TextUtils.isEmpty(formatTime) && !TextUtils.isEmpty(format)) {
			// Parses in the default locale, unlike the formatting methods. A parse failure is
			// printed and gives null, and so does empty input or an empty pattern.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			try {
				date = sdf.parse(formatTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	/**
	 * 将日期转换成年月日
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
		return format.format(date);
	}

	public static boolean isToday(Date date){
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Decides "same day" by comparing the yyyy-MM-dd text of date with that of now.
		return sdf.format(date).equals(sdf.format(new Date()));
	}
}
