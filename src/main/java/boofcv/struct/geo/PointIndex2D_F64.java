/*
 * Pairs a double-precision 2D point with an integer index, held in the inherited fields p and
 * index. Every constructor first runs the no-argument one, so p exists before any setTo call
 * writes into it. The two-coordinate form sets the index to 0.
 */
package boofcv.struct.geo;

import georegression.struct.point.Point2D_F64;

/**
 * Associates a 2D point with an index.  The index can be anything.  For example, a pixel's 1D pixel index.
 *
 */
public class PointIndex2D_F64 extends PointIndex<PointIndex2D_F64, Point2D_F64> {
    public PointIndex2D_F64(double x, double y, int index) {
        this();
        setTo(x,y,index);
    }

    public PointIndex2D_F64(double x, double y) {
        this();
        setTo(x,y,0);
    }

    public PointIndex2D_F64() {
        super(new Point2D_F64());
    }

    public PointIndex2D_F64(Point2D_F64 point, int index) {
        this();
        setTo(point,index);
    }

    public void setTo(double x, double y, int index) {
        p.setTo(x,y);
        this.index = index;
    }

    @Override
    public PointIndex2D_F64 copy() {
        // Passes the current p and index to the point-and-index constructor, which allocates a new
        // Point2D_F64 through the no-argument constructor before calling setTo.
        return new PointIndex2D_F64(p,index);
    }

    @Override
    public String toString() {
        return "PointIndex2D_F64{" +
                "index=" + index +
                ", p={ " + p.x+ " , " + p.y + " }}";
    }
}
