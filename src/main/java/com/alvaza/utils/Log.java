/*
 * Exposes static debug, info, warning and error logging, each with and without a Throwable, from
 * the public utils package. It holds no state and adds no filtering or formatting of its own, so
 * tags, levels and output depend entirely on the internal Log it calls.
 */
package com.alvaza.utils;

/**
 * Forwards each call unchanged to com.alvaza.internal.editor.utils.Log; tag, message and throwable
 * pass through as given.
 */
public class Log {
    public static void d(String tag, String msg) {
        com.alvaza.internal.editor.utils.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        com.alvaza.internal.editor.utils.Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        com.alvaza.internal.editor.utils.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        com.alvaza.internal.editor.utils.Log.i(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        com.alvaza.internal.editor.utils.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        com.alvaza.internal.editor.utils.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        com.alvaza.internal.editor.utils.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        com.alvaza.internal.editor.utils.Log.e(tag, msg, tr);
    }

}
