/*
 * Fills the union of the outline contents that follow it in its group, with an animated colour and
 * opacity. setContents picks out the PathContent items after it. Each draw or getBounds call
 * rebuilds one combined path from their current outlines, then paints it or measures it under the
 * parent matrix. The path's fill type, even-odd or winding, is fixed when the content is built.
 */
package com.rd.lottie.animation.content;

import android.graphics.RectF;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.content.ShapeFill;
import com.rd.lottie.model.layer.BaseLayer;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class FillContent implements DrawingContent {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String name;
    private final boolean hidden;
    private final List<PathContent> paths = new ArrayList<>();
    private final BaseKeyframeAnimation<Integer, Integer> colorAnimation;
    private final BaseKeyframeAnimation<Integer, Integer> opacityAnimation;

    public FillContent(BaseLayer layer, ShapeFill fill) {
        name = fill.getName();
        hidden = fill.isHidden();
        path.setFillType(fill.isEvenOdd() ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        paint.setStyle(Paint.Style.FILL);
        colorAnimation = fill.getColor().createAnimation();
        opacityAnimation = fill.getOpacity().createAnimation();
        layer.addAnimation(colorAnimation);
        layer.addAnimation(opacityAnimation);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Clearing first makes a repeated call replace the list instead of adding duplicates;
        // contents before this one are ignored.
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
        // Opacity 0..100 scales the parent alpha 0..255: parent 255 with opacity 50 gives 127.5,
        // truncated to 127; the clamp keeps out-of-range results in 0..255.
        int alpha = (int) (parentAlpha / 255f * opacityAnimation.getValue() / 100f * 255);
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        buildPath();
        // Save and restore keep the parent matrix from staying on the canvas for whatever draws
        // next.
        canvas.save();
        canvas.concat(parentMatrix);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        // The bounds come from the outline at its current values, then the parent matrix maps them
        // into its space.
        buildPath();
        path.computeBounds(outBounds, false);
        parentMatrix.mapRect(outBounds);
    }
}
