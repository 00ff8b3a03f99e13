/*
 * Keeps thumbnail bitmaps in memory in a lazily created singleton LRU cache measured in bytes,
 * which drops the least recently used entries once the total passes an eighth of the heap limit.
 * Bitmaps that have already been recycled are refused when added and are dropped when read.
 */
package com.pelvovik.utils.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * 缩略图的内存缓存 (LRU, 最多用八分之一的可用内存)
 */
public class ThumbNailCache {

    private static volatile ThumbNailCache sInstance;

    private final LruCache<String, Bitmap> mCache;

    private ThumbNailCache() {
        // The budget is in bytes, the same unit that sizeOf returns; a 256 MB heap limit gives 32
        // MB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static ThumbNailCache getInstance() {
        if (sInstance == null) {
            synchronized (ThumbNailCache.class) {
                if (sInstance == null) {
                    sInstance = new ThumbNailCache();
                }
            }
        }
        return sInstance;
    }

    public void addCache(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mCache.put(key, bitmap);
    }

    /**
     * @return 缓存的图, 没有或已回收时为 null
     */
    public Bitmap getCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = mCache.get(key);
        // A bitmap that its owner recycled after caching it can no longer be drawn, so it is
        // evicted and reported as a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            mCache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void clear() {
        mCache.evictAll();
    }
}
