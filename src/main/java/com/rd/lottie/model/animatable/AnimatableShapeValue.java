/*
 * Creates animations for outline shapes, whose value at each progress comes from ShapeData.lerp.
 */
package com.rd.lottie.model.animatable;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.content.ShapeData;
import com.rd.lottie.value.Keyframe;

import java.util.List;

public class AnimatableShapeValue extends BaseAnimatableValue<ShapeData, ShapeData> {

    public AnimatableShapeValue(List<Keyframe<ShapeData>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<ShapeData, ShapeData> createAnimation() {
        return new BaseKeyframeAnimation<ShapeData, ShapeData>(keyframes) {
            @Override
            protected ShapeData getValue(Keyframe<ShapeData> keyframe, float p) {
                // Here the start value is not used in place of a missing end value; ShapeData.lerp
                // receives the end value as it is.
                return ShapeData.lerp(keyframe.startValue, keyframe.endValue, p);
            }
        };
    }
}
