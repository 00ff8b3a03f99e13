package com.alvaza.graphics;

/**
 * Blurs the alpha mask of what the paint draws. Besides the plain blur with a {@link Blur}
 * style, the engine offers a motion (directional) blur, a mosaic and a radial (zoom or spin)
 * blur; each constructor makes the matching native filter.
 */
public class BlurMaskFilter extends MaskFilter {

    /**
     * Native blur kinds, passed to the engine with the parameters.
     */
    private static final int KIND_NORMAL = 0;
    private static final int KIND_MOTION = 1;
    private static final int KIND_MOSAIC = 2;
    private static final int KIND_RADIAL = 3;

    public enum Blur {
        /**
         * Blur inside and outside the original border.
         */
        NORMAL(0),
        /**
         * Draw solid inside the border, blur outside.
         */
        SOLID(1),
        /**
         * Draw nothing inside the border, blur outside.
         */
        OUTER(2),
        /**
         * Blur inside the border, draw nothing outside.
         */
        INNER(3);

        Blur(int value) {
            native_int = value;
        }

        final int native_int;
    }

    /**
     * Create a blur maskfilter.
     *
     * @param radius The radius to extend the blur from the original mask. Must be > 0.
     * @param style  The Blur to use
     */
    public BlurMaskFilter(float radius, Blur style) {
        nativePtr = nativeConstructor(KIND_NORMAL, new float[]{radius, style.native_int});
    }

    /**
     * Create a motion blur along a direction.
     *
     * @param ratio blur length as a fraction of the content size
     * @param angle direction of the motion, in degrees
     */
    public BlurMaskFilter(float ratio, int angle) {
        nativePtr = nativeConstructor(KIND_MOTION, new float[]{ratio, angle});
    }

    /**
     * Create a mosaic.
     *
     * @param keepEdges  whether the blocks at the border keep the edge pixels
     * @param horizontal number of blocks across
     * @param vertical   number of blocks down
     */
    public BlurMaskFilter(boolean keepEdges, float horizontal, float vertical) {
        nativePtr = nativeConstructor(KIND_MOSAIC, new float[]{keepEdges ? 1 : 0, horizontal, vertical});
    }

    /**
     * Create a radial blur around a centre.
     *
     * @param radius  blur amount
     * @param zoomed  true for a zoom blur, false for a spin blur
     * @param centerX centre x as a fraction of the content width
     * @param centerY centre y as a fraction of the content height
     */
    public BlurMaskFilter(float radius, boolean zoomed, float centerX, float centerY) {
        nativePtr = nativeConstructor(KIND_RADIAL, new float[]{radius, zoomed ? 1 : 0, centerX, centerY});
    }

    private static native long nativeConstructor(int kind, float[] params);
}
