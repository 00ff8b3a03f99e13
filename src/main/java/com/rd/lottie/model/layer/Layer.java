package com.rd.lottie.model.layer;

import com.rd.lottie.LottieComposition;
import com.rd.lottie.model.animatable.AnimatableTransform;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentModel;
import com.rd.lottie.value.Keyframe;

import java.util.List;

/**
 * A layer as the file describes it. Its in/out keyframes hold 1 while it shows and 0 before and
 * after; their frames are in the time of the composition holding the layer.
 */
public class Layer {

    public enum LayerType {
        PRE_COMP,
        SOLID,
        IMAGE,
        NULL,
        SHAPE,
        TEXT,
        UNKNOWN
    }

    private final LottieComposition composition;
    private final String name;
    private final long layerId;
    private final LayerType layerType;
    private final long parentId;
    private final String refId;
    private final AnimatableTransform transform;
    private final List<Keyframe<Float>> inOutKeyframes;
    private final float startFrame;
    private final float timeStretch;
    private final int preCompWidth;
    private final int preCompHeight;
    private final int solidWidth;
    private final int solidHeight;
    private final int solidColor;
    private final List<ContentModel> shapes;
    private final AnimatableEffects effects;
    private final boolean hidden;

    public Layer(LottieComposition composition, String name, long layerId, LayerType layerType, long parentId,
                 String refId, AnimatableTransform transform, List<Keyframe<Float>> inOutKeyframes,
                 float startFrame, float timeStretch, int preCompWidth, int preCompHeight,
                 int solidWidth, int solidHeight, int solidColor, List<ContentModel> shapes,
                 AnimatableEffects effects, boolean hidden) {
        this.composition = composition;
        this.name = name;
        this.layerId = layerId;
        this.layerType = layerType;
        this.parentId = parentId;
        this.refId = refId;
        this.transform = transform;
        this.inOutKeyframes = inOutKeyframes;
        this.startFrame = startFrame;
        this.timeStretch = timeStretch;
        this.preCompWidth = preCompWidth;
        this.preCompHeight = preCompHeight;
        this.solidWidth = solidWidth;
        this.solidHeight = solidHeight;
        this.solidColor = solidColor;
        this.shapes = shapes;
        this.effects = effects;
        this.hidden = hidden;
    }

    public LottieComposition getComposition() {
        return composition;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return layerId;
    }

    public LayerType getLayerType() {
        return layerType;
    }

    /**
     * The id of the parent layer in the same composition, -1 for none.
     */
    public long getParentId() {
        return parentId;
    }

    public String getRefId() {
        return refId;
    }

    public AnimatableTransform getTransform() {
        return transform;
    }

    public List<Keyframe<Float>> getInOutKeyframes() {
        return inOutKeyframes;
    }

    /**
     * Where the layer's own time begins, as a share of the composition's duration.
     */
    public float getStartProgress() {
        return startFrame / composition.getDurationFrames();
    }

    float getTimeStretch() {
        return timeStretch;
    }

    /**
     * The frame the layer starts showing at, as a share of the duration; 0 when it never shows.
     */
    public float getVisibleStartProgress() {
        Keyframe<Float> visible = getVisibleKeyframe();
        return visible != null ? visible.startFrame / composition.getDurationFrames() : 0f;
    }

    /**
     * The frame the layer stops showing at, as a share of the duration; 0 when it never shows.
     */
    public float getVisibleEndProgress() {
        Keyframe<Float> visible = getVisibleKeyframe();
        return visible != null ? visible.endFrame / composition.getDurationFrames() : 0f;
    }

    private Keyframe<Float> getVisibleKeyframe() {
        for (Keyframe<Float> keyframe : inOutKeyframes) {
            if (keyframe.startValue != null && keyframe.startValue == 1f) {
                return keyframe;
            }
        }
        return null;
    }

    int getPreCompWidth() {
        return preCompWidth;
    }

    int getPreCompHeight() {
        return preCompHeight;
    }

    int getSolidWidth() {
        return solidWidth;
    }

    int getSolidHeight() {
        return solidHeight;
    }

    int getSolidColor() {
        return solidColor;
    }

    public List<ContentModel> getShapes() {
        return shapes;
    }

    /**
     * The layer's After Effects effects, or null.
     */
    public AnimatableEffects getEffects() {
        return effects;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        return "Layer{" + name + ", " + layerType + ", refId=" + refId + "}";
    }
}
