/*
 * Describes how a caption is laid out: box size, padding, alignment, text and a vertical flag.
 * draw has Text2Bitmap render the layout into a bitmap, draws that bitmap at (x, y) at its own
 * size, and then recycles it.
 */
package com.alvaza.models;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.utils.internal.Text2Bitmap;

/**
 * 字幕的一些属性配置等
 */
public final class TextLayout {
    public enum Alignment {right, center, left}

    private int width;
    private int height;
    private Alignment mAlignment;//0 右，1 中间，2 左
    private Rect mPadding = new Rect();
    /**
     * Never assigned here, so it stays 0.
     */
    private int fontSize = 0;
    private String textContent;
    private boolean vertical;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Alignment getAlignment() {
        return mAlignment;
    }

    public TextLayout(int width, int height, String content, Rect padding, Alignment alignment) {
        this.width = width;
        this.height = height;
        this.textContent = content;
        // The padding Rect is kept by reference, so later changes to the caller's Rect show up in
        // getPadding.
        this.mPadding = padding;
        this.mAlignment = alignment;

    }

    public String getTextContent() {
        return textContent;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public Rect getPadding() {
        return mPadding;
    }

    public int getFontSize() {
        return fontSize;
    }

    public final void draw(Canvas canvas, int x, int y, Paint paint) {
        // Same as the five-argument draw with no border paint.
        draw(canvas, x, y, paint, null);
    }

    public final void draw(Canvas canvas, int x, int y, Paint paint, Paint borderPaint) {
        //带边框的处理
        BitmapEx bitmap = Text2Bitmap.getInstance().fixAETextEx(this, getTextContent(), paint, borderPaint);
        // If rendering yields no bitmap, nothing is drawn.
        if (bitmap != null) {
            // The target rectangle uses the bitmap's own size rather than width and height, so the
            // bitmap is drawn without scaling.
            RectF rectF = new RectF(x, y, x + bitmap.getWidth(), bitmap.getHeight() + y);
            canvas.drawBitmap(bitmap, null, rectF, null);
            // The bitmap is recycled right after drawing and cannot be used again.
            bitmap.recycle();
        }
    }

}
