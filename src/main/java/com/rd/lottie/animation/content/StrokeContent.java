/*
 * Strokes the outlines that follow it in its group with an animated colour, opacity and width; cap
 * and join are fixed when the content is built. setContents collects the PathContent items after
 * it. Each draw or getBounds call rebuilds one combined path from their current outlines, then
 * paints it or measures it under the parent matrix.
 */
package com.rd.lottie.animation.content;

import android.graphics.RectF;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.content.ShapeStroke;
import com.rd.lottie.model.layer.BaseLayer;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class StrokeContent implements DrawingContent {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String name;
    private final boolean hidden;
    private final List<PathContent> paths = new ArrayList<>();
    private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    private final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;
    private final BaseKeyframeAnimation<Float, Float> widthAnimation;

    public StrokeContent(BaseLayer layer, ShapeStroke stroke) {
        name = stroke.getName();
        hidden = stroke.isHidden();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(stroke.getCapType());
        paint.setStrokeJoin(stroke.getJoinType());
        colorAnimation = stroke.getColor().createAnimation();
        opacityAnimation = stroke.getOpacity().createAnimation();
        widthAnimation = stroke.getWidth().createAnimation();
        layer.addAnimation(colorAnimation);
        layer.addAnimation(opacityAnimation);
        layer.addAnimation(widthAnimation);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Clearing first makes repeated calls replace the list; only contents after this one are
        // kept.
        paths.clear();
        for (Content content : contentsAfter) {
            if (content instanceof PathContent) {
                paths.add((PathContent) content);
            }
        }
    }

    private void buildPath() {
        path.reset();
        for (int i = 0; i < paths.size(); i++) {
            path.addPath(paths.get(i).getPath());
        }
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        paint.setColor(colorAnimation.getValue());
        // Opacity 0..100 scales the parent alpha: parent 255 with opacity 40 gives 102; the clamp
        // holds the result to 0..255.
        int alpha = (int) (parentAlpha / 255f * opacityAnimation.getValue() / 100f * 255);
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        // The width is in the group's space: the canvas matrix scales it with the outline
        paint.setStrokeWidth(widthAnimation.getValue());
        buildPath();
        // Save and restore keep the concatenated matrix off the canvas for whatever draws next.
        canvas.save();
        canvas.concat(parentMatrix);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        buildPath();
        path.computeBounds(outBounds, false);
        // Half the width is added on each side because the stroke straddles the outline: an
        // outline from (0, 0) to (10, 10) with width 4 gives bounds from (-2, -2) to (12, 12),
        // which the parent matrix then maps.
        float halfWidth = widthAnimation.getValue() / 2f;
        outBounds.set(outBounds.left - halfWidth, outBounds.top - halfWidth,
                outBounds.right + halfWidth, outBounds.bottom + halfWidth);
        parentMatrix.mapRect(outBounds);
    }
}
