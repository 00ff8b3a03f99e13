/*
 * Wraps a BoofCV TLD tracker that follows a quadrilateral region across grayscale copies of
 * frames. Calls go init, then reSetParam to pick the region in view coordinates, then one frame
 * per call: the first frame after arming initializes the tracker and later ones update location.
 * The public processBitmap turns location into a frame-size-normalized ITrackFrameParam, falling
 * back to a shifted display rect or the previous result when tracking fails.
 */
package com.pelvovik.fragment.track;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import boofcv.abst.tracker.ConfigTrackerTld;
import boofcv.abst.tracker.TrackerObjectQuad;
import boofcv.android.ConvertBitmap;
import boofcv.factory.tracker.FactoryTrackerObjectQuad;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageBase;

import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.utils.Utils;

import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point2D_I32;
import georegression.struct.shapes.Quadrilateral_F64;

import org.ddogleg.struct.DogArray_I8;

public class TrackingProcessing {

    private static final String TAG = "TrackingProcessing";

    // Region being tracked
    private Quadrilateral_F64 location = new Quadrilateral_F64();
    /**
     * Maps image pixels to view pixels; viewToImage is its inverse and turns view rect corners
     * into image points.
     */
    private Matrix imageToView = new Matrix();
    private Matrix viewToImage = new Matrix();

    // State of the tracker
    private int mode = 0;

    /**
     * Corners of the last rect given to reSetParam, truncated to int.
     */
    private Point2D_I32 click0 = new Point2D_I32();
    private Point2D_I32 click1 = new Point2D_I32();

    private TrackerObjectQuad tracker;

    //最小运动量，像素
    public static final int MINIMUM_MOTION = 40;


    /**
     * Scratch buffer for applyToPoint, which copies the mapped values out before returning.
     */
    private final float[] pts = new float[2];

    private int width, height;

    public TrackingProcessing() {
        mode = 0;
    }

    /**
     * Must run before reSetParam and any frame: it stores the size later used by makeInBounds,
     * creates a fresh TLD tracker for GrayU8 frames and builds a fit-and-center matrix with no
     * rotation.
     */
    public void init(int srcW, int srcH, int width, int height) {
        this.width = width;
        this.height = height;

        tracker = FactoryTrackerObjectQuad.tld(new ConfigTrackerTld(false),
                GrayU8.class);
        TrackHelper.videoToDisplayMatrix(srcW, srcH, 0, width, height, 0, false, imageToView);

        if (!imageToView.invert(viewToImage)) {
            throw new RuntimeException("WTF can't invert the matrix?");
        }
    }

    /**
     * Maps corners a and c from view to image coordinates, clamps them and fills b and d to form
     * an axis-aligned box. If inversion fails, mode and location keep their previous values. A box
     * too small on either axis sets mode 0, so later frames are not tracked.
     */
    public void reSetParam(RectF showRectF) {
        click0.setTo((int) showRectF.left, (int) showRectF.top);
        click1.setTo((int) showRectF.right, (int) showRectF.bottom);

        if (!imageToView.invert(viewToImage)) {
            return;
        }

        applyToPoint(viewToImage, click0.x, click0.y, location.a);
        applyToPoint(viewToImage, click1.x, click1.y, location.c);
        makeInBounds(location.a);
        makeInBounds(location.c);

        if (movedSignificantly(location.a, location.c)) {
            // 补全四边形另外两个角
            location.b.setTo(location.c.x, location.a.y);
            location.d.setTo(location.a.x, location.c.y);


            mode = 3;
        } else {
            mode = 0;

        }
    }


    /**
     * Returns the a-c corners as a Rect whether or not tracking ran; when mode is 3 this is the
     * call that initializes the tracker.
     */
    public Rect processBitmapStatic(Bitmap frame) {
        processBitmap(frame);

        return new Rect((int) location.a.x, (int) location.a.y, (int) location.c.x, (int) location.c.y);
    }


