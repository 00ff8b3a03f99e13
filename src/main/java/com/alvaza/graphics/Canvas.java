package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.MGroup;

import java.util.ArrayList;

/**
 * The engine's canvas. Drawing calls go to the native canvas; the save stack, the current
 * matrix and the clip bounds are kept in Java, so {@link #getSaveCount()},
 * {@link #getMatrix()} and {@link #getClipBounds()} are answered here. A canvas is made on a
 * {@link BitmapEx}, or by {@link RenderNode#start(int, int)} to record a display list.
 */
public class Canvas {

    /**
     * Restore the current matrix when restore() is called.
     */
    public static final int MATRIX_SAVE_FLAG = 0x01;
    /**
     * Restore the current clip when restore() is called.
     */
    public static final int CLIP_SAVE_FLAG = 0x02;
    /**
     * The layer requires a per-pixel alpha channel.
     */
    public static final int HAS_ALPHA_LAYER_SAVE_FLAG = 0x04;
    /**
     * The layer requires full 8-bit precision for each color channel.
     */
    public static final int FULL_COLOR_LAYER_SAVE_FLAG = 0x08;
    /**
     * Clip drawing to the bounds of the offscreen layer.
     */
    public static final int CLIP_TO_LAYER_SAVE_FLAG = 0x10;
    /**
     * Restore everything when restore() is called.
     */
    public static final int ALL_SAVE_FLAG = 0x1F;

    private static boolean sInitialized;

    private long mNativeCanvas;
    private boolean mIsRaster;
    private BitmapEx mBitmap;
    private int mWidth;
    private int mHeight;
    private DrawFilter mDrawFilter;
    /**
     * One entry per save level; the last is the current state.
     */
    private final ArrayList<State> mStates = new ArrayList<>();

    private static final class State {
        final Matrix matrix;
        /**
         * Device-space clip bounds.
         */
        final RectF clip;
        final int flags;

        State(Matrix matrix, RectF clip, int flags) {
            this.matrix = matrix;
            this.clip = clip;
            this.flags = flags;
        }
    }

