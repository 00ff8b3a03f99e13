/*
 * Keeps the absolute root folder in the static sRootPath, which initialize sets, and hands out
 * named subfolders under it. Each folder getter creates its folder on every call. File names
 * derived from a download URL are its MD5 hash, so the same URL always maps to the same local
 * file. New recordings and shots are named from the current time. initialize must run before any
 * getter, because sRootPath is null until then.
 */
package com.dalrivio.camera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.MD5;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera SDK's folders, under the root given to initialize (default: the app's external files
 * folder, or its files folder).
 */
public class PathUtils {
    private static String sRootPath;

    public static void initialize(Context context, File rootDir) {
        File root = rootDir;
        if (root == null) {
            File ext = context.getExternalFilesDir(null);
            // When external storage has no files folder, getExternalFilesDir returns null and the
            // app's internal files folder is used instead.
            root = new File(ext != null ? ext : context.getFilesDir(), "vecamera");
        }
        checkPath(root);
        sRootPath = root.getAbsolutePath();
    }

    private static String checkPath(File dir) {
        if (!dir.exists()) {
            // The result of mkdirs is ignored; the path is returned whether or not the folder
            // could be made.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static String getDir(String name) {
        return checkPath(new File(sRootPath, name));
    }

    public static String getRootPath() {
        return sRootPath;
    }

    public static String getAEPath() {
        return getDir("ae");
    }

    public static String getFilterPath() {
        return getDir("filter");
    }

    /**
     * 录制的视频、照片
     */
    public static String getVideoPath() {
        return getDir("video");
    }

    private static String name(String url) {
        // An empty URL gives an empty name; for example, getRdDownLoad("") yields a file called
        // ".zip" in the download folder.
        return TextUtils.isEmpty(url) ? "" : MD5.getMD5(url);
    }

    /**
     * 云音乐的本地文件，扩展名同下载地址
     */
    public static String getMusicPath(String url) {
        String suffix = ".mp3";
        if (!TextUtils.isEmpty(url)) {
            int dot = url.lastIndexOf('.');
            // The suffix is kept only when the dot comes after the last slash and is at most 5
            // characters with the dot. For example, ".../song.m4a" keeps ".m4a", while
            // ".../v1.2/track" and ".../a.flac?x=1" fall back to ".mp3".
            if (dot > url.lastIndexOf('/') && url.length() - dot <= 5) {
                suffix = url.substring(dot);
            }
        }
        return new File(getDir("music"), name(url) + suffix).getAbsolutePath();
    }

    /**
     * 粒子解压目录
     */
    public static String getParticle(String url) {
        return new File(getDir("particle"), name(url)).getAbsolutePath();
    }

    /**
     * 下载的压缩包
     */
    public static String getRdDownLoad(String url) {
        return new File(getDir("download"), name(url) + ".zip").getAbsolutePath();
    }

    private static String timeName() {
        // Milliseconds keep two names made within the same second apart. Locale.US keeps the
        // digits in ASCII.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * 新的录制文件
     */
    public static String getMp4FileNameForSdcard() {
        return new File(getVideoPath(), "VID_" + timeName() + ".mp4").getAbsolutePath();
    }

    /**
     * 新的照片文件
     */
    public static String getShotPath() {
        return new File(getVideoPath(), "IMG_" + timeName() + ".jpg").getAbsolutePath();
    }
}
