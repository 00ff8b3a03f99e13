/*
 * Distorts a layer's content by pinning its four corners to keyframed points and drawing it
 * through a Mesh. The constructor builds one point animation for each of the first four effect
 * values, and setProgress advances them together. The two-argument drawEffect records into a
 * reused RenderNode through the three-argument form. That form updates the mesh corners, builds
 * the mesh and passes its vertices to the content's onDrawMesh. Like the Bezier mesh effect, it
 * uses PIN_INDEX, so it sorts ahead of other effects.
 */
package com.rd.lottie.animation.keyframe.effect;

import android.graphics.PointF;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentDraw;
import com.rd.lottie.utils.effect.Mesh;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class CornerPinEffectAnimation extends EffectsKeyframeAnimation.EffectAnimation {
    private static final String TAG = "CornerPinEffectAnimation";
    /**
     * Holds one animation per corner, and a corner whose value is not a path value stays null. The
     * array is null if fewer than four values exist.
     */
    private BaseKeyframeAnimation<PointF, PointF>[] mCornerPointValues;

    private Mesh mMesh;
    private RenderNode mRenderNode;
    /**
     * These are positions in both the effect value list and the corner array, read in the order
     * top-left, top-right, bottom-left, bottom-right.
     */
    private static final int TOP_LEFT_IDX = 0;
    private static final int TOP_RIGHT_IDX = 1;
    private static final int BOTTOM_LEFT_IDX = 2;
    private static final int BOTTOM_RIGHT_IDX = 3;

    CornerPinEffectAnimation(AnimatableEffects.AnimatableEffect animatableEffect) {
        super(animatableEffect, PIN_INDEX);
        // Values after the fourth are ignored, and with fewer than four no mesh is created.
        if (animatableEffect.getEffectValues().size() >= 4) {
            mCornerPointValues = new BaseKeyframeAnimation[4];

            int count = 0;
            // Each corner is checked on its own so that count shows whether all four are usable.
            if (animatableEffect.getEffectValues().get(TOP_LEFT_IDX) instanceof AnimatableEffects.AnimatablePathEffectValue) {
                mCornerPointValues[TOP_LEFT_IDX] = ((AnimatableEffects.AnimatablePathEffectValue) animatableEffect.getEffectValues().get(TOP_LEFT_IDX)).getValue().createAnimation();
                count++;
            }

            if (animatableEffect.getEffectValues().get(TOP_RIGHT_IDX) instanceof AnimatableEffects.AnimatablePathEffectValue) {
                mCornerPointValues[TOP_RIGHT_IDX] = ((AnimatableEffects.AnimatablePathEffectValue) animatableEffect.getEffectValues().get(TOP_RIGHT_IDX)).getValue().createAnimation();
                count++;
            }

            if (animatableEffect.getEffectValues().get(BOTTOM_LEFT_IDX) instanceof AnimatableEffects.AnimatablePathEffectValue) {
                mCornerPointValues[BOTTOM_LEFT_IDX] = ((AnimatableEffects.AnimatablePathEffectValue) animatableEffect.getEffectValues().get(BOTTOM_LEFT_IDX)).getValue().createAnimation();
                count++;
            }

            if (animatableEffect.getEffectValues().get(BOTTOM_RIGHT_IDX) instanceof AnimatableEffects.AnimatablePathEffectValue) {
                mCornerPointValues[BOTTOM_RIGHT_IDX] = ((AnimatableEffects.AnimatablePathEffectValue) animatableEffect.getEffectValues().get(BOTTOM_RIGHT_IDX)).getValue().createAnimation();
                count++;
            }

            // A mesh exists only with all four corners present. That is why drawEffect can index
            // the array without null checks once mMesh is non-null.
            if (count == 4) {
                mMesh = new Mesh();
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        // This guard covers effects built from fewer than four values.
        if (mCornerPointValues == null) return;
        for (BaseKeyframeAnimation<PointF, PointF> animation : mCornerPointValues) {
            if (animation != null) animation.setProgress(progress);
        }
    }

    @Override
    RenderNode drawEffect(ContentDraw contentDraw, boolean compositionBound) {
        // With mesh drawing off, null is returned before any node is created or recorded.
        if (!contentDraw.isDrawMeshEnabled()) {
            return null;
        }

        if (mRenderNode == null)
            mRenderNode = RenderNode.create("CornerPin");

        // The bound flag is passed on to the content before anything is recorded.
        contentDraw.setUseCompositionBound(compositionBound);
        Canvas canvas = mRenderNode.start(contentDraw.getContentWidth(), contentDraw.getContentHeight());
        boolean succeed;
        // If drawing throws, the recording is ended before rethrowing, so the node never stays
        // mid-record.
        try {
            succeed = drawEffect(canvas, contentDraw, null);

        } catch (Throwable e) {
            mRenderNode.end(canvas);
            throw e;
        }
        // A failed draw ends the recording and returns null, which the chain treats as no output.
        if (!succeed) {
            mRenderNode.end(canvas);
            return null;
        }

        mRenderNode.end(canvas);

        return mRenderNode;
    }

    @Override
    boolean drawEffect(Canvas canvas, ContentDraw contentDraw, Paint layerPaint) {
        // Mesh drawing is checked here as well, because a lone pin effect is drawn through this
        // form without the two-argument wrapper.
        if (contentDraw == null || mMesh == null || !contentDraw.isDrawMeshEnabled())
            return false;

        mMesh.updatePosition(mCornerPointValues[TOP_LEFT_IDX].getValue(),
                mCornerPointValues[TOP_RIGHT_IDX].getValue(),
                mCornerPointValues[BOTTOM_LEFT_IDX].getValue(),
                mCornerPointValues[BOTTOM_RIGHT_IDX].getValue());
        // The mesh must be rebuilt after the corners move so that getVertices reflects this frame.
        mMesh.build();
        return contentDraw.onDrawMesh(canvas, mMesh.getWidth(), mMesh.getHeight(), mMesh.getVertices(), layerPaint);
    }
}
