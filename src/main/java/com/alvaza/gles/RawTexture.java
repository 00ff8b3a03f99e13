package com.alvaza.gles;

import android.opengl.GLES20;

/**
 * An empty 2D texture of a given size, to render into with
 * {@link GLES20Canvas#beginRenderTarget(RawTexture)}.
 */
public class RawTexture extends BasicTexture {

    private int mFrameBuffer;

    public RawTexture(int width, int height, boolean opaque) {
        super(GLES20.GL_TEXTURE_2D);
        mWidth = width;
        mHeight = height;
        setOpaque(opaque);
        mOwnsTexture = true;
    }

    @Override
    protected void onBind(GLES20Canvas canvas) {
        if (mId == 0) {
            mCanvasRef = canvas;
            mId = generateTexture(GLES20.GL_TEXTURE_2D);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mWidth, mHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    /**
     * The id is made on first use, so that a texture built off the GL thread still gets one
     * there.
     */
    @Override
    public int getId() {
        return mId;
    }

    int getFrameBuffer(GLES20Canvas canvas) {
        onBind(canvas);
        if (mFrameBuffer == 0) {
            int[] fb = new int[1];
            GLES20.glGenFramebuffers(1, fb, 0);
            mFrameBuffer = fb[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mId, 0);
        }
        return mFrameBuffer;
    }

    @Override
    public void recycle() {
        if (mFrameBuffer != 0) {
            if (mCanvasRef != null) {
                mCanvasRef.unloadFrameBuffer(mFrameBuffer);
            } else {
                GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
            }
            mFrameBuffer = 0;
        }
        super.recycle();
    }
}
