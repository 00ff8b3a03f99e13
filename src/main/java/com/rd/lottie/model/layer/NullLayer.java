/*
 * Layer with no content of its own: it draws nothing and reports empty bounds. It still goes
 * through the base class for its bounds call.
 */
package com.rd.lottie.model.layer;

import android.graphics.RectF;

import com.rd.lottie.LottieDrawable;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;

public class NullLayer extends BaseLayer {
    NullLayer(LottieDrawable lottieDrawable, Layer layerModel) {
        super(lottieDrawable, layerModel);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        // Overwrites whatever the base class computed, so the layer always adds an empty
        // rectangle.
        outBounds.set(0, 0, 0, 0);
    }

    @Override
    void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {

    }
}
