/*
 * Creates animations for a two-axis scale, blending each axis separately through Utils.lerp.
 */
package com.rd.lottie.model.animatable;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.utils.Utils;
import com.rd.lottie.value.Keyframe;
import com.rd.lottie.value.ScaleXY;

import java.util.List;

public class AnimatableScaleValue extends BaseAnimatableValue<ScaleXY, ScaleXY> {

    public AnimatableScaleValue() {
        super(new ScaleXY());
    }

    public AnimatableScaleValue(List<Keyframe<ScaleXY>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<ScaleXY, ScaleXY> createAnimation() {
        return new BaseKeyframeAnimation<ScaleXY, ScaleXY>(keyframes) {
            @Override
            protected ScaleXY getValue(Keyframe<ScaleXY> keyframe, float p) {
                ScaleXY start = keyframe.startValue;
                // A missing end value uses the start for both ends.
                ScaleXY end = keyframe.endValue != null ? keyframe.endValue : start;
                // Each call makes a new ScaleXY, so returned values are not overwritten later,
                // unlike the reused point of the position animation.
                return new ScaleXY(Utils.lerp(start.getScaleX(), end.getScaleX(), p),
                        Utils.lerp(start.getScaleY(), end.getScaleY(), p));
            }
        };
    }
}
