package com.alvaza.graphics;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * The Matrix class holds a 3x3 matrix for transforming coordinates. Its nine values are kept in
 * Java, row by row, in the order of the M* index constants; the canvas hands them to the engine
 * when it draws.
 */
public class Matrix {

    public static final int MSCALE_X = 0;
    public static final int MSKEW_X = 1;
    public static final int MTRANS_X = 2;
    public static final int MSKEW_Y = 3;
    public static final int MSCALE_Y = 4;
    public static final int MTRANS_Y = 5;
    public static final int MPERSP_0 = 6;
    public static final int MPERSP_1 = 7;
    public static final int MPERSP_2 = 8;

    /**
     * Controlls how the src rect should align into the dst rect for setRectToRect().
     */
    public enum ScaleToFit {
        FILL,
        START,
        CENTER,
        END
    }

    private final float[] mValues = new float[9];

    /**
     * Create an identity matrix
     */
    public Matrix() {
        reset();
    }

    /**
     * Create a matrix that is a (deep) copy of src
     *
     * @param src The matrix to copy into this matrix
     */
    public Matrix(Matrix src) {
        if (src == null) {
            reset();
        } else {
            System.arraycopy(src.mValues, 0, mValues, 0, 9);
        }
    }

    /**
     * Returns true if the matrix is identity.
     */
    public boolean isIdentity() {
        return mValues[0] == 1 && mValues[1] == 0 && mValues[2] == 0
                && mValues[3] == 0 && mValues[4] == 1 && mValues[5] == 0
                && mValues[6] == 0 && mValues[7] == 0 && mValues[8] == 1;
    }

    /**
     * Returns true if will map a rectangle to another rectangle.
     */
    public boolean rectStaysRect() {
        if (mValues[6] != 0 || mValues[7] != 0 || mValues[8] != 1) {
            return false;
        }
        // Either no skew and no zero scale, or a 90 degree turn with no zero skew.
        return (mValues[1] == 0 && mValues[3] == 0 && mValues[0] != 0 && mValues[4] != 0)
                || (mValues[0] == 0 && mValues[4] == 0 && mValues[1] != 0 && mValues[3] != 0);
    }

    /**
     * (deep) copy the src matrix into this matrix. If src is null, reset this matrix to the
     * identity matrix.
     */
    public void set(Matrix src) {
        if (src == null) {
            reset();
        } else if (src != this) {
            System.arraycopy(src.mValues, 0, mValues, 0, 9);
        }
    }

    /**
     * Set the matrix to identity
     */
    public void reset() {
        Arrays.fill(mValues, 0);
        mValues[MSCALE_X] = 1;
        mValues[MSCALE_Y] = 1;
        mValues[MPERSP_2] = 1;
    }

    /**
     * Set the matrix to translate by (dx, dy).
     */
    public void setTranslate(float dx, float dy) {
        reset();
        mValues[MTRANS_X] = dx;
        mValues[MTRANS_Y] = dy;
    }

    /**
     * Set the matrix to scale by sx and sy, with a pivot point at (px, py).
     */
    public void setScale(float sx, float sy, float px, float py) {
        reset();
        mValues[MSCALE_X] = sx;
        mValues[MSCALE_Y] = sy;
        mValues[MTRANS_X] = px - sx * px;
        mValues[MTRANS_Y] = py - sy * py;
    }

    /**
     * Set the matrix to scale by sx and sy.
     */
    public void setScale(float sx, float sy) {
        reset();
        mValues[MSCALE_X] = sx;
        mValues[MSCALE_Y] = sy;
    }

    /**
     * Set the matrix to rotate by the specified number of degrees, with a pivot point at (px,
     * py).
     */
    public void setRotate(float degrees, float px, float py) {
        double rad = Math.toRadians(degrees);
        setSinCos((float) Math.sin(rad), (float) Math.cos(rad), px, py);
    }

    /**
     * Set the matrix to rotate about (0,0) by the specified number of degrees.
     */
    public void setRotate(float degrees) {
        setRotate(degrees, 0, 0);
    }

    /**
     * Set the matrix to rotate by the specified sine and cosine values, with a pivot point at
     * (px, py).
     */
    public void setSinCos(float sinValue, float cosValue, float px, float py) {
        reset();
        float oneMinusCos = 1 - cosValue;
        mValues[MSCALE_X] = cosValue;
        mValues[MSKEW_X] = -sinValue;
        mValues[MTRANS_X] = sinValue * py + oneMinusCos * px;
        mValues[MSKEW_Y] = sinValue;
        mValues[MSCALE_Y] = cosValue;
        mValues[MTRANS_Y] = -sinValue * px + oneMinusCos * py;
    }

