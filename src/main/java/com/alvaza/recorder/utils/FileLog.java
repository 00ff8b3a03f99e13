/*
 * Sends every message to logcat, with throwables logged at error level with their full stack
 * trace. Only when LogUtil reports debug mode is the text also appended, with a millisecond
 * timestamp, to recorder.log in the directory from PathUtils.getRdLogPath. Appends are
 * synchronized on the class, so lines from different threads are not interleaved. A failure to
 * find the directory or to write the file is swallowed and does not reach the caller.
 */
package com.alvaza.recorder.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.utils.internal.PathUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录制日志：调试模式下追加写入日志目录下的 recorder.log，并同时输出到 logcat
 */
public class FileLog {
    private static final String TAG = "FileLog";
    private static final String LOG_NAME = "recorder.log";

    public static void writeLog(String msg) {
        // String.valueOf turns a null message into "null" before it is logged.
        Log.i(TAG, String.valueOf(msg));
        if (LogUtil.isDebug()) {
            append(msg);
        }
    }

    public static void writeThrowable(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The whole stack trace, including causes, becomes one message string.
        throwable.printStackTrace(pw);
        pw.flush();
        String msg = sw.toString();
        Log.e(TAG, msg);
        if (LogUtil.isDebug()) {
            append(msg);
        }
    }

    private static synchronized void append(String msg) {
        String dir;
        try {
            // If the log directory cannot be resolved, the file write is skipped; the logcat line
            // has already been written.
            dir = PathUtils.getRdLogPath();
        } catch (Exception e) {
            return;
        }
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        FileWriter writer = null;
        try {
            // Opens in append mode, so the file keeps growing across calls and runs.
            writer = new FileWriter(new File(dir, LOG_NAME), true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + msg + "\n");
        } catch (IOException ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
