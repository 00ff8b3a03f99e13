/*
 * Formats millisecond durations as clock strings or as seconds, and timestamps as dates. The clock
 * overloads all end in stringForMillisecondTime, and both duration formats treat a negative value
 * as zero.
 */
package com.pelvovik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateTimeUtils {

    /**
     * ms -> mm:ss.S, 默认不显示小时, 带一位小数
     */
    public static String stringForMillisecondTime(long ms) {
        return stringForMillisecondTime(ms, false, true);
    }

    /**
     * ms -> [HH:]mm:ss[.S]
     *
     * @param existsHours 有小时数时显示小时
     * @param hasDecimal  显示十分之一秒
     */
    public static String stringForMillisecondTime(long ms, boolean existsHours, boolean hasDecimal) {
        if (ms < 0) {
            ms = 0;
        }
        long totalSeconds = ms / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        StringBuilder builder = new StringBuilder();
        // Hours appear only when requested and non-zero, e.g. 3,725,400 ms gives 01:02:05.
        if (existsHours && hours > 0) {
            builder.append(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
        } else {
            // Without the hour field, minutes do not wrap at 60: 3,725,400 ms gives 62:05, not
            // 02:05.
            builder.append(String.format(Locale.US, "%02d:%02d", hours * 60 + minutes, seconds));
        }
        if (hasDecimal) {
            // Tenths are truncated, not rounded: 1,999 ms gives 00:01.9.
            builder.append('.').append((ms % 1000) / 100);
        }
        return builder.toString();
    }

    /**
     * ms -> mm:ss
     */
    public static String stringForTime(long ms) {
        return stringForTime(ms, false);
    }

    /**
     * ms -> [HH:]mm:ss
     */
    public static String stringForTime(long ms, boolean existsHours) {
        return stringForMillisecondTime(ms, existsHours, false);
    }

    /**
     * ms -> 秒数, 如 3.5s
     *
     * @param hasDecimal 带一位小数
     */
    public static String stringForTimeSS(long ms, boolean hasDecimal) {
        if (ms < 0) {
            ms = 0;
        }
        if (hasDecimal) {
            // Here the formatter rounds: 1,960 ms gives 2.0s.
            return String.format(Locale.US, "%.1fs", ms / 1000f);
        }
        // Integer division drops the fraction: 1,960 ms gives 1s.
        return (ms / 1000) + "s";
    }

    /**
     * 时间(毫秒) -> yyyy-MM-dd HH:mm:ss
     */
    public static String getDate(long ms) {
        // Creates a new SimpleDateFormat on every call, because that class is not thread-safe and
        // must not be shared between threads. It uses the device locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(ms));
    }
}
