/*
 * Model of a free-form outline item: a name, its animated shape and a hidden flag. toContent hands
 * this model and its layer to a new ShapeContent; the outline itself comes from the
 * AnimatableShapeValue.
 */
package com.rd.lottie.model.content;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.content.Content;
import com.rd.lottie.animation.content.ShapeContent;
import com.rd.lottie.model.animatable.AnimatableShapeValue;
import com.rd.lottie.model.layer.BaseLayer;

/**
 * A free bezier outline.
 */
public class ShapePath implements ContentModel {
    private final String name;
    private final AnimatableShapeValue shapePath;
    private final boolean hidden;

    public ShapePath(String name, AnimatableShapeValue shapePath, boolean hidden) {
        this.name = name;
        this.shapePath = shapePath;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public AnimatableShapeValue getShapePath() {
        return shapePath;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        // A new content is created per call, even when hidden is true.
        return new ShapeContent(layer, this);
    }
}
