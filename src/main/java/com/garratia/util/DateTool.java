/*
 * Formats Dates as short Chinese display strings for chat lists and messages. A pattern is chosen
 * by comparing the date's year, month and day with the current time through the deprecated Date
 * getters, which use the default time zone. Each branch ends in getTime, which formats with a new
 * SimpleDateFormat in the default locale.
 */
package com.garratia.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date类型实体格式化处理类
 */

public class DateTool {
    /**
     * 获取聊天列表的时间 今天：09:09   昨天：昨天  本年：01月12日  以前：2015年
     *
     * @param date
     * @return
     */
    public static String getChatlistTime(java.util.Date date) {
        String time = "";
        if (date != null) {
            java.util.Date now = new java.util.Date();
            // getYear and getMonth both carry the same offsets, so comparing them directly is
            // valid. A date on the last day of the previous month fails the month test, so it
            // shows as MM月dd日 rather than 昨天.
            if (now.getYear() == date.getYear()) {
                if (now.getMonth() == date.getMonth()) {
                    // A day-of-month difference within the same month: now on the 15th and a date
                    // on the 14th gives 1 and 昨天, while the 10th gives 5 and MM月dd日. A later day
                    // in this month gives a negative value and shows as a time.
                    int day = now.getDate() - date.getDate();
                    if (day <= 0) {
                        time = getTime(date, "HH:mm");
                    } else if(day == 1){
                        time = "昨天";
                    } else {
                        time = getTime(date, "MM月dd日");
                    }
                } else {
                    time = getTime(date, "MM月dd日");
                }
            } else {
                time = getTime(date, "yyyy年");
            }
        }
        return time;
    }


    /**
     * 获取聊天的时间 今天：上午09:09   本年：01月12日09时09分  以前：2015年08月19日12时07分
     * 00:00--06:00    凌晨
     * 06:00--09:00    早上
     * 09:00--11:00    上午
     * 11:00--13:00    中午
     * 13:00--18:00    下午
     * 18:00--24:00    晚上
     *
     * @param date
     * @return
     */
    public static String getChatTime(java.util.Date date) {
        String time = "";
        if (date != null) {
            java.util.Date now = new java.util.Date();
            if (now.getYear() == date.getYear()) {
                if (now.getMonth() == date.getMonth()) {
                    int day = now.getDate() - date.getDate();
                    if (day <= 0) {
                        // getHours is 0 to 23. The first matching bound wins, so 10:59 gives
                        // 上午10:59 and 11:00 gives 中午11:00.
                        if(date.getHours() < 6){
                            time = getTime(date, "凌晨HH:mm");
                        } else if (date.getHours() < 9){
                            time = getTime(date, "早上HH:mm");
                        } else if (date.getHours() < 11){
                            time = getTime(date, "上午HH:mm");
                        } else if (date.getHours() < 13){
                            time = getTime(date, "中午HH:mm");
                        } else if (date.getHours() < 18){
                            time = getTime(date, "下午HH:mm");
                        } else {
                            time = getTime(date, "晚上HH:mm");
                        }
                    } else {
                        time = getTime(date, "MM月dd日HH时mm分");
                    }
                } else {
                    time = getTime(date, "MM月dd日HH时mm分");
                }
            } else {
                time = getTime(date, "yyyy年MM月dd日HH时mm分");
            }
        }
        return time;
    }


    /**
     * Unlike the methods above, this one has no null check, so a null date throws
     * NullPointerException.
     */
    public static String getChatTime1(java.util.Date date) {
        String time;
        java.util.Date now = new java.util.Date();
        if (now.getYear() == date.getYear()) {
            // Whole minutes elapsed, truncated: 119 seconds gives 1. A future date gives a
            // negative value and also shows 刚刚.
            long between = (now.getTime()-date.getTime())/(60*1000);
            //两分钟以内显示刚刚
            if(between<=1){
                time = "刚刚";
            }
            else if(between < 24*60){
                time = getTime(date, "HH:mm");
            }
            else if(getTime(new java.util.Date(now.getTime() - 24*60*60*1000L), "yyyy-MM-dd").equals(getTime(date, "yyyy-MM-dd"))){
                time = "昨天";
            }
            else{
                // Prints the month and day joined by a colon, in the same shape as a clock time.
                time = getTime(date, "MM:dd");
            }
        } else {
            time = getTime(date, "yyyy年");
        }
        return time;
    }
    /**
     * 按指定格式格式化时间
     *
     * @param date
     * @param dateFormatter 格式
     * @return
     */
    public static String getTime(java.util.Date date, String dateFormatter){
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe, at
        // the cost of one allocation per call.
        SimpleDateFormat df = new SimpleDateFormat(dateFormatter);
        return df.format(date);
    }

    /**
     * 判断时间是否为今天
     *
     * @param date
     * @return
     */
    public static boolean isToday(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both sides are formatted in the default time zone, so this compares calendar days, not a
        // 24-hour window.
        return sdf.format(date).equals(sdf.format(new Date()));

    }

}
