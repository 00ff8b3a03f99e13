/*
 * Static logging front end with a replaceable default tag and a global debug switch. Debug and
 * info output is dropped unless debug is on, while warn and error are always written.
 */
package com.alvaza.base.lib.utils;

import android.util.Log;

/**
 * SDK 日志：debug 关闭时只输出 warn、error
 */
public class LogUtil {
    /**
     * Used by the single-argument methods. setTag ignores null or empty values.
     */
    private static String TAG = "AlvaZa";
    private static boolean mDebug = false;

    public static void enableDebug(boolean debug) {
        mDebug = debug;
    }

    public static boolean isDebug() {
        return mDebug;
    }

    /**
     * 单参数日志使用的 tag
     */
    public static void setTag(String tag) {
        if (tag != null && tag.length() > 0) {
            TAG = tag;
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (mDebug) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (mDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
