package com.rd.lottie.animation.keyframe;

import com.rd.lottie.value.Keyframe;

import java.util.List;

/**
 * An animated value at the progress last set: the keyframe holding that progress gives the value,
 * eased by its interpolator. Before the first keyframe the first one holds, after the last the
 * last one.
 *
 * @param <K> the type of the keyframe values
 * @param <A> the type of the value handed out
 */
public abstract class BaseKeyframeAnimation<K, A> {
    protected final List<? extends Keyframe<K>> keyframes;
    private float progress = 0f;

    public BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    protected Keyframe<K> getCurrentKeyframe() {
        if (keyframes.isEmpty()) {
            throw new IllegalStateException("There are no keyframes");
        }
        for (int i = 0; i < keyframes.size(); i++) {
            Keyframe<K> keyframe = keyframes.get(i);
            if (progress < keyframe.getEndProgress()) {
                return keyframe;
            }
        }
        return keyframes.get(keyframes.size() - 1);
    }

    /**
     * How far through the current keyframe the progress is, 0..1 and eased; 0 for a static one.
     */
    protected float getInterpolatedCurrentKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe.isStatic()) {
            return 0f;
        }
        float start = keyframe.getStartProgress();
        float end = keyframe.getEndProgress();
        float linear = end > start ? (progress - start) / (end - start) : 0f;
        linear = Math.max(0f, Math.min(1f, linear));
        return keyframe.interpolator.getInterpolation(linear);
    }

    public A getValue() {
        return getValue(getCurrentKeyframe(), getInterpolatedCurrentKeyframeProgress());
    }

    /**
     * The value keyframeProgress (0..1) of the way from the keyframe's start to its end value.
     */
    protected abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);
}
