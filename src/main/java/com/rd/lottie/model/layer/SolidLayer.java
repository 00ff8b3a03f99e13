/*
 * Draws the layer as one filled rectangle of its solid width and height in its solid colour, with
 * that colour's alpha scaled by the parent alpha, and reports the same rectangle, mapped through
 * the inherited bounds matrix, as its bounds.
 */
package com.rd.lottie.model.layer;

import android.graphics.Color;
import android.graphics.RectF;

import com.rd.lottie.LottieDrawable;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;

/**
 * A rectangle of one colour, the layer's solid size.
 */
public class SolidLayer extends BaseLayer {
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    SolidLayer(LottieDrawable lottieDrawable, Layer layerModel) {
        super(lottieDrawable, layerModel);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        int color = layerModel.getSolidColor();
        // Both alphas run 0..255, so parentAlpha 128 with a colour alpha of 255 gives 128; a fully
        // transparent colour or parent yields 0 and nothing is drawn.
        int alpha = (int) (parentAlpha / 255f * Color.alpha(color));
        if (alpha <= 0) {
            return;
        }
        paint.setColor(color);
        paint.setAlpha(alpha);
        rect.set(0, 0, layerModel.getSolidWidth(), layerModel.getSolidHeight());
        // Saving before concat and restoring after keeps the parent matrix from leaking into later
        // drawing on the shared canvas.
        canvas.save();
        canvas.concat(parentMatrix);
        canvas.drawRect(rect, paint);
        canvas.restore();
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        // The rectangle set here replaces whatever the inherited call wrote into outBounds; it is
        // then mapped through the inherited boundsMatrix.
        outBounds.set(0, 0, layerModel.getSolidWidth(), layerModel.getSolidHeight());
        boundsMatrix.mapRect(outBounds);
    }
}