    /**
     * Prepares the engine's drawing back end; the renderer calls it once its GL context exists.
     */
    public static void nativeInit() {
        synchronized (Canvas.class) {
            native_classInit();
            sInitialized = true;
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * Construct an empty canvas. Use {@link #setBitmap(BitmapEx)} to specify a bitmap to draw
     * into.
     */
    public Canvas() {
        mNativeCanvas = initRaster(0);
        mIsRaster = true;
        resetState(0, 0);
    }

    /**
     * Construct a canvas with the specified bitmap to draw into.
     */
    public Canvas(BitmapEx bitmap) {
        mNativeCanvas = initRaster(bitmap.getNativeInstance());
        mIsRaster = true;
        mBitmap = bitmap;
        resetState(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * A recording canvas of a render node.
     */
    Canvas(long nativeCanvas, int width, int height) {
        mNativeCanvas = nativeCanvas;
        resetState(width, height);
    }

    private void resetState(int width, int height) {
        mWidth = width;
        mHeight = height;
        mStates.clear();
        mStates.add(new State(new Matrix(), new RectF(0, 0, width, height), ALL_SAVE_FLAG));
    }

    long getNativeCanvas() {
        return mNativeCanvas;
    }

    /**
     * A recording canvas is given back by its node when the recording ends.
     */
    void release() {
        mNativeCanvas = 0;
    }

    private State top() {
        return mStates.get(mStates.size() - 1);
    }

    /**
     * Specify a bitmap for the canvas to draw into. The matrix and clip are reset.
     */
    public void setBitmap(BitmapEx bitmap) {
        native_setBitmap(mNativeCanvas, bitmap == null ? 0 : bitmap.getNativeInstance());
        mBitmap = bitmap;
        resetState(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
    }

    public BitmapEx getBitmap() {
        return mBitmap;
    }

    /**
     * Returns the width of the current drawing layer
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Returns the height of the current drawing layer
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Saves the current matrix and clip onto a private stack.
     *
     * @return The value to pass to restoreToCount() to balance this save()
     */
    public int save() {
        return save(MATRIX_SAVE_FLAG | CLIP_SAVE_FLAG);
    }

    /**
     * Based on saveFlags, can save the current matrix and clip onto a private stack.
     */
    public int save(int saveFlags) {
        int count = getSaveCount();
        native_save(mNativeCanvas, saveFlags);
        pushState(saveFlags);
        return count;
    }

    private void pushState(int saveFlags) {
        State cur = top();
        mStates.add(new State(new Matrix(cur.matrix), new RectF(cur.clip), saveFlags));
    }

    /**
     * This behaves the same as save(), but in addition it allocates and redirects drawing to an
     * offscreen bitmap.
     */
    public int saveLayer(RectF bounds, Paint paint, int saveFlags) {
        if (bounds == null) {
            return saveLayer(0, 0, mWidth, mHeight, paint, saveFlags);
        }
        return saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, paint, saveFlags);
    }

    public int saveLayer(RectF bounds, Paint paint) {
        return saveLayer(bounds, paint, ALL_SAVE_FLAG);
    }

    public int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
        int count = getSaveCount();
        native_saveLayer(mNativeCanvas, left, top, right, bottom,
                paint == null ? 0 : paint.getNativeInstance(), saveFlags);
        pushState(saveFlags);
        // A layer limits drawing to its bounds.
        clipDevice(mapToDevice(left, top, right, bottom), Region.Op.INTERSECT);
        return count;
    }

    public int saveLayer(float left, float top, float right, float bottom, Paint paint) {
        return saveLayer(left, top, right, bottom, paint, ALL_SAVE_FLAG);
    }

    /**
     * This behaves the same as save(), but in addition it allocates and redirects drawing to an
     * offscreen bitmap. All drawing calls are directed there, and only when the balancing call
     * to restore() is made is that offscreen transfered to the canvas (or the previous layer)
     * with the given alpha.
     */
    public int saveLayerAlpha(RectF bounds, int alpha, int saveFlags) {
        if (bounds == null) {
            return saveLayerAlpha(0, 0, mWidth, mHeight, alpha, saveFlags);
        }
        return saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, saveFlags);
    }

    public int saveLayerAlpha(RectF bounds, int alpha) {
        return saveLayerAlpha(bounds, alpha, ALL_SAVE_FLAG);
    }

    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags) {
        int count = getSaveCount();
        alpha = Math.min(255, Math.max(0, alpha));
        native_saveLayerAlpha(mNativeCanvas, left, top, right, bottom, alpha, saveFlags);
        pushState(saveFlags);
        clipDevice(mapToDevice(left, top, right, bottom), Region.Op.INTERSECT);
        return count;
    }

    public int saveLayerAlpha(float left, float top, float right, float bottom, int alpha) {
        return saveLayerAlpha(left, top, right, bottom, alpha, ALL_SAVE_FLAG);
    }

    /**
     * This call balances a previous call to save(), and is used to remove all modifications to
     * the matrix/clip state since the last save call. It is an error to call restore() more
     * times than save() was called.
     */
    public void restore() {
        if (mStates.size() <= 1) {
            throw new IllegalStateException("Underflow in restore - more restores than saves");
        }
        native_restore(mNativeCanvas);
        mStates.remove(mStates.size() - 1);
    }

    /**
     * Returns the number of matrix/clip states on the Canvas' private stack. This will equal #
     * save() calls - # restore() calls.
     */
    public int getSaveCount() {
        return mStates.size();
    }

    /**
     * Efficient way to pop any calls to save() that happened after the save count reached
     * saveCount.
     */
    public void restoreToCount(int saveCount) {
        if (saveCount < 1) {
            throw new IllegalArgumentException("Underflow in restoreToCount - more restores than saves");
        }
        while (mStates.size() > saveCount && mStates.size() > 1) {
            restore();
        }
    }

    /**
     * Preconcat the current matrix with the specified translation
     */
    public void translate(float dx, float dy) {
        top().matrix.preTranslate(dx, dy);
        syncMatrix();
    }

    /**
     * Preconcat the current matrix with the specified scale.
     */
    public void scale(float sx, float sy) {
        top().matrix.preScale(sx, sy);
        syncMatrix();
    }

    /**
     * Preconcat the current matrix with the specified scale, about the pivot (px, py).
     */
    public final void scale(float sx, float sy, float px, float py) {
        translate(px, py);
        scale(sx, sy);
        translate(-px, -py);
    }

    /**
     * Preconcat the current matrix with the specified rotation.
     */
    public void rotate(float degrees) {
        top().matrix.preRotate(degrees);
        syncMatrix();
    }

    /**
     * Preconcat the current matrix with the specified rotation, about the pivot (px, py).
     */
    public final void rotate(float degrees, float px, float py) {
        translate(px, py);
        rotate(degrees);
        translate(-px, -py);
    }

    /**
     * Preconcat the current matrix with the specified skew.
     */
    public void skew(float sx, float sy) {
        top().matrix.preSkew(sx, sy);
        syncMatrix();
    }

    /**
     * Preconcat the current matrix with the specified matrix. If the specified matrix is null,
     * this method does nothing.
     */
    public void concat(Matrix matrix) {
        if (matrix != null) {
            top().matrix.preConcat(matrix);
            syncMatrix();
        }
    }

    /**
     * Completely replace the current matrix with the specified matrix. If the matrix parameter
     * is null, then the current matrix is reset to identity.
     */
    public void setMatrix(Matrix matrix) {
        top().matrix.set(matrix);
        syncMatrix();
    }

    /**
     * Return, in ctm, the current transformation matrix. This does not alter the matrix in the
     * canvas, but just returns a copy of it.
     */
    public void getMatrix(Matrix ctm) {
        ctm.set(top().matrix);
    }

    /**
     * Return a new matrix with a copy of the canvas' current transformation matrix.
     */
    public final Matrix getMatrix() {
        return new Matrix(top().matrix);
    }

    private void syncMatrix() {
        float[] values = new float[9];
        top().matrix.getValues(values);
        native_setMatrix(mNativeCanvas, values);
    }

    private RectF mapToDevice(float left, float top, float right, float bottom) {
        RectF r = new RectF(left, top, right, bottom);
        top().matrix.mapRect(r);
        return r;
    }

    /**
     * Combines the device-space clip bounds with rect by op, and tells whether any is left.
     */
    private boolean clipDevice(RectF rect, Region.Op op) {
        RectF clip = top().clip;
        switch (op) {
            case INTERSECT:
                if (!clip.intersect(rect)) {
                    clip.setEmpty();
                }
                break;
            case REPLACE:
                clip.set(rect);
                break;
            case UNION:
            case XOR:
                if (clip.isEmpty()) {
                    clip.set(rect);
                } else if (!rect.isEmpty()) {
                    clip.union(rect);
                }
                break;
            case REVERSE_DIFFERENCE:
                // What is left lies inside rect.
                if (clip.contains(rect)) {
                    clip.setEmpty();
                } else {
                    clip.set(rect);
                }
                break;
            case DIFFERENCE:
            default:
                // The bounds shrink only when rect covers them entirely.
                if (rect.contains(clip)) {
                    clip.setEmpty();
                }
                break;
        }
        return !clip.isEmpty();
    }

    public boolean clipRect(RectF rect, Region.Op op) {
        return clipRect(rect.left, rect.top, rect.right, rect.bottom, op);
    }

    public boolean clipRect(Rect rect, Region.Op op) {
        return clipRect(rect.left, rect.top, rect.right, rect.bottom, op);
    }

    /**
     * Intersect the current clip with the specified rectangle, which is expressed in local
     * coordinates.
     *
     * @return true if the resulting clip is non-empty
     */
    public boolean clipRect(RectF rect) {
        return clipRect(rect, Region.Op.INTERSECT);
    }

    public boolean clipRect(Rect rect) {
        return clipRect(rect, Region.Op.INTERSECT);
    }

    public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
        native_clipRect(mNativeCanvas, left, top, right, bottom, op.nativeInt);
        return clipDevice(mapToDevice(left, top, right, bottom), op);
    }

    public boolean clipRect(float left, float top, float right, float bottom) {
        return clipRect(left, top, right, bottom, Region.Op.INTERSECT);
    }

    public boolean clipRect(int left, int top, int right, int bottom) {
        return clipRect((float) left, (float) top, (float) right, (float) bottom, Region.Op.INTERSECT);
    }

    /**
     * Modify the current clip with the specified path.
     */
    public boolean clipPath(Path path, Region.Op op) {
        native_clipPath(mNativeCanvas, path.getNativeInstance(), op.nativeInt);
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        if (path.isInverseFillType()) {
            // An inverse path may keep anything outside its bounds.
            return !top().clip.isEmpty();
        }
        top().matrix.mapRect(bounds);
        return clipDevice(bounds, op);
    }

    public boolean clipPath(Path path) {
        return clipPath(path, Region.Op.INTERSECT);
    }

    /**
     * Modify the current clip with the specified region. Note that unlike clipRect() and
     * clipPath() which transform their arguments by the current matrix, clipRegion() assumes
     * its argument is already in the coordinate system of the current layer's bitmap.
     */
    public boolean clipRegion(Region region, Region.Op op) {
        native_clipRegion(mNativeCanvas, region.nativePtr, op.nativeInt);
        return clipDevice(new RectF(region.getBounds()), op);
    }

    public boolean clipRegion(Region region) {
        return clipRegion(region, Region.Op.INTERSECT);
    }

    public DrawFilter getDrawFilter() {
        return mDrawFilter;
    }

    public void setDrawFilter(DrawFilter filter) {
        mDrawFilter = filter;
        native_setDrawFilter(mNativeCanvas, filter == null ? 0 : filter.nativePtr);
    }

    /**
     * Return the bounds of the current clip (in local coordinates) in the bounds parameter, and
     * return true if it is non-empty.
     */
    public boolean getClipBounds(Rect bounds) {
        RectF clip = top().clip;
        if (clip.isEmpty()) {
            if (bounds != null) {
                bounds.setEmpty();
            }
            return false;
        }
        if (bounds != null) {
            Matrix inverse = new Matrix();
            RectF local = new RectF(clip);
            if (top().matrix.invert(inverse)) {
                inverse.mapRect(local);
            }
            bounds.set((int) Math.floor(local.left), (int) Math.floor(local.top),
                    (int) Math.ceil(local.right), (int) Math.ceil(local.bottom));
        }
        return true;
    }

    /**
     * Retrieve the bounds of the current clip (in local coordinates).
     */
    public final Rect getClipBounds() {
        Rect r = new Rect();
        getClipBounds(r);
        return r;
    }

    /**
     * Return true if the specified rectangle, after being transformed by the current matrix,
     * would lie completely outside of the current clip.
     */
    public boolean quickReject(float left, float top, float right, float bottom) {
        RectF r = mapToDevice(left, top, right, bottom);
        return !RectF.intersects(r, top().clip);
    }

    public boolean quickReject(RectF rect) {
        return quickReject(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Fill the entire canvas' bitmap (restricted to the current clip) with the specified RGB
     * color.
     */
    public void drawRGB(int r, int g, int b) {
        drawColor(0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
    }

    /**
     * Fill the entire canvas' bitmap (restricted to the current clip) with the specified ARGB
     * color.
     */
    public void drawARGB(int a, int r, int g, int b) {
        drawColor((a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
    }

    /**
     * Fill the entire canvas' bitmap (restricted to the current clip) with the specified color,
     * using srcover porterduff mode.
     */
    public void drawColor(int color) {
        native_drawColor(mNativeCanvas, color, PorterDuff.Mode.SRC_OVER.nativeInt);
    }

    /**
     * Fill the entire canvas' bitmap (restricted to the current clip) with the specified color
     * and porter-duff xfermode.
     */
    public void drawColor(int color, PorterDuff.Mode mode) {
        native_drawColor(mNativeCanvas, color, mode.nativeInt);
    }

    /**
     * Fill the entire canvas' bitmap (restricted to the current clip) with the specified paint.
     */
    public void drawPaint(Paint paint) {
        native_drawPaint(mNativeCanvas, paint.getNativeInstance());
    }

    /**
     * Draw a series of points.
     */
    public void drawPoints(float[] pts, int offset, int count, Paint paint) {
        if ((offset | count) < 0 || offset + count > pts.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        native_drawPoints(mNativeCanvas, pts, offset, count, paint.getNativeInstance());
    }

    public void drawPoints(float[] pts, Paint paint) {
        drawPoints(pts, 0, pts.length, paint);
    }

    /**
     * Helper for drawPoints() for drawing a single point.
     */
    public void drawPoint(float x, float y, Paint paint) {
        drawPoints(new float[]{x, y}, 0, 2, paint);
    }

    /**
     * Draw a line segment with the specified start and stop x,y coordinates, using the
     * specified paint.
     */
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        drawLines(new float[]{startX, startY, stopX, stopY}, 0, 4, paint);
    }

    /**
     * Draw a series of lines. Each line is taken from 4 consecutive values in the pts array.
     */
    public void drawLines(float[] pts, int offset, int count, Paint paint) {
        if ((offset | count) < 0 || offset + count > pts.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        native_drawLines(mNativeCanvas, pts, offset, count, paint.getNativeInstance());
    }

    public void drawLines(float[] pts, Paint paint) {
        drawLines(pts, 0, pts.length, paint);
    }

    /**
     * Draw the specified Rect using the specified paint.
     */
    public void drawRect(RectF rect, Paint paint) {
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    public void drawRect(Rect r, Paint paint) {
        drawRect(r.left, r.top, r.right, r.bottom, paint);
    }

    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        native_drawRect(mNativeCanvas, left, top, right, bottom, paint.getNativeInstance());
    }

    /**
     * Draw the specified oval using the specified paint.
     */
    public void drawOval(RectF oval, Paint paint) {
        if (oval == null) {
            throw new NullPointerException();
        }
        drawOval(oval.left, oval.top, oval.right, oval.bottom, paint);
    }

    public void drawOval(float left, float top, float right, float bottom, Paint paint) {
        native_drawOval(mNativeCanvas, left, top, right, bottom, paint.getNativeInstance());
    }

    /**
     * Draw the specified circle using the specified paint.
     */
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        drawOval(cx - radius, cy - radius, cx + radius, cy + radius, paint);
    }

    /**
     * Draw the specified arc, which will be scaled to fit inside the specified oval.
     */
    public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        drawArc(oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle, useCenter, paint);
    }

    public void drawArc(float left, float top, float right, float bottom, float startAngle,
                        float sweepAngle, boolean useCenter, Paint paint) {
        native_drawArc(mNativeCanvas, left, top, right, bottom, startAngle, sweepAngle, useCenter,
                paint.getNativeInstance());
    }

    /**
     * Draw the specified round-rect using the specified paint.
     */
    public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
        drawRoundRect(rect.left, rect.top, rect.right, rect.bottom, rx, ry, paint);
    }

    public void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry,
                              Paint paint) {
        native_drawRoundRect(mNativeCanvas, left, top, right, bottom, rx, ry, paint.getNativeInstance());
    }

    /**
     * Draw the specified path using the specified paint.
     */
    public void drawPath(Path path, Paint paint) {
        native_drawPath(mNativeCanvas, path.getNativeInstance(), paint.getNativeInstance());
    }

    /**
     * Draw the specified bitmap, with its top/left corner at (x,y), using the specified paint,
     * transformed by the current matrix.
     */
    public void drawBitmap(BitmapEx bitmap, float left, float top, Paint paint) {
        throwIfRecycled(bitmap);
        native_drawBitmap(mNativeCanvas, bitmap.getNativeInstance(), left, top,
                paint == null ? 0 : paint.getNativeInstance());
    }

    /**
     * Draw the specified bitmap, scaling/translating automatically to fill the destination
     * rectangle. If the source rectangle is not null, it specifies the subset of the bitmap to
     * draw.
     */
    public void drawBitmap(BitmapEx bitmap, Rect src, RectF dst, Paint paint) {
        if (dst == null) {
            throw new NullPointerException();
        }
        throwIfRecycled(bitmap);
        Rect s = src == null ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : src;
        native_drawBitmapRect(mNativeCanvas, bitmap.getNativeInstance(), s.left, s.top, s.right, s.bottom,
                dst.left, dst.top, dst.right, dst.bottom, paint == null ? 0 : paint.getNativeInstance());
    }

    public void drawBitmap(BitmapEx bitmap, Rect src, Rect dst, Paint paint) {
        if (dst == null) {
            throw new NullPointerException();
        }
        drawBitmap(bitmap, src, new RectF(dst), paint);
    }

    /**
     * Draw a platform bitmap; its pixels are handed to the engine for this draw.
     */
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        if (dst == null) {
            throw new NullPointerException();
        }
        if (bitmap == null || bitmap.isRecycled()) {
            throw new RuntimeException("Canvas: trying to use a recycled bitmap " + bitmap);
        }
        Rect s = src == null ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : src;
        native_drawPlatformBitmap(mNativeCanvas, bitmap, s.left, s.top, s.right, s.bottom,
                dst.left, dst.top, dst.right, dst.bottom, paint == null ? 0 : paint.getNativeInstance());
    }

    /**
     * Draw the bitmap using the specified matrix.
     */
    public void drawBitmap(BitmapEx bitmap, Matrix matrix, Paint paint) {
        int count = save(MATRIX_SAVE_FLAG);
        concat(matrix);
        drawBitmap(bitmap, 0, 0, paint);
        restoreToCount(count);
    }

    /**
     * Draw the bitmap through the mesh, where mesh vertices are evenly distributed across the
     * bitmap.
     */
    public void drawBitmapMesh(BitmapEx bitmap, int meshWidth, int meshHeight, float[] verts,
                               int vertOffset, int[] colors, int colorOffset, Paint paint) {
        checkMesh(meshWidth, meshHeight, verts, vertOffset, colors, colorOffset);
        throwIfRecycled(bitmap);
        native_drawBitmapMesh(mNativeCanvas, bitmap.getNativeInstance(), meshWidth, meshHeight, verts,
                vertOffset, colors, colorOffset, paint == null ? 0 : paint.getNativeInstance());
    }

    /**
     * Draw the current frame of a media group as a layer of width x height at the origin.
     */
    public void drawMGroupLayer(MGroup group, float width, float height, Paint paint) {
        if (group == null) {
            return;
        }
        native_drawMGroupLayer(mNativeCanvas, group, width, height, paint == null ? 0 : paint.getNativeInstance());
    }

    /**
     * Draw the current frame of a media group through a mesh, as
     * {@link #drawBitmapMesh(BitmapEx, int, int, float[], int, int[], int, Paint)} does for a
     * bitmap. (left, top) places the group's frame before the mesh is applied.
     */
    public void drawMGroupLayerMesh(MGroup group, float left, float top, int meshWidth, int meshHeight,
                                    float[] verts, int vertOffset, int[] colors, int colorOffset, Paint paint) {
        if (group == null) {
            return;
        }
        checkMesh(meshWidth, meshHeight, verts, vertOffset, colors, colorOffset);
        native_drawMGroupLayerMesh(mNativeCanvas, group, left, top, meshWidth, meshHeight, verts, vertOffset,
                colors, colorOffset, paint == null ? 0 : paint.getNativeInstance());
    }

    /**
     * Draws a recorded render node with its own layer paint.
     */
    public void drawNode(RenderNode node) {
        drawNode(node, node.getLayerPaint());
    }

    /**
     * Draws a recorded render node composited with paint.
     */
    public void drawNode(RenderNode node, Paint paint) {
        if (node == null || node.isDestroyed()) {
            return;
        }
        native_drawRenderNode(mNativeCanvas, node.getNativeRenderNode(),
                paint == null ? 0 : paint.getNativeInstance());
    }

    private static void checkMesh(int meshWidth, int meshHeight, float[] verts, int vertOffset,
                                  int[] colors, int colorOffset) {
        if ((meshWidth | meshHeight | vertOffset | colorOffset) < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (meshWidth == 0 || meshHeight == 0) {
            return;
        }
        int count = (meshWidth + 1) * (meshHeight + 1);
        if (verts.length - vertOffset < count * 2) {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (colors != null && colors.length - colorOffset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    private static void throwIfRecycled(BitmapEx bitmap) {
        if (bitmap.isRecycled()) {
            throw new RuntimeException("Canvas: trying to use a recycled bitmap " + bitmap);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // A recording canvas belongs to its node, which gives it back in end().
            if (mNativeCanvas != 0 && mIsRaster) {
                finalizer(mNativeCanvas);
                mNativeCanvas = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native void native_classInit();

    private static native long initRaster(long nativeBitmap);

    private static native void finalizer(long nativeCanvas);

    private static native void native_setBitmap(long canvas, long bitmap);

    private static native int native_save(long canvas, int saveFlags);

    private static native int native_saveLayer(long canvas, float l, float t, float r, float b,
                                               long paint, int saveFlags);

    private static native int native_saveLayerAlpha(long canvas, float l, float t, float r, float b,
                                                    int alpha, int saveFlags);

    private static native void native_restore(long canvas);

    private static native void native_setMatrix(long canvas, float[] values);

    private static native boolean native_clipRect(long canvas, float left, float top, float right,
                                                  float bottom, int regionOp);

    private static native boolean native_clipPath(long canvas, long path, int regionOp);

    private static native boolean native_clipRegion(long canvas, long region, int regionOp);

    private static native void native_setDrawFilter(long canvas, long filter);

    private static native void native_drawColor(long canvas, int color, int mode);

    private static native void native_drawPaint(long canvas, long paint);

    private static native void native_drawPoints(long canvas, float[] pts, int offset, int count, long paint);

    private static native void native_drawLines(long canvas, float[] pts, int offset, int count, long paint);

    private static native void native_drawRect(long canvas, float left, float top, float right,
                                               float bottom, long paint);

    private static native void native_drawOval(long canvas, float left, float top, float right,
                                               float bottom, long paint);

    private static native void native_drawArc(long canvas, float left, float top, float right,
                                              float bottom, float startAngle, float sweep,
                                              boolean useCenter, long paint);

    private static native void native_drawRoundRect(long canvas, float left, float top, float right,
                                                    float bottom, float rx, float ry, long paint);

    private static native void native_drawPath(long canvas, long path, long paint);

    private static native void native_drawBitmap(long canvas, long bitmap, float left, float top, long paint);

    private static native void native_drawBitmapRect(long canvas, long bitmap, float srcLeft, float srcTop,
                                                     float srcRight, float srcBottom, float dstLeft,
                                                     float dstTop, float dstRight, float dstBottom, long paint);

    private static native void native_drawPlatformBitmap(long canvas, Bitmap bitmap, float srcLeft,
                                                         float srcTop, float srcRight, float srcBottom,
                                                         float dstLeft, float dstTop, float dstRight,
                                                         float dstBottom, long paint);

    private static native void native_drawBitmapMesh(long canvas, long bitmap, int meshWidth, int meshHeight,
                                                     float[] verts, int vertOffset, int[] colors,
                                                     int colorOffset, long paint);

    private static native void native_drawMGroupLayer(long canvas, Object group, float width, float height,
                                                      long paint);

    private static native void native_drawMGroupLayerMesh(long canvas, Object group, float left, float top,
                                                          int meshWidth, int meshHeight, float[] verts,
                                                          int vertOffset, int[] colors, int colorOffset,
                                                          long paint);

    private static native void native_drawRenderNode(long canvas, long renderNode, long paint);
}
