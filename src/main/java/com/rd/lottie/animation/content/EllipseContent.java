/*
 * Gives an animated ellipse outline. The position and size animations are registered with the
 * layer so it advances them. Each getPath call reads their current values and turns them into an
 * oval centred on the position.
 */
package com.rd.lottie.animation.content;

import android.graphics.PointF;
import android.graphics.RectF;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.content.CircleShape;
import com.rd.lottie.model.layer.BaseLayer;
import com.alvaza.graphics.Path;

import java.util.List;

public class EllipseContent implements PathContent {
    private final Path path = new Path();
    private final RectF oval = new RectF();
    private final String name;
    private final boolean hidden;
    private final BaseKeyframeAnimation<PointF, PointF> positionAnimation;
    private final BaseKeyframeAnimation<PointF, PointF> sizeAnimation;

    /**
     * Both animations go to the layer, which moves their progress; this content only reads their
     * values.
     */
    public EllipseContent(BaseLayer layer, CircleShape circleShape) {
        name = circleShape.getName();
        hidden = circleShape.isHidden();
        positionAnimation = circleShape.getPosition().createAnimation();
        sizeAnimation = circleShape.getSize().createAnimation();
        layer.addAnimation(positionAnimation);
        layer.addAnimation(sizeAnimation);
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
        // The one path object is reset and returned on every call, so a caller holding an earlier
        // result sees it change; when hidden the path stays empty.
        path.reset();
        if (hidden) {
            return path;
        }
        PointF size = sizeAnimation.getValue();
        PointF position = positionAnimation.getValue();
        // Size is the full width and height: position (10, 10) with size (4, 2) gives an oval from
        // (8, 9) to (12, 11).
        oval.set(position.x - size.x / 2f, position.y - size.y / 2f, position.x + size.x / 2f, position.y + size.y / 2f);
        path.addOval(oval, Path.Direction.CW);
        return path;
    }
}
