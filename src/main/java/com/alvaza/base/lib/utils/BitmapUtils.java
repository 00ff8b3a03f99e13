/*
 * Bitmap helpers for saving to a file, converting to and from PNG bytes, and shrinking to a
 * maximum side. The file save creates missing parent folders and leaves the encoding to
 * BitmapUtilsImp.
 */
package com.alvaza.base.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap 编码、保存、缩放
 */
public class BitmapUtils {

    /**
     * 保存图片到文件
     *
     * @param isPng   true 保存为 png，否则按文件后缀（webp / jpg）
     * @param quality 压缩质量
     */
    public static void saveBitmapToFile(Bitmap bitmap, boolean isPng, int quality, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. If the folder cannot be made, the FileOutputStream
            // constructor throws.
            parent.mkdirs();
        }
        FileOutputStream os = new FileOutputStream(file);
        if (isPng) {
            // BitmapUtilsImp 关闭输出流
            BitmapUtilsImp.saveBitmapToFile(bitmap, os, "out.png", quality);
        } else {
            // For a non-PNG save the real path is passed as the name. For a PNG save, a name
            // ending in .png takes its place.
            BitmapUtilsImp.saveBitmapToFile(bitmap, os, path, quality);
        }
    }

    /**
     * Bitmap 编码为 png 字节（保留透明）
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    public static Bitmap bytes2Bitmap(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 等比缩小，使宽高都不超过 maxWH；不需缩放时返回原图
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWH) {
        // A null bitmap or a non-positive limit returns the input unchanged.
        if (bitmap == null || maxWH <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int max = Math.max(w, h);
        if (max <= maxWH) {
            return bitmap;
        }
        // The longer side decides the scale. For example, 4000 by 3000 with maxWH 1000 gives a
        // scale of 0.25 and a result of 1000 by 750.
        float scale = maxWH / (float) max;
        // The minimum of 1 keeps very thin images valid. For example, 5000 by 1 scaled by 0.2
        // would round to a height of 0.
        int dw = Math.max(1, Math.round(w * scale));
        int dh = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, dw, dh, true);
    }
}
