/*
 * Defines the canvas handed to custom drawing code: a save and layer stack, transforms, clipping
 * and draw calls shaped after android.graphics.Canvas. Shapes, paths, bitmaps and media objects
 * take com.alvaza.graphics.Paint. Every text call that takes a paint takes android.graphics.Paint,
 * and drawTextOnPath takes android.graphics.Path. This split follows the separate text pass.
 * Clipping and color blending use the com.alvaza.graphics Region.Op and PorterDuff.Mode types
 * rather than the android ones.
 */
package com.alvaza.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.DrawFilter;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.PorterDuff;
import com.alvaza.graphics.Region;

/**
 * 自定义绘制时的画布。图形绘制在引擎的画布上;文字在 lockDrawText 与 unLockDrawText 之间绘制到临时位图,
 * 解锁时再整体绘制到画布上
 */
public interface CanvasObject {

    int getWidth();

    int getHeight();

    void drawPath(Path path, com.alvaza.graphics.Paint paint);

    /**
     * save and each saveLayer variant return an int, and restoreToCount takes one. getSaveCount
     * reports the current depth, so nested custom drawing can unwind to a known level instead of
     * counting restore calls.
     */
    int save();

    int save(int saveFlags);

    int saveLayer(RectF bounds, com.alvaza.graphics.Paint paint, int saveFlags);

    int saveLayer(RectF bounds, com.alvaza.graphics.Paint paint);

    int saveLayer(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint, int saveFlags);

    int saveLayer(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint);

    int saveLayerAlpha(RectF bounds, int alpha, int saveFlags);

    /**
     * Call this before any of the text methods below and pair it with unLockDrawText. Text drawn
     * in between uses android types, not the com.alvaza.graphics types used by the shape calls.
     */
    void lockDrawText();

    void drawText(CharSequence text, int start, int end, float x, float y, Paint paint);

    void drawText(String text, int start, int end, float x, float y, Paint paint);

    /**
     * This is the only text overload that returns a value, an android.graphics.Canvas; the others
     * return void.
     */
    Canvas drawText(String text, float x, float y, Paint paint);

    void drawText(char[] text, int index, int count, float x, float y, Paint paint);

    /**
     * Takes android.graphics.Path, while drawPath and clipPath take com.alvaza.graphics.Path. The
     * two types cannot be swapped at compile time.
     */
    void drawTextOnPath(char[] text, int index, int count, android.graphics.Path path, float hOffset, float vOffset, Paint paint);

    void drawTextOnPath(String text, android.graphics.Path path, float hOffset, float vOffset, Paint paint);

    /**
     * This Layout form takes no paint and uses whatever the Layout carries. The TextLayout forms
     * below take one paint, plus an optional secondaryPaint in the five-argument version.
     */
    void drawText(Layout text, int x, int y);

    void drawText(TextLayout text, int x, int y, Paint paint);

    void drawText(TextLayout text, int x, int y, Paint paint, Paint secondaryPaint);

    void unLockDrawText();

    /**
     * Draws a whole MediaObject with the engine paint, like the shape calls, not with the android
     * paint used for text.
     */
    void drawMediaObject(MediaObject mediaobject, com.alvaza.graphics.Paint paint);

    int saveLayerAlpha(RectF bounds, int alpha);

    int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags);

    int saveLayerAlpha(float left, float top, float right, float bottom, int alpha);

    void restore();

    int getSaveCount();

    void restoreToCount(int saveCount);

    void translate(float dx, float dy);

    void scale(float sx, float sy);

    void scale(float sx, float sy, float px, float py);

    void rotate(float degrees);

    void rotate(float degrees, float px, float py);

    void skew(float sx, float sy);

    void concat(Matrix matrix);

    void setMatrix(Matrix matrix);

    /**
     * The overloads that take an op combine the new clip with the current one by that
     * com.alvaza.graphics.Region.Op. The others take no combine mode. All of them return a
     * boolean.
     */
    boolean clipRect(RectF rect, Region.Op op);

    boolean clipRect(Rect rect, Region.Op op);

    boolean clipRect(RectF rect);

    boolean clipRect(Rect rect);

    boolean clipRect(float left, float top, float right, float bottom, Region.Op op);

    boolean clipRect(float left, float top, float right, float bottom);

    boolean clipRect(int left, int top, int right, int bottom);

    boolean clipPath(Path path, Region.Op op);

    boolean clipPath(Path path);

    boolean clipRegion(Region region, Region.Op op);

    boolean clipRegion(Region region);

    DrawFilter getDrawFilter();

    void setDrawFilter(DrawFilter filter);

    boolean getClipBounds(Rect bounds);

    Rect getClipBounds();

    void drawRGB(int r, int g, int b);

    void drawARGB(int a, int r, int g, int b);

    void drawColor(int color);

    void drawColor(int color, PorterDuff.Mode mode);

    void drawPaint(com.alvaza.graphics.Paint paint);

    void drawPoints(float[] pts, int offset, int count, com.alvaza.graphics.Paint paint);

    void drawPoints(float[] pts, com.alvaza.graphics.Paint paint);

    void drawPoint(float x, float y, com.alvaza.graphics.Paint paint);

    void drawLine(float startX, float startY, float stopX, float stopY, com.alvaza.graphics.Paint paint);

    void drawLines(float[] pts, int offset, int count, com.alvaza.graphics.Paint paint);

    void drawLines(float[] pts, com.alvaza.graphics.Paint paint);

    void drawRect(RectF rect, com.alvaza.graphics.Paint paint);

    void drawRect(Rect rect, com.alvaza.graphics.Paint paint);

    void drawRect(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint);

    void drawOval(RectF oval, com.alvaza.graphics.Paint paint);

    void drawOval(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint);

    void drawCircle(float cx, float cy, float radius, com.alvaza.graphics.Paint paint);

    void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, com.alvaza.graphics.Paint paint);

    void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, com.alvaza.graphics.Paint paint);

    void drawRoundRect(RectF rect, float rx, float ry, com.alvaza.graphics.Paint paint);

    void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, com.alvaza.graphics.Paint paint);

    /**
     * Bitmap draws take BitmapEx, except the src/RectF overload further down, which also accepts a
     * plain android.graphics.Bitmap.
     */
    void drawBitmap(BitmapEx bitmap, float left, float top, com.alvaza.graphics.Paint paint);

    void drawBitmap(BitmapEx bitmap, Rect src, RectF dst, com.alvaza.graphics.Paint paint);

    void drawBitmap(BitmapEx bitmap, Rect src, Rect dst, com.alvaza.graphics.Paint paint);

    void drawBitmap(Bitmap bitmap, Rect src, RectF dst, com.alvaza.graphics.Paint paint);

    void drawBitmap(BitmapEx bitmap, Matrix matrix, com.alvaza.graphics.Paint paint);

    void drawBitmapMesh(BitmapEx bitmap, int meshWidth, int meshHeight, float[] verts, int vertOffset, int[] colors, int colorOffset, com.alvaza.graphics.Paint paint);
}
