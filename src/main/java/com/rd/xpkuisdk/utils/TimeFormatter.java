package com.rd.xpkuisdk.utils;

import java.util.Locale;

/**
 * Times in milliseconds as text for the players and seek bars.
 */
public class TimeFormatter {

    /**
     * mm:ss, with tenths (mm:ss.t) when withTenths; an hour or more gives h:mm:ss.
     */
    public static String format(long ms, boolean withTenths) {
        if (ms < 0) {
            ms = 0;
        }
        long totalSec = ms / 1000;
        long hours = totalSec / 3600;
        long minutes = (totalSec % 3600) / 60;
        long seconds = totalSec % 60;
        String text;
        if (hours > 0) {
            text = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            text = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        if (withTenths) {
            text += "." + (ms % 1000) / 100;
        }
        return text;
    }

    public static String format(int ms, boolean withTenths) {
        return format((long) ms, withTenths);
    }

    public static String format(long ms) {
        return format(ms, false);
    }

    public static String formatTime(int ms, boolean withTenths) {
        return format((long) ms, withTenths);
    }

    /**
     * An offset as signed seconds with one decimal, e.g. 1500 gives "+1.5s".
     */
    public static String formatOffset(int ms) {
        return String.format(Locale.US, "%s%.1fs", ms < 0 ? "-" : "+", Math.abs(ms) / 1000f);
    }
}
