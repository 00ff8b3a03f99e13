package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * <p>
 * <span class="editor_section_normal_text">
 * 二维四边形的定义
 * Two-dimensional quadrilateral definition
 * </span>
 * </p>
 */
public class Quad2 implements Parcelable {

    public static final Parcelable.Creator<Quad2> CREATOR = new Parcelable.Creator<Quad2>() {
        @Override
        public Quad2 createFromParcel(Parcel source) {
            return new Quad2(source);
        }

        @Override
        public Quad2[] newArray(int size) {
            return new Quad2[size];
        }
    };

    private PointF topLeft;
    private PointF topRight;
    private PointF bottomLeft;
    private PointF bottomRight;

    /**
     * 创建二维四边形
     * Creates a two-dimensional quadrilateral
     *
     * @param topLeft     左上角
     *                    top left corner
     * @param topRight    右上角
     *                    top right corner
     * @param bottomLeft  左下角
     *                    bottom left corner
     * @param bottomRight 右下角
     *                    bottom right corner
     */
    public Quad2(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        // Corners are kept by reference, so offset and later edits to the passed points affect
        // each other.
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    protected Quad2(Parcel in) {
        // Reads the corners in the order writeToParcel writes them: top-left, top-right,
        // bottom-left, bottom-right.
        topLeft = in.readParcelable(PointF.class.getClassLoader());
        topRight = in.readParcelable(PointF.class.getClassLoader());
        bottomLeft = in.readParcelable(PointF.class.getClassLoader());
        bottomRight = in.readParcelable(PointF.class.getClassLoader());
    }

    /**
     * 深复制，创建出新的Quad2对象，复制源Quad2对象的四边形四个点的坐标
     * Deep copy, creating a new Quad2 object, copying the coordinates of the four sides of the quadrilateral of the source Quad2 object
     *
     * @param source
     */
    public Quad2(Quad2 source) {
        // All four corners of source must be non-null.
        this(new PointF(source.getTopLeft().x, source.getTopLeft().y),
                new PointF(source.getTopRight().x, source.getTopRight().y),
                new PointF(source.getBottomLeft().x, source.getBottomLeft().y),
                new PointF(source.getBottomRight().x, source.getBottomRight().y));
    }

    /**
     * Packs a point into a long. Each axis is scaled by 100000 and truncated, with the magnitude
     * kept in 30 bits and bit 30 as the sign. x fills the low word and y the high word, so (-0.25,
     * 1.0) gives 0x40000000 | 25000 for x and 100000 << 32 for y. A null point ends in the catch
     * and yields 0, the same code as (0, 0).
     */
    private long encodeCoordinate(PointF p) {
        long result = 0;
        try {
            int x = (int) (p.x * 100000);
            int y = (int) (p.y * 100000);
            if (x < 0) {
                result = 0x40000000 | (Math.abs(x) & 0x3FFFFFFF);
            } else {
                result = (x & 0x3FFFFFFF);
            }
            if (y < 0) {
                // Cast to long before shifting so that y lands in the upper 32 bits.
                result |= ((long) (0x40000000 | (Math.abs(y) & 0x3FFFFFFF)) << 32);
            } else {
                result |= ((long) (y & 0x3FFFFFFF) << 32);
            }
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 四边形左下角点
     * quadrilateral bottom left corner
     *
     * @return
     */
    public PointF getBottomLeft() {
        return bottomLeft;
    }

    /**
     * 四边形右下角点
     * quadrilateral bottom right corner
     *
     * @return
     */
    public PointF getBottomRight() {
        return bottomRight;
    }

    protected long getButtomLeftRange() {
        return encodeCoordinate(bottomLeft);
    }

    protected long getButtomRightRange() {
        return encodeCoordinate(bottomRight);
    }

    /**
     * 四边形左上角点<br>
     * quadrilateral top left corner<br>
     *
     * @return
     */
    public PointF getTopLeft() {
        return topLeft;
    }

    protected long getTopLeftRange() {
        return encodeCoordinate(topLeft);
    }

    /**
     * 四边形右上角点
     * quadrilateral top right corner
     *
     * @return
     */
    public PointF getTopRight() {
        return topRight;
    }

    protected long getTopRightRange() {
        return encodeCoordinate(topRight);
    }

    /**
     * 整体四边形按坐标偏移
     * Integral quadrilateral offset by coordinates
     *
     * @param x offset in the x axis direction
     *          x轴方向上的偏移量
     * @param y offset in the y axis direction
     *          y轴方向上的偏移量
     */
    public void offset(float x, float y) {
        // Moves the stored PointF objects in place, so any caller holding them sees the shift.
        topLeft.x += x;
        topLeft.y += y;
        topRight.x += x;
        topRight.y += y;
        bottomLeft.x += x;
        bottomLeft.y += y;
        bottomRight.x += x;
        bottomRight.y += y;
    }

    /**
     * 设置左下角点
     * Set the bottom left point
     *
     * @param bottomLeft
     */
    public void setBottomLeft(PointF bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    /**
     * 设置右下角点
     * Set the lower right corner point
     *
     * @param bottomRight
     */
    public void setBottomRight(PointF bottomRight) {
        this.bottomRight = bottomRight;
    }

    /**
     * 设置左上角点
     * Set the top left corner point
     *
     * @param topLeft
     */
    public void setTopLeft(PointF topLeft) {
        this.topLeft = topLeft;
    }

    /**
     * 设置右上角点
     * Set the top right corner point
     *
     * @param topRight
     */
    public void setTopRight(PointF topRight) {
        this.topRight = topRight;
    }

    @Override
    public String toString() {
        // Uses the default locale, so the decimal separator may be a comma.
        return "Quad2: " + String.format(Locale.getDefault(),
                "tl:(%f,%f),tr:(%f,%f),bl:(%f,%f),br:(%f,%f)",
                topLeft.x, topLeft.y, topRight.x, topRight.y,
                bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(topLeft, flags);
        dest.writeParcelable(topRight, flags);
        dest.writeParcelable(bottomLeft, flags);
        dest.writeParcelable(bottomRight, flags);
    }
}
