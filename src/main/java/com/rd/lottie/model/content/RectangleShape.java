/*
 * Model of a rectangle item in a shape layer: a name, an animated centre position, an animated
 * size, an animated corner radius and a hidden flag, stored without checks. toContent hands this
 * model and the layer to a new RectangleContent, which draws it.
 */
package com.rd.lottie.model.content;

import android.graphics.PointF;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.content.Content;
import com.rd.lottie.animation.content.RectangleContent;
import com.rd.lottie.model.animatable.AnimatableFloatValue;
import com.rd.lottie.model.animatable.AnimatablePathValue;
import com.rd.lottie.model.animatable.AnimatableValue;
import com.rd.lottie.model.layer.BaseLayer;

/**
 * A rectangle by its centre and size, with rounded corners.
 */
public class RectangleShape implements ContentModel {
    private final String name;
    private final AnimatableValue<PointF, PointF> position;
    private final AnimatablePathValue size;
    /**
     * Unlike AnimatableTransform, no default is supplied here: a null radius, position or size
     * stays null.
     */
    private final AnimatableFloatValue cornerRadius;
    private final boolean hidden;

    public RectangleShape(String name, AnimatableValue<PointF, PointF> position, AnimatablePathValue size,
                          AnimatableFloatValue cornerRadius, boolean hidden) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.cornerRadius = cornerRadius;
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

    public AnimatableFloatValue getCornerRadius() {
        return cornerRadius;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // A new content is created per call, and hidden does not prevent it; the flag is only read
        // through isHidden.
        return new RectangleContent(layer, this);
    }
}
