/*
 * Creates animations for a single float, passing a keyframe's start value, end value and progress
 * to Utils.lerp for the result.
 */
package com.rd.lottie.model.animatable;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.utils.Utils;
import com.rd.lottie.value.Keyframe;

import java.util.List;

public class AnimatableFloatValue extends BaseAnimatableValue<Float, Float> {

    public AnimatableFloatValue(float value) {
        super(value);
    }

    public AnimatableFloatValue(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Float, Float> createAnimation() {
        return new BaseKeyframeAnimation<Float, Float>(keyframes) {
            @Override
            protected Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
                // A keyframe without an end value uses its start for both ends.
                float end = keyframe.endValue != null ? keyframe.endValue : keyframe.startValue;
                return Utils.lerp(keyframe.startValue, end, keyframeProgress);
            }
        };
    }
}
