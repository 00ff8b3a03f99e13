package com.alvaza.graphics;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The Path class encapsulates compound (multiple contour) geometric paths consisting of
 * straight line segments, quadratic curves, and cubic curves. The segments are kept in Java,
 * so bounds and hit tests are answered here; each one is also appended to the native path held
 * in {@link #nativePtr}, which the engine draws. Ovals, circles, arcs and round corners are
 * turned into cubic segments before they are stored.
 */
public class Path {

    static final int VERB_MOVE = 0;
    static final int VERB_LINE = 1;
    static final int VERB_QUAD = 2;
    static final int VERB_CUBIC = 3;
    static final int VERB_CLOSE = 4;

    /**
     * Kappa for a quarter circle drawn with one cubic.
     */
    private static final float KAPPA = 0.5522848f;

    /**
     * The native path; the engine reads it by this handle.
     */
    public long nativePtr;

    private final List<Segment> mSegments = new ArrayList<>();
    private FillType mFillType = FillType.WINDING;
    private float mLastX, mLastY;
    private float mMoveX, mMoveY;
    private boolean mHasMove;

    /**
     * Create an empty path
     */
    public Path() {
        nativePtr = init1();
    }

    /**
     * Create a new path, copying the contents from the src path.
     */
    public Path(Path src) {
        nativePtr = init1();
        set(src);
    }

    /**
     * Specifies how closed shapes (e.g. rects, ovals) are oriented when they are added to a
     * path.
     */
    public enum Direction {
        /**
         * clockwise
         */
        CW(0),
        /**
         * counter-clockwise
         */
        CCW(1);

        Direction(int ni) {
            nativeInt = ni;
        }

        final int nativeInt;
    }

    /**
     * Enum for the ways a path may be filled.
     */
    public enum FillType {
        WINDING(0),
        EVEN_ODD(1),
        INVERSE_WINDING(2),
        INVERSE_EVEN_ODD(3);

        FillType(int ni) {
            nativeInt = ni;
        }

        final int nativeInt;
    }

    private static final class Segment {
        final int verb;
        final float[] pts;

        Segment(int verb, float[] pts) {
            this.verb = verb;
            this.pts = pts;
        }
    }

    /**
     * Returns the native path, the handle the paint and canvas pass to the engine.
     */
    long getNativeInstance() {
        return nativePtr;
    }

    /**
     * Clear any lines and curves from the path, making it empty. This does NOT change the
     * fill-type setting.
     */
    public void reset() {
        mSegments.clear();
        mHasMove = false;
        mLastX = mLastY = mMoveX = mMoveY = 0;
        native_reset(nativePtr);
        native_setFillType(nativePtr, mFillType.nativeInt);
    }

    /**
     * Rewinds the path: clears any lines and curves from the path but keeps the internal data
     * structure for faster reuse.
     */
    public void rewind() {
        reset();
    }

    /**
     * Replace the contents of this with the contents of src.
     */
    public void set(Path src) {
        if (src == this) {
            return;
        }
        mSegments.clear();
        for (Segment s : src.mSegments) {
            mSegments.add(new Segment(s.verb, s.pts.clone()));
        }
        mFillType = src.mFillType;
        mLastX = src.mLastX;
        mLastY = src.mLastY;
        mMoveX = src.mMoveX;
        mMoveY = src.mMoveY;
        mHasMove = src.mHasMove;
        rebuildNative();
    }

    public FillType getFillType() {
        return mFillType;
    }

    public void setFillType(FillType ft) {
        mFillType = ft;
        native_setFillType(nativePtr, ft.nativeInt);
    }

    /**
     * Returns true if the filltype is one of the INVERSE variants
     */
    public boolean isInverseFillType() {
        return mFillType == FillType.INVERSE_WINDING || mFillType == FillType.INVERSE_EVEN_ODD;
    }

    /**
     * Toggles the INVERSE state of the filltype
     */
    public void toggleInverseFillType() {
        setFillType(FillType.values()[mFillType.ordinal() ^ 2]);
    }

    /**
     * Returns true if the path is empty (contains no lines or curves)
     */
    public boolean isEmpty() {
        for (Segment s : mSegments) {
            if (s.verb != VERB_MOVE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the path specifies a rectangle. If so, and if rect is not null, set rect
     * to the bounds of the path.
     */
    public boolean isRect(RectF rect) {
        List<float[]> polys = flatten();
        if (polys.size() != 1) {
            return false;
        }
        float[] p = polys.get(0);
        int n = p.length / 2;
        if (n > 4 && p[0] == p[p.length - 2] && p[1] == p[p.length - 1]) {
            n--;
        }
        if (n != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            if (p[i * 2] != p[j * 2] && p[i * 2 + 1] != p[j * 2 + 1]) {
                return false;
            }
        }
        if (rect != null) {
            computeBounds(rect, true);
        }
        return true;
    }

    /**
     * Compute the bounds of the control points of the path, and write the answer into bounds.
     * If the path contains 0 or 1 points, the bounds is set to (0,0,0,0). A path whose points
     * the engine wrote (none added from Java) is measured by the engine.
     *
     * @param bounds Returns the computed bounds of the path's control points.
     * @param exact  This parameter is no longer used.
     */
    public void computeBounds(RectF bounds, boolean exact) {
        if (mSegments.isEmpty()) {
            float[] out = new float[4];
            if (native_computeBounds(nativePtr, out)) {
                bounds.set(out[0], out[1], out[2], out[3]);
            } else {
                bounds.set(0, 0, 0, 0);
            }
            return;
        }
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -Float.MAX_VALUE, b = -Float.MAX_VALUE;
        int count = 0;
        for (Segment s : mSegments) {
            for (int i = 0; i + 1 < s.pts.length; i += 2) {
                l = Math.min(l, s.pts[i]);
                r = Math.max(r, s.pts[i]);
                t = Math.min(t, s.pts[i + 1]);
                b = Math.max(b, s.pts[i + 1]);
                count++;
            }
        }
        if (count < 2) {
            bounds.set(0, 0, 0, 0);
        } else {
            bounds.set(l, t, r, b);
        }
    }

    /**
     * Hint to the path to prepare for adding more points.
     */
    public void incReserve(int extraPtCount) {
        if (mSegments instanceof ArrayList) {
            ((ArrayList<Segment>) mSegments).ensureCapacity(mSegments.size() + extraPtCount);
        }
    }

    /**
     * Set the beginning of the next contour to the point (x,y).
     */
    public void moveTo(float x, float y) {
        add(VERB_MOVE, x, y);
        mMoveX = x;
        mMoveY = y;
        mLastX = x;
        mLastY = y;
        mHasMove = true;
    }

    /**
     * Set the beginning of the next contour relative to the last point on the previous contour.
     */
    public void rMoveTo(float dx, float dy) {
        moveTo(mLastX + dx, mLastY + dy);
    }

    /**
     * Add a line from the last point to the specified point (x,y). If no moveTo() call has been
     * made for this contour, the first point is automatically set to (0,0).
     */
    public void lineTo(float x, float y) {
        injectMoveToIfNeeded();
        add(VERB_LINE, x, y);
        mLastX = x;
        mLastY = y;
    }

    /**
     * Same as lineTo, but the coordinates are considered relative to the last point on this
     * contour.
     */
    public void rLineTo(float dx, float dy) {
        lineTo(mLastX + dx, mLastY + dy);
    }

    /**
     * Add a quadratic bezier from the last point, approaching control point (x1,y1), and ending
     * at (x2,y2).
     */
    public void quadTo(float x1, float y1, float x2, float y2) {
        injectMoveToIfNeeded();
        add(VERB_QUAD, x1, y1, x2, y2);
        mLastX = x2;
        mLastY = y2;
    }

    /**
     * Same as quadTo, but the coordinates are considered relative to the last point on this
     * contour.
     */
    public void rQuadTo(float dx1, float dy1, float dx2, float dy2) {
        quadTo(mLastX + dx1, mLastY + dy1, mLastX + dx2, mLastY + dy2);
    }

    /**
     * Add a cubic bezier from the last point, approaching control points (x1,y1) and (x2,y2),
     * and ending at (x3,y3).
     */
    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        injectMoveToIfNeeded();
        add(VERB_CUBIC, x1, y1, x2, y2, x3, y3);
        mLastX = x3;
        mLastY = y3;
    }

    /**
     * Same as cubicTo, but the coordinates are considered relative to the current point on this
     * contour.
     */
    public void rCubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        cubicTo(mLastX + x1, mLastY + y1, mLastX + x2, mLastY + y2, mLastX + x3, mLastY + y3);
    }

    /**
     * Append the specified arc to the path as a new contour. If the start of the path is
     * different from the path's current last point, then an automatic lineTo() is added to
     * connect the current contour to the start of the arc, unless forceMoveTo is true.
     *
     * @param oval        The bounds of oval defining shape and size of the arc
     * @param startAngle  Starting angle (in degrees) where the arc begins
     * @param sweepAngle  Sweep angle (in degrees) measured clockwise
     * @param forceMoveTo If true, always begin a new contour with the arc
     */
    public void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
        arcTo(oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle, forceMoveTo);
    }

    public void arcTo(RectF oval, float startAngle, float sweepAngle) {
        arcTo(oval, startAngle, sweepAngle, false);
    }

    public void arcTo(float left, float top, float right, float bottom, float startAngle,
                      float sweepAngle, boolean forceMoveTo) {
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        float rx = (right - left) / 2, ry = (bottom - top) / 2;
        double start = Math.toRadians(startAngle);
        float sx = (float) (cx + rx * Math.cos(start));
        float sy = (float) (cy + ry * Math.sin(start));
        if (forceMoveTo || !mHasMove) {
            moveTo(sx, sy);
        } else if (sx != mLastX || sy != mLastY) {
            lineTo(sx, sy);
        }
        appendArc(cx, cy, rx, ry, startAngle, sweepAngle);
    }

    /**
     * Add the specified arc to the path as a new contour.
     */
    public void addArc(RectF oval, float startAngle, float sweepAngle) {
        arcTo(oval, startAngle, sweepAngle, true);
    }

    public void addArc(float left, float top, float right, float bottom, float startAngle,
                       float sweepAngle) {
        arcTo(left, top, right, bottom, startAngle, sweepAngle, true);
    }

    /**
     * Close the current contour. If the current point is not equal to the first point of the
     * contour, a line segment is automatically added.
     */
    public void close() {
        if (!mSegments.isEmpty() && mSegments.get(mSegments.size() - 1).verb != VERB_CLOSE) {
            add(VERB_CLOSE);
            mLastX = mMoveX;
            mLastY = mMoveY;
            mHasMove = false;
        }
    }

    /**
     * Add a closed rectangle contour to the path
     */
    public void addRect(RectF rect, Direction dir) {
        addRect(rect.left, rect.top, rect.right, rect.bottom, dir);
    }

    public void addRect(float left, float top, float right, float bottom, Direction dir) {
        moveTo(left, top);
        if (dir == Direction.CCW) {
            lineTo(left, bottom);
            lineTo(right, bottom);
            lineTo(right, top);
        } else {
            lineTo(right, top);
            lineTo(right, bottom);
            lineTo(left, bottom);
        }
        close();
    }

    /**
     * Add a closed oval contour to the path
     */
    public void addOval(RectF oval, Direction dir) {
        addOval(oval.left, oval.top, oval.right, oval.bottom, dir);
    }

    public void addOval(float left, float top, float right, float bottom, Direction dir) {
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        float rx = (right - left) / 2, ry = (bottom - top) / 2;
        moveTo(right, cy);
        appendArc(cx, cy, rx, ry, 0, dir == Direction.CCW ? -360 : 360);
        close();
    }

    /**
     * Add a closed circle contour to the path
     */
    public void addCircle(float x, float y, float radius, Direction dir) {
        addOval(x - radius, y - radius, x + radius, y + radius, dir);
    }

    /**
     * Add a closed round-rectangle contour to the path
     */
    public void addRoundRect(RectF rect, float rx, float ry, Direction dir) {
        addRoundRect(rect.left, rect.top, rect.right, rect.bottom, rx, ry, dir);
    }

    public void addRoundRect(float left, float top, float right, float bottom, float rx, float ry,
                             Direction dir) {
        addRoundRect(left, top, right, bottom, new float[]{rx, ry, rx, ry, rx, ry, rx, ry}, dir);
    }

    /**
     * Add a closed round-rectangle contour to the path. Each corner receives two radius values
     * [X, Y]. The corners are ordered top-left, top-right, bottom-right, bottom-left
     */
    public void addRoundRect(RectF rect, float[] radii, Direction dir) {
        addRoundRect(rect.left, rect.top, rect.right, rect.bottom, radii, dir);
    }

    public void addRoundRect(float left, float top, float right, float bottom, float[] radii,
                             Direction dir) {
        if (radii.length < 8) {
            throw new ArrayIndexOutOfBoundsException("radii[] needs 8 values");
        }
        float w = right - left, h = bottom - top;
        float[] r = new float[8];
        for (int i = 0; i < 8; i += 2) {
            r[i] = Math.max(0, Math.min(radii[i], w / 2));
            r[i + 1] = Math.max(0, Math.min(radii[i + 1], h / 2));
        }
        if (dir == Direction.CCW) {
            moveTo(left + r[0], top);
            appendArc(left + r[0], top + r[1], r[0], r[1], 270, -90);
            lineTo(left, bottom - r[7]);
            appendArc(left + r[6], bottom - r[7], r[6], r[7], 180, -90);
            lineTo(right - r[4], bottom);
            appendArc(right - r[4], bottom - r[5], r[4], r[5], 90, -90);
            lineTo(right, top + r[3]);
            appendArc(right - r[2], top + r[3], r[2], r[3], 0, -90);
        } else {
            moveTo(left + r[0], top);
            lineTo(right - r[2], top);
            appendArc(right - r[2], top + r[3], r[2], r[3], 270, 90);
            lineTo(right, bottom - r[5]);
            appendArc(right - r[4], bottom - r[5], r[4], r[5], 0, 90);
            lineTo(left + r[6], bottom);
            appendArc(left + r[6], bottom - r[7], r[6], r[7], 90, 90);
            lineTo(left, top + r[1]);
            appendArc(left + r[0], top + r[1], r[0], r[1], 180, 90);
        }
        close();
    }

    /**
     * Add a copy of src to the path, offset by (dx,dy)
     */
    public void addPath(Path src, float dx, float dy) {
        Matrix m = new Matrix();
        m.setTranslate(dx, dy);
        addPath(src, m);
    }

    /**
     * Add a copy of src to the path
     */
    public void addPath(Path src) {
        addPath(src, null);
    }

    /**
     * Add a copy of src to the path, transformed by matrix
     */
    public void addPath(Path src, Matrix matrix) {
        List<Segment> copy = new ArrayList<>(src.mSegments);
        for (Segment s : copy) {
            float[] pts = s.pts.clone();
            if (matrix != null && pts.length > 0) {
                matrix.mapPoints(pts);
            }
            switch (s.verb) {
                case VERB_MOVE:
                    moveTo(pts[0], pts[1]);
                    break;
                case VERB_LINE:
                    lineTo(pts[0], pts[1]);
                    break;
                case VERB_QUAD:
                    quadTo(pts[0], pts[1], pts[2], pts[3]);
                    break;
                case VERB_CUBIC:
                    cubicTo(pts[0], pts[1], pts[2], pts[3], pts[4], pts[5]);
                    break;
                default:
                    close();
                    break;
            }
        }
    }

    /**
     * Offset the path by (dx,dy)
     */
    public void offset(float dx, float dy) {
        Matrix m = new Matrix();
        m.setTranslate(dx, dy);
        transform(m);
    }

    /**
     * Offset the path by (dx,dy), writing the result into dst.
     */
    public void offset(float dx, float dy, Path dst) {
        Matrix m = new Matrix();
        m.setTranslate(dx, dy);
        transform(m, dst);
    }

    /**
     * Sets the last point of the path.
     */
    public void setLastPoint(float dx, float dy) {
        if (mSegments.isEmpty()) {
            moveTo(dx, dy);
            return;
        }
        for (int i = mSegments.size() - 1; i >= 0; i--) {
            Segment seg = mSegments.get(i);
            float[] pts = seg.pts;
            if (pts.length >= 2) {
                pts[pts.length - 2] = dx;
                pts[pts.length - 1] = dy;
                if (seg.verb == VERB_MOVE) {
                    mMoveX = dx;
                    mMoveY = dy;
                }
                break;
            }
        }
        mLastX = dx;
        mLastY = dy;
        rebuildNative();
    }

    /**
     * Transform the points in this path by matrix, and write the answer into dst. If dst is
     * null, then the the original path is modified.
     */
    public void transform(Matrix matrix, Path dst) {
        Path target = dst == null ? this : dst;
        if (target != this) {
            target.set(this);
        }
        for (Segment s : target.mSegments) {
            if (s.pts.length > 0) {
                matrix.mapPoints(s.pts);
            }
        }
        float[] last = {target.mLastX, target.mLastY, target.mMoveX, target.mMoveY};
        matrix.mapPoints(last);
        target.mLastX = last[0];
        target.mLastY = last[1];
        target.mMoveX = last[2];
        target.mMoveY = last[3];
        target.rebuildNative();
    }

    /**
     * Transform the points in this path by matrix.
     */
    public void transform(Matrix matrix) {
        transform(matrix, null);
    }

    /**
     * Returns true if the point (x, y) is inside the path, by its fill type.
     */
    public boolean contains(float x, float y) {
        int winding = 0;
        int crossings = 0;
        for (float[] poly : flatten()) {
            int n = poly.length / 2;
            for (int i = 0; i < n; i++) {
                float x0 = poly[i * 2], y0 = poly[i * 2 + 1];
                int j = (i + 1) % n;
                float x1 = poly[j * 2], y1 = poly[j * 2 + 1];
                if ((y0 <= y) != (y1 <= y)) {
                    float xi = x0 + (y - y0) * (x1 - x0) / (y1 - y0);
                    if (xi > x) {
                        crossings++;
                        winding += y1 > y0 ? 1 : -1;
                    }
                }
            }
        }
        boolean inside = (mFillType == FillType.WINDING || mFillType == FillType.INVERSE_WINDING)
                ? winding != 0 : (crossings & 1) != 0;
        return isInverseFillType() != inside;
    }

    /**
     * The contours as closed polygons, curves cut into short lines.
     */
    List<float[]> flatten() {
        List<float[]> polys = new ArrayList<>();
        FloatList cur = null;
        float lx = 0, ly = 0;
        for (Segment s : mSegments) {
            float[] p = s.pts;
            switch (s.verb) {
                case VERB_MOVE:
                    if (cur != null && cur.size > 2) {
                        polys.add(cur.toArray());
                    }
                    cur = new FloatList();
                    cur.add(p[0], p[1]);
                    lx = p[0];
                    ly = p[1];
                    break;
                case VERB_LINE:
                    cur.add(p[0], p[1]);
                    lx = p[0];
                    ly = p[1];
                    break;
                case VERB_QUAD:
                    for (int i = 1; i <= 8; i++) {
                        float t = i / 8f, u = 1 - t;
                        cur.add(u * u * lx + 2 * u * t * p[0] + t * t * p[2],
                                u * u * ly + 2 * u * t * p[1] + t * t * p[3]);
                    }
                    lx = p[2];
                    ly = p[3];
                    break;
                case VERB_CUBIC:
                    for (int i = 1; i <= 12; i++) {
                        float t = i / 12f, u = 1 - t;
                        cur.add(u * u * u * lx + 3 * u * u * t * p[0] + 3 * u * t * t * p[2] + t * t * t * p[4],
                                u * u * u * ly + 3 * u * u * t * p[1] + 3 * u * t * t * p[3] + t * t * t * p[5]);
                    }
                    lx = p[4];
                    ly = p[5];
                    break;
                default:
                    if (cur != null && cur.size > 2) {
                        polys.add(cur.toArray());
                    }
                    cur = null;
                    break;
            }
        }
        if (cur != null && cur.size > 2) {
            polys.add(cur.toArray());
        }
        return polys;
    }

    private static final class FloatList {
        float[] data = new float[32];
        int size;

        void add(float x, float y) {
            if (size + 2 > data.length) {
                float[] n = new float[data.length * 2];
                System.arraycopy(data, 0, n, 0, size);
                data = n;
            }
            data[size++] = x;
            data[size++] = y;
        }

        float[] toArray() {
            float[] r = new float[size];
            System.arraycopy(data, 0, r, 0, size);
            return r;
        }
    }

    /**
     * Appends an elliptic arc from the current point as cubics, at most a quarter turn each.
     */
    private void appendArc(float cx, float cy, float rx, float ry, float startAngle, float sweepAngle) {
        if (sweepAngle == 0) {
            return;
        }
        int parts = (int) Math.ceil(Math.abs(sweepAngle) / 90f);
        float step = sweepAngle / parts;
        double a0 = Math.toRadians(startAngle);
        for (int i = 0; i < parts; i++) {
            double a1 = a0 + Math.toRadians(step);
            double k = 4.0 / 3.0 * Math.tan((a1 - a0) / 4);
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            cubicTo((float) (cx + rx * (c0 - k * s0)), (float) (cy + ry * (s0 + k * c0)),
                    (float) (cx + rx * (c1 + k * s1)), (float) (cy + ry * (s1 - k * c1)),
                    cx + rx * c1, cy + ry * s1);
            a0 = a1;
        }
    }

    private void injectMoveToIfNeeded() {
        if (!mHasMove) {
            // Mirrors the platform path: a contour without a moveTo starts at the last point,
            // or at (0,0) for an empty path.
            float x = mLastX, y = mLastY;
            moveTo(x, y);
        }
    }

    private void add(int verb, float... pts) {
        mSegments.add(new Segment(verb, pts));
        native_add(nativePtr, verb, pts);
    }

    private void rebuildNative() {
        native_reset(nativePtr);
        native_setFillType(nativePtr, mFillType.nativeInt);
        for (Segment s : mSegments) {
            native_add(nativePtr, s.verb, s.pts);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                finalizer(nativePtr);
                nativePtr = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native long init1();

    private static native void finalizer(long nPath);

    private static native void native_reset(long nPath);

    private static native void native_setFillType(long nPath, int ft);

    private static native void native_add(long nPath, int verb, float[] pts);

    private static native boolean native_computeBounds(long nPath, float[] outBounds);
}
