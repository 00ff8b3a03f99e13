package com.alvaza.gles;

import android.opengl.GLES20;

/**
 * An OpenGL texture drawn by {@link GLES20Canvas}: its id, target, size and how it is flipped
 * when drawn. A texture made by the canvas is deleted by it on
 * {@link GLES20Canvas#deleteRecycledResources()} after {@link #recycle()}; a wrapped texture
 * that belongs to someone else is never deleted.
 */
public abstract class BasicTexture {

    protected int mId;
    protected final int mTarget;
    protected int mWidth;
    protected int mHeight;
    private boolean mOpaque = true;
    private boolean mFlippedVertically;
    private boolean mFlippedHorizontally;
    /**
     * Whether this object made the GL texture and so must delete it.
     */
    protected boolean mOwnsTexture;
    protected GLES20Canvas mCanvasRef;

    protected BasicTexture(int target) {
        mTarget = target;
    }

    public int getId() {
        return mId;
    }

    public int getTarget() {
        return mTarget;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isOpaque() {
        return mOpaque;
    }

    /**
     * Whether the texture has no transparent pixels; a non-opaque texture is blended when drawn.
     */
    public void setOpaque(boolean opaque) {
        mOpaque = opaque;
    }

    public boolean isFlippedVertically() {
        return mFlippedVertically;
    }

    public void setFlippedVertically(boolean flipped) {
        mFlippedVertically = flipped;
    }

    /**
     * Same as {@link #setFlippedVertically(boolean)}.
     */
    public void setFlipperVertically(boolean flipped) {
        setFlippedVertically(flipped);
    }

    public boolean isFlippedHorizontally() {
        return mFlippedHorizontally;
    }

    public void setFlipperHorizontally(boolean flipped) {
        mFlippedHorizontally = flipped;
    }

    /**
     * Makes sure the GL texture exists and holds its content before it is drawn.
     */
    protected abstract void onBind(GLES20Canvas canvas);

    /**
     * Gives the texture up. A texture this object made is deleted with the canvas' next
     * {@link GLES20Canvas#deleteRecycledResources()}.
     */
    public void recycle() {
        if (mOwnsTexture && mId != 0) {
            if (mCanvasRef != null) {
                mCanvasRef.unloadTexture(this);
            } else {
                GLES20.glDeleteTextures(1, new int[]{mId}, 0);
            }
        }
        mId = 0;
    }

    protected static int generateTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }
}
