/*
 * Draws a layer made of vector shapes by wrapping the layer's shape list in one container group.
 * It hands drawing, bounds and key path resolution to the ContentGroup built from that container.
 */
package com.rd.lottie.model.layer;

import android.graphics.RectF;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.content.ContentGroup;
import com.rd.lottie.model.KeyPath;
import com.rd.lottie.model.content.ShapeGroup;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;

import java.util.Collections;
import java.util.List;

public class ShapeLayer extends BaseLayer {
    private final ContentGroup contentGroup;

    ShapeLayer(LottieDrawable lottieDrawable, Layer layerModel) {
        super(lottieDrawable, layerModel);

        // The container's name is fixed, and its contents are exactly the shapes listed in the
        // layer model.
        ShapeGroup shapeGroup = new ShapeGroup("__container", layerModel.getShapes(), false);
        contentGroup = new ContentGroup(lottieDrawable, this, shapeGroup);
        // Both lists are empty because the container is the outermost content of this layer.
        contentGroup.setContents(Collections.emptyList(),
                Collections.emptyList());
    }

    @Override
    void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // Matrix and alpha pass through unchanged; the group applies them to each shape it holds.
        contentGroup.draw(canvas, parentMatrix, parentAlpha);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        // The group measures against boundsMatrix, which the base call above works with, rather
        // than against the raw parentMatrix.
        contentGroup.getBounds(outBounds, boundsMatrix, applyParents);
    }

    @Override protected void resolveChildKeyPath(
            KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        // Child key paths are matched against the shapes inside the container group.
        contentGroup.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
    }
}
