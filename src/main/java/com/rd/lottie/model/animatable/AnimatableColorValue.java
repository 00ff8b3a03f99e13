/*
 * Creates animations that blend two ARGB colours one channel at a time.
 */
package com.rd.lottie.model.animatable;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.value.Keyframe;

import java.util.List;

/**
 * An ARGB colour; each channel moves on its own.
 */
public class AnimatableColorValue extends BaseAnimatableValue<Integer, Integer> {

    public AnimatableColorValue(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createAnimation() {
        return new BaseKeyframeAnimation<Integer, Integer>(keyframes) {
            @Override
            protected Integer getValue(Keyframe<Integer> keyframe, float p) {
                int start = keyframe.startValue;
                // A keyframe with no end value keeps its start colour.
                int end = keyframe.endValue != null ? keyframe.endValue : start;
                int color = 0;
                // The four 8-bit channels sit at shifts 0, 8, 16 and 24; each is blended linearly
                // and truncated, so a channel going from 0 to 255 at p 0.5 becomes 127.
                for (int shift = 0; shift < 32; shift += 8) {
                    int a = (start >>> shift) & 0xff;
                    int b = (end >>> shift) & 0xff;
                    color |= ((int) (a + (b - a) * p) & 0xff) << shift;
                }
                return color;
            }
        };
    }
}
