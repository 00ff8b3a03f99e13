package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

/**
 * Creates {@link BitmapEx} objects from files and streams. The image is decoded by the
 * platform decoder and its pixels are then handed to the engine.
 */
public class BitmapExFactory {

    /**
     * Decoding options, as in BitmapFactory.Options.
     */
    public static class Options {
        /**
         * If set to true, the decoder will return null (no bitmap), but the out... fields will
         * still be set.
         */
        public boolean inJustDecodeBounds;
        /**
         * If set to a value > 1, requests the decoder to subsample the original image.
         */
        public int inSampleSize;
        /**
         * If set, decode methods will scale by inTargetDensity / inDensity.
         */
        public boolean inScaled = true;
        /**
         * The pixel density to use for the bitmap.
         */
        public int inDensity;
        /**
         * The pixel density of the destination this bitmap will be drawn to.
         */
        public int inTargetDensity;
        /**
         * If this is non-null, the decoder will try to decode into this internal configuration.
         */
        public Bitmap.Config inPreferredConfig = Bitmap.Config.ARGB_8888;
        /**
         * The resulting width of the bitmap.
         */
        public int outWidth;
        /**
         * The resulting height of the bitmap.
         */
        public int outHeight;
        /**
         * If known, this string is set to the mimetype of the decoded image.
         */
        public String outMimeType;

        BitmapFactory.Options toPlatform() {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = inJustDecodeBounds;
            o.inSampleSize = inSampleSize;
            o.inScaled = inScaled;
            o.inDensity = inDensity;
            o.inTargetDensity = inTargetDensity;
            o.inPreferredConfig = inPreferredConfig;
            return o;
        }

        void readFrom(BitmapFactory.Options o) {
            outWidth = o.outWidth;
            outHeight = o.outHeight;
            outMimeType = o.outMimeType;
        }
    }

    /**
     * Decode a file path into a bitmap. If the specified file name is null, or cannot be decoded
     * into a bitmap, the function returns null.
     */
    public static BitmapEx decodeFile(String pathName, Options opts) {
        BitmapFactory.Options o = opts == null ? null : opts.toPlatform();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, o);
        if (opts != null) {
            opts.readFrom(o);
        }
        return toBitmapEx(bitmap);
    }

    /**
     * Decode a file path into a bitmap.
     */
    public static BitmapEx decodeFile(String pathName) {
        return decodeFile(pathName, null);
    }

    /**
     * Decode an input stream into a bitmap. If the input stream is null, or cannot be used to
     * decode a bitmap, the function returns null.
     */
    public static BitmapEx decodeStream(InputStream is, Rect outPadding, Options opts) {
        if (is == null) {
            return null;
        }
        BitmapFactory.Options o = opts == null ? null : opts.toPlatform();
        Bitmap bitmap = BitmapFactory.decodeStream(is, outPadding, o);
        if (opts != null) {
            opts.readFrom(o);
        }
        return toBitmapEx(bitmap);
    }

    /**
     * Decode an input stream into a bitmap.
     */
    public static BitmapEx decodeStream(InputStream is) {
        return decodeStream(is, null, null);
    }

    private static BitmapEx toBitmapEx(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            return BitmapEx.createBitmap(bitmap);
        } finally {
            bitmap.recycle();
        }
    }
}
