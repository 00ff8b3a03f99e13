package com.rd.recorder.util;

import android.util.Log;

/**
 * Settings of the stream engine.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    /**
     * 1 has the engine write its own log, when the recorder's debug log is on.
     */
    public static int getDispLog() {
        return Log.isLoggable("RdRecorder", Log.DEBUG) ? 1 : 0;
    }
}
