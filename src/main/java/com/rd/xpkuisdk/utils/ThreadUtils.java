/*
 * Runs tasks on one shared cached pool, which reuses idle threads and adds threads when all are
 * busy.
 */
package com.rd.xpkuisdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
