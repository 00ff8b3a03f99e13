package com.rd.lottie.model.content;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;

/**
 * What a layer draws, handed to its effects: drawn plainly (onDraw) or through a mesh of
 * vertices (onDrawMesh). Its size is the layer's content size, or the composition's when the
 * effect asks for the composition bound.
 */
public abstract class ContentDraw {
    private final Rect compositionBounds;
    private final int dstWidth;
    private final int dstHeight;
    private boolean useCompositionBound = false;
    protected boolean mDrawMeshEnabled = true;

    public ContentDraw(Rect compositionBounds, int dstWidth, int dstHeight) {
        this.compositionBounds = compositionBounds;
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
    }

    /**
     * The same sizes as the other content.
     */
    public ContentDraw(ContentDraw other) {
        this(other.compositionBounds, other.dstWidth, other.dstHeight);
        this.useCompositionBound = other.useCompositionBound;
        this.mDrawMeshEnabled = other.mDrawMeshEnabled;
    }

    public void setUseCompositionBound(boolean useCompositionBound) {
        this.useCompositionBound = useCompositionBound;
    }

    public int getContentWidth() {
        return useCompositionBound ? compositionBounds.width() : dstWidth;
    }

    public int getContentHeight() {
        return useCompositionBound ? compositionBounds.height() : dstHeight;
    }

    public boolean isDrawMeshEnabled() {
        return mDrawMeshEnabled;
    }

    /**
     * Draws the content at 0,0; false when there was nothing to draw.
     */
    public abstract boolean onDraw(Canvas canvas, Paint paint);

    /**
     * Draws the content stretched over a mesh of (meshWidth + 1) * (meshHeight + 1) vertices, x
     * and y each; false when there was nothing to draw.
     */
    public abstract boolean onDrawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint);

    /**
     * Frees what the drawing held; called once an effect has recorded it.
     */
    public abstract void destroy();
}
