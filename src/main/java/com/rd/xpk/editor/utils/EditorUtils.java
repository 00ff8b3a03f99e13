package com.rd.xpk.editor.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.io.File;

/**
 * Device facts and helpers the editor engine needs.
 */
public final class EditorUtils {

    private EditorUtils() {
    }

    /**
     * A folder for the engine's temporary files, made if missing.
     */
    public static String getTempDir(Context context) {
        File dir = new File(context.getCacheDir(), "xpk_temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The engine is built for ARM processors.
     */
    public static boolean isSupported() {
        String[] abis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Build.SUPPORTED_ABIS : new String[] {Build.CPU_ABI, Build.CPU_ABI2};
        for (String abi : abis) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The folder the engine library is found in, among those the system loads libraries from.
     */
    public static String getLibraryPath() {
        String paths = System.getProperty("java.library.path", "");
        String fileName = System.mapLibraryName(NativeLoader.LIBRARY);
        String first = null;
        for (String path : paths.split(File.pathSeparator)) {
            if (path.isEmpty()) {
                continue;
            }
            if (first == null) {
                first = path;
            }
            if (new File(path, fileName).exists()) {
                return path;
            }
        }
        return first != null ? first : "";
    }

    /**
     * The largest power of two the picture can be shrunk by and still cover width by height.
     */
    public static int computeInSampleSize(BitmapFactory.Options options, int width, int height) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * StatFs gives long block figures from Android 4.3.
     */
    public static boolean hasLongStatFs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Whether the device has an H.264 hardware encoder the engine can record through (Android
     * 4.3 and later).
     */
    public static boolean supportsHardwareCodec() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
