/*
 * Wraps android.util.Log behind the debuggable switch. String.valueOf turns a null message into
 * the text "null" before it is passed on.
 */
package com.alvaza.internal.editor.utils;

/**
 * The editor's log. Debug and info lines are written only when the SDK was initialized as
 * debuggable ({@link EditorUtils#getDebuggable()}); warnings and errors always are.
 */
public class Log {

    public static void d(String tag, String msg) {
        // The flag is read on every call, so it follows the latest initialize. Before initialize
        // it is false, so d and i write nothing.
        if (EditorUtils.getDebuggable()) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (EditorUtils.getDebuggable()) {
            android.util.Log.d(tag, String.valueOf(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (EditorUtils.getDebuggable()) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (EditorUtils.getDebuggable()) {
            android.util.Log.i(tag, String.valueOf(msg), tr);
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
