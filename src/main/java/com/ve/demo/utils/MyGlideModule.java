/*
 * Measures Glide's photo cache by summing its file sizes recursively; the module adds no
 * configuration overrides of its own.
 */
package com.ve.demo.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

/**
 * Glide 配置，及其磁盘缓存的大小
 */
public class MyGlideModule extends AppGlideModule {

    /**
     * Glide 磁盘缓存占用的字节数
     */
    public static long getGlideCacheSize(Context context) {
        return getFolderSize(Glide.getPhotoCacheDir(context));
    }

    /**
     * A missing path counts as 0 and a file as its length. A directory counts as the sum of its
     * children, and one that cannot be listed counts as 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }
}
