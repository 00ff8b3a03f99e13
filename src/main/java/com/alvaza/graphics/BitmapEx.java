package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * A bitmap held by the engine (its pixels live natively, where the canvas draws them). Its size,
 * config and recycled state are kept in Java.
 */
public final class BitmapEx {

    public enum Config {
        ALPHA_8(1, 1),
        RGB_565(3, 2),
        ARGB_4444(4, 2),
        ARGB_8888(5, 4);

        Config(int ni, int bytesPerPixel) {
            this.nativeInt = ni;
            this.bytesPerPixel = bytesPerPixel;
        }

        final int nativeInt;
        final int bytesPerPixel;

        static Config from(Bitmap.Config config) {
            if (config == null) {
                return ARGB_8888;
            }
            switch (config) {
                case ALPHA_8:
                    return ALPHA_8;
                case RGB_565:
                    return RGB_565;
                case ARGB_4444:
                    return ARGB_4444;
                default:
                    return ARGB_8888;
            }
        }
    }

    long mNativePtr;
    private final int mWidth;
    private final int mHeight;
    private final Config mConfig;
    private boolean mRecycled;

    private BitmapEx(long nativePtr, int width, int height, Config config) {
        mNativePtr = nativePtr;
        mWidth = width;
        mHeight = height;
        mConfig = config;
    }

    /**
     * Returns a mutable bitmap with the specified width and height, its pixels cleared.
     *
     * @throws IllegalArgumentException if the width or height are <= 0
     */
    public static BitmapEx createBitmap(int width, int height, Config config) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width and height must be > 0");
        }
        if (config == null) {
            config = Config.ARGB_8888;
        }
        return new BitmapEx(nativeCreate(width, height, config.nativeInt), width, height, config);
    }

    /**
     * Returns a bitmap holding a copy of the pixels of the source bitmap.
     */
    public static BitmapEx createBitmap(Bitmap src) {
        if (src == null || src.isRecycled()) {
            throw new IllegalArgumentException("bitmap is null or recycled");
        }
        Config config = Config.from(src.getConfig());
        return new BitmapEx(nativeCreateFromBitmap(src), src.getWidth(), src.getHeight(), config);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Config getConfig() {
        return mConfig;
    }

    /**
     * Return the number of bytes between rows in the bitmap's pixels.
     */
    public int getRowBytes() {
        return mWidth * mConfig.bytesPerPixel;
    }

    /**
     * Returns the minimum number of bytes that can be used to store this bitmap's pixels.
     */
    public int getByteCount() {
        return getRowBytes() * mHeight;
    }

    /**
     * Free the native pixels. This is an advanced call, and normally need not be called, since
     * the normal GC process will free up this memory when there are no more references to this
     * bitmap.
     */
    public synchronized void recycle() {
        if (!mRecycled) {
            mRecycled = true;
            if (mNativePtr != 0) {
                nativeRecycle(mNativePtr);
                mNativePtr = 0;
            }
        }
    }

    /**
     * Returns true if this bitmap has been recycled.
     */
    public boolean isRecycled() {
        return mRecycled;
    }

    /**
     * Copies the pixels into a new platform bitmap of the same size.
     */
    public Bitmap toBitmap() {
        checkRecycled();
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        nativeCopyTo(mNativePtr, bitmap);
        return bitmap;
    }

    long getNativeInstance() {
        checkRecycled();
        return mNativePtr;
    }

    private void checkRecycled() {
        if (mRecycled) {
            throw new IllegalStateException("Can't use a recycled bitmap");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    private static native long nativeCreate(int width, int height, int config);

    private static native long nativeCreateFromBitmap(Bitmap src);

    private static native void nativeCopyTo(long nativeBitmap, Bitmap dst);

    private static native void nativeRecycle(long nativeBitmap);
}
