/*
 * Drives a motion blur layer effect from two slider values: index 0 becomes the angle animation
 * and index 1 the radius animation. setProgress keeps both animations on the same frame.
 * drawEffect scales the radius into a ratio, floors the angle to an int and sets a BlurMaskFilter
 * on a shared Paint, or clears the filter when the radius is not positive. It then records the
 * content through that paint into one reusable RenderNode, which it returns only if something was
 * drawn.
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

//运动模糊
class MotionBlurEffectAnimation extends EffectsKeyframeAnimation.EffectAnimation {
    private static final String TAG = "MotionBlurEffectAnimation";
    private Paint mPaint = new Paint();
    private RenderNode mRenderNode = RenderNode.create("MotionBlur");

    private BaseKeyframeAnimation<Float, Float> mRadiusAnimation;
    /**
     * This is read from value index 0, even though it is declared after the radius.
     */
    private BaseKeyframeAnimation<Float, Float> mAngleAnimation;
    MotionBlurEffectAnimation(AnimatableEffects.AnimatableEffect effect) {
        super(effect, 1);

        // With fewer than two values both animations stay null, and drawEffect then returns null.
        if(effect.getEffectValues().size() > 1) {
            AnimatableEffects.EffectValue effectValue = effect.getEffectValues().get(0);
            if (effectValue instanceof AnimatableEffects.AnimatableSliderEffectValue) {
                AnimatableFloatValue blurValue = ((AnimatableEffects.AnimatableSliderEffectValue) effectValue).getValue();
                mAngleAnimation = blurValue.createAnimation();
            }

            effectValue = effect.getEffectValues().get(1);

            if (effectValue instanceof AnimatableEffects.AnimatableSliderEffectValue) {
                AnimatableFloatValue blurValue = ((AnimatableEffects.AnimatableSliderEffectValue) effectValue).getValue();
                mRadiusAnimation = blurValue.createAnimation();
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        if(mRadiusAnimation != null){
            mRadiusAnimation.setProgress(progress);
        }
        if(mAngleAnimation != null){
            mAngleAnimation.setProgress(progress);
        }
    }

    @Override
    public RenderNode drawEffect(ContentDraw contentDraw, boolean useRealSize) {
        // Both animations are needed. If either one is missing, the whole effect is skipped
        // instead of drawing unblurred content.
        if (mAngleAnimation == null || mRadiusAnimation == null) {
            return null;
        }
        float radius = mRadiusAnimation.getValue();
        // A zero or negative radius clears the mask filter, so the content is recorded without
        // blur but is still returned.
        if (radius > 0){
            //AE里面的ratioValue是0-100 需要传入0-1区间
            float ratioValue = radius / 100.0f * 0.21f;
            // Flooring before the cast turns 44.9 into 44 and -0.5 into -1, where a plain cast
            // would give 0 for the latter.
            int angle = (int) Math.floor(mAngleAnimation.getValue());
            mPaint.setMaskFilter(new BlurMaskFilter(ratioValue, angle));
        } else {
            mPaint.setMaskFilter(null);
        }

        contentDraw.setUseCompositionBound(useRealSize);
        Canvas drawCanvas = mRenderNode.start(contentDraw.getContentWidth(), contentDraw.getContentHeight());
        boolean render = false;
        // On an exception the recording is still closed and the paint attached before the error is
        // rethrown.
        try {
            render = contentDraw.onDraw(drawCanvas, mPaint);
        }catch (Throwable t){
            mRenderNode.end(drawCanvas);
            mRenderNode.setLayerPaint(mPaint);
            throw t;
        }
        // Nothing was drawn, so the node is closed but null tells the caller to skip it.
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
