/*
 * Combines two separately keyframed float values into one animated point. createAnimation builds
 * an animation for each dimension and wraps them in an animation with no keyframes of its own. Its
 * setProgress forwards the same progress to both, and its getValue reads their current values into
 * one point. isStatic is true only when both dimensions are static.
 */
package com.rd.lottie.model.animatable;

import android.graphics.PointF;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.value.Keyframe;

import java.util.Collections;
import java.util.List;

/**
 * A position whose x and y are animated apart.
 */
public class AnimatableSplitDimensionPathValue implements AnimatableValue<PointF, PointF> {
    private final AnimatableFloatValue animatableXDimension;
    private final AnimatableFloatValue animatableYDimension;

    public AnimatableSplitDimensionPathValue(AnimatableFloatValue x, AnimatableFloatValue y) {
        this.animatableXDimension = x;
        this.animatableYDimension = y;
    }

    /**
     * The two dimensions have keyframes of their own; as one point there are none.
     */
    @Override
    public List<Keyframe<PointF>> getKeyframes() {
        return Collections.emptyList();
    }

    @Override
    public boolean isStatic() {
        return animatableXDimension.isStatic() && animatableYDimension.isStatic();
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        final BaseKeyframeAnimation<Float, Float> x = animatableXDimension.createAnimation();
        final BaseKeyframeAnimation<Float, Float> y = animatableYDimension.createAnimation();
        // The wrapper's keyframe list is empty, so both getValue overrides read x and y instead of
        // any keyframe.
        return new BaseKeyframeAnimation<PointF, PointF>(Collections.<Keyframe<PointF>>emptyList()) {
            // One PointF is reused for every frame, so a caller that keeps the returned point sees
            // it change on the next getValue.
            private final PointF point = new PointF();

            @Override
            public void setProgress(float progress) {
                super.setProgress(progress);
                // Each dimension maps the same progress through its own keyframes: x may be
                // mid-keyframe while y holds still.
                x.setProgress(progress);
                y.setProgress(progress);
            }

            @Override
            public PointF getValue() {
                point.set(x.getValue(), y.getValue());
                return point;
            }

            @Override
            protected PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
                return getValue();
            }
        };
    }
}