    /**
     * Set the matrix to rotate by the specified sine and cosine values.
     */
    public void setSinCos(float sinValue, float cosValue) {
        setSinCos(sinValue, cosValue, 0, 0);
    }

    /**
     * Set the matrix to skew by sx and sy, with a pivot point at (px, py).
     */
    public void setSkew(float kx, float ky, float px, float py) {
        reset();
        mValues[MSKEW_X] = kx;
        mValues[MTRANS_X] = -kx * py;
        mValues[MSKEW_Y] = ky;
        mValues[MTRANS_Y] = -ky * px;
    }

    /**
     * Set the matrix to skew by sx and sy.
     */
    public void setSkew(float kx, float ky) {
        setSkew(kx, ky, 0, 0);
    }

    /**
     * Set the matrix to the concatenation of the two specified matrices and return true.
     * Either of the two matrices may also be the target matrix, that is
     * <code>matrixA.setConcat(matrixA, matrixB);</code> is valid.
     */
    public boolean setConcat(Matrix a, Matrix b) {
        float[] r = multiply(a.mValues, b.mValues);
        System.arraycopy(r, 0, mValues, 0, 9);
        return true;
    }

    /**
     * Preconcats the matrix with the specified translation. M' = M * T(dx, dy)
     */
    public boolean preTranslate(float dx, float dy) {
        Matrix m = new Matrix();
        m.setTranslate(dx, dy);
        return preConcat(m);
    }

    /**
     * Preconcats the matrix with the specified scale. M' = M * S(sx, sy, px, py)
     */
    public boolean preScale(float sx, float sy, float px, float py) {
        Matrix m = new Matrix();
        m.setScale(sx, sy, px, py);
        return preConcat(m);
    }

    /**
     * Preconcats the matrix with the specified scale. M' = M * S(sx, sy)
     */
    public boolean preScale(float sx, float sy) {
        Matrix m = new Matrix();
        m.setScale(sx, sy);
        return preConcat(m);
    }

    /**
     * Preconcats the matrix with the specified rotation. M' = M * R(degrees, px, py)
     */
    public boolean preRotate(float degrees, float px, float py) {
        Matrix m = new Matrix();
        m.setRotate(degrees, px, py);
        return preConcat(m);
    }

    /**
     * Preconcats the matrix with the specified rotation. M' = M * R(degrees)
     */
    public boolean preRotate(float degrees) {
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return preConcat(m);
    }

    /**
     * Preconcats the matrix with the specified skew. M' = M * K(kx, ky, px, py)
     */
    public boolean preSkew(float kx, float ky, float px, float py) {
        Matrix m = new Matrix();
        m.setSkew(kx, ky, px, py);
        return preConcat(m);
    }

    /**
     * Preconcats the matrix with the specified skew. M' = M * K(kx, ky)
     */
    public boolean preSkew(float kx, float ky) {
        Matrix m = new Matrix();
        m.setSkew(kx, ky);
        return preConcat(m);
    }

    /**
     * Preconcats the matrix with the specified matrix. M' = M * other
     */
    public boolean preConcat(Matrix other) {
        float[] r = multiply(mValues, other.mValues);
        System.arraycopy(r, 0, mValues, 0, 9);
        return true;
    }

    /**
     * Postconcats the matrix with the specified translation. M' = T(dx, dy) * M
     */
    public boolean postTranslate(float dx, float dy) {
        Matrix m = new Matrix();
        m.setTranslate(dx, dy);
        return postConcat(m);
    }

    /**
     * Postconcats the matrix with the specified scale. M' = S(sx, sy, px, py) * M
     */
    public boolean postScale(float sx, float sy, float px, float py) {
        Matrix m = new Matrix();
        m.setScale(sx, sy, px, py);
        return postConcat(m);
    }

    /**
     * Postconcats the matrix with the specified scale. M' = S(sx, sy) * M
     */
    public boolean postScale(float sx, float sy) {
        Matrix m = new Matrix();
        m.setScale(sx, sy);
        return postConcat(m);
    }

    /**
     * Postconcats the matrix with the specified rotation. M' = R(degrees, px, py) * M
     */
    public boolean postRotate(float degrees, float px, float py) {
        Matrix m = new Matrix();
        m.setRotate(degrees, px, py);
        return postConcat(m);
    }

    /**
     * Postconcats the matrix with the specified rotation. M' = R(degrees) * M
     */
    public boolean postRotate(float degrees) {
        Matrix m = new Matrix();
        m.setRotate(degrees);
        return postConcat(m);
    }

