/*
 * Gives a free-form outline from an animated ShapeData, which the layer advances. Each getPath
 * call resets one reused path, then writes the current shape data into it, or leaves it empty when
 * hidden.
 */
package com.rd.lottie.animation.content;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.content.ShapeData;
import com.rd.lottie.model.content.ShapePath;
import com.rd.lottie.model.layer.BaseLayer;
import com.alvaza.graphics.Path;

import java.util.List;

public class ShapeContent implements PathContent {
    private final Path path = new Path();
    private final String name;
    private final boolean hidden;
    private final BaseKeyframeAnimation<ShapeData, ShapeData> shapeAnimation;

    public ShapeContent(BaseLayer layer, ShapePath shape) {
        name = shape.getName();
        hidden = shape.isHidden();
        shapeAnimation = shape.getShapePath().createAnimation();
        layer.addAnimation(shapeAnimation);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // An outline paints nothing, so its neighbours don't concern it
    }

    @Override
    public Path getPath() {
        path.reset();
        if (!hidden) {
            // The shape data writes itself into the path; callers get this same object each time,
            // so its contents change on the next call.
            shapeAnimation.getValue().toPath(path);
        }
        return path;
    }
}
