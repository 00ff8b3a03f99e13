package com.alvaza.graphics;

import android.graphics.Rect;

/**
 * A region: a rectangle, or the area a path covers inside a clip rectangle. The shape is kept
 * in Java (bounds and the path), so hit tests are answered here; the engine gets the same shape
 * through {@link #nativePtr} when the region clips a canvas.
 */
public class Region {

    public enum Op {
        DIFFERENCE(0),
        INTERSECT(1),
        UNION(2),
        XOR(3),
        REVERSE_DIFFERENCE(4),
        REPLACE(5);

        Op(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        /**
         * @hide
         */
        public final int nativeInt;
    }

    long nativePtr;
    private final Rect mBounds = new Rect();
    /**
     * The covering path, clipped to mBounds; null for a plain rectangle.
     */
    private Path mPath;

    /**
     * Create an empty region
     */
    public Region() {
        nativePtr = nativeConstructor();
    }

    /**
     * Return a region set to the specified rectangle
     */
    public Region(Rect r) {
        this(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Return a region set to the specified rectangle
     */
    public Region(int left, int top, int right, int bottom) {
        nativePtr = nativeConstructor();
        set(left, top, right, bottom);
    }

    /**
     * Set the region to the empty region
     */
    public void setEmpty() {
        set(0, 0, 0, 0);
    }

    /**
     * Set the region to the specified rectangle
     */
    public boolean set(Rect r) {
        return set(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Set the region to the specified rectangle
     */
    public boolean set(int left, int top, int right, int bottom) {
        mPath = null;
        if (left >= right || top >= bottom) {
            mBounds.setEmpty();
        } else {
            mBounds.set(left, top, right, bottom);
        }
        nativeSetRect(nativePtr, mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);
        return !mBounds.isEmpty();
    }

    /**
     * Set the region to the area described by the path and clip. Return true if the resulting
     * region is non-empty.
     */
    public boolean setPath(Path path, Region clip) {
        mBounds.set(clip.mBounds);
        mPath = new Path(path);
        nativeSetPath(nativePtr, path.nativePtr, clip.nativePtr);
        if (mBounds.isEmpty()) {
            return false;
        }
        android.graphics.RectF pb = new android.graphics.RectF();
        mPath.computeBounds(pb, false);
        if (!mPath.isInverseFillType()) {
            int l = Math.max(mBounds.left, (int) Math.floor(pb.left));
            int t = Math.max(mBounds.top, (int) Math.floor(pb.top));
            int r = Math.min(mBounds.right, (int) Math.ceil(pb.right));
            int b = Math.min(mBounds.bottom, (int) Math.ceil(pb.bottom));
            if (l >= r || t >= b) {
                mBounds.setEmpty();
                return false;
            }
            mBounds.set(l, t, r, b);
        }
        return true;
    }

    /**
     * Return true if this region is empty
     */
    public boolean isEmpty() {
        return mBounds.isEmpty();
    }

    /**
     * Return true if the region contains a single rectangle
     */
    public boolean isRect() {
        return mPath == null && !mBounds.isEmpty();
    }

    /**
     * Return a new Rect set to the bounds of the region. If the region is empty, the Rect will
     * be set to [0, 0, 0, 0]
     */
    public Rect getBounds() {
        return new Rect(mBounds);
    }

    /**
     * Set the Rect to the bounds of the region. If the region is empty, the Rect will be set to
     * [0, 0, 0, 0]
     */
    public boolean getBounds(Rect r) {
        if (r == null) {
            throw new NullPointerException();
        }
        r.set(mBounds);
        return !mBounds.isEmpty();
    }

    /**
     * Return true if the region contains the specified point
     */
    public boolean contains(int x, int y) {
        if (!mBounds.contains(x, y)) {
            return false;
        }
        // The pixel's centre is tested against the path, as a rasterizer would.
        return mPath == null || mPath.contains(x + 0.5f, y + 0.5f);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                nativeDestructor(nativePtr);
                nativePtr = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native long nativeConstructor();

    private static native void nativeDestructor(long native_region);

    private static native void nativeSetRect(long native_dst, int left, int top, int right, int bottom);

    private static native boolean nativeSetPath(long native_dst, long native_path, long native_clip);
}
