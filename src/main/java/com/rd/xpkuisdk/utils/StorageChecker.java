/*
 * Checks that the volume of a path, even one not yet created, has at least 50 MiB free by asking
 * StatFs about its nearest existing folder.
 */
package com.rd.xpkuisdk.utils;

import android.os.StatFs;

import java.io.File;

public class StorageChecker {
    /** Recording needs at least this much free space. */
    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    public static boolean hasEnoughSpace(String path) {
        File dir = new File(path);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes() >= MIN_FREE_BYTES;
        } catch (IllegalArgumentException e) {
            // If StatFs throws, File.getUsableSpace answers for the same folder.
            return dir.getUsableSpace() >= MIN_FREE_BYTES;
        }
    }
}
