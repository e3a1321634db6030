/*
 * Parses and formats date text with SimpleDateFormat in Locale.CHINA, turns a timestamp into a
 * relative label, and renders counts of seconds or milliseconds as zero-padded clock fields. All
 * the clock formats pad each field through two().
 */
package com.renrano.communityuser.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 功能描述:日期处理类.
 */
public class AbDateUtil {

    /** 时间日期格式化到年月日时分秒. */
    public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";

    /** 时间日期格式化到年月日. */
    public static final String dateFormatYMD = "yyyy-MM-dd";

    /**
     * 描述:String类型的日期时间转化为Date类型.
     *
     * @param strDate String形式的日期时间
     * @param format  格式化字符串,如:"yyyy-MM-dd HH:mm:ss"
     * @return Date, or null when the text does not match the format
     */
    public static Date getDateByFormat(String strDate, String format) {
        try {
            // A new formatter is made on each call, so no formatter instance is shared between
            // calls; parse(String) accepts extra text after the matched part.
            return new SimpleDateFormat(format, Locale.CHINA).parse(strDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 描述:获取表示当前日期时间的字符串.
     *
     * @param format 格式化字符串,如:"yyyy-MM-dd"
     */
    public static String getCurrentDate(String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    /**
     * 描述:将"yyyy-MM-dd HH:mm:ss"的时间转为友好的相对时间: 刚刚, N分钟前, N小时前,
     * N天前 (under 30 days), else the date "yyyy-MM-dd". Text that does not parse comes back as it
     * is.
     */
    public static String friendlyTimeFormat(String strDate) {
        Date date = getDateByFormat(strDate, dateFormatYMDHMS);
        if (date == null) {
            return strDate;
        }
        // A time in the future gives a negative diff, which falls into the first branch and shows
        // 刚刚.
        long diff = System.currentTimeMillis() - date.getTime();
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        // Each label uses integer division, e.g. a diff of 150000 ms gives 150000 / 60000 = 2, so
        // "2分钟前".
        if (diff < minute) {
            return "刚刚";
        }
        if (diff < hour) {
            return diff / minute + "分钟前";
        }
        if (diff < day) {
            return diff / hour + "小时前";
        }
        if (diff < 30 * day) {
            return diff / day + "天前";
        }
        // From 30 days on, only the date is shown.
        return new SimpleDateFormat(dateFormatYMD, Locale.CHINA).format(date);
    }

    /**
     * 描述:秒数转为"dd:HH:mm:ss", leaving out leading units that are zero: 90061 gives
     * "01:01:01:01", 3725 gives "01:02:05", 307 gives "05:07" and 9 gives "09".
     */
    public static String formatSeconds(long seconds) {
        long days = seconds / 86400;
        // Hours within the current day, e.g. 90061 % 86400 = 3661 and 3661 / 3600 = 1.
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (days > 0) {
            return two(days) + ":" + two(hours) + ":" + two(minutes) + ":" + two(secs);
        }
        if (hours > 0) {
            return two(hours) + ":" + two(minutes) + ":" + two(secs);
        }
        if (minutes > 0) {
            return two(minutes) + ":" + two(secs);
        }
        return two(secs);
    }

    /**
     * 描述:秒数转为"HH:mm:ss" (hours not wrapped at a day), leaving out leading units that are
     * zero, so at most three fields.
     */
    public static String formatSeconds1(long seconds) {
        // Days are not split off, e.g. 90061 gives "25:01:01".
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return two(hours) + ":" + two(minutes) + ":" + two(secs);
        }
        if (minutes > 0) {
            return two(minutes) + ":" + two(secs);
        }
        return two(secs);
    }

    /**
     * 描述:毫秒数转为"HH:mm:ss:SS" (SS = hundredths of a second), always four fields.
     */
    public static String formatSecondsM(long millis) {
        // E.g. 3723450 ms gives 1 h, 2 min, 3 s and 450 / 10 = 45 hundredths, so "01:02:03:45".
        long hours = millis / 3600000;
        long minutes = millis % 3600000 / 60000;
        long secs = millis % 60000 / 1000;
        long hundredths = millis % 1000 / 10;
        return two(hours) + ":" + two(minutes) + ":" + two(secs) + ":" + two(hundredths);
    }

    private static String two(long value) {
        // Values of 100 or more keep all their digits, e.g. 120 stays "120".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
