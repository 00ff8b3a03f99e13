package com.dalrivio.camera.utils;

/**
 * 时间格式
 */
public class DateTimeUtils {
    /**
     * Milliseconds as mm:ss, or hh:mm:ss from an hour on.
     */
    public static String stringForTime(long timeMs) {
        return Utils.stringForTime(timeMs, false, false);
    }
}
