/*
 * Creates animations that blend two float arrays element by element into one reused output array.
 */
package com.rd.lottie.model.animatable;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.value.Keyframe;

import java.util.List;

/**
 * A list of numbers that moves element by element, such as an effect colour r, g, b, a of 0..1.
 */
public class AnimatableFloatArrayValue extends BaseAnimatableValue<float[], float[]> {

    public AnimatableFloatArrayValue(List<Keyframe<float[]>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<float[], float[]> createAnimation() {
        return new BaseKeyframeAnimation<float[], float[]>(keyframes) {
            // Every value this animation returns is this same array; it is replaced only when the
            // start array's length changes, so a value a caller keeps is overwritten by the next
            // call.
            private float[] out;

            @Override
            protected float[] getValue(Keyframe<float[]> keyframe, float p) {
                float[] start = keyframe.startValue;
                float[] end = keyframe.endValue != null ? keyframe.endValue : start;
                if (out == null || out.length != start.length) {
                    out = new float[start.length];
                }
                for (int i = 0; i < start.length; i++) {
                    // Where the end array is shorter, the start value fills in: start {0, 1}, end
                    // {2} at p 0.5 gives {1, 1}.
                    float e = i < end.length ? end[i] : start[i];
                    out[i] = start[i] + (e - start[i]) * p;
                }
                return out;
            }
        };
    }
}
