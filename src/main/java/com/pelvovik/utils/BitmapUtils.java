/*
 * Loads images that are scaled down by a power-of-two sample size so they stay close to a
 * requested bound, and saves bitmaps as JPEG or PNG files after creating the parent folder.
 * getBitmap accepts a plain path or a URI string; UriUtils turns a URI into a file path before
 * decoding.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取与保存
 */
public class BitmapUtils {

    /**
     * 按不超过 maxWidth×maxHeight 的大小读取图片 (路径或 uri)
     *
     * @return 图片, 读不到时为 null
     */
    public static Bitmap getBitmap(Context context, String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String filePath = UriUtils.isUri(path) ? UriUtils.getAbsolutePath(context, path) : path;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Non-positive sizes mean the file is missing or cannot be decoded as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while halving once more would still meet both bounds. Example:
        // 4000×3000 with bound 1000×1000 gives sample 2, because at sample 4 the height would be
        // 750, which is below 1000. The image decodes at 2000×1500.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 保存为 jpg
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return saveBitmapToFile(bitmap, path, false);
    }

    /**
     * @param isPng png (保留透明) 或 jpg
     * @return 是否保存成功
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path, boolean isPng) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folder cannot be created, the FileOutputStream below throws an IOException
            // and the method returns false.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so 100 is passed. JPEG is written at
            // quality 90.
            return bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, isPng ? 100 : 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
