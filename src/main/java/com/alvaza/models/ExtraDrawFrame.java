/*
 * Describes one texture frame for extra drawing: texture id, flags, size, rotation value and a 4x4
 * transform. asBitmap and drawFrameWithMask pass this frame to ExtraDrawFrameInternal static
 * methods, along with the target bitmap or the mask frame and config.
 */
package com.alvaza.models;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.alvaza.models.internal.ExtraDrawFrameInternal;

public class ExtraDrawFrame {
    public static final int FRAME_TYPE_NORMAL = 0;
    public static final int FRAME_TYPE_OES = 1;
    public static final int FRAME_TYPE_BGRA = 2;
    /**
     * Bit 10 (value 1024) of flags; fromMaskObject() tests only this bit.
     */
    private static final int FRAME_FLAG_FROM_MASK_OBJECT = 1 << 10;
    public float[] transforms;

    public ExtraDrawFrame() {
        transforms = new float[16];
        // The 16 floats form a 4x4 matrix, starting as the identity.
        Matrix.setIdentityM(transforms, 0);
    }

    public int textureId, flags, width, height, degress;
    public ExtraDrawFrameInternal internalObj;

    public boolean asBitmap(Bitmap bitmap) {
        return ExtraDrawFrameInternal.extraDrawFrameAsBitmap(this, bitmap);
    }

    public boolean fromMaskObject() {
        return (flags & FRAME_FLAG_FROM_MASK_OBJECT) == FRAME_FLAG_FROM_MASK_OBJECT;
    }

    public boolean drawFrameWithMask(ExtraDrawMaskFrame maskFrame,
                                     ExtraDrawMaskFilterConfig maskFilterConfig) {
        return ExtraDrawFrameInternal.drawFrameWithMask(this, maskFrame, maskFilterConfig);
    }

    /**
     * Shares the same internalObj reference. The transforms array is not copied, so the copy keeps
     * the identity set by its constructor.
     */
    public ExtraDrawFrame copy() {
        ExtraDrawFrame frame = new ExtraDrawFrame();
        frame.internalObj = internalObj;
        frame.textureId = textureId;
        frame.flags = flags;
        frame.width = width;
        frame.height = height;
        frame.degress = degress;
        return frame;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            internalObj = null;
        } finally {
            super.finalize();
        }
    }
}
