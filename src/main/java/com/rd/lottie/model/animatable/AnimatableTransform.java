/*
 * Holds the five animated properties that place a layer or shape group, and builds the
 * TransformKeyframeAnimation that reads them. The constructor replaces each null argument with a
 * default, so every getter returns a non-null value: rotation 0, opacity 100, and the no-argument
 * values of their types for anchor point, position and scale. The no-argument constructor gives a
 * transform made only of these defaults.
 */
package com.rd.lottie.model.animatable;

import android.graphics.PointF;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.content.Content;
import com.rd.lottie.animation.keyframe.TransformKeyframeAnimation;
import com.rd.lottie.model.content.ContentModel;
import com.rd.lottie.model.layer.BaseLayer;

/**
 * Where a layer or shape group sits: anchor, position, scale, rotation and opacity (0..100). A
 * property missing from the file takes its neutral value.
 */
public class AnimatableTransform implements ContentModel {
    private final AnimatablePathValue anchorPoint;
    private final AnimatableValue<PointF, PointF> position;
    private final AnimatableScaleValue scale;
    private final AnimatableFloatValue rotation;
    private final AnimatableIntegerValue opacity;

    public AnimatableTransform(AnimatablePathValue anchorPoint, AnimatableValue<PointF, PointF> position,
                               AnimatableScaleValue scale, AnimatableFloatValue rotation,
                               AnimatableIntegerValue opacity) {
        this.anchorPoint = anchorPoint != null ? anchorPoint : new AnimatablePathValue();
        // A missing position falls back to an AnimatablePathValue, although the field accepts any
        // point value, such as a split-dimension one.
        this.position = position != null ? position : new AnimatablePathValue();
        this.scale = scale != null ? scale : new AnimatableScaleValue();
        this.rotation = rotation != null ? rotation : new AnimatableFloatValue(0f);
        this.opacity = opacity != null ? opacity : new AnimatableIntegerValue(100);
    }

    public AnimatableTransform() {
        this(null, null, null, null, null);
    }

    public AnimatablePathValue getAnchorPoint() {
        return anchorPoint;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatableScaleValue getScale() {
        return scale;
    }

    public AnimatableFloatValue getRotation() {
        return rotation;
    }

    public AnimatableIntegerValue getOpacity() {
        return opacity;
    }

    public TransformKeyframeAnimation createAnimation() {
        // Each call builds a new animation over this model's values; BaseLayer calls it once when
        // a layer is constructed.
        return new TransformKeyframeAnimation(this);
    }

    /**
     * In a shape group the transform draws nothing itself: the group reads it.
     */
    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return null;
    }
}
