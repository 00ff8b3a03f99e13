package com.rd.lottie.value;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.rd.lottie.LottieComposition;

/**
 * One span of an animated value: from startValue at startFrame to endValue at endFrame, eased by
 * the interpolator. Frames are the composition's frames and may be moved after parsing (the
 * progress figures are worked out from them on each call). A static value is a keyframe without
 * interpolator that spans every frame.
 */
public class Keyframe<T> {
    private final LottieComposition composition;
    public T startValue;
    public T endValue;
    public final Interpolator interpolator;
    public float startFrame;
    public float endFrame;
    /**
     * Spatial tangents of a moving point, relative to the start and the end point; null for a
     * straight move.
     */
    public PointF pathCp1;
    public PointF pathCp2;

    public Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator interpolator,
                    float startFrame, float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * A value that does not change.
     */
    public Keyframe(T value) {
        this(null, value, value, null, Float.MIN_VALUE, Float.MAX_VALUE);
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        return (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }

    public float getEndProgress() {
        if (composition == null || endFrame == Float.MAX_VALUE) {
            return 1f;
        }
        return getStartProgress() + (endFrame - startFrame) / composition.getDurationFrames();
    }

    public boolean isStatic() {
        return interpolator == null;
    }

    public boolean containsProgress(float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame
                + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }
}
