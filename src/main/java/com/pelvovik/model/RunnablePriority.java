package com.pelvovik.model;

/**
 * A queued job (a thumbnail to make) with a priority and a key (the thumbnail's time, ms). The
 * queue runs a higher priority first and, among equal ones, the smaller key. The job is handed
 * its key when it runs.
 */
public class RunnablePriority implements Runnable, Comparable<RunnablePriority> {

    public interface KeyRunnable {
        void run(int key);
    }

    private final int mPriority;
    private final int mKey;
    private final KeyRunnable mRunnable;

    public RunnablePriority(int priority, int key, KeyRunnable runnable) {
        mPriority = priority;
        mKey = key;
        mRunnable = runnable;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getKey() {
        return mKey;
    }

    @Override
    public void run() {
        if (mRunnable != null) {
            mRunnable.run(mKey);
        }
    }

    @Override
    public int compareTo(RunnablePriority other) {
        if (mPriority != other.mPriority) {
            return Integer.compare(other.mPriority, mPriority);
        }
        return Integer.compare(mKey, other.mKey);
    }
}
