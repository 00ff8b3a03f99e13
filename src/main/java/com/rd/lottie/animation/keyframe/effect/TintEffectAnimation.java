/*
 * Drives a tint layer effect in two passes using two RenderNodes. The constructor scans the effect
 * values by position: any slider sets the intensity animation, and a static or animated color at
 * index 0 or 1 sets the black or white mapping color. drawEffect first records the content,
 * desaturated by the intensity, into the content node. It then builds a color matrix from the
 * white-minus-black difference and an offset derived from the black color. Finally it draws the
 * content node through that matrix into the output node and returns that node.
 */
package com.rd.lottie.animation.keyframe.effect;

import android.graphics.ColorMatrix;

import com.rd.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.rd.lottie.model.animatable.AnimatableFloatArrayValue;
import com.rd.lottie.model.animatable.AnimatableFloatValue;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentDraw;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.ColorMatrixColorFilter;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;

//渐变
class TintEffectAnimation extends EffectsKeyframeAnimation.EffectAnimation {
    private RenderNode mRenderNode = RenderNode.create("colorMatrix");
    private RenderNode mContentRenderNode = RenderNode.create("content");

    private final ColorMatrix mColorMatrix = new ColorMatrix();
    /**
     * This filter wraps the matrix, and drawEffect passes the matrix to it again after each
     * change.
     */
    private final ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(mColorMatrix);

    private final ColorMatrix mColorTintMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter mColorTintFilter = new ColorMatrixColorFilter(mColorTintMatrix);
    private Paint mPaint = new Paint();
    private Paint mTintPaint = new Paint();
    /**
     * These static colors are used only when the matching animation is null. Elements 0 to 2 are
     * read as the red, green and blue channels.
     */
    private float[] mColorBlack;
    private float[] mColorWhite;
    private BaseKeyframeAnimation<Float, Float> mTintColorAnimation;
    private BaseKeyframeAnimation<float[], float[]> mColorBlackAnimation;
    private BaseKeyframeAnimation<float[], float[]> mColorWhiteAnimation;

    TintEffectAnimation(AnimatableEffects.AnimatableEffect effect) {
        super(effect, 1);

        // i counts the position of every value whatever its type, so colors at index 2 or later
        // are ignored.
        int i = 0;
        for(AnimatableEffects.EffectValue effectValue : effect.getEffectValues()){
            // If several sliders are present, the last one overwrites the earlier ones.
            if (effectValue instanceof AnimatableEffects.AnimatableSliderEffectValue){
                AnimatableFloatValue blurValue = ((AnimatableEffects.AnimatableSliderEffectValue) effectValue).getValue();
                mTintColorAnimation = blurValue.createAnimation();
            }else if (effectValue instanceof AnimatableEffects.ColorEffectValue){
                float[] color = ((AnimatableEffects.ColorEffectValue) effectValue).getValue();
                if(i == 0){
                    mColorBlack = color;
                }else if(i == 1){
                    mColorWhite = color;
                }
            }else if(effectValue instanceof AnimatableEffects.AnimatableColorEffectValue){
                if(i == 0){
                    AnimatableFloatArrayValue colorValue = ((AnimatableEffects.AnimatableColorEffectValue) effectValue).getValue();
                    mColorBlackAnimation = colorValue.createAnimation();
                }else if(i == 1){
                    AnimatableFloatArrayValue colorValue = ((AnimatableEffects.AnimatableColorEffectValue) effectValue).getValue();
                    mColorWhiteAnimation = colorValue.createAnimation();
                }
            }
            i++;
        }
    }

    @Override
    public void setProgress(float progress) {
        if(mTintColorAnimation != null){
            mTintColorAnimation.setProgress(progress);
        }
        if(mColorBlackAnimation != null){
            mColorBlackAnimation.setProgress(progress);
        }
        if(mColorWhiteAnimation != null){
            mColorWhiteAnimation.setProgress(progress);
        }
    }

    /**
     * The animated color takes precedence over the static one, and both may be null.
     */
    private float[] getColorBlack(){
        if(mColorBlackAnimation != null){
            return mColorBlackAnimation.getValue();
        }else{
            return mColorBlack;
        }
    }
    private float[] getColorWhite(){
        if(mColorWhiteAnimation != null){
            return mColorWhiteAnimation.getValue();
        }else{
            return mColorWhite;
        }
    }

    @Override
    public RenderNode drawEffect(ContentDraw contentDraw, boolean useRealSize) {
        // The slider value is divided by 100, so 60 becomes 0.6.
        float intensity = mTintColorAnimation.getValue();
        intensity = intensity / 100.0f;

        contentDraw.setUseCompositionBound(useRealSize);
        Canvas drawCanvas = mContentRenderNode.start(contentDraw.getContentWidth(), contentDraw.getContentHeight());
        // Saturation becomes 1 - intensity: at 0.6 the content keeps 40% of its saturation, and at
        // 1 it is fully grey.
        mColorMatrix.setSaturation(1.0f - intensity);
        mColorFilter.setColorMatrix(mColorMatrix);

        mPaint.setColorFilter(mColorFilter);
        // If nothing was drawn, the content node is closed and null is returned before the output
        // node is started.
        if (!contentDraw.onDraw(drawCanvas, mPaint)) {
            mContentRenderNode.end(drawCanvas);
            return null;
        }
        mContentRenderNode.end(drawCanvas);

        Canvas tintCanvas = mRenderNode.start(contentDraw.getContentWidth(), contentDraw.getContentHeight());

        float[] colorBlack = getColorBlack();
        float[] colorWhite = getColorWhite();
        // The matrix is reset to identity on every frame. Without both colors it stays identity,
        // so the content node is drawn through an unchanged matrix.
        mColorTintMatrix.reset();
        if(colorBlack != null && colorWhite != null){
            float rSub = colorWhite[0] - colorBlack[0];
            float gSub = colorWhite[1] - colorBlack[1];
            float bSub = colorWhite[2] - colorBlack[2];
            // The per-channel differences go on the diagonal and intensity goes on alpha; for
            // example, black (0.2, 0, 0) and white (1, 1, 1) give a red scale of 0.8.
            mColorTintMatrix.setScale(rSub, gSub, bSub, intensity);
            //encrease translate
            float[] array = mColorTintMatrix.getArray();
            array[4] = colorBlack[0] * 300;
            array[9] = colorBlack[1] * 300;
            array[14] = colorBlack[2] * 300;
        }

        mColorTintFilter.setColorMatrix(mColorTintMatrix);

        // Below full intensity the tinted copy's alpha is scaled below one. The desaturated
        // content is therefore drawn underneath first so that it shows through.
        if(intensity < 1){
            contentDraw.onDraw(tintCanvas, mPaint);
        }
        mTintPaint.setColorFilter(mColorTintFilter);
        // The tint filter is set on mTintPaint first, so the recorded content passes through the
        // tint matrix.
        tintCanvas.drawNode(mContentRenderNode, mTintPaint);
        mRenderNode.end(tintCanvas);
        return mRenderNode;
    }
}
