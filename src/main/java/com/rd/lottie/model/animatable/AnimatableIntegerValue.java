/*
 * Creates animations for a whole number, passing a keyframe's start value, end value and progress
 * to Utils.lerp for the result.
 */
package com.rd.lottie.model.animatable;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.utils.Utils;
import com.rd.lottie.value.Keyframe;

import java.util.List;

/**
 * Whole-number property, such as an opacity of 0..100.
 */
public class AnimatableIntegerValue extends BaseAnimatableValue<Integer, Integer> {

    public AnimatableIntegerValue(int value) {
        super(value);
    }

    public AnimatableIntegerValue(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createAnimation() {
        return new BaseKeyframeAnimation<Integer, Integer>(keyframes) {
            @Override
            protected Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
                // A missing end value falls back to the start, so both ends are the same number;
                // the result is the int Utils.lerp returns.
                int end = keyframe.endValue != null ? keyframe.endValue : keyframe.startValue;
                return Utils.lerp(keyframe.startValue, end, keyframeProgress);
            }
        };
    }
}
