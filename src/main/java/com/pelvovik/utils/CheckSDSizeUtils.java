/*
 * Checks whether the storage volume that holds a path has more than 100 MiB free.
 */
package com.pelvovik.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * 存储空间检查
 */
public class CheckSDSizeUtils {

    /**
     * 录制至少要留的空间 (字节)
     */
    private static final long MIN_FREE_SIZE = 100L * 1024 * 1024;

    /**
     * path 所在的存储是否还有足够的空间 (多于 100M)
     */
    public static boolean getSDIsThanCurrentSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // The target may not exist yet, so the loop climbs to the nearest existing ancestor and
        // measures free space there. A path with no existing ancestor returns false.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return false;
        }
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            return statFs.getAvailableBytes() > MIN_FREE_SIZE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
