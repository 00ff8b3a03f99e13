/*
 * Drives a mosaic-style layer effect. The constructor turns the slider values at indices 0 and 1
 * into float keyframe animations, and setProgress advances both to the same frame. drawEffect
 * truncates their current values to whole numbers and passes them as the two size arguments of a
 * BlurMaskFilter on a shared Paint. It then records the content through that paint into one
 * reusable RenderNode, which it returns only when the content reports that it drew something.
 */
package com.rd.lottie.animation.keyframe.effect;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.animatable.AnimatableFloatValue;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentDraw;
import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

//马塞克
class MosaicEffectAnimation extends EffectsKeyframeAnimation.EffectAnimation {
    private static final String TAG = "MosaicEffectAnimation";
    private Paint mPaint = new Paint();
    private RenderNode mRenderNode = RenderNode.create("Mosaic");

    /**
     * Index 0 gives the horizontal value and index 1 the vertical one. The array stays null unless
     * the effect has at least two values, and a slot stays null when its value is not a slider.
     */
    private BaseKeyframeAnimation<Float, Float> mBlocksAnimation[];
    MosaicEffectAnimation(AnimatableEffects.AnimatableEffect effect) {
        super(effect, 1);

        // With fewer than two values the array stays null, so drawEffect returns null on every
        // frame.
        if(effect.getEffectValues().size() > 1) {
            mBlocksAnimation = new BaseKeyframeAnimation[2];
            for (int i = 0; i < 2; i++) {
                AnimatableEffects.EffectValue effectValue = effect.getEffectValues().get(i);

                if (effectValue instanceof AnimatableEffects.AnimatableSliderEffectValue) {
                    AnimatableFloatValue blocksValue = ((AnimatableEffects.AnimatableSliderEffectValue) effectValue).getValue();
                    mBlocksAnimation[i] = blocksValue.createAnimation();
                }
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        if(mBlocksAnimation != null){
            for (BaseKeyframeAnimation<Float, Float> blocksAnimation : mBlocksAnimation) {
                if (blocksAnimation != null) {
                    blocksAnimation.setProgress(progress);
                }
            }
        }
    }

    @Override
    public RenderNode drawEffect(ContentDraw contentDraw, boolean useRealSize) {
        // Both slots must hold animations; otherwise nothing is recorded and the caller gets null.
        if (mBlocksAnimation == null || mBlocksAnimation.length < 2 || mBlocksAnimation[0] == null || mBlocksAnimation[1] == null) {
            return null;
        }
        // intValue drops the fraction, so an animated 12.8 becomes 12.0 before it reaches the
        // filter.
        float horizontal = mBlocksAnimation[0].getValue().intValue();
        float vertical = mBlocksAnimation[1].getValue().intValue();

        // A new filter is built on every draw, so the paint always carries the current frame's
        // sizes.
        mPaint.setMaskFilter(new BlurMaskFilter( false, horizontal, vertical));
        contentDraw.setUseCompositionBound(useRealSize);
        Canvas drawCanvas = mRenderNode.start(contentDraw.getContentWidth(), contentDraw.getContentHeight());
        boolean render = false;
        // If drawing throws, the node is still ended and given the paint before the error is
        // rethrown, so the recording started above is closed.
        try {
            render = contentDraw.onDraw(drawCanvas, mPaint);
        }catch (Throwable t){
            mRenderNode.end(drawCanvas);
            mRenderNode.setLayerPaint(mPaint);
            throw t;
        }
        // A false result means nothing was drawn; the node is closed, but null tells the caller to
        // skip it.
        if (!render) {
            mRenderNode.end(drawCanvas);
            mRenderNode.setLayerPaint(mPaint);
            return null;
        }

        mRenderNode.end(drawCanvas);
        mRenderNode.setLayerPaint(mPaint);
        return mRenderNode;
    }
}
