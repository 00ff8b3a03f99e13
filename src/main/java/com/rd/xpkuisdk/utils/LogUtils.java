/*
 * Writes SDK messages to logcat under one tag, with log at info, show at warning and writeLog at
 * debug level.
 */
package com.rd.xpkuisdk.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class LogUtils {
    private static final String TAG = "xpkuisdk";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void show(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void writeLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
