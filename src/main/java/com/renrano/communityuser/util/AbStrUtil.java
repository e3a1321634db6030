/*
 * String helpers: formatting, a blank check, a mobile-number match and numbers 0 to 99 written in
 * Chinese numerals.
 */
package com.renrano.communityuser.util;

import java.util.regex.Pattern;

/**
 * 功能描述:字符串处理类.
 */
public class AbStrUtil {

    private static final String[] CHINESE_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** 手机号:1开头的11位数字 */
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 描述:格式化字符串, as String.format ("%1$s" slots bind by index).
     */
    public static String formatStr(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * 描述:判断一个字符串是否为null或空值(空白也算空).
     */
    public static boolean isEmpty(String str) {
        // trim drops spaces and control characters, so "  " counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 描述:是否是手机号.
     */
    public static boolean isMobileNo(String str) {
        // matches() needs the whole string to fit, so surrounding spaces make it fail.
        return str != null && MOBILE_NO.matcher(str).matches();
    }

    /**
     * 描述:月份数字转中文, e.g. "01" gives 一 and "12" gives 十二. Text that is not a number comes
     * back as it is.
     */
    public static String numberToChinese(String number) {
        return toChinese(number);
    }

    /**
     * 描述:序号数字转中文, e.g. "1" gives 一 and "11" gives 十一.
     */
    public static String numberToChinese2(String number) {
        return toChinese(number);
    }

    private static String toChinese(String number) {
        int n;
        try {
            // Leading and trailing spaces are allowed; null also lands in the catch and comes back
            // as null.
            n = Integer.parseInt(number.trim());
        } catch (Exception e) {
            return number;
        }
        // Numbers outside 0 to 99 come back unchanged.
        if (n < 0 || n > 99) {
            return number;
        }
        if (n < 10) {
            return CHINESE_DIGITS[n];
        }
        int tens = n / 10;
        int ones = n % 10;
        // E.g. 23 gives tens 2 and ones 3, so 二十三; for 10 both ends are empty and only 十 is left;
        // 20 gives 二十.
        return (tens == 1 ? "" : CHINESE_DIGITS[tens]) + "十" + (ones == 0 ? "" : CHINESE_DIGITS[ones]);
    }
}
