/*
 * Maps editor slider values onto the ranges the filters use, each by a fixed scale factor.
 */
package com.alvaza.models.internal;

public class FilterConfigLimit {
    private static final float MAX_CONTRAST = 1.3f;
    private static final float MIN_CONTRAST = 0.7f;
    /**
     * 亮度
     */
    private static final float MAX_BRIGHTNESS = 0.3f;

    /**
     * 高光
     */
    private static final float MAX_HIGHLIGHT = 3f;

    /**
     * 阴影
     */
    private static final float MAX_SHADOWS = 0.5f;


    /**
     * 颗粒
     */
    private static final float MAX_GRAININESS = 0.5f;

    /**
     * 色温
     */
    private static final float MAX_TEMPERATURE = 0.3f;

    /**
     * 色调
     */
    private static final float MAX_TINT = 0.7f;


    /**
     * Piecewise linear around 1.0: 0 gives 0.7, 0.5 gives 0.85, 1 gives 1.0 and 2 gives 1.3, and
     * inputs outside these are not clamped.
     */
    public static float getContrast(float contrast) {
        if (contrast <= 1.0f) {
            return MIN_CONTRAST + (1.0f - MIN_CONTRAST) * contrast;
        }
        return 1.0f + (MAX_CONTRAST - 1.0f) * (contrast - 1.0f);
    }

    /**
     * Linear scaling without clamping, so 1.0 gives 0.3 and -1.0 gives -0.3; the methods below
     * follow the same pattern with their own maximums.
     */
    public static float getBrightness(float progress) {
        return progress * MAX_BRIGHTNESS;
    }

    public static float getHighLight(float progress) {
        return progress * MAX_HIGHLIGHT;
    }

    public static float getShadow(float progress) {
        return progress * MAX_SHADOWS;
    }


    public static float getGraininess(float value) {
        return value * MAX_GRAININESS;
    }

    public static float getTemperature(float temperature) {
        return temperature * MAX_TEMPERATURE;
    }

    public static float getTint(float tint) {
        return tint * MAX_TINT;
    }
}
