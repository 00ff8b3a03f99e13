/*
 * Static helpers: screen density, packing 0..1 channels into an ARGB colour int, and linear
 * interpolation.
 */
package com.rd.lottie.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() {
    }

    /**
     * Pixels per dp of the screen.
     */
    public static float dpScale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * A colour from channels of 0..1.
     */
    public static int argb(float alpha, float red, float green, float blue) {
        return (channel(alpha) << 24) | (channel(red) << 16) | (channel(green) << 8) | channel(blue);
    }

    private static int channel(float value) {
        // Clamped, scaled to 255 and rounded: 0.5 gives 127.5 + 0.5 = 128.
        return (int) (Math.max(0f, Math.min(1f, value)) * 255f + 0.5f);
    }

    public static float lerp(float a, float b, float percentage) {
        return a + percentage * (b - a);
    }

    public static int lerp(int a, int b, float percentage) {
        // The cast truncates toward zero, so lerp(0, 10, 0.55f) gives 5.
        return (int) (a + percentage * (b - a));
    }
}
