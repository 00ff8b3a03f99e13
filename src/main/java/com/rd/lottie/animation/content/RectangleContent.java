/*
 * Gives an animated rectangle outline, with rounded corners when the radius is positive. The
 * position, size and corner radius animations are registered with the layer, which advances them.
 * Each getPath call reads their current values into a rectangle centred on the position.
 */
package com.rd.lottie.animation.content;

import android.graphics.PointF;
import android.graphics.RectF;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.content.RectangleShape;
import com.rd.lottie.model.layer.BaseLayer;
import com.alvaza.graphics.Path;

import java.util.List;

public class RectangleContent implements PathContent {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final String name;
    private final boolean hidden;
    private final BaseKeyframeAnimation<PointF, PointF> positionAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> sizeAnimation;
    private final BaseKeyframeAnimation<Float, Float> cornerRadiusAnimation;

    /**
     * All three animations go to the layer so they follow its progress.
     */
    public RectangleContent(BaseLayer layer, RectangleShape rectShape) {
        name = rectShape.getName();
        hidden = rectShape.isHidden();
        positionAnimation = rectShape.getPosition().createAnimation();
        sizeAnimation = rectShape.getSize().createAnimation();
        cornerRadiusAnimation = rectShape.getCornerRadius().createAnimation();
        layer.addAnimation(positionAnimation);
        layer.addAnimation(sizeAnimation);
        layer.addAnimation(cornerRadiusAnimation);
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
        // One path object is reset and reused on every call; when hidden it is returned empty.
        path.reset();
        if (hidden) {
            return path;
        }
        PointF size = sizeAnimation.getValue();
        PointF position = positionAnimation.getValue();
        float halfWidth = size.x / 2f;
        float halfHeight = size.y / 2f;
        // The radius can't pass half the shorter side
        float radius = Math.min(cornerRadiusAnimation.getValue(), Math.min(halfWidth, halfHeight));
        // Size (10, 4) at position (0, 0) gives a rectangle from (-5, -2) to (5, 2); a radius of 3
        // is cut to 2.
        rect.set(position.x - halfWidth, position.y - halfHeight, position.x + halfWidth, position.y + halfHeight);
        // A radius of zero or less, including a negative animated value, gives sharp corners.
        if (radius > 0) {
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        } else {
            path.addRect(rect, Path.Direction.CW);
        }
        return path;
    }
}
