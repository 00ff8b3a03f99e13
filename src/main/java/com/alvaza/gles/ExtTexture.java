package com.alvaza.gles;

/**
 * A texture of a given target, mostly GL_TEXTURE_EXTERNAL_OES for a camera or decoder surface.
 * Either made here (its id then goes to a SurfaceTexture), or wrapping an existing texture id,
 * which is left alone on {@link #recycle()}.
 */
public class ExtTexture extends BasicTexture {

    /**
     * Makes a new texture of the target.
     */
    public ExtTexture(GLES20Canvas canvas, int target) {
        super(target);
        mCanvasRef = canvas;
        mId = generateTexture(target);
        mOwnsTexture = true;
    }

    /**
     * Wraps an existing texture id.
     */
    public ExtTexture(GLES20Canvas canvas, int target, int textureId) {
        super(target);
        mCanvasRef = canvas;
        mId = textureId;
        mOwnsTexture = false;
    }

    @Override
    protected void onBind(GLES20Canvas canvas) {
        // The content comes from outside (a SurfaceTexture or the engine).
    }
}
