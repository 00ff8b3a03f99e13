/*
 * Encodes a bitmap into a caller-supplied output stream, choosing PNG, WEBP or JPEG from the
 * ending of the output path's file name, then flushes and closes that stream.
 */
package com.alvaza.base.lib.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

class BitmapUtilsImp {
    static void saveBitmapToFile(final Bitmap mBitmap, OutputStream os,
                                 String mOutputPath, int mQuality) throws IOException {

        Bitmap.CompressFormat mFormat = initFormat(mOutputPath);
        saveBitmapToFile(mBitmap, os, mFormat, mQuality);
    }

    /**
     * Only the lowercased file name is checked, so "a.PNG" gives PNG; a null or empty path, or any
     * other ending, falls back to JPEG.
     */
    private static Bitmap.CompressFormat initFormat(String mOutputPath) {
        String mOutputTemp = !TextUtils.isEmpty(mOutputPath) ? new File(
                mOutputPath).getName().toLowerCase() : "";
        if (mOutputTemp.endsWith("png")) {
            return Bitmap.CompressFormat.PNG;
        } else if (mOutputTemp.endsWith("webp")) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    private static void saveBitmapToFile(Bitmap mBitmap,OutputStream os,
                                         Bitmap.CompressFormat mFormat, int mQuality) throws IOException {

        // Quality is raised to at least 10, so 0 becomes 10; the stream is closed afterwards and
        // the caller must not reuse it.
        mBitmap.compress(mFormat, Math.max(10, mQuality), os);
        os.flush();
        os.close();
    }
}
