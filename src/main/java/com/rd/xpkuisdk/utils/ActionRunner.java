package com.rd.xpkuisdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs camera actions one after another off the UI thread, and small tasks on it.
 */
public class ActionRunner {
    public interface Callback {
        void onExecute();
    }

    private static final java.util.concurrent.ExecutorService serial =
            java.util.concurrent.Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void execute(final Callback callback) {
        serial.execute(new Runnable() {
            @Override
            public void run() {
                callback.onExecute();
            }
        });
    }

    /** Posts runnable to the UI thread. */
    public static void runTask(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
