/*
 * Builds and caches a folder layout under one root: log, temp, asset, mv, ae and trf folders plus
 * a private plugin folder, each created on demand with a .nomedia marker. initialize must run
 * first, because every getter returns a static field that stays null until it runs. The helpers
 * below build temp and asset file names inside those folders and delete temp files by name prefix.
 */
package com.alvaza.utils.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

public final class PathUtils {

    /**
     * Filled once by initialize and read by the static getters.
     */
    private static String m_sRdRootPath;
    private static String m_sRdTempPath;
    private static String m_sRdLogPath;
    private static String m_sRdAssetPath;
    private static String m_sRdMV;
    private static String m_sRdAE;
    private static String m_RdTrf;
    private static String m_sPluginPath;

    public static final String TEMP_SUB = "sub_";
    public static final String TEMP_WATERMARK = "watermark_";
    public static final String TEMP_SUB_TEXT = "sub_text_";
    /**
     * On API 23 and later, a caller-supplied root needs no permission when its path string starts
     * with the parent of the app's external or internal files dir. Otherwise a missing
     * WRITE_EXTERNAL_STORAGE grant throws IllegalAccessError. A null root skips this check and
     * uses a "ve" folder chosen by getExternalFilesDirEx.
     */
    public static void initialize(Context context, File rootDir) throws IllegalAccessException {
        if (Build.VERSION.SDK_INT >= 23 && rootDir != null) {

            File dir = context.getExternalFilesDir(null);
            if (dir != null && rootDir.getAbsolutePath().startsWith(dir.getParent())) {
                // 位于应用专属外部目录，无需权限
            } else {
                dir = context.getFilesDir();
                if (dir != null && rootDir.getAbsolutePath().startsWith(dir.getParent())) {
                    // 位于应用内部目录，无需权限
                } else if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + rootDir.getAbsolutePath());
                }
            }
        }

        if (rootDir == null) {
            rootDir = getExternalFilesDirEx(context, "ve");
        }
        checkPath(rootDir);
        m_sRdRootPath = rootDir.toString();

        File dirLog = new File(m_sRdRootPath, "log/");
        checkPath(dirLog);
        m_sRdLogPath = dirLog.toString();

        File dirTemp = new File(m_sRdRootPath, "temp/");
        checkPath(dirTemp);
        m_sRdTempPath = dirTemp.toString();

        File dirAsset = new File(m_sRdRootPath, "asset/");
        checkPath(dirAsset);
        m_sRdAssetPath = dirAsset.toString();

        File dirMV = new File(m_sRdRootPath, "mv/");
        checkPath(dirMV);
        m_sRdMV = dirMV.toString();

        File AEMV = new File(m_sRdRootPath, "ae/");
        checkPath(AEMV);
        m_sRdAE = AEMV.toString();

        File trfMV = new File(m_sRdRootPath, "trf/");
        checkPath(trfMV);
        m_RdTrf = trfMV.toString();

        // The plugin folder comes from Context.getDir in app-private storage and does not depend
        // on rootDir.
        File dirPlugin = context.getDir("AlvaZaPlugin", Context.MODE_PRIVATE);
        checkPath(dirPlugin);
        m_sPluginPath = dirPlugin.toString();
    }

    public static final String getRdRootPath() {
        return m_sRdRootPath;
    }


    public static final String getRdTempPath() {
        return m_sRdTempPath;
    }

    /**
     * Recreates the log folder on every call, so logging still has a folder if it was deleted
     * after initialize.
     */
    public static final String getRdLogPath() {
        checkPath(new File(m_sRdLogPath));
        return m_sRdLogPath;
    }

    public static String getRdAssetPath() {
        return m_sRdAssetPath;
    }

    public static String getRdMVPath() {
        return m_sRdMV;
    }

    public static String getRdAEPath() {
        return m_sRdAE;
    }

    /**
     * Uses the external files subfolder only when storage is mounted and that folder exists as a
     * directory; otherwise it falls back to the same name under the cache dir.
     */
    private static File getExternalFilesDirEx(Context context, String path) {
        boolean isMounted = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            isMounted = true;
        }
        if (isMounted) {
            File result = context.getExternalFilesDir(path);

            if (result != null && result.isDirectory()) {
                return result;
            }
        }

        return new File(context.getCacheDir(), path);
    }

    public static File getRdPluginPath() {
        return new File(m_sPluginPath);
    }

    /**
     * The canonical path resolves "." and ".." segments in filename; an IOException yields null.
     */
    public static String getRdTrfPath(String filename) {
        try {
            return new File(m_RdTrf, filename).getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A failed mkdirs is not reported and a failed .nomedia creation is ignored; the .nomedia file
     * tells the Android media scanner to skip the folder.
     */
    public static void checkPath(File dir) {
        if (!dir.exists())
            dir.mkdirs();

        File no_media = new File(dir, ".nomedia");
        if (no_media.exists() == false) {
            try {
                no_media.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 获取外部临时文件名
     */
    public static String getTempFileNameForSdcard(String prefix, String suffix) {
        return getTempFileNameForSdcard(m_sRdTempPath, prefix, suffix);
    }

    /**
     * 获取外部临时文件名
     */
    public static String getTempFileNameForSdcard(String path, String prefix, String suffix) {
        // The name is prefix, an underscore, a timestamp to the second, a dot and suffix. Two
        // calls with the same prefix and suffix in the same second therefore return the same path,
        // and TEMP_SUB as prefix gives two underscores in a row.
        File parentPath = new File(path);
        checkPath(parentPath);
        return new File(parentPath, String.format("%s_%s.%s", prefix, DateFormat.format("yyyyMMdd_kkmmss", new Date()), suffix))
                .toString();
    }

    /**
     * 获取外部资源文件名
     */
    public static String getAssetFileNameForSdcard(String prefix, String filename) {
        File parentPath = new File(getRdAssetPath());
        checkPath(parentPath);

        String res;
        // An empty or null prefix keeps filename as is; otherwise the name becomes prefix, an
        // underscore and filename.
        if (TextUtils.isEmpty(prefix)) {
            res = new File(parentPath, filename).toString();
        } else {
            res = new File(parentPath, String.format("%s_%s", prefix, filename)).toString();
        }
        return res;
    }

    /**
     * Matches a plain prefix at the top level of the temp folder, so TEMP_SUB also deletes files
     * made with TEMP_SUB_TEXT. listFiles returns null when the folder is missing, and the check
     * below turns that into a no-op.
     */
    public static void cleanTempFilesByPrefix(final String strPrefix) {
        File temp = new File(getRdTempPath());
        File[] files = temp.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(strPrefix);
            }
        });
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

}
