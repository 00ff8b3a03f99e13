/*
 * Model of an ellipse item in a shape layer: a name, an animated centre position, an animated size
 * and a hidden flag, all stored as given without defaults. toContent hands this model and the
 * layer to a new EllipseContent, which draws the item.
 */
package com.rd.lottie.model.content;

import android.graphics.PointF;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.content.Content;
import com.rd.lottie.animation.content.EllipseContent;
import com.rd.lottie.model.animatable.AnimatablePathValue;
import com.rd.lottie.model.animatable.AnimatableValue;
import com.rd.lottie.model.layer.BaseLayer;

/**
 * An ellipse by its centre and size.
 */
public class CircleShape implements ContentModel {
    private final String name;
    private final AnimatableValue<PointF, PointF> position;
    private final AnimatablePathValue size;
    private final boolean hidden;

    public CircleShape(String name, AnimatableValue<PointF, PointF> position, AnimatablePathValue size, boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatablePathValue getSize() {
        return size;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // A new content is built on each call, even when hidden is true; the flag is only exposed
        // through isHidden.
        return new EllipseContent(layer, this);
    }
}
