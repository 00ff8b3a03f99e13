/*
 * Provides fixed-capacity object pools: callers acquire a recycled instance or null, and hand
 * instances back with release, which reports whether the instance was kept. SimplePool holds
 * instances in an array used as a stack, plus a hashCode-keyed index of the non-null ones.
 * SynchronizedPool wraps the same two calls in one lock, so the array and the index change
 * together.
 */
package com.alvaza.utils.internal;

import android.util.SparseArray;

import com.alvaza.utils.Log;

public final class Pools {

    /**
     * Contract shared by both pools: acquire returns null when nothing is available, and release
     * returns false when the instance was not taken back.
     */
    public interface Pool<T> {
        T acquire();

        boolean release(T instance);

    }

    private Pools() {
    }

    /**
     * LIFO stack of up to maxPoolSize instances. mPoolArrays, keyed by hashCode, lets release spot
     * an instance that is already pooled without scanning; other instances are checked by identity.
     */
    public static class SimplePool<T> implements Pool<T> {
        /**
         * Slots 0..mPoolSize-1 hold pooled instances and slots from mPoolSize up are kept null;
         * the array length is the fixed capacity.
         */
        private final Object[] mPool;
        private int mPoolSize;
        private final SparseArray<T> mPoolArrays;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            mPool = new Object[maxPoolSize];
            mPoolArrays = new SparseArray<T>();
        }

        /**
         * Pops the top slot and clears it; a null result means either an empty pool or a null that
         * was released earlier.
         */
        @Override
        public T acquire() {
            if (mPoolSize > 0) {
                final int lastPooledIndex = mPoolSize - 1;
                T instance = (T) mPool[lastPooledIndex];
                mPool[lastPooledIndex] = null;
                mPoolSize--;
                if (instance != null) {
                    // Drops the index entry by hashCode, so a later release of this same instance
                    // is not rejected as a duplicate.
                    mPoolArrays.remove(instance.hashCode());
                }
                return instance;
            }
            return null;
        }

        @Override
        public boolean release(T instance) {
            // Duplicates are refused before the capacity check, so releasing the same object twice
            // leaves one copy in the pool.
            if (isInPool(instance)) {
                Log.e("AlvaZa", "Already in the pool!");
                return false;
            }
            if (mPoolSize < mPool.length) {
                mPool[mPoolSize] = instance;
                mPoolSize++;
                // Nulls go into the array but not into the index; isInPool finds them by scanning.
                if (instance != null) {
                    mPoolArrays.put(instance.hashCode(), instance);
                }
                return true;
            }
            return false;
        }

        private boolean isInPool(T instance) {
            if (null == instance) {
                for (int i = 0; i < mPoolSize; i++) {
                    if (null == mPool[i]) {
                        return true;
                    }
                }
                return false;

            }
            // A hit in the index proves membership; a miss, or a different object with the same
            // hashCode, falls back to the identity scan below.
            T exits = mPoolArrays.get(instance.hashCode());
            if (exits == instance) {
                return true;
            }
            for (int i = 0; i < mPoolSize; i++) {
                if (mPool[i] == instance) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Acquire and release, including release's duplicate check, run under mLock, so the array,
     * size and index are updated together across threads.
     */
    public static class SynchronizedPool<T> extends SimplePool<T> {
        private final Object mLock = new Object();

        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
        }

        @Override
        public T acquire() {
            synchronized (mLock) {
                return super.acquire();
            }
        }

        @Override
        public boolean release(T element) {
            synchronized (mLock) {
                return super.release(element);
            }
        }
    }

}
