/*
 * Adapts a com.alvaza.graphics.Canvas to the CanvasObject interface: most calls pass straight to
 * the wrapped canvas and become no-ops returning 0, false or null once that canvas is null.
 * Instances come from a shared, synchronized pool through obtain and go back through recycle,
 * which drops the canvas so a pooled object holds no drawing target. Plain text is drawn in three
 * steps that must run in order: lockDrawText makes an offscreen bitmap the size of the current
 * clip, the drawText and drawTextOnPath calls paint into it, and unLockDrawText copies it onto the
 * canvas and frees it. Media objects are drawn by building one matrix for flip, placement and
 * rotation and applying it around the object's root group.
 */
package com.alvaza.utils.internal;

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
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.TextLayout;

/**
 * 基于 com.alvaza.graphics.Canvas 的 CanvasObject 实现,文字先绘制到临时位图,解锁时再绘制到画布上
 */
public class CanvasObjectImpl implements CanvasObject {

    /**
     * The drawing target; null after recycle, and most methods check it before use.
     */
    private com.alvaza.graphics.Canvas mCanvas;
    /**
     * Canvas over bmpText, set by lockDrawText and cleared in unLockDrawText; the text calls draw
     * only while it is non-null.
     */
    private Canvas mTextCanvas;
    /**
     * Offscreen ARGB_8888 bitmap holding text between lock and unlock; recycled by the next lock
     * or by unlock.
     */
    private Bitmap bmpText;
    /**
     * Clip bounds captured at lock time, in canvas coordinates; unlock uses them as the
     * destination of the bitmap.
     */
    private Rect mTextRect;
    private Paint mPaintBg = new Paint();
    private long lockStartTime;
    float last;
    private static final int POOL_LIMIT = 10;
    /**
     * One pool shared by every instance and thread, created with POOL_LIMIT as its size.
     */
    private static final Pools.SynchronizedPool<CanvasObjectImpl> sPool = new Pools.SynchronizedPool<>(POOL_LIMIT);

    /**
     * 获取CanvasObjectImpl对象
     * 
     * @param canvas
     *            canvas画布
     * @return CanvasObjectImpl
     */
    public static CanvasObjectImpl obtain(com.alvaza.graphics.Canvas canvas) {
        // A null canvas is rejected here instead of being stored, so a freshly obtained object
        // always has a target.
        if (null == canvas) {
            throw new IllegalArgumentException("Canvas cannot be null");
        }

        // acquire yields null when the pool is empty, so a new instance is built; setCanvas runs
        // in both cases because a pooled instance had its canvas cleared by recycle.
        CanvasObjectImpl canvasObject = sPool.acquire();
        if (canvasObject == null) {
            canvasObject = new CanvasObjectImpl(canvas);
        }
        canvasObject.setCanvas(canvas);
        return canvasObject;
    }

    /**
     * 把对象放回对象池中,使用完对象需调用此方法 释放对象的canvas,放入对象池中复用
     */
    public void recycle() {
        // Clearing the canvas first turns most calls on a stale reference into no-ops; the object
        // must not be used after this, since a later obtain may hand it out with another canvas.
        this.mCanvas = null;
        sPool.release(this);
    }

    /**
     * 重置canvas
     *
     * @param canvas canvas
     */
    void setCanvas(com.alvaza.graphics.Canvas canvas) {
        this.mCanvas = canvas;
    }

    /**
     * Direct construction bypasses the pool, but such an instance joins the pool if it is later
     * passed to recycle.
     */
    public CanvasObjectImpl(com.alvaza.graphics.Canvas aCanvas) {
        mCanvas = aCanvas;
    }

    /**
     * Leaves mCanvas null, so the object draws nothing until setCanvas is called from this
     * package.
     */
    public CanvasObjectImpl() {
    }

    /**
     * Width and height read 0 when no canvas is attached.
     */
    @Override
    public int getWidth() {
        return (mCanvas == null) ? 0 : mCanvas.getWidth();
    }

    @Override
    public int getHeight() {
        return (mCanvas == null) ? 0 : mCanvas.getHeight();
    }

