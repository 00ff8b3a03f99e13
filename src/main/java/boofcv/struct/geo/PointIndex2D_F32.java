package boofcv.struct.geo;

import georegression.struct.point.Point2D_F32;

/**
 * Associates a 2D point with an index.  The index can be anything.  For example, a pixel's 1D pixel index.
 *
 */
public class PointIndex2D_F32 extends PointIndex<PointIndex2D_F32, Point2D_F32> {
    /**
     * The index is set after the no-arg constructor supplies the point object.
     */
    public PointIndex2D_F32(float x, float y, int index) {
        this();
        setTo(x,y,index);
    }

    /**
     * The index defaults to 0 when only coordinates are given.
     */
    public PointIndex2D_F32(float x, float y) {
        this();
        setTo(x,y,0);
    }

    public PointIndex2D_F32() {
        // Every other constructor chains here, so each instance starts with its own Point2D_F32
        // before setTo runs.
        super(new Point2D_F32());
    }

    public PointIndex2D_F32(Point2D_F32 point, int index) {
        this();
        setTo(point,index);
    }

    public void setTo(float x, float y, int index) {
        p.setTo(x,y);
        this.index = index;
    }

    @Override
    public PointIndex2D_F32 copy() {
        // The new instance is built around its own point from the no-arg constructor, then set
        // from p and index.
        return new PointIndex2D_F32(p,index);
    }

    @Override
    public String toString() {
        return "PointIndex2D_F32{" +
                "index=" + index +
                ", p={ " + p.x+ " , " + p.y + " }}";
    }
}
