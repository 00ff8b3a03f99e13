/*
 * Runs Runnables on one of two static ThreadPoolExecutors. It also provides ThreadPoolRunnable, a
 * base class that posts start, progress and end callbacks to the main thread. Both pools are built
 * once in the static block and share the thread factory, so thread names come from one counter.
 * They also share the logging rejection handler, and each pool has its own bounded queue. execute
 * uses the smaller pool and executeEx the larger one.
 */
package com.alvaza.base.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadPool utils.
 * 线程池工具类.
 */
public class ThreadPoolUtils {
    private static int KEEP_ALIVE_TIME = 2;
    /**
     * A pool adds threads past its core count only when its queue is full. For threadPool that
     * means 4 running, 100 queued and 1 extra thread, so 105 tasks fit at once and the 106th is
     * rejected.
     */
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(100);
    private static BlockingQueue<Runnable> workQueueEx = new ArrayBlockingQueue<>(100);
    private static final AtomicInteger integer = new AtomicInteger();
    private static ThreadPoolExecutor threadPool;
    private static ThreadPoolExecutor threadPoolEx;
    private static ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Threads are named with the counter's value at creation, starting at 0, in either
            // pool.
            return new Thread(r, "VE thread pool-" + integer.getAndIncrement());
        }
    };

    static {
        RejectedExecutionHandler handler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // A rejected task is only logged; it never runs and execute returns normally.
                Log.e("rejectedExecution", "there are too many runnable waiting for it,current hashcode :" + executor.hashCode());
            }
        };
        threadPool = new ThreadPoolExecutor(4, 5, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, workQueue, threadFactory, handler);
        threadPoolEx = new ThreadPoolExecutor(8, 12, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, workQueueEx, threadFactory, handler);
    }

    public static void execute(Runnable runnable) {
        threadPool.execute(runnable);
    }

    public static void executeEx(Runnable runnable) {
        threadPoolEx.execute(runnable);
    }

    private ThreadPoolUtils() {

    }


    /**
     *  线程任务类.
     */
    public static abstract class ThreadPoolRunnable implements Runnable {
        private final int MSG_START = 0, MSG_END = 1, MSG_PROGRESS = 2;
        Handler m_hlrEvent;
        private boolean isrunning = false;

        public ThreadPoolRunnable() {
            // The Handler is bound to the main looper, so onStart, onEnd and onprogressUpdate run
            // on the main thread whichever thread built the runnable.
            m_hlrEvent = new Handler(Looper.getMainLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_START) {
                        onStart();
                    } else if (msg.what == MSG_END) {
                        isrunning = false;
                        onEnd();
                    } else if (msg.what == MSG_PROGRESS) {
                        // The progress int was boxed into obj and is recovered here from its
                        // string form.
                        onprogressUpdate(Integer.parseInt(msg.obj.toString()));
                    }
                    return false;
                }
            });
        }

        protected final void publishProgress(int progress) {
            // Progress is posted only after run has started and until MSG_END is handled on the
            // main thread.
            if (isrunning) {
                Message msg = m_hlrEvent.obtainMessage(MSG_PROGRESS);
                msg.obj = progress;
                msg.sendToTarget();

            }
        }

        @Override
        public void run() {
            isrunning = true;
            // onStart is queued, not called, so onBackground may begin before onStart has run.
            m_hlrEvent.sendEmptyMessage(MSG_START);
            onBackground();
            // If onBackground throws, this line is skipped, so onEnd never runs and isrunning
            // stays true.
            m_hlrEvent.sendEmptyMessage(MSG_END);
        }

        /**
         *  后台执行.
         */
        public abstract void onBackground();

        /**
         *  执行开始.
         */
        public void onStart() {

        }

        /**
         * 执行结束.
         */
        public void onEnd() {

        }

        /**
         * 进度更新.
         * @param progress
         */
        public void onprogressUpdate(int progress) {

        }
    }

}
