/*
 * Provides one lazily created, process-wide executor whose waiting tasks sit in a priority queue.
 * Tasks of the same class that implement Comparable are ordered by their own compareTo. For any
 * other pair the comparator returns 0, which leaves their relative order to the queue.
 */
package com.pelvovik.utils;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 编辑界面缩略图的线程池: 任务按优先级排队 (Comparable 的任务之间比较, 其余先进先出)
 */
public class EditThreadPoolUtils {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile EditThreadPoolUtils sInstance;

    public static EditThreadPoolUtils getInstance() {
        if (sInstance == null) {
            synchronized (EditThreadPoolUtils.class) {
                if (sInstance == null) {
                    sInstance = new EditThreadPoolUtils();
                }
            }
        }
        return sInstance;
    }

    private final ThreadPoolExecutor mExecutor;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private EditThreadPoolUtils() {
        // Pool size is clamped to 2..4 threads: 8 cores give 4, and 1 core gives 2.
        int threads = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>(64, (a, b) -> {
            if (a instanceof Comparable && b instanceof Comparable && a.getClass() == b.getClass()) {
                return ((Comparable) a).compareTo(b);
            }
            return 0;
        });
        // Core and maximum sizes are equal and the queue has no upper bound, so extra tasks always
        // wait in the queue instead of adding threads.
        mExecutor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, queue);
        // Lets idle core threads stop after 30 seconds, so an unused pool holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * 丢弃还没开始的任务
     */
    public void clearQueue() {
        // Only queued tasks are dropped. Tasks that are already running continue.
        mExecutor.getQueue().clear();
    }

    /**
     * 排队中的任务数
     */
    public int size() {
        return mExecutor.getQueue().size();
    }
}
