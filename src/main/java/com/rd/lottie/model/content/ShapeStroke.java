/*
 * Model of a stroke item: colour, opacity, width, line cap, line join and a hidden flag, stored as
 * given. Colour, opacity and width are animated values, while cap and join are fixed Paint enums.
 * toContent passes this model and its layer to a new StrokeContent.
 */
package com.rd.lottie.model.content;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.content.Content;
import com.rd.lottie.animation.content.StrokeContent;
import com.rd.lottie.model.animatable.AnimatableColorValue;
import com.rd.lottie.model.animatable.AnimatableFloatValue;
import com.rd.lottie.model.animatable.AnimatableIntegerValue;
import com.rd.lottie.model.layer.BaseLayer;
import com.alvaza.graphics.Paint;

/**
 * Strokes the outlines listed before it in its group.
 */
public class ShapeStroke implements ContentModel {
    private final String name;
    private final AnimatableColorValue color;
    private final AnimatableIntegerValue opacity;
    private final AnimatableFloatValue width;
    /**
     * Cap and join are not animated: each has one value for the whole life of the item.
     */
    private final Paint.Cap capType;
    private final Paint.Join joinType;
    private final boolean hidden;

    public ShapeStroke(String name, AnimatableColorValue color, AnimatableIntegerValue opacity,
                       AnimatableFloatValue width, Paint.Cap capType, Paint.Join joinType, boolean hidden) {
        this.name = name;
        this.color = color;
        this.opacity = opacity;
        this.width = width;
        this.capType = capType;
        this.joinType = joinType;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public AnimatableColorValue getColor() {
        return color;
    }

    public AnimatableIntegerValue getOpacity() {
        return opacity;
    }

    public AnimatableFloatValue getWidth() {
        return width;
    }

    public Paint.Cap getCapType() {
        return capType;
    }

    public Paint.Join getJoinType() {
        return joinType;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // Each call builds a new StrokeContent, whether or not the item is hidden.
        return new StrokeContent(layer, this);
    }
}
