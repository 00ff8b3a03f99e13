/*
 * Builds an ordered chain of layer effects from parsed effect data and draws them one after
 * another. The constructor picks an EffectAnimation subclass for each effect from its type,
 * sub-type and name, then sorts the chain by index. setProgress forwards progress to every effect.
 * drawEffect chains the effects' RenderNodes, wrapping each output in a MiddleContentDraw as the
 * content of the next effect, and draws only the last node onto the canvas. Each source
 * ContentDraw, including the caller's, is destroyed once an effect has recorded from it.
 */
package com.rd.lottie.animation.keyframe.effect;

import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentDraw;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EffectsKeyframeAnimation {
    private static final String TAG = "Editor(EffectsKeyframe)";
    /**
     * Sorted by index after construction, so the pin effects (index 0) run before the blur and key
     * effects (index 1).
     */
    private final List<EffectAnimation> mEffectAnimations = new ArrayList<>();
    // The final node's paint with the layer's alpha; the effect's own paint, which its content is drawn with, is
    // left as it is.
    private final Paint mRenderPaint = new Paint();

    public EffectsKeyframeAnimation(AnimatableEffects effects) {
        if (effects.getEffects() != null) {
            for (AnimatableEffects.AnimatableEffect animatableEffect : effects.getEffects()) {
                // Effect types other than these three, and sub-types of type 5 that match no
                // branch, create no animation and are dropped.
                switch (animatableEffect.getType()) {
                    case 20:
                        mEffectAnimations.add(new TintEffectAnimation(animatableEffect));
                        break;
                    case 29:
                        mEffectAnimations.add(new GaussianBlurEffectAnimation(animatableEffect));
                        break;
                    case 5:
                        if (animatableEffect.getSubType() == 6) {
                            mEffectAnimations.add(new CornerPinEffectAnimation(animatableEffect));
                        } else if (animatableEffect.getSubType() == 15) {
                            mEffectAnimations.add(new BezierMeshEffectAnimation(animatableEffect));
                        } else if (animatableEffect.getSubType() == 5 || animatableEffect.getSubType() == 4) {
                            // Sub-type 5 whose name contains "mosaic" (any case) becomes a mosaic.
                            // Other sub-type 5 or 4 effects become motion blur, unless the name
                            // contains "ADBE Twirl", in which case nothing is added.
                            if (animatableEffect.getSubType() == 5 && animatableEffect.nameContainsIgnoreCase("mosaic")) {
                                mEffectAnimations.add(new MosaicEffectAnimation(animatableEffect));
                            } else if (!animatableEffect.nameContainsIgnoreCase("ADBE Twirl")) {
                                mEffectAnimations.add(new MotionBlurEffectAnimation(animatableEffect));
                            }
                        } else if (animatableEffect.getSubType() == 7) {
                            mEffectAnimations.add(new RadialBlurEffectAnimation(animatableEffect));
                        } else if (animatableEffect.getSubType() == 81 && animatableEffect.nameContainsIgnoreCase("Keylight")) {
                            mEffectAnimations.add(new KeylightEffectAnimation(animatableEffect));
                        }
                        break;

                    default:
                        break;
                }
            }

            // Collections.sort is stable, so effects with equal index keep the order in which they
            // were parsed.
            Collections.sort(mEffectAnimations, new Comparator<EffectAnimation>() {
                @Override
                public int compare(EffectAnimation o1, EffectAnimation o2) {
                    return Float.compare(o1.index, o2.index);
                }
            });
        }
    }


    public void setProgress(float progress) {
        final int size = mEffectAnimations.size();
        EffectAnimation animation;
        for (int i = 0; i < size; i++) {
            animation = mEffectAnimations.get(i);
            animation.setProgress(progress);
        }
    }


    public boolean drawEffect(Canvas canvas, ContentDraw contentDraw, Paint layerPaint) {
        // An empty chain draws nothing and returns false. A single pin effect draws straight onto
        // the caller's canvas with layerPaint, with no intermediate node, and contentDraw is not
        // destroyed on that path.
        if (mEffectAnimations.size() < 1)
            return false;
        else if (mEffectAnimations.size() == 1 && mEffectAnimations.get(0).index == EffectAnimation.PIN_INDEX)
            return mEffectAnimations.get(0).drawEffect(canvas, contentDraw, layerPaint);
        else {
            // Example with a corner pin and a Gaussian blur: the pin records from contentDraw,
            // contentDraw is destroyed, and a MiddleContentDraw wraps the pin's node. The blur
            // then records from that wrapper, the wrapper is destroyed, and the blur node is
            // drawn.
            RenderNode toDrawRenderNode = null;
            ContentDraw targetDraw = contentDraw;
            // Each effect renders the previous effect's output; only the last one draws to the canvas
            for (int i = 0; i < mEffectAnimations.size(); i++) {
                boolean isLast = i == mEffectAnimations.size() - 1;
                // Intermediate nodes are recorded with compositionBound false.
                toDrawRenderNode = mEffectAnimations.get(i).drawEffect(targetDraw, false);
                // Each source is destroyed right after its effect has recorded from it. On the
                // first pass that source is the caller's contentDraw. An effect before the last
                // with no output is skipped, and its source goes on to the next effect.
                if (isLast || toDrawRenderNode != null)
                    targetDraw.destroy();
                if (isLast) {
                    if (toDrawRenderNode != null) {
                        // The final node keeps a copy of its own paint, including any mask filter,
                        // that only takes the layer's alpha. A node without a paint takes layerPaint
                        // as is.
                        Paint renderPaint = toDrawRenderNode.getLayerPaint();
                        if (renderPaint != null) {
                            if (layerPaint != null) {
                                // mRenderPaint is reused between calls, so the paint set on the
                                // node changes whenever this method runs again.
                                mRenderPaint.set(renderPaint);
                                mRenderPaint.setAlpha(layerPaint.getAlpha());
                                toDrawRenderNode.setLayerPaint(mRenderPaint);
                            }
                        } else
                            toDrawRenderNode.setLayerPaint(layerPaint);

                        // The canvas is drawn only here; earlier effects only record into their
                        // own nodes.
                        canvas.drawNode(toDrawRenderNode);
                        return true;
                    } else
                        return false;
                } else {
                    if (toDrawRenderNode != null) {
                        // Each wrapper takes the caller's contentDraw as its base, not the
                        // previous wrapper.
                        targetDraw = new MiddleContentDraw(contentDraw, toDrawRenderNode);
                    }
                }
            }

        }

        return false;
    }


    /**
     * Presents a previous effect's RenderNode as drawable content so the next effect can record
     * from it.
     */
    private static class MiddleContentDraw extends ContentDraw {
        private RenderNode mRenderNode;
        private RenderNode mToDrawRenderNode;

        public MiddleContentDraw(ContentDraw contentDraw, RenderNode toDrawRenderNode) {
            super(contentDraw);
            this.mRenderNode = RenderNode.create("MiddleContent");
            mToDrawRenderNode = toDrawRenderNode;
            // Mesh drawing is turned off, so a mesh effect fed by this wrapper returns null.
            mDrawMeshEnabled = false;
        }

        @Override
        public boolean onDraw(Canvas canvas, Paint layerPaint) {
            // Each call re-records the wrapped node into this wrapper's node and then draws that
            // with the given paint. A blur paint therefore applies to the previous effect's whole
            // output.
            if (mToDrawRenderNode != null) {
                Canvas c = mRenderNode.start(getContentWidth(), getContentHeight());
                try {
                    c.drawNode(mToDrawRenderNode);
                } finally {
                    // The recording is ended even when drawing throws.
                    mRenderNode.end(c);
                }
                canvas.drawNode(mRenderNode, layerPaint);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDrawMesh(Canvas canvas, int width, int height, float[] pts, Paint layerPaint) {
            return false;
        }

        @Override
        public void destroy() {
            // Only the wrapper's own node is destroyed. The wrapped node belongs to the previous
            // effect, which reuses it next frame.
            mRenderNode.destroy();
        }
    }

    /**
     * Base for one effect in the chain. The index sets its place after sorting.
     */
    abstract static class EffectAnimation {
        AnimatableEffects.AnimatableEffect mAnimatableEffect;
        static final int PIN_INDEX = 0;
        final int index;

        EffectAnimation(AnimatableEffects.AnimatableEffect animatableEffect, int index) {
            this.mAnimatableEffect = animatableEffect;
            this.index = index;
        }

        public abstract void setProgress(float progress);

        /**
         * Returns null by default, so an effect that overrides neither draw method gives no output
         * in a multi-effect chain.
         */
        RenderNode drawEffect(ContentDraw contentDraw, boolean compositionBound) {
            return null;
        }

        /**
         * Used only when a PIN_INDEX effect is the sole effect. The default returns false, meaning
         * nothing was drawn.
         */
        boolean drawEffect(Canvas canvas, ContentDraw contentDraw, Paint layerPaint) {
            return false;
        }
    }

}
