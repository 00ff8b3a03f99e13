/*
 * Drives a radial blur layer effect from the effect's values at indices 1, 2 and 3: a slider for
 * the amount, a point for the center and a checkbox for the mode. The value at index 0 is not
 * read. setProgress advances the amount and center animations. drawEffect turns them into a
 * BlurMaskFilter whose center is given as a fraction of the content size. It then records the
 * content through that paint into one reusable RenderNode, which it returns only if something was
 * drawn.
 */
package com.rd.lottie.animation.keyframe.effect;

import android.graphics.PointF;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.animatable.AnimatableFloatValue;
import com.rd.lottie.model.animatable.AnimatablePathValue;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentDraw;
import com.alvaza.graphics.BlurMaskFilter;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

class RadialBlurEffectAnimation extends EffectsKeyframeAnimation.EffectAnimation {
    private static final String TAG = "GaussianBlurEffectAnimation";
    private Paint mPaint = new Paint();
    private RenderNode mRenderNode = RenderNode.create("RadialBlur");

    private BaseKeyframeAnimation<Float, Float> mRadiusAnimation;

    private BaseKeyframeAnimation<PointF, PointF> mCenterAnimation;
    /**
     * This holds the inverse of the checkbox value, so an unchecked box makes it true. It is fixed
     * at construction and is not animated.
     */
    private boolean mZoomed = false;

    RadialBlurEffectAnimation(AnimatableEffects.AnimatableEffect effect) {
        super(effect, 1); //顺序 模糊程度 中心 是否放大

        // With fewer than four values both animations stay null, and drawEffect then returns null.
        if(effect.getEffectValues().size() >= 4) {
            AnimatableEffects.EffectValue effectValue = effect.getEffectValues().get(1);
            if (effectValue instanceof AnimatableEffects.AnimatableSliderEffectValue) {
                AnimatableFloatValue blurValue = ((AnimatableEffects.AnimatableSliderEffectValue) effectValue).getValue();
                mRadiusAnimation = blurValue.createAnimation();
            }

            effectValue = effect.getEffectValues().get(2);
            if (effectValue instanceof AnimatableEffects.AnimatablePathEffectValue) {
                AnimatablePathValue centerValue = ((AnimatableEffects.AnimatablePathEffectValue) effectValue).getValue();
                mCenterAnimation = centerValue.createAnimation();
            }

            effectValue = effect.getEffectValues().get(3);
            if (effectValue instanceof AnimatableEffects.CheckedEffectValue) {
                mZoomed = !((AnimatableEffects.CheckedEffectValue) effectValue).getValue();
            }
        }
    }

    @Override
    public void setProgress(float progress) {
        if(mRadiusAnimation != null){
            mRadiusAnimation.setProgress(progress);
        }
        if(mCenterAnimation != null) {
            mCenterAnimation.setProgress(progress);
        }
    }

    @Override
    public RenderNode drawEffect(ContentDraw contentDraw, boolean useRealSize) {
        if (mRadiusAnimation == null || mCenterAnimation == null) {
            return null;
        }

        float radius = mRadiusAnimation.getValue();
        // The raw value is rescaled only in this mode, so 40 becomes 40 / 100 * 0.55 = 0.22;
        // otherwise the raw value is passed on unchanged.
        if(mZoomed) {
            radius = radius / 100.0f * 0.55f;
        }

        // A non-positive amount clears the filter, and the center animation is not read in that
        // case.
        if (radius > 0){
            PointF centerPoint = mCenterAnimation.getValue();
            // The center is divided by the content width and height to express it as a fraction,
            // so (200, 100) on 400 by 400 content gives (0.5, 0.25). A zero width or height makes
            // the float division yield infinity or NaN.
            mPaint.setMaskFilter(new BlurMaskFilter(radius, mZoomed,
                    centerPoint.x / contentDraw.getContentWidth(), centerPoint.y / contentDraw.getContentHeight()));
        } else {
            mPaint.setMaskFilter(null);
        }

        contentDraw.setUseCompositionBound(useRealSize);
        Canvas drawCanvas = mRenderNode.start(contentDraw.getContentWidth(), contentDraw.getContentHeight());
        boolean render = false;
        try {
            // If drawing throws, the recording is closed and the paint attached before the error
            // is rethrown.
            render = contentDraw.onDraw(drawCanvas, mPaint);
        }catch (Throwable t){
            mRenderNode.end(drawCanvas);
            mRenderNode.setLayerPaint(mPaint);
            throw t;
        }
        // Nothing was drawn, so the node is closed but null is returned for the caller to skip.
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
