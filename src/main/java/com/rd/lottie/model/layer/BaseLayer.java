package com.rd.lottie.model.layer;

import android.graphics.RectF;

import com.rd.lottie.LottieComposition;
import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.animation.keyframe.TransformKeyframeAnimation;
import com.rd.lottie.animation.keyframe.effect.EffectsKeyframeAnimation;
import com.rd.lottie.model.KeyPath;
import com.rd.lottie.value.Keyframe;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer being drawn: it shows between its in and out frames, under its parents' transforms and
 * its own, with its opacity.
 */
public abstract class BaseLayer {

    /**
     * The layer that draws the model. Text layers are not drawn here: like null layers they only
     * carry a transform for their children.
     */
    static BaseLayer forModel(Layer layerModel, LottieDrawable drawable, LottieComposition composition) {
        switch (layerModel.getLayerType()) {
            case SHAPE:
                return new ShapeLayer(drawable, layerModel);
            case PRE_COMP:
                return new CompositionLayer(drawable, layerModel,
                        composition.getPrecomps(layerModel.getRefId()), composition);
            case SOLID:
                return new SolidLayer(drawable, layerModel);
            case IMAGE:
                return new ImageLayer(drawable, layerModel);
            case NULL:
            default:
                return new NullLayer(drawable, layerModel);
        }
    }

    final LottieDrawable lottieDrawable;
    final Layer layerModel;
    private final Matrix matrix = new Matrix();
    final Matrix boundsMatrix = new Matrix();
    final TransformKeyframeAnimation transform;
    EffectsKeyframeAnimation effects;
    private final BaseKeyframeAnimation<Float, Float> inOutAnimation;
    private final List<BaseKeyframeAnimation<?, ?>> animations = new ArrayList<>();
    private BaseLayer parentLayer;
    private List<BaseLayer> parentLayers;

    BaseLayer(LottieDrawable lottieDrawable, Layer layerModel) {
        this.lottieDrawable = lottieDrawable;
        this.layerModel = layerModel;
        transform = layerModel.getTransform().createAnimation();
        transform.addAnimationsToLayer(this);
        if (layerModel.getEffects() != null) {
            effects = new EffectsKeyframeAnimation(layerModel.getEffects());
        }
        if (!layerModel.getInOutKeyframes().isEmpty()) {
            // Shown or not: each in/out keyframe holds its value to its end
            inOutAnimation = new BaseKeyframeAnimation<Float, Float>(layerModel.getInOutKeyframes()) {
                @Override
                protected Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
                    return keyframe.startValue;
                }
            };
        } else {
            inOutAnimation = null;
        }
    }

    public Layer getLayerModel() {
        return layerModel;
    }

    /**
     * The animation then follows this layer's progress.
     */
    public void addAnimation(BaseKeyframeAnimation<?, ?> animation) {
        if (animation != null) {
            animations.add(animation);
        }
    }

    void setParentLayer(BaseLayer parentLayer) {
        this.parentLayer = parentLayer;
        parentLayers = null;
    }

    /**
     * progress is a share of the composition's duration, in the time of the composition that
     * holds the layer.
     */
    public void setProgress(float progress) {
        if (inOutAnimation != null) {
            inOutAnimation.setProgress(progress);
        }
        if (layerModel.getTimeStretch() != 0) {
            progress /= layerModel.getTimeStretch();
        }
        for (int i = 0; i < animations.size(); i++) {
            animations.get(i).setProgress(progress);
        }
        if (effects != null) {
            effects.setProgress(progress);
        }
    }

    boolean isVisible() {
        return !layerModel.isHidden() && (inOutAnimation == null || inOutAnimation.getValue() == 1f);
    }

    /**
     * The parents, the nearest first.
     */
    private void buildParentLayerListIfNeeded() {
        if (parentLayers != null) {
            return;
        }
        parentLayers = new ArrayList<>();
        BaseLayer layer = parentLayer;
        while (layer != null && !parentLayers.contains(layer)) {
            parentLayers.add(layer);
            layer = layer.parentLayer;
        }
    }

    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (!isVisible()) {
            return;
        }
        buildParentLayerListIfNeeded();
        matrix.set(parentMatrix);
        for (int i = parentLayers.size() - 1; i >= 0; i--) {
            matrix.preConcat(parentLayers.get(i).transform.getMatrix());
        }
        int alpha = (int) (parentAlpha / 255f * transform.getOpacity() / 100f * 255);
        alpha = Math.max(0, Math.min(255, alpha));
        matrix.preConcat(transform.getMatrix());
        drawLayer(canvas, matrix, alpha);
    }

    /**
     * Draws the layer's content under parentMatrix, which holds the layer's transform.
     */
    abstract void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    /**
     * Clears outBounds and sets boundsMatrix to the layer's transform under parentMatrix (and its
     * parents' with applyParents); subclasses then put their content's bounds in outBounds.
     */
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        outBounds.set(0, 0, 0, 0);
        buildParentLayerListIfNeeded();
        boundsMatrix.set(parentMatrix);
        if (applyParents) {
            for (int i = parentLayers.size() - 1; i >= 0; i--) {
                boundsMatrix.preConcat(parentLayers.get(i).transform.getMatrix());
            }
        }
        boundsMatrix.preConcat(transform.getMatrix());
    }

    /**
     * Adds to the accumulator this layer, when the key path ends at it, and what the rest of the
     * path leads to inside it.
     */
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        String name = layerModel.getName();
        if ("__container".equals(name)) {
            // The whole composition takes no key of its own
            resolveChildKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
            return;
        }
        if (!keyPath.matches(name, depth)) {
            return;
        }
        currentPartialKeyPath = currentPartialKeyPath.addKey(name);
        if (keyPath.fullyResolvesTo(name, depth)) {
            accumulator.add(currentPartialKeyPath.resolve(this));
        }
        if (keyPath.propagateToChildren(name, depth)) {
            int newDepth = depth + keyPath.incrementDepthBy(name, depth);
            resolveChildKeyPath(keyPath, newDepth, accumulator, currentPartialKeyPath);
        }
    }

    /**
     * A layer without contents of its own has nothing inside for a key path.
     */
    protected void resolveChildKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
                                       KeyPath currentPartialKeyPath) {
    }
}
