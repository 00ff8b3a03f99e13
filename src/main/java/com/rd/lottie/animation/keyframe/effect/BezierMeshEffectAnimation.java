/*
 * Warps a layer's content through a BezierMesh shaped by twelve keyframed points: four corners and
 * eight edge control points. The constructor turns the first twelve effect values into point
 * animations, and setProgress moves them all to the same progress. The two-argument drawEffect
 * records into a reused RenderNode by calling the three-argument form. That form feeds the current
 * points to the mesh, builds it and hands the vertices to the content's onDrawMesh. The PIN_INDEX
 * passed to the base sorts this effect first in a chain, and when it is the only effect the chain
 * calls the three-argument form directly on the caller's canvas.
 */
package com.rd.lottie.animation.keyframe.effect;

import android.graphics.PointF;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentDraw;
import com.rd.lottie.utils.effect.BezierMesh;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class BezierMeshEffectAnimation extends EffectsKeyframeAnimation.EffectAnimation {
    private static final String TAG = "BezierMeshEffectAnimation";
    /**
     * Created on the first two-argument draw and reused for every later frame.
     */
    private RenderNode mRenderNode;
    /**
     * Slot numbers in both the effect value list and mPointValues. They run clockwise from
     * top-left, with corners at 0, 3, 6 and 9 and the two control points of each edge between
     * them.
     */
    private static final int TOP_LEFT_IDX = 0;
    private static final int TOP_LEFT_CTRL_IDX = 1;
    private static final int TOP_RIGHT_CTRL_IDX = 2;
    private static final int TOP_RIGHT_IDX = 3;
    private static final int RIGHT_TOP_CTRL_IDX = 4;
    private static final int RIGHT_BOTTOM_CTRL_IDX = 5;
    private static final int BOTTOM_RIGHT_IDX = 6;
    private static final int BUTTOM_RIGHT_CTRL_IDX = 7;
    private static final int BOTTOM_LEFT_CTRL_IDX = 8;
    private static final int BOTTOM_LEFT_IDX = 9;

    private static final int LEFT_BUTTOM_CTL_IDX = 10;
    private static final int LEFT_TOP_CTRL_IDX = 11;

    /**
     * Holds one animation per slot, and a slot whose value is not a path value stays null. The
     * array itself stays null when fewer than twelve values exist.
     */
    private BaseKeyframeAnimation<PointF, PointF>[] mPointValues;
    private BezierMesh mMesh;

    BezierMeshEffectAnimation(AnimatableEffects.AnimatableEffect animatableEffect) {
        super(animatableEffect, PIN_INDEX);
        // Values after the twelfth are ignored. With fewer than twelve, no array or mesh is made,
        // so setProgress does nothing and every draw fails.
        if (animatableEffect.getEffectValues().size() >= 12) {
            mPointValues = new BaseKeyframeAnimation[12];
            int count = 0;
            for (int i = 0; i < 12; i++) {
                if (animatableEffect.getEffectValues().get(i) instanceof AnimatableEffects.AnimatablePathEffectValue) {
                    mPointValues[i] = ((AnimatableEffects.AnimatablePathEffectValue) animatableEffect.getEffectValues().get(i)).getValue().createAnimation();
                    count++;
                }
            }

            // The mesh exists only when all twelve slots held path values. Without a mesh,
            // drawEffect returns false.
            if (count == 12)
                mMesh = new BezierMesh();
        }
    }

    @Override
    public void setProgress(float progress) {
        if (mPointValues == null)
            return;
        for (BaseKeyframeAnimation<PointF, PointF> animation : mPointValues) {
            if (animation != null)
                animation.setProgress(progress);
        }
    }

    @Override
    RenderNode drawEffect(ContentDraw contentDraw, boolean compositionBound) {
        // Returns before the node is created, so the chain treats this effect as giving no output.
        if (!contentDraw.isDrawMeshEnabled())
            return null;

        if (mRenderNode == null)
            mRenderNode = RenderNode.create("BezierMesh");

        contentDraw.setUseCompositionBound(compositionBound);
        Canvas canvas = mRenderNode.start(contentDraw.getContentWidth(), contentDraw.getContentHeight());
        boolean succeed;
        // The recording is always ended, even when drawing throws, so the node is not left open
        // before the exception goes on.
        try {
            succeed = drawEffect(canvas, contentDraw, null);
        } catch (Throwable e) {
            mRenderNode.end(canvas);
            throw e;
        }
        // A failed mesh draw gives null, and the chain then skips this effect.
        if (!succeed) {
            mRenderNode.end(canvas);
            return null;
        }

        mRenderNode.end(canvas);

        return mRenderNode;
    }

    @Override
    boolean drawEffect(Canvas canvas, ContentDraw contentDraw, Paint layerPaint) {
        // The mesh exists only when all twelve slots are filled, so this check also keeps the
        // array reads below off null entries. Mesh drawing is checked again because the chain may
        // call this form directly.
        if (contentDraw == null || mMesh == null || !contentDraw.isDrawMeshEnabled())
            return false;

        // Corners go in the order top-left, top-right, bottom-left, bottom-right, which is not the
        // clockwise order they are stored in.
        mMesh.updatePosition(mPointValues[TOP_LEFT_IDX].getValue(),
                mPointValues[TOP_RIGHT_IDX].getValue(),
                mPointValues[BOTTOM_LEFT_IDX].getValue(),
                mPointValues[BOTTOM_RIGHT_IDX].getValue());

        // Controls are passed in pairs, one pair per corner in the same corner order. For each
        // corner the control on the top or bottom edge comes first, then the control on the left
        // or right edge; for example, TOP_LEFT_CTRL_IDX is followed by LEFT_TOP_CTRL_IDX.
        mMesh.updateControl(mPointValues[TOP_LEFT_CTRL_IDX].getValue(),
                mPointValues[LEFT_TOP_CTRL_IDX].getValue(),
                mPointValues[TOP_RIGHT_CTRL_IDX].getValue(),
                mPointValues[RIGHT_TOP_CTRL_IDX].getValue(),
                mPointValues[BOTTOM_LEFT_CTRL_IDX].getValue(),
                mPointValues[LEFT_BUTTOM_CTL_IDX].getValue(),
                mPointValues[BUTTOM_RIGHT_CTRL_IDX].getValue(),
                mPointValues[RIGHT_BOTTOM_CTRL_IDX].getValue());

        // Built after both updates, because the vertices read next must reflect this frame's
        // points.
        mMesh.build();

        // The result is whatever the content reports. A MiddleContentDraw always answers false, so
        // this mesh draws nothing when it is fed another effect's output.
        return contentDraw.onDrawMesh(canvas, mMesh.getWidth(), mMesh.getHeight(), mMesh.getVertices(), layerPaint);
    }
}
