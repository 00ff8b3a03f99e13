package com.rd.xpkuisdk.utils;

import android.graphics.Bitmap;

public class ImageUtils {
    /** A copy of src at width x height; null for no or a recycled src. */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
