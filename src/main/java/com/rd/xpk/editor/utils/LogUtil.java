package com.rd.xpk.editor.utils;

import android.util.Log;

/**
 * Log output of the editor engine.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
