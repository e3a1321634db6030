/*
 * Rounds a double to an int and renders whole seconds as a zero-padded duration label.
 */
package com.renrano.communityuser.util;

/**
 * 功能描述:时长工具.
 */
public class AppUtil {

    /**
     * 描述:double四舍五入为int, e.g. 15.3 seconds gives 15.
     */
    public static int changeDoubleToInt(double number) {
        // Math.round rounds halves up, e.g. 15.5 gives 16 and -1.5 gives -1.
        return (int) Math.round(number);
    }

    /**
     * 描述:秒数转为时长标签"mm:ss" (or "HH:mm:ss" from one hour), e.g. 15 gives "00:15".
     */
    public static String getTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            // E.g. 3725 gives 1 h, 2 min and 5 s, so "01:02:05"; %02d pads each field to two
            // digits.
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }
}
