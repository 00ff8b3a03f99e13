/*
 * Blurs a layer's content with a normal BlurMaskFilter whose radius comes from a keyframed slider.
 * The constructor finds the slider and creates one reused paint and RenderNode. On each draw the
 * mask filter is rebuilt from the slider's current value, the content is recorded with that paint,
 * and the same paint becomes the node's layer paint.
 */
package com.rd.lottie.animation.keyframe.effect;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentDraw;
import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class GaussianBlurEffectAnimation extends EffectsKeyframeAnimation.EffectAnimation {
    private static final String TAG = "GaussianBlurEffectAnimation";
    private BaseKeyframeAnimation<Float, Float> mBlurLevelAnimation;
    private Paint mPaint;
    private RenderNode mRenderNode;

    GaussianBlurEffectAnimation(AnimatableEffects.AnimatableEffect animatableEffect) {
        // Index 1 sorts this after the pin effects.
        super(animatableEffect, 1);
        mPaint = new Paint();
        mRenderNode = RenderNode.create("GaussianBlur");
        for (AnimatableEffects.EffectValue effectValue : animatableEffect.getEffectValues()) {
            if (effectValue instanceof AnimatableEffects.AnimatableSliderEffectValue) {
                // If the effect has several slider values, the last one wins, because each match
                // overwrites the previous one.
                mBlurLevelAnimation = ((AnimatableEffects.AnimatableSliderEffectValue) effectValue).getValue().createAnimation();
            }
        }

    }

    @Override
    public void setProgress(float progress) {
        if (mBlurLevelAnimation != null)
            mBlurLevelAnimation.setProgress(progress);
    }

    @Override
    public RenderNode drawEffect(ContentDraw contentDraw, boolean compositionBound) {
        // With no slider, or a value of 0 or less, the filter is cleared and the content is
        // recorded without blur.
        float blurLevel = mBlurLevelAnimation != null ? mBlurLevelAnimation.getValue().floatValue() : 0f;
        if (blurLevel > 0) {
            mPaint.setMaskFilter(new BlurMaskFilter(blurLevel, BlurMaskFilter.Blur.NORMAL));
        } else {
            mPaint.setMaskFilter(null);
        }
        contentDraw.setUseCompositionBound(compositionBound);
        Canvas c = mRenderNode.start(contentDraw.getContentWidth(), contentDraw.getContentHeight());
        boolean succeed;
        try {
            // The blur paint is passed to the content here, so it applies while the content draws,
            // and it is also set as the node's layer paint below.
            succeed = contentDraw.onDraw(c, mPaint);
        } catch (Throwable e) {
            mRenderNode.end(c);
            // The layer paint is set on every exit, including a throw or a failed draw.
            mRenderNode.setLayerPaint(mPaint);
            throw e;
        }
        if (!succeed) {
            mRenderNode.end(c);
            mRenderNode.setLayerPaint(mPaint);
            return null;
        }
        mRenderNode.end(c);
        mRenderNode.setLayerPaint(mPaint);
        return mRenderNode;
    }


}
