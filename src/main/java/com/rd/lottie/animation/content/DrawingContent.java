/*
 * Contract for contents that paint themselves onto a canvas under a parent matrix and alpha, and
 * report their painted bounds.
 */
package com.rd.lottie.animation.content;

import android.graphics.RectF;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;

/**
 * Content that paints.
 */
public interface DrawingContent extends Content {
    void draw(Canvas canvas, Matrix parentMatrix, int alpha);

    void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents);
}
