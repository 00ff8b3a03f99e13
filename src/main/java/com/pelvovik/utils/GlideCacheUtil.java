/*
 * Clears Glide's memory and disk caches through one eagerly created instance.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Glide 的图片缓存
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 清除内存缓存 (主线程) 与磁盘缓存 (后台线程)
     */
    public void clearImageAllCache(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Glide requires clearMemory on the main thread and clearDiskCache off it. On the main
        // thread the disk part therefore runs on a new thread. On any other thread only the disk
        // cache is cleared.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(appContext).clearMemory();
            new Thread(() -> Glide.get(appContext).clearDiskCache()).start();
        } else {
            Glide.get(appContext).clearDiskCache();
        }
    }
}
