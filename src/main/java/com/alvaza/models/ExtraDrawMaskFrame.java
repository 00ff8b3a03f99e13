/*
 * Wraps mask data given either as a direct ByteBuffer or as a Bitmap. It records which form was
 * used, along with width, height and channel count, so that readers can pick the matching getter.
 */
package com.alvaza.models;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class ExtraDrawMaskFrame {
    public static final int MASK_DATA_TYPE_FLOAT_DIRECT_BUFFER = 0;
    public static final int MASK_DATA_TYPE_BITMAP = 1;

    private int mWidth, mHeight, mMaskDataType, mChannel;
    private ByteBuffer mByteBuffer;
    private Bitmap mBitmap;

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getMaskDataType() {
        return mMaskDataType;
    }

    public ByteBuffer getBuffer() {
        return mByteBuffer;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getChannel() {
        return mChannel;
    }

    public ExtraDrawMaskFrame(ByteBuffer byteBuffer, int width, int height) {
        mMaskDataType = MASK_DATA_TYPE_FLOAT_DIRECT_BUFFER;
        // A non-direct buffer is not kept, so getBuffer() returns null even though the type still
        // says float buffer.
        if (byteBuffer.isDirect()) {
            mByteBuffer = byteBuffer;
        }
        mWidth = width;
        mHeight = height;
        mChannel = 1;
    }

    public ExtraDrawMaskFrame(Bitmap bitmap) {
        mMaskDataType = MASK_DATA_TYPE_BITMAP;
        mBitmap = bitmap;
        mByteBuffer = null;
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        // One channel for ALPHA_8 bitmaps, four for any other config.
        mChannel = bitmap.getConfig() == Bitmap.Config.ALPHA_8 ? 1 : 4;
    }
}
