/*
 * Static helper that sends recorder messages to the Android debug log.
 */
package com.rd.recorder.util;

import android.util.Log;

/**
 * Trace of the recorder's steps.
 */
public final class Logger {
    private static final String TAG = "RdRecorder";

    private Logger() {
    }

    public static void log(String msg) {
        // A null message is logged as the text null.
        Log.d(TAG, String.valueOf(msg));
    }
}
