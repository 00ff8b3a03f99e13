/*
 * Model of a fill item: a colour, an opacity, the fill rule and a hidden flag, stored as given.
 * toContent passes it with its layer to a new FillContent.
 */
package com.rd.lottie.model.content;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.content.Content;
import com.rd.lottie.animation.content.FillContent;
import com.rd.lottie.model.animatable.AnimatableColorValue;
import com.rd.lottie.model.animatable.AnimatableIntegerValue;
import com.rd.lottie.model.layer.BaseLayer;

/**
 * Fills the outlines listed before it in its group.
 */
public class ShapeFill implements ContentModel {
    private final String name;
    private final AnimatableColorValue color;
    private final AnimatableIntegerValue opacity;
    /**
     * Picks the fill rule for the outlines: true for even-odd, where overlapping areas alternate
     * between filled and empty.
     */
    private final boolean evenOdd;
    private final boolean hidden;

    public ShapeFill(String name, AnimatableColorValue color, AnimatableIntegerValue opacity, boolean evenOdd,
                     boolean hidden) {
        this.name = name;
        this.color = color;
        this.opacity = opacity;
        this.evenOdd = evenOdd;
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

    public boolean isEvenOdd() {
        return evenOdd;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // A new FillContent is created on each call, regardless of hidden.
        return new FillContent(layer, this);
    }
}
