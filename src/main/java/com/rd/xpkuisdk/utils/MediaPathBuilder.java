package com.rd.xpkuisdk.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paths of the files the SDK writes: all under one folder of the external storage.
 */
public class MediaPathBuilder {
    private static final String ROOT_NAME = "xpkuisdk";

    /** The SDK's folder, made when missing. */
    public static String getDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT_NAME);
        ensureDir(dir);
        return dir.getAbsolutePath();
    }

    public static String getSaveDir() {
        return getDirectory();
    }

    public static void ensureDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * A new file name in dir (the SDK's folder when empty): prefix, the time to the millisecond
     * and extension, e.g. VIDEO_20240101_120000_123.mp4.
     */
    public static String buildPath(String dir, String prefix, String extension) {
        if (TextUtils.isEmpty(dir)) {
            dir = getDirectory();
        }
        ensureDir(new File(dir));
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, prefix + "_" + time + "." + extension).getAbsolutePath();
    }

    public static String build(String dir, String prefix, String extension) {
        return buildPath(dir, prefix, extension);
    }

    /**
     * The file relativePath below dir (the SDK's folder when empty).
     */
    public static String buildPath(String dir, String relativePath) {
        if (TextUtils.isEmpty(dir)) {
            dir = getDirectory();
        }
        return new File(dir, relativePath).getAbsolutePath();
    }

    /** A new file of extension in the SDK's sub-folder subDir. */
    public static String createPath(String subDir, String extension) {
        return buildPath(buildPath("", subDir), subDir, extension);
    }

    public static String createVideoPath() {
        return buildPath(getDirectory(), "VIDEO", "mp4");
    }

    public static String defaultPath() {
        return createVideoPath();
    }

    /** A new file of prefix and extension in the SDK's temp folder. */
    public static String getTempPath(String prefix, String extension) {
        String dir = buildPath("", "temp");
        ensureDir(new File(dir));
        return new File(dir, prefix + System.currentTimeMillis() + "." + extension).getAbsolutePath();
    }

    /** Deletes the files in the SDK's sub-folder subDir. */
    public static void clearDir(String subDir) {
        File[] files = new File(buildPath("", subDir)).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }
}