    /**
     * Postconcats the matrix with the specified skew. M' = K(kx, ky, px, py) * M
     */
    public boolean postSkew(float kx, float ky, float px, float py) {
        Matrix m = new Matrix();
        m.setSkew(kx, ky, px, py);
        return postConcat(m);
    }

    /**
     * Postconcats the matrix with the specified skew. M' = K(kx, ky) * M
     */
    public boolean postSkew(float kx, float ky) {
        Matrix m = new Matrix();
        m.setSkew(kx, ky);
        return postConcat(m);
    }

    /**
     * Postconcats the matrix with the specified matrix. M' = other * M
     */
    public boolean postConcat(Matrix other) {
        float[] r = multiply(other.mValues, mValues);
        System.arraycopy(r, 0, mValues, 0, 9);
        return true;
    }

    /**
     * Set the matrix to the scale and translate values that map the source rectangle to the
     * destination rectangle, returning true if the the result can be represented.
     */
    public boolean setRectToRect(RectF src, RectF dst, ScaleToFit stf) {
        if (dst == null || src == null) {
            throw new NullPointerException();
        }
        if (src.isEmpty()) {
            reset();
            return false;
        }
        if (dst.isEmpty()) {
            Arrays.fill(mValues, 0);
            mValues[MPERSP_2] = 1;
            return true;
        }
        float sx = dst.width() / src.width();
        float sy = dst.height() / src.height();
        boolean xLarger = false;
        if (stf != ScaleToFit.FILL) {
            if (sx > sy) {
                xLarger = true;
                sx = sy;
            } else {
                sy = sx;
            }
        }
        float tx = dst.left - src.left * sx;
        float ty = dst.top - src.top * sy;
        if (stf == ScaleToFit.CENTER || stf == ScaleToFit.END) {
            float diff;
            if (xLarger) {
                diff = dst.width() - src.width() * sy;
            } else {
                diff = dst.height() - src.height() * sy;
            }
            if (stf == ScaleToFit.CENTER) {
                diff = diff / 2;
            }
            if (xLarger) {
                tx += diff;
            } else {
                ty += diff;
            }
        }
        reset();
        mValues[MSCALE_X] = sx;
        mValues[MSCALE_Y] = sy;
        mValues[MTRANS_X] = tx;
        mValues[MTRANS_Y] = ty;
        return true;
    }

    /**
     * If this matrix can be inverted, return true and if inverse is not null, set inverse to be
     * the inverse of this matrix. If this matrix cannot be inverted, ignore inverse and return
     * false.
     */
    public boolean invert(Matrix inverse) {
        float[] m = mValues;
        float det = m[0] * (m[4] * m[8] - m[5] * m[7])
                - m[1] * (m[3] * m[8] - m[5] * m[6])
                + m[2] * (m[3] * m[7] - m[4] * m[6]);
        if (det == 0 || Float.isNaN(det) || Float.isInfinite(det)) {
            return false;
        }
        if (inverse != null) {
            float invDet = 1 / det;
            float[] r = new float[9];
            r[0] = (m[4] * m[8] - m[5] * m[7]) * invDet;
            r[1] = (m[2] * m[7] - m[1] * m[8]) * invDet;
            r[2] = (m[1] * m[5] - m[2] * m[4]) * invDet;
            r[3] = (m[5] * m[6] - m[3] * m[8]) * invDet;
            r[4] = (m[0] * m[8] - m[2] * m[6]) * invDet;
            r[5] = (m[2] * m[3] - m[0] * m[5]) * invDet;
            r[6] = (m[3] * m[7] - m[4] * m[6]) * invDet;
            r[7] = (m[1] * m[6] - m[0] * m[7]) * invDet;
            r[8] = (m[0] * m[4] - m[1] * m[3]) * invDet;
            System.arraycopy(r, 0, inverse.mValues, 0, 9);
        }
        return true;
    }

    /**
     * Apply this matrix to the array of 2D points specified by src, and write the transformed
     * points into the array of points specified by dst.
     */
    public void mapPoints(float[] dst, int dstIndex, float[] src, int srcIndex, int pointCount) {
        float[] tmp = new float[pointCount * 2];
        for (int i = 0; i < pointCount; i++) {
            float x = src[srcIndex + i * 2];
            float y = src[srcIndex + i * 2 + 1];
            float w = mValues[6] * x + mValues[7] * y + mValues[8];
            if (w == 0) {
                w = 1;
            }
            tmp[i * 2] = (mValues[0] * x + mValues[1] * y + mValues[2]) / w;
            tmp[i * 2 + 1] = (mValues[3] * x + mValues[4] * y + mValues[5]) / w;
        }
        System.arraycopy(tmp, 0, dst, dstIndex, pointCount * 2);
    }

