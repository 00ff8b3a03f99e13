/*
 * Removes a keyed screen colour from a layer's content with a TypedMaskFilter. The constructor
 * looks up the screen colour, either fixed or animated, and an animated gain by name. setProgress
 * advances both animations. On each draw the filter is rebuilt only when the colour or gain
 * changed. The content is recorded without a paint, and the filter reaches the output only through
 * the node's layer paint.
 */
package com.rd.lottie.animation.keyframe.effect;

import android.graphics.Color;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentDraw;
import com.rd.lottie.utils.Utils;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;
import com.alvaza.graphics.TypedMaskFilter;
import com.alvaza.models.VisualFilterConfig;

class KeylightEffectAnimation extends EffectsKeyframeAnimation.EffectAnimation {
    private static final String TAG = "KeylightEffectAnimation";
    private BaseKeyframeAnimation<float[], float[]> mScreenColourAnimation;
    private BaseKeyframeAnimation<Float, Float> mScreenGainAnimation;
    /**
     * Holds the fixed colour components, used when the colour value is not animated.
     */
    private float[] mScreenColour;
    /**
     * Taken as an ARGB int, -1 is opaque white, so this alone does not force the first build; the
     * NaN gain below does.
     */
    private int mLastScreenColour = -1;
    private static final String SCREEN_COLOUR = "Keylight 906-0004";
    private static final String SCREEN_GAIN = "Keylight 906-0005";
    private Paint mPaint;
    private RenderNode mRenderNode;
    /**
     * NaN is unequal to every float, so the first draw always builds the filter.
     */
    private float mLastScreenGain = Float.NaN;
    private TypedMaskFilter mTypedMaskFilter;

    KeylightEffectAnimation(AnimatableEffects.AnimatableEffect animatableEffect) {
        super(animatableEffect, 1);
        mPaint = new Paint();
        mRenderNode = RenderNode.create("Keylight");
        // With one value or none, neither colour source is set, and drawEffect always returns
        // null.
        if (animatableEffect.getEffectValues().size() > 1) {

            // Values are found by name, not by position. A fixed colour is checked before an
            // animated one.
            AnimatableEffects.EffectValue colourValue = animatableEffect.getEffectValueByName(SCREEN_COLOUR);
            if (colourValue instanceof AnimatableEffects.ColorEffectValue) {
                mScreenColour = ((AnimatableEffects.ColorEffectValue) colourValue).getValue();

            } else if (colourValue instanceof AnimatableEffects.AnimatableColorEffectValue) {
                mScreenColourAnimation = ((AnimatableEffects.AnimatableColorEffectValue) colourValue).getValue().createAnimation();
            }

            AnimatableEffects.EffectValue gainValue = animatableEffect.getEffectValueByName(SCREEN_GAIN);
            // Without an animated gain, getScreenGain falls back to 50.
            if (gainValue instanceof AnimatableEffects.AnimatableSliderEffectValue)
                mScreenGainAnimation = ((AnimatableEffects.AnimatableSliderEffectValue) gainValue).getValue().createAnimation();
        }
    }

    @Override
    public void setProgress(float progress) {
        if (mScreenColourAnimation != null)
            mScreenColourAnimation.setProgress(progress);

        if (mScreenGainAnimation != null)
            mScreenGainAnimation.setProgress(progress);
    }

    private int getScreenColour() {
        if (mScreenColourAnimation != null) {
            float[] colour = mScreenColourAnimation.getValue();
            // Element 3 is passed first and elements 0 to 2 after it.
            return Utils.argb(colour[3], colour[0], colour[1], colour[2]);
        } else if (mScreenColour != null) {
            return Utils.argb(mScreenColour[3], mScreenColour[0], mScreenColour[1], mScreenColour[2]);
        } else {
            return Color.GREEN;
        }
    }

    private float getScreenGain() {
        if (mScreenGainAnimation != null) {
            return mScreenGainAnimation.getValue().floatValue();
        }
        return 50.0F;
    }

    @Override
    public RenderNode drawEffect(ContentDraw contentDraw, boolean compositionBound) {
        // With no colour source, null is returned, so the chain skips this effect.
        if (mScreenColourAnimation == null && mScreenColour == null)
            return null;

        int screenColour = getScreenColour();
        float screenGain = getScreenGain();
        // Rebuild the mask filter only when the key colour or gain changed
        if (getScreenColour() != mLastScreenColour || screenGain != mLastScreenGain) {
            // Black selects a different filter type, with no chroma-key configuration.
            if (screenColour == Color.BLACK) {
                mTypedMaskFilter = new TypedMaskFilter(65561);
            } else {
                // The gain is scaled from a 0 to 100 slider. For example, the default 50 gives 0.5
                // for both mode parameters.
                float gain = screenGain / 100;
                mTypedMaskFilter = new TypedMaskFilter(65560,
                        new VisualFilterConfig.ChromaKey(screenColour)
                                .setMode(2, gain, gain)
                                .build());
            }
            mLastScreenColour = screenColour;
            mLastScreenGain = screenGain;
        }

        // The paint's filter is set on every draw, whether or not it was just rebuilt.
        mPaint.setMaskFilter(mTypedMaskFilter);
        contentDraw.setUseCompositionBound(compositionBound);
        Canvas c = mRenderNode.start(contentDraw.getContentWidth(), contentDraw.getContentHeight());
        boolean succeed;
        try {
            // The content is drawn with no paint; the key is applied only when the node is drawn
            // with its layer paint.
            succeed = contentDraw.onDraw(c, null);
        } catch (Throwable e) {
            mRenderNode.end(c);
            // The layer paint is set on every exit path, including a throw or a failed draw.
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
