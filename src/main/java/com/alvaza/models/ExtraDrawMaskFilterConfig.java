/*
 * Holds the tuning values, blend mode and option bits for drawing with a mask. Each setter sets or
 * clears one bit in flags and returns this so calls can be chained. The constructor turns on
 * flip-Y, so flags starts at 1.
 */
package com.alvaza.models;

public class ExtraDrawMaskFilterConfig {
    /**
     * Separate bits 1, 2 and 4 that combine in flags; flip-Y plus gray mode gives 5.
     */
    private static final int FLAG_FLIP_Y = 1;
    private static final int FLAG_REVERT_MASK = 1 << 1;
    private static final int FLAG_GRAY_MODE = 1 << 2;
    /**
     * Values for the public blendMode field, which defaults to 0, screen.
     */
    public static final int BLEND_MODE_SCREEN = 0;
    public static final int BLEND_MODE_LINEAR_DODGE = 1;

    public float sigmaSpace = 0.8f, sigmaColor = 0.35f, coverageMin = 0.14f, coverageMax = 0.75f, lightWrapping = 0.05f;
    public int flags, blendMode;

    public ExtraDrawMaskFilterConfig() {
        setFlipY(true);
    }

    public ExtraDrawMaskFilterConfig setFlipY(boolean flip) {
        if (flip) {
            flags |= FLAG_FLIP_Y;
        } else {
            flags &= ~FLAG_FLIP_Y;
        }
        return this;
    }

    public ExtraDrawMaskFilterConfig setRevert(boolean revert) {
        if (revert) {
            flags |= FLAG_REVERT_MASK;
        } else {
            flags &= ~FLAG_REVERT_MASK;
        }
        return this;
    }

    public ExtraDrawMaskFilterConfig setGrayMode(boolean gray) {
        if (gray) {
            flags |= FLAG_GRAY_MODE;
        } else {
            flags &= ~FLAG_GRAY_MODE;
        }
        return this;
    }
}
