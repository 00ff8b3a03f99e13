package com.alvaza.graphics;

import android.graphics.ColorMatrix;

/**
 * A color filter that transforms colors through a 4x5 color matrix. The 20 values are copied
 * in Java, so later changes to the ColorMatrix take effect only through
 * {@link #setColorMatrix(ColorMatrix)}.
 */
public class ColorMatrixColorFilter extends ColorFilter {

    private final ColorMatrix mMatrix = new ColorMatrix();

    /**
     * Create a color filter that transforms colors through a 4x5 color matrix.
     *
     * @param matrix 4x5 matrix used to transform colors. It is copied into the filter.
     */
    public ColorMatrixColorFilter(ColorMatrix matrix) {
        mMatrix.set(matrix);
        update();
    }

    /**
     * Create a color filter that transforms colors through a 4x5 color matrix.
     *
     * @param array Array of floats used to transform colors, treated as a 4x5 matrix.
     */
    public ColorMatrixColorFilter(float[] array) {
        if (array.length < 20) {
            throw new ArrayIndexOutOfBoundsException();
        }
        mMatrix.set(array);
        update();
    }

    /**
     * Copies the ColorMatrix into the filter. A null matrix resets it to identity.
     */
    public void setColorMatrix(ColorMatrix matrix) {
        if (matrix == null) {
            mMatrix.reset();
        } else {
            mMatrix.set(matrix);
        }
        update();
    }

    /**
     * Copies the filter's matrix into colorMatrix.
     */
    public void getColorMatrix(ColorMatrix colorMatrix) {
        if (colorMatrix != null) {
            colorMatrix.set(mMatrix);
        }
    }

    private void update() {
        long old = nativePtr;
        nativePtr = nativeColorMatrixFilter(mMatrix.getArray());
        if (old != 0) {
            nativeDestroy(old);
        }
    }

    private static native long nativeColorMatrixFilter(float[] array);

    private static native void nativeDestroy(long nativeFilter);
}
