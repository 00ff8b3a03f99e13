/*
 * Resolves the folder and file names the editor uses under one root folder, creating folders as
 * needed. initialize picks the root: a custom folder, the app's external files folder, or its
 * internal files folder. The folder getters go through getDir, which calls getRdRootPath and so
 * initializes lazily from Utils.getContext() when needed. Names that contain '/', ':' or '?'
 * become stable MD5 hex file names, and timestamped names get a counter when already taken. Plain
 * helpers also find, read, check, size and recursively delete files.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * 编辑 SDK 的目录: 所有目录都在 initialize 给出的根目录下
 */
public class PathUtils {

    /**
     * Null until initialize runs, either directly or lazily from getRdRootPath.
     */
    private static String mRootPath;

    /**
     * @param rootDir 自定义根目录, null 时用应用外部存储下的 "pelvovik"
     */
    public static void initialize(Context context, File rootDir) {
        if (rootDir == null) {
            File dir = null;
            // The external folder is used only while external storage is mounted.
            // getExternalFilesDir can still return null, and that also falls back to the internal
            // files folder.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = context.getExternalFilesDir("pelvovik");
            }
            rootDir = dir != null ? dir : new File(context.getFilesDir(), "pelvovik");
        }
        checkPath(rootDir);
        mRootPath = rootDir.getAbsolutePath();
    }

    /**
     * Before initialize the root falls back to the SDK context's files folder.
     */
    public static String getRdRootPath() {
        // If neither initialize nor Utils provides a context, this stays null and is returned as
        // null.
        if (mRootPath == null) {
            Context context = Utils.getContext();
            if (context != null) {
                initialize(context, null);
            }
        }
        return mRootPath;
    }

    private static String getDir(String name) {
        File dir = new File(getRdRootPath(), name);
        checkPath(dir);
        return dir.getAbsolutePath();
    }

    /**
     * mkdirs also creates every missing ancestor, so one call is enough for a deep folder.
     */
    private static void checkPath(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 网络地址或路径 -> 可做文件名的键 (md5), 简单的名字保持原样
     */
    private static String getKey(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Paths and URLs become a 32-character lowercase MD5 hex string, so the same URL always
        // maps to the same file name. A simple name such as "a.mp3" is kept as it is.
        if (name.contains("/") || name.contains(":") || name.contains("?")) {
            return md5(name);
        }
        return name;
    }

    /**
     * 扩展名(含点)，没有时为空
     */
    private static String getSuffix(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String last = name;
        // The query is cut off first, so "x/song.mp3?v=2" gives ".mp3" and not ".mp3?v=2".
        int query = last.indexOf('?');
        if (query >= 0) {
            last = last.substring(0, query);
        }
        last = last.substring(last.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        // dot > 0 skips a leading dot, so a name like ".nomedia" has no suffix.
        return dot > 0 ? last.substring(dot) : "";
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255, so every byte prints as exactly two
                // hex digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5. The hashCode text is only a fallback key.
            return String.valueOf(text.hashCode());
        }
    }

    public static String getRdTempPath() {
        return getDir("temp");
    }

    /**
     * 录制、导出的视频
     */
    public static String getRdVideoPath() {
        return getDir("video");
    }

    public static String getRdTransitionPath() {
        return getDir("transition");
    }

    /**
     * 特效
     */
    public static String getRdEffects() {
        return getDir("effects");
    }

    /**
     * 特殊贴纸 (相册贴纸)
     */
    public static String getRdSpecialPath() {
        return getDir("special");
    }

    public static String getRdCoverTemplatePath() {
        return getDir("cover_template");
    }

    /**
     * 下载的模板
     */
    public static String getDownTemplate() {
        return getDir("template_down");
    }

    /**
     * 某个下载模板的解压目录
     */
    public static String getDownTemplate(String file) {
        // getKey turns a download URL into one fixed folder name, so the same URL always resolves
        // to the same folder.
        return new File(getDownTemplate(), getKey(file)).getAbsolutePath();
    }

    /**
     * 制作的模板
     */
    public static String getSaveTemplate(String name) {
        String dir = getDir("template_save");
        // An empty or null name becomes "template".
        String key = TextUtils.isEmpty(name) ? "template" : getKey(name);
        File file = new File(dir, key);
        // A second template of the same name gets a time suffix instead of overwriting.
        if (file.exists()) {
            file = new File(dir, key + "_" + DateFormat.format("yyyyMMdd_kkmmss", new Date()));
        }
        return file.getAbsolutePath();
    }

    /**
     * Adds no extension, unlike getDownloadZip, which appends ".zip" to the same key, so both can
     * sit side by side in the download folder.
     */
    public static String getDownloadPath(String name) {
        return new File(getDir("download"), getKey(name)).getAbsolutePath();
    }

    /**
     * 下载的 zip
     */
    public static String getDownloadZip(String name) {
        return new File(getDir("download"), getKey(name) + ".zip").getAbsolutePath();
    }

    public static String getMusicPath(String name) {
        // Example: a URL ending in "/a.mp3" becomes its MD5 hex plus ".mp3". A plain "a.mp3"
        // becomes "a.mp3.mp3", because getKey keeps simple names whole and the suffix is still
        // appended.
        return new File(getDir("music"), getKey(name) + getSuffix(name)).getAbsolutePath();
    }

    /**
     * 素材库的文件 (保留扩展名)
     */
    public static String getMaterialPath(String url) {
        return new File(getDir("material"), getKey(url) + getSuffix(url)).getAbsolutePath();
    }

    public static String getMaskPath(String name) {
        return new File(getDir("mask"), getKey(name)).getAbsolutePath();
    }

    public static String getThemePath(String name) {
        return new File(getDir("theme"), getKey(name)).getAbsolutePath();
    }

    public static String getParticlePath(String name) {
        return new File(getDir("particle"), getKey(name)).getAbsolutePath();
    }

    public static String getDoodlePath(String name) {
        return new File(getDir("doodle"), getKey(name)).getAbsolutePath();
    }

    /**
     * 涂鸦缩略图，存在草稿目录下
     */
    public static String getDoodleThumbnail(String basePath, int id) {
        // Relative to the caller's basePath, not the SDK root. The doodle subfolder is created if
        // it is missing.
        File dir = new File(basePath, "doodle");
        checkPath(dir);
        return new File(dir, "thumbnail_" + id + ".png").getAbsolutePath();
    }

    public static String getBackgroundPath(String name) {
        return new File(getDir("background"), getKey(name) + getSuffix(name)).getAbsolutePath();
    }

    public static String getWatermark(String name) {
        return new File(getDir("watermark"), getKey(name)).getAbsolutePath();
    }

    /**
     * 媒体的缩略图
     */
    public static String getMediaNail(String mediaPath) {
        // Always hashed, even for simple names, so each media path maps to one fixed PNG name. A
        // null path is hashed as an empty string.
        return new File(getDir("thumbnail"), md5(mediaPath == null ? "" : mediaPath) + ".png").getAbsolutePath();
    }

    /**
     * 缩略图目录
     */
    public static String getThumbnailPath() {
        return getDir("thumbnail");
    }

    /**
     * 拍照的图片
     *
     * @param temp 临时文件 (在临时目录里)
     */
    public static String getShotPath(boolean temp) {
        // Temporary shots go to the shared temp folder; the others go to "shot".
        return getTempFileNameForSdcard(temp ? getRdTempPath() : getDir("shot"), "IMG", "jpg");
    }

    /**
     * 录制、导出的视频文件名
     */
    public static String getMp4FileNameForSdcard() {
        return getTempFileNameForSdcard(getRdVideoPath(), "VIDEO", "mp4");
    }

    public static String getTempFileNameForSdcard(String prefix, String suffix) {
        // CoverUtils uses this with prefix "cover" and suffix "jpg".
        return getTempFileNameForSdcard(getRdTempPath(), prefix, suffix);
    }

    /**
     * prefix_yyyyMMdd_kkmmss.suffix; the same name in the same second gets a counter.
     */
    public static String getTempFileNameForSdcard(String path, String prefix, String suffix) {
        File parent = new File(path);
        checkPath(parent);
        // The timestamp has one-second resolution. The loop below separates names made in the same
        // second: IMG_<stamp>.jpg, then IMG_<stamp>_1.jpg, _2 and so on.
        String name = String.format("%s_%s", prefix, DateFormat.format("yyyyMMdd_kkmmss", new Date()));
        File file = new File(parent, name + "." + suffix);
        int index = 1;
        // Only checks whether the file exists. The file itself is not created here.
        while (file.exists()) {
            file = new File(parent, name + "_" + index++ + "." + suffix);
        }
        return file.getAbsolutePath();
    }

    /**
     * 资源文件名: prefix_filename (prefix 为空时就是 filename)
     */
    public static String getAssetFileNameForSdcard(String prefix, String filename) {
        String dir = getDir("asset");
        if (TextUtils.isEmpty(prefix)) {
            return new File(dir, filename).getAbsolutePath();
        }
        return new File(dir, String.format("%s_%s", prefix, filename)).getAbsolutePath();
    }

    public static String getFilePath(String dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    public static String getFilePath(File file) {
        // Returns null for a null file.
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * 在目录里(含子目录)找名为 name 或以 name 结尾(如扩展名)的文件
     *
     * @return 文件路径, 没有时为 null
     */
    public static String getConfigPath(String dir, String name) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            return null;
        }
        File root = new File(dir);
        File direct = new File(root, name);
        // A direct match at the top level is returned before any search.
        if (direct.isFile()) {
            return direct.getAbsolutePath();
        }
        File found = findFile(root, name);
        return found == null ? null : found.getAbsolutePath();
    }

    private static File findFile(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            // Also matches by ending, so "config.json" finds "my_config.json". Names starting with
            // a dot are skipped, even an exact match such as ".json".
            if (file.isFile() && (file.getName().equals(name) || file.getName().endsWith(name))
                    && !file.getName().startsWith(".")) {
                return file;
            }
        }
        // Files in a folder are checked before its subfolders, so within one folder a shallower
        // match wins. Subfolders are searched depth-first in listFiles order, which is
        // unspecified.
        for (File file : files) {
            if (file.isDirectory()) {
                File found = findFile(file, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 读文本文件
     *
     * @param name 为 null 时 path 就是文件，否则在目录 path 里找 name
     * @return 内容, 读不到时为 null
     */
    public static String readFile(String path, String name) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // With name null, path is the file itself. Otherwise getConfigPath searches path for name.
        String filePath = name == null ? path : getConfigPath(path, name);
        if (filePath == null || !new File(filePath).isFile()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with '\n', so '\r\n' endings become '\n' and a trailing newline
                // is dropped.
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString();
    }

    /**
     * 文件存在; 目录要有内容 (如解压完成)
     */
    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // An empty folder, or one whose listing fails, counts as not existing.
        if (file.isDirectory()) {
            String[] list = file.list();
            return list != null && list.length > 0;
        }
        return file.exists();
    }

    /**
     * 删除文件或目录
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Children are deleted first because File.delete fails on a non-empty folder.
                    // Their results are ignored, and only the final delete decides the return
                    // value.
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 文件或目录的大小 (字节)
     */
    public static long getSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        // A file gives its length, and a folder gives the sum of its children. A missing path
        // falls to the folder branch, where listFiles returns null, and gives 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }
}
