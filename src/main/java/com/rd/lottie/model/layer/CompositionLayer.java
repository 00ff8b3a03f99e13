/*
 * Draws a precomposition or the root composition by building one child layer per layer model and
 * forwarding progress, drawing, bounds and key-path lookups to them. The constructor creates the
 * children with forModel, then links each to its parent by id. setProgress converts progress into
 * the precomp's own time before passing it down.
 */
package com.rd.lottie.model.layer;

import android.graphics.RectF;

import com.rd.lottie.LottieComposition;
import com.rd.lottie.LottieDrawable;
import com.rd.lottie.model.KeyPath;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A precomp layer, or the whole composition: its layers in their own time, which starts at the
 * layer's start frame, clipped to the precomp's size.
 */
public class CompositionLayer extends BaseLayer {
    private final List<BaseLayer> layers = new ArrayList<>();
    private final RectF rect = new RectF();

    public CompositionLayer(LottieDrawable lottieDrawable, Layer layerModel, List<Layer> layerModels,
                            LottieComposition composition) {
        super(lottieDrawable, layerModel);
        // With null models the layer has no children: drawing only clips and restores, and bounds
        // stay empty.
        if (layerModels == null) {
            return;
        }
        // Parents are linked in a second pass, since a child may name a parent listed after it; a
        // duplicate id keeps the last layer.
        Map<Long, BaseLayer> layerMap = new HashMap<>();
        for (Layer model : layerModels) {
            BaseLayer layer = forModel(model, lottieDrawable, composition);
            layers.add(layer);
            layerMap.put(model.getId(), layer);
        }
        for (BaseLayer layer : layers) {
            BaseLayer parent = layerMap.get(layer.getLayerModel().getParentId());
            // A layer naming itself as parent is skipped, and an id with no layer leaves the
            // parent unset.
            if (parent != null && parent != layer) {
                layer.setParentLayer(parent);
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        // The base call divided only its own copy of progress, so the division is repeated here.
        // Example: progress 0.6, stretch 2 and start progress 0.1 give children 0.6 / 2 - 0.1 =
        // 0.2.
        if (layerModel.getTimeStretch() != 0) {
            progress /= layerModel.getTimeStretch();
        }
        progress -= layerModel.getStartProgress();
        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).setProgress(progress);
        }
    }

    @Override
    void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        canvas.save();
        if (layerModel.getPreCompWidth() > 0 && layerModel.getPreCompHeight() > 0) {
            rect.set(0, 0, layerModel.getPreCompWidth(), layerModel.getPreCompHeight());
            parentMatrix.mapRect(rect);
            canvas.clipRect(rect);
        }
        // The first layer of the file lies on top
        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).draw(canvas, parentMatrix, parentAlpha);
        }
        canvas.restore();
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        RectF layerBounds = new RectF();
        // The first child sets outBounds outright, so the empty rect left by the base call is not
        // unioned into the result.
        boolean first = true;
        for (int i = layers.size() - 1; i >= 0; i--) {
            layers.get(i).getBounds(layerBounds, boundsMatrix, true);
            if (first) {
                outBounds.set(layerBounds);
                first = false;
            } else {
                outBounds.union(layerBounds);
            }
        }
    }

    @Override
    protected void resolveChildKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
                                       KeyPath currentPartialKeyPath) {
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
        }
    }
}
