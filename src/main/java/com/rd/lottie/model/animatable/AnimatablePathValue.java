/*
 * Creates animations that move a point for each keyframe: along a cubic curve when both tangents
 * are set, on a straight line otherwise. Each result is written into one reused point.
 */
package com.rd.lottie.model.animatable;

import android.graphics.PointF;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.value.Keyframe;

import java.util.List;

/**
 * A point that moves, along a curve where its keyframes carry spatial tangents, else straight.
 */
public class AnimatablePathValue extends BaseAnimatableValue<PointF, PointF> {

    public AnimatablePathValue() {
        super(new PointF(0, 0));
    }

    public AnimatablePathValue(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        return new BaseKeyframeAnimation<PointF, PointF>(keyframes) {
            // The same point is used for every result, so a value a caller keeps is overwritten by
            // the next call.
            private final PointF point = new PointF();

            @Override
            protected PointF getValue(Keyframe<PointF> keyframe, float t) {
                PointF start = keyframe.startValue;
                PointF end = keyframe.endValue != null ? keyframe.endValue : start;
                // The curve needs both tangents; if either is missing the point moves in a
                // straight line.
                if (keyframe.pathCp1 != null && keyframe.pathCp2 != null) {
                    // Cubic from start to end, the tangents taken from each end point
                    float c1x = start.x + keyframe.pathCp1.x, c1y = start.y + keyframe.pathCp1.y;
                    float c2x = end.x + keyframe.pathCp2.x, c2y = end.y + keyframe.pathCp2.y;
                    float u = 1 - t;
                    point.set(u * u * u * start.x + 3 * u * u * t * c1x + 3 * u * t * t * c2x + t * t * t * end.x,
                            u * u * u * start.y + 3 * u * u * t * c1y + 3 * u * t * t * c2y + t * t * t * end.y);
                } else {
                    // Straight blend: from (0, 0) to (10, 20) at t 0.25 gives (2.5, 5).
                    point.set(start.x + t * (end.x - start.x), start.y + t * (end.y - start.y));
                }
                return point;
            }
        };
    }
}