    @Override
    public void drawPath(Path path, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawPath(path, paint);
        }
    }

    /**
     * The save and saveLayer variants return 0 instead of a real save count when no canvas is
     * attached.
     */
    @Override
    public int save() {
        return mCanvas == null ? 0 : mCanvas.save();
    }

    @Override
    public int save(int saveFlags) {
        return mCanvas == null ? 0 : mCanvas.save(saveFlags);
    }

    @Override
    public int saveLayer(RectF bounds, com.alvaza.graphics.Paint paint, int saveFlags) {
        return mCanvas == null ? 0 : mCanvas.saveLayer(bounds, paint, saveFlags);
    }

    @Override
    public int saveLayer(RectF bounds, com.alvaza.graphics.Paint paint) {
        return mCanvas == null ? 0 : mCanvas.saveLayer(bounds, paint);
    }

    @Override
    public int saveLayer(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint, int saveFlags) {
        return mCanvas == null ? 0 : mCanvas.saveLayer(left, top, right, bottom, paint, saveFlags);
    }

    @Override
    public int saveLayer(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint) {
        return mCanvas == null ? 0 : mCanvas.saveLayer(left, top, right, bottom, paint);
    }

    @Override
    public int saveLayerAlpha(RectF bounds, int alpha, int saveFlags) {
        return mCanvas == null ? 0 : mCanvas.saveLayerAlpha(bounds, alpha, saveFlags);
    }

    /**
     * Any bitmap left from an earlier lock is recycled first, even when the method then returns
     * early, so repeated locks do not pile up bitmaps.
     */
    @Override
    public void lockDrawText() {
        if (bmpText != null) {
            bmpText.recycle();
            bmpText = null;
        }
        if (null == mCanvas) {
            return;
        }
        lockStartTime = System.currentTimeMillis();
        Rect rect = mCanvas.getClipBounds();
        // The text bitmap takes the size of the current clip bounds, not the full canvas.
        // Android's createBitmap throws when the width or height is zero or less, so an empty clip
        // makes no text bitmap.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // Example: a clip of (100, 50, 400, 250) gives a 300 x 200 bitmap.
        bmpText = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        mTextCanvas = new Canvas(bmpText);
        // Shifting by the clip origin lets callers keep using canvas coordinates: with that clip,
        // text drawn at (120, 70) lands at bitmap pixel (20, 20).
        mTextCanvas.translate(-rect.left, -rect.top);
        mTextRect = rect;
    }

    /**
     * Like every text call that uses mTextCanvas, this draws nothing when no text canvas exists,
     * and its output reaches the real canvas only at unLockDrawText.
     */
    @Override
    public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        if (mTextCanvas != null)
            mTextCanvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        if (mTextCanvas != null)
            mTextCanvas.drawText(text, start, end, x, y, paint);
    }

    /**
     * Returns the text canvas itself, which is null when no lock is active, so callers must check
     * it before drawing on it further.
     */
    @Override
    public Canvas drawText(String text, float x, float y, Paint paint) {
        if (mTextCanvas != null) {
            mTextCanvas.drawText(text, x, y, paint);
        }
        return mTextCanvas;
    }

    @Override
    public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        if (mTextCanvas != null)
            mTextCanvas.drawText(text, index, count, x, y, paint);
    }

    /**
     * The path is an android.graphics.Path, not the com.alvaza Path used by drawPath, because it
     * goes to the offscreen Android canvas.
     */
    @Override
    public void drawTextOnPath(char[] text, int index, int count,
            android.graphics.Path path, float hOffset, float vOffset, Paint paint) {
        if (mTextCanvas != null)
            mTextCanvas.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
    }

    @Override
    public void drawTextOnPath(String text, android.graphics.Path path,
            float hOffset, float vOffset, Paint paint) {
        if (mTextCanvas != null)
            mTextCanvas.drawTextOnPath(text, path, hOffset, vOffset, paint);
    }

    @Override
    public void drawText(Layout text, int x, int y) {
        if (mTextCanvas != null && text != null) {
            // The save/restore pair confines the translate to this layout, so later text calls
            // keep the lock's coordinate mapping.
            mTextCanvas.save();
            mTextCanvas.translate(x, y);
            text.draw(mTextCanvas);
            mTextCanvas.restore();
        }
    }

    /**
     * TextLayout text skips the offscreen bitmap and draws straight onto mCanvas, so it appears at
     * once, ahead of text waiting for unlock; mCanvas is not checked for null here.
     */
    @Override
    public void drawText(TextLayout text, int x, int y, Paint paint) {
        if (null != text && null != paint) {
            text.draw(mCanvas, x, y, paint);
        }
    }

    /**
     * Only text and paint are checked; secondaryPaint is passed on as given.
     */
    @Override
    public void drawText(TextLayout text, int x, int y, Paint paint, Paint secondaryPaint) {
        if (null != text && null != paint) {
            text.draw(mCanvas, x, y, paint, secondaryPaint);
        }
    }

    @Override
    public void unLockDrawText() {
        // Without a text canvas, unlock does nothing and bmpText is left as it is.
        if (mTextCanvas != null) {
            // Detaching the bitmap before it is recycled keeps the text canvas from pointing at
            // freed pixels.
            mTextCanvas.setBitmap(null);

            // The finally block clears mTextCanvas on every exit, including the early return, so
            // later text calls cannot draw into a detached canvas.
            try {
                if (null == bmpText) {
                    return;
                }

                // With no canvas attached the bitmap is still recycled below, so the text drawn
                // during this lock is discarded.
                if (mCanvas != null) {
                    // The text bitmap is drawn back onto the clip rectangle it was made from, at
                    // its own size.
                    mCanvas.drawBitmap(
                            bmpText,
                            new Rect(0, 0, bmpText.getWidth(), bmpText
                                    .getHeight()),
                            new RectF(mTextRect), null);
                }
                // Recycling right after the copy frees the native pixels now; nulling the field
                // keeps the next lock from recycling it a second time.
                bmpText.recycle();
                bmpText = null;
            } finally {
                mTextCanvas = null;
            }

        }
    }

    /**
     * A missing canvas, media object, paint or root group makes this a no-op; getInternalObj()
     * itself is not checked for null.
     */
    @Override
    public void drawMediaObject(MediaObject mediaobject, com.alvaza.graphics.Paint paint) {
        if (mCanvas == null || mediaobject == null || paint == null) {
            return;
        }
        MGroup rootMGroup = mediaobject.getInternalObj().getRootMGroup();
        if (rootMGroup != null) {
            drawMediaObjectImp(mediaobject, rootMGroup, paint);
        }
    }

    /**
     * Builds one matrix that maps the full canvas rectangle onto the object's show rectangle,
     * applying flip, then scale and offset, then rotation; each step is post-multiplied so they
     * take effect in that order.
     */
    private void drawMediaObjectImp(MediaObject mediaObj, MGroup rootGroup, com.alvaza.graphics.Paint paint) {
        int rdsWidth = mCanvas.getWidth();
        int rdsHeight = mCanvas.getHeight();
        // Saved before concat so the restore at the end removes this object's matrix and keeps the
        // caller's.
        mCanvas.save();

        Matrix matrixFlip = new Matrix();
        if (mediaObj.getFlipType() == FlipType.FLIP_TYPE_VERTICAL
                || mediaObj.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            // Scaling y by -1 and then shifting by the height mirrors within the canvas: with
            // height 500, y = 100 goes to -100 and then to 400.
            matrixFlip.postScale(1f, -1f);
            matrixFlip.postTranslate(0, rdsHeight);
        }
        if (mediaObj.getFlipType() == FlipType.FLIP_TYPE_HORIZONTAL
                || mediaObj.getFlipType() == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            // The same for x: with width 1000, x = 100 ends at 900. FLIP_TYPE_VERTICAL_HORIZONTAL
            // takes both branches.
            matrixFlip.postScale(-1f, 1f);
            matrixFlip.postTranslate(rdsWidth, 0);
        }

        // showRectF holds fractions of the canvas size, as the multiplications below show.
        RectF showRectF = mediaObj.getShowRectF();
        // 显示区域换算为画布像素坐标
        RectF dstRectF = new RectF(showRectF.left * rdsWidth,
                showRectF.top * rdsHeight, showRectF.right * rdsWidth,
                showRectF.bottom * rdsHeight);

        // Example: a 1000 x 500 canvas and show rect (0.1, 0.2, 0.5, 0.6) give dst (100, 100, 500,
        // 300), so scaleX = 400 / 1000 = 0.4 and scaleY = 200 / 500 = 0.4.
        float scaleX = dstRectF.width() / (rdsWidth + 0.0f);
        float scaleY = dstRectF.height() / (rdsHeight + 0.0f);
        matrixFlip.postScale(scaleX, scaleY);
        // After scaling, the canvas origin is still at (0, 0), so this translate moves it to dst's
        // top-left; in the example the corner (1000, 500) becomes (400, 200) and then (500, 300).
        matrixFlip.postTranslate(dstRectF.left, dstRectF.top);

        // The angle is negated and the rotation pivots on the center of dst, so the object turns
        // in place rather than around the canvas origin.
        matrixFlip.postRotate(-mediaObj.getShowAngle(),
                dstRectF.centerX(), dstRectF.centerY());

        // concat adds this matrix to the current one, so any translate or scale the caller set
        // earlier still applies. The save above and the restore below bring it back afterwards.
        mCanvas.concat(matrixFlip);

        // The group is drawn at (0, 0) in full-canvas coordinates; the concatenated matrix alone
        // flips, places and rotates it.
        mCanvas.drawMGroupLayer(rootGroup, 0, 0, paint);
        mCanvas.restore();
    }

    @Override
    public int saveLayerAlpha(RectF bounds, int alpha) {
        return mCanvas == null ? 0 : mCanvas.saveLayerAlpha(bounds, alpha);
    }

    @Override
    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha,
            int saveFlags) {
        return mCanvas == null ? 0 : mCanvas.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags);
    }

    @Override
    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha) {
        return mCanvas == null ? 0 : mCanvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

    /**
     * restore and restoreToCount do nothing without a canvas, matching the 0 that the save methods
     * return then.
     */
    @Override
    public void restore() {
        if (mCanvas != null) {
            mCanvas.restore();
        }
    }

    @Override
    public int getSaveCount() {
        return mCanvas == null ? 0 : mCanvas.getSaveCount();
    }

    @Override
    public void restoreToCount(int saveCount) {
        if (mCanvas != null) {
            mCanvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        if (mCanvas != null) {
            mCanvas.translate(dx, dy);
        }
    }

    @Override
    public void scale(float sx, float sy) {
        if (mCanvas != null) {
            mCanvas.scale(sx, sy);
        }
    }

    @Override
    public void scale(float sx, float sy, float px, float py) {
        if (mCanvas != null) {
            mCanvas.scale(sx, sy, px, py);
        }
    }

    @Override
    public void rotate(float degrees) {
        if (mCanvas != null) {
            mCanvas.rotate(degrees);
        }
    }

    @Override
    public void rotate(float degrees, float px, float py) {
        if (mCanvas != null) {
            mCanvas.rotate(degrees, px, py);
        }
    }

    @Override
    public void skew(float sx, float sy) {
        if (mCanvas != null) {
            mCanvas.skew(sx, sy);
        }
    }

    @Override
    public void concat(Matrix matrix) {
        if (mCanvas != null) {
            mCanvas.concat(matrix);
        }
    }

    /**
     * setMatrix replaces the whole current matrix, unlike concat, which builds on it as
     * drawMediaObjectImp does.
     */
    @Override
    public void setMatrix(Matrix matrix) {
        if (mCanvas != null) {
            mCanvas.setMatrix(matrix);
        }
    }

    /**
     * Each clip method returns false with no canvas, because the && short-circuits before the
     * call.
     */
    @Override
    public boolean clipRect(RectF rect, Region.Op op) {
        return mCanvas != null && mCanvas.clipRect(rect, op);
    }

    @Override
    public boolean clipRect(Rect rect, Region.Op op) {
        return mCanvas != null && mCanvas.clipRect(rect, op);
    }

    @Override
    public boolean clipRect(RectF rect) {
        return mCanvas != null && mCanvas.clipRect(rect);
    }

    @Override
    public boolean clipRect(Rect rect) {
        return mCanvas != null && mCanvas.clipRect(rect);
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
        return mCanvas != null && mCanvas.clipRect(left, top, right, bottom, op);
    }

    @Override
    public boolean clipRect(float left, float top, float right, float bottom) {
        return mCanvas != null && mCanvas.clipRect(left, top, right, bottom);
    }

    @Override
    public boolean clipRect(int left, int top, int right, int bottom) {
        return mCanvas != null && mCanvas.clipRect(left, top, right, bottom);
    }

    @Override
    public boolean clipPath(Path path, Region.Op op) {
        return mCanvas != null && mCanvas.clipPath(path, op);
    }

    @Override
    public boolean clipPath(Path path) {
        return mCanvas != null && mCanvas.clipPath(path);
    }

    @Override
    public boolean clipRegion(Region region, Region.Op op) {
        return mCanvas != null && mCanvas.clipRegion(region, op);
    }

    @Override
    public boolean clipRegion(Region region) {
        return mCanvas != null && mCanvas.clipRegion(region);
    }

    /**
     * Gives null, not a default filter, when no canvas is attached.
     */
    @Override
    public DrawFilter getDrawFilter() {
        return mCanvas == null ? null : mCanvas.getDrawFilter();
    }

    @Override
    public void setDrawFilter(DrawFilter filter) {
        if (mCanvas != null) {
            mCanvas.setDrawFilter(filter);
        }
    }

    /**
     * Without a canvas this returns false and leaves bounds unchanged.
     */
    @Override
    public boolean getClipBounds(Rect bounds) {
        return mCanvas != null && mCanvas.getClipBounds(bounds);
    }

    /**
     * Without a canvas this returns null, so callers must handle a missing rectangle.
     */
    @Override
    public Rect getClipBounds() {
        return mCanvas == null ? null : mCanvas.getClipBounds();
    }

    @Override
    public void drawRGB(int r, int g, int b) {
        if (mCanvas != null) {
            mCanvas.drawRGB(r, g, b);
        }
    }

    @Override
    public void drawARGB(int a, int r, int g, int b) {
        if (mCanvas != null) {
            mCanvas.drawARGB(a, r, g, b);
        }
    }

    @Override
    public void drawColor(int color) {
        if (mCanvas != null) {
            mCanvas.drawColor(color);
        }
    }

    @Override
    public void drawColor(int color, PorterDuff.Mode mode) {
        if (mCanvas != null) {
            mCanvas.drawColor(color, mode);
        }
    }

    @Override
    public void drawPaint(com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawPaint(paint);
        }
    }

    @Override
    public void drawPoints(float[] pts, int offset, int count, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawPoints(pts, offset, count, paint);
        }
    }

    @Override
    public void drawPoints(float[] pts, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawPoints(pts, paint);
        }
    }

    @Override
    public void drawPoint(float x, float y, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawPoint(x, y, paint);
        }
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    @Override
    public void drawLines(float[] pts, int offset, int count, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawLines(pts, offset, count, paint);
        }
    }

    @Override
    public void drawLines(float[] pts, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawLines(pts, paint);
        }
    }

    @Override
    public void drawRect(RectF rect, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawRect(rect, paint);
        }
    }

    @Override
    public void drawRect(Rect rect, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawRect(rect, paint);
        }
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void drawOval(RectF oval, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawOval(oval, paint);
        }
    }

    @Override
    public void drawOval(float left, float top, float right, float bottom, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawOval(left, top, right, bottom, paint);
        }
    }

    @Override
    public void drawCircle(float cx, float cy, float radius, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawCircle(cx, cy, radius, paint);
        }
    }

    @Override
    public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
        }
    }

    @Override
    public void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
        }
    }

    @Override
    public void drawRoundRect(RectF rect, float rx, float ry, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawRoundRect(rect, rx, ry, paint);
        }
    }

    @Override
    public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
        }
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, float left, float top, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawBitmap(bitmap, left, top, paint);
        }
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, Rect src, RectF dst, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, Rect src, Rect dst, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /**
     * This overload takes a plain android Bitmap, the same kind unLockDrawText hands directly to
     * mCanvas.
     */
    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    @Override
    public void drawBitmap(BitmapEx bitmap, Matrix matrix, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * Arguments pass through unchanged; verts and colors are not checked against the mesh size
     * here.
     */
    @Override
    public void drawBitmapMesh(BitmapEx bitmap, int meshWidth, int meshHeight, float[] verts, int vertOffset, int[] colors, int colorOffset, com.alvaza.graphics.Paint paint) {
        if (mCanvas != null) {
            mCanvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint);
        }
    }
}
