/*
 * Builds a layer transform from five animated properties: anchor point, position, scale, rotation
 * and opacity. Progress reaches them either through setProgress here or through the layer once
 * addAnimationsToLayer has registered them. getMatrix and getOpacity then read their current
 * values. The matrix is a single object that each getMatrix call rebuilds.
 */
package com.rd.lottie.animation.keyframe;

import android.graphics.PointF;

import com.rd.lottie.model.animatable.AnimatableTransform;
import com.rd.lottie.model.layer.BaseLayer;
import com.rd.lottie.value.ScaleXY;
import com.alvaza.graphics.Matrix;

/**
 * The matrix and opacity of an AnimatableTransform at the progress last set.
 */
public class TransformKeyframeAnimation {
    /**
     * getMatrix resets and refills this object, so a caller holding it sees it change on the next
     * call.
     */
    private final Matrix matrix = new Matrix();
    private final BaseKeyframeAnimation<PointF, PointF> anchorPoint;
    private final BaseKeyframeAnimation<PointF, PointF> position;
    private final BaseKeyframeAnimation<ScaleXY, ScaleXY> scale;
    private final BaseKeyframeAnimation<Float, Float> rotation;
    private final BaseKeyframeAnimation<Integer, Integer> opacity;

    public TransformKeyframeAnimation(AnimatableTransform transform) {
        anchorPoint = transform.getAnchorPoint().createAnimation();
        position = transform.getPosition().createAnimation();
        scale = transform.getScale().createAnimation();
        rotation = transform.getRotation().createAnimation();
        opacity = transform.getOpacity().createAnimation();
    }

    /**
     * The layer then moves these values with its own progress.
     */
    public void addAnimationsToLayer(BaseLayer layer) {
        layer.addAnimation(anchorPoint);
        layer.addAnimation(position);
        layer.addAnimation(scale);
        layer.addAnimation(rotation);
        layer.addAnimation(opacity);
    }

    public void setProgress(float progress) {
        anchorPoint.setProgress(progress);
        position.setProgress(progress);
        scale.setProgress(progress);
        rotation.setProgress(progress);
        opacity.setProgress(progress);
    }

    /**
     * 0..100.
     */
    public int getOpacity() {
        return opacity.getValue();
    }

    /**
     * Moves to the position, turns, scales, then takes the anchor to the origin.
     */
    public Matrix getMatrix() {
        // Each pre-call acts before the steps already in place. A point is therefore moved by the
        // anchor first, then scaled, then rotated, and last translated to the position: anchor (5,
        // 5) with position (20, 0) and no scale or turn maps (5, 5) to (20, 0).
        matrix.reset();
        PointF p = position.getValue();
        // A step that leaves points unchanged is skipped; applying it would give the same matrix.
        if (p.x != 0 || p.y != 0) {
            matrix.preTranslate(p.x, p.y);
        }
        float r = rotation.getValue();
        if (r != 0f) {
            matrix.preRotate(r);
        }
        ScaleXY s = scale.getValue();
        if (s.getScaleX() != 1f || s.getScaleY() != 1f) {
            matrix.preScale(s.getScaleX(), s.getScaleY());
        }
        PointF a = anchorPoint.getValue();
        if (a.x != 0 || a.y != 0) {
            matrix.preTranslate(-a.x, -a.y);
        }
        return matrix;
    }
}
