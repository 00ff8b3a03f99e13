/*
 * Wraps a bitmap as a GL_TEXTURE_2D. The GL object is generated and filled on the first onBind
 * from the canvas and reused after that. The texture takes the bitmap's size and is opaque when
 * the bitmap has no alpha. recycle releases the GL texture through the base class and drops the
 * bitmap.
 */
package com.alvaza.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A 2D texture holding a bitmap's pixels, uploaded when it is first drawn.
 */
public class BitmapTexture extends BasicTexture {

    private Bitmap mBitmap;

    public BitmapTexture(Bitmap bitmap) {
        super(GLES20.GL_TEXTURE_2D);
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("bitmap is null or recycled");
        }
        mBitmap = bitmap;
        mWidth = bitmap.getWidth();
        mHeight = bitmap.getHeight();
        setOpaque(!bitmap.hasAlpha());
        mOwnsTexture = true;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onBind(GLES20Canvas canvas) {
        // Uploads only once, because later binds see a non-zero id. A null or recycled bitmap
        // leaves the id at 0, and drawTexture then skips the draw.
        if (mId == 0 && mBitmap != null && !mBitmap.isRecycled()) {
            // Kept so that recycle can queue the id for deletion on the GL thread.
            mCanvasRef = canvas;
            mId = generateTexture(GLES20.GL_TEXTURE_2D);
            // generateTexture has just bound the new id, so texImage2D fills that texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // With the bitmap gone, a later onBind cannot upload again, so the id stays 0.
        mBitmap = null;
    }
}