    /**
     * mode acts as a small state machine: 3 means a region is armed, so this frame initializes the
     * tracker and moves to 4; in 4 each frame updates location and returns whether the target was
     * found; in 0 it returns false without touching the tracker.
     */
    private boolean processBitmap(Bitmap frame) {

        ImageBase image = bitmap2Image(frame);

        // if a new point has been selected, start tracking
        if (mode == 3) {
            tracker.initialize(image, location);
            mode = 4;
            return false;
        } else if (mode == 4) {
            return tracker.process(image, location);
        }
        return false;
    }


    /**
     * Allocates a new GrayU8 of the bitmap's size and a new scratch array on each call.
     */
    private ImageBase bitmap2Image(Bitmap bitmap) {
        DogArray_I8 tmp = new DogArray_I8();
        ImageBase image = new GrayU8(bitmap.getWidth(), bitmap.getHeight());

        ConvertBitmap.bitmapToGray(bitmap, (GrayU8) image, tmp);
        return image;
    }

    /**
     * The returned time is relative to the timeline start. A successful frame gives the normalized
     * a-c rect; the frame exactly at the start uses showRectF shifted by dx, dy even when tracking
     * fails; any other miss copies nLastRectF, or returns null if there is none.
     */
    public ITrackFrameParam processBitmap(ITracker mTracker, Bitmap frame, float nowPosition,
                                          RectF showRectF, float dx, float dy, RectF nLastRectF) {
        boolean isSuccess = processBitmap(frame);
        if (isSuccess || nowPosition == Utils.ms2s(mTracker.getTimeLineFrom())) {
            RectF rectF;
            if (isSuccess) {
                Rect rect = new Rect((int) location.a.x, (int) location.a.y, (int) location.c.x,
                        (int) location.c.y);
                // The pixel rect is normalized by frame size, so left 270 with frame width 1080
                // becomes 0.25.
                rectF = new RectF(rect.left * 1.0f / frame.getWidth(), rect.top * 1.0f / frame.getHeight(),
                        rect.right * 1.0f / frame.getWidth(), rect.bottom * 1.0f / frame.getHeight());
            } else {
                rectF = new RectF(showRectF);
                rectF.offset(dx, dy);
            }
            return new ITrackFrameParam(nowPosition - Utils.ms2s(mTracker.getTimeLineFrom()),
                    showRectF, rectF, dx, dy);
        } else {
            // 当前帧未跟踪到目标,沿用上一帧的结果
            if (nLastRectF != null) {
                return new ITrackFrameParam(nowPosition - Utils.ms2s(mTracker.getTimeLineFrom()), showRectF,
                        new RectF(nLastRectF), dx, dy);
            }
        }
        return null;
    }


    // Adjusts point so that it lies inside the image bounds
    private void makeInBounds(Point2D_F64 p) {
        // Clamps into 0..width-1 and 0..height-1 using the size passed to init.
        if (p.x < 0)
            p.x = 0;
        else if (p.x >= width)
            p.x = width - 1;

        if (p.y < 0)
            p.y = 0;
        else if (p.y >= height)
            p.y = height - 1;//最大值,必须 < height
    }

    /**
     * Both axes must differ by at least MINIMUM_MOTION pixels; a 30 by 200 box fails on x.
     */
    private boolean movedSignificantly(Point2D_F64 p0, Point2D_F64 p1) {
        if (Math.abs(p0.x - p1.x) < MINIMUM_MOTION)
            return false;
        if (Math.abs(p0.y - p1.y) < MINIMUM_MOTION)
            return false;
        return true;
    }

    private void applyToPoint(Matrix matrix, double x, double y, Point2D_F64 dst) {
        pts[0] = (float) x;
        pts[1] = (float) y;
        matrix.mapPoints(pts);
        dst.x = pts[0];
        dst.y = pts[1];
    }

    @Override
    public String toString() {
        return "TrackingProcessing{" +
                ", location=" + location +
                ", imageToView=" + imageToView +
                ", viewToImage=" + viewToImage +
                ", mode=" + mode +
                ", click0=" + click0 +
                ", click1=" + click1 +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