    /**
     * Apply this matrix to the array of 2D points specified by src, and write the transformed
     * points into the array of points specified by dst.
     */
    public void mapPoints(float[] dst, float[] src) {
        if (dst.length != src.length) {
            throw new ArrayIndexOutOfBoundsException();
        }
        mapPoints(dst, 0, src, 0, dst.length >> 1);
    }

    /**
     * Apply this matrix to the array of 2D points, and write the transformed points back into
     * the array
     */
    public void mapPoints(float[] pts) {
        mapPoints(pts, 0, pts, 0, pts.length >> 1);
    }

    /**
     * Apply this matrix to the point, and write the transformed point back into it.
     */
    public void mapPoint(PointF point) {
        float[] pts = {point.x, point.y};
        mapPoints(pts);
        point.set(pts[0], pts[1]);
    }

    /**
     * Apply this matrix to the array of 2D vectors (the translate part is not applied).
     */
    public void mapVectors(float[] dst, int dstIndex, float[] src, int srcIndex, int vectorCount) {
        float[] tmp = new float[vectorCount * 2];
        for (int i = 0; i < vectorCount; i++) {
            float x = src[srcIndex + i * 2];
            float y = src[srcIndex + i * 2 + 1];
            tmp[i * 2] = mValues[0] * x + mValues[1] * y;
            tmp[i * 2 + 1] = mValues[3] * x + mValues[4] * y;
        }
        System.arraycopy(tmp, 0, dst, dstIndex, vectorCount * 2);
    }

    /**
     * Apply this matrix to the array of 2D vectors, and write the transformed vectors back into
     * the array.
     */
    public void mapVectors(float[] vecs) {
        mapVectors(vecs, 0, vecs, 0, vecs.length >> 1);
    }

    /**
     * Apply this matrix to the src rectangle, and write the transformed rectangle into dst. This
     * is accomplished by transforming the 4 corners of src, and then setting dst to the bounds
     * of those points.
     *
     * @return the result of calling rectStaysRect()
     */
    public boolean mapRect(RectF dst, RectF src) {
        if (dst == null || src == null) {
            throw new NullPointerException();
        }
        float[] pts = {src.left, src.top, src.right, src.top, src.right, src.bottom, src.left, src.bottom};
        mapPoints(pts);
        float l = pts[0], t = pts[1], r = pts[0], b = pts[1];
        for (int i = 2; i < 8; i += 2) {
            l = Math.min(l, pts[i]);
            r = Math.max(r, pts[i]);
            t = Math.min(t, pts[i + 1]);
            b = Math.max(b, pts[i + 1]);
        }
        dst.set(l, t, r, b);
        return rectStaysRect();
    }

    /**
     * Apply this matrix to the rectangle, and write the transformed rectangle back into it.
     */
    public boolean mapRect(RectF rect) {
        return mapRect(rect, rect);
    }

    /**
     * Return the mean radius of a circle after it has been mapped by this matrix.
     */
    public float mapRadius(float radius) {
        float[] v = {radius, 0, 0, radius};
        mapVectors(v);
        double d0 = Math.hypot(v[0], v[1]);
        double d1 = Math.hypot(v[2], v[3]);
        return (float) Math.sqrt(d0 * d1);
    }

    /**
     * Copy 9 values from the matrix into the array.
     */
    public void getValues(float[] values) {
        if (values.length < 9) {
            throw new ArrayIndexOutOfBoundsException();
        }
        System.arraycopy(mValues, 0, values, 0, 9);
    }

    /**
     * Copy 9 values from the array into the matrix.
     */
    public void setValues(float[] values) {
        if (values.length < 9) {
            throw new ArrayIndexOutOfBoundsException();
        }
        System.arraycopy(values, 0, mValues, 0, 9);
    }

    private static float[] multiply(float[] a, float[] b) {
        float[] r = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                r[row * 3 + col] = a[row * 3] * b[col]
                        + a[row * 3 + 1] * b[3 + col]
                        + a[row * 3 + 2] * b[6 + col];
            }
        }
        return r;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Matrix)) {
            return false;
        }
        return Arrays.equals(mValues, ((Matrix) obj).mValues);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mValues);
    }

    @Override
    public String toString() {
        return "Matrix{" + toShortString() + "}";
    }

    public String toShortString() {
        StringBuilder sb = new StringBuilder(64);
        for (int row = 0; row < 3; row++) {
            sb.append('[');
            for (int col = 0; col < 3; col++) {
                sb.append(mValues[row * 3 + col]);
                if (col < 2) {
                    sb.append(", ");
                }
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
