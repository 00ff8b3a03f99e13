package com.rd.lottie.utils;

import android.view.animation.Interpolator;

/**
 * A hold keyframe: the start value stays until the next keyframe.
 */
public class HoldInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 0f;
    }
}
