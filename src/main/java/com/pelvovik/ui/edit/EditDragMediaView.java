/*
 * Shows an editable frame for one media item and turns touches into geometry updates sent to an
 * OnDragListener. The geometry is either a rotated rectangle (mRect plus mAngle) or four free
 * corner points, chosen by mIsPoints: setData picks the mode, and setMorphEnabled converts between
 * the two. On ACTION_DOWN, onTouchEvent decides which gesture is active. Each ACTION_MOVE applies
 * its delta to the geometry and then calls notifyChange and invalidate, and onDraw paints the same
 * geometry. Coordinates are container coordinates, so touches are shifted by mTranX/mTranY before
 * use and the canvas is shifted back while drawing.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;

import java.util.ArrayList;

/**
 * 画中画/媒体的拖动框：框模式下拖动移动，右下角按钮缩放旋转，左上角按钮删除；
 * 四点模式下(setData(ArrayList))拖动各角点变形。坐标为容器像素，setTranX 给出本控件相对容器的偏移
 */
public class EditDragMediaView extends View {

    public interface OnDragListener {
        /**
         * 框改变
         *
         * @return true:响应改变
         */
        boolean onRectChange(RectF rectF, float angle);

        /**
         * 四角点改变 (lt, rt, rb, lb)
         */
        boolean onPointFChange(ArrayList<PointF> pointFList, float angle);

        /**
         * 点击(没有拖动)
         */
        void onClick(float x, float y);

        void onDelete();

        void onDown();

        void onTouchUp();

        /**
         * 容器宽
         */
        float getWidth();

        /**
         * 容器高
         */
        float getHeight();
    }

    /**
     * Gesture chosen on ACTION_DOWN: NONE ignores moves, MOVE translates, SCALE resizes and
     * rotates from the bottom-right button, and POINT drags the single corner at mPointIndex.
     */
    private static final int NONE = 0, MOVE = 1, SCALE = 2, POINT = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    /**
     * Corner points in lt, rt, rb, lb order; used only while mIsPoints is true, and onDraw draws
     * them only when exactly four are held.
     */
    private final ArrayList<PointF> mPoints = new ArrayList<>();
    /**
     * Button radius of 10dp in pixels. It is also the base of the hit tolerance (1.5 times it in
     * near) and the smallest half-size allowed while scaling.
     */
    private final float mButtonRadius;
    private float mAngle = 0;
    private boolean mIsPoints = false;
    private boolean mLockAngle = false;
    private boolean mLimitArea = false;
    private boolean mDrawButton = true;
    private float mTranX = 0, mTranY = 0;
    private OnDragListener mListener;

    private int mMode = NONE;
    private int mPointIndex = -1;
    /**
     * mLastX/mLastY hold the previous event position for per-move deltas; mDownX/mDownY hold the
     * ACTION_DOWN position, used to tell a click from a drag.
     */
    private float mLastX, mLastY, mDownX, mDownY;
    private boolean mMoved = false;

    public EditDragMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mButtonRadius = 10 * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.5f * density);
        mPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mButtonPaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
    }

    public void setListener(OnDragListener listener) {
        mListener = listener;
    }

    public void setLockAngle(boolean lockAngle) {
        mLockAngle = lockAngle;
    }

    /**
     * 框不能移出容器
     */
    public void setLimitArea(boolean limitArea) {
        mLimitArea = limitArea;
    }

    public void setDrawButton(boolean drawButton) {
        mDrawButton = drawButton;
        invalidate();
    }

    public void setTranX(float tranX, float tranY) {
        mTranX = tranX;
        mTranY = tranY;
        invalidate();
    }

    public void setData(RectF rectF, float angle) {
        mIsPoints = false;
        mRect.set(rectF);
        mAngle = angle;
        invalidate();
    }

    /**
     * @param pointFs 四角点 lt, rt, rb, lb
     */
    public void setData(ArrayList<PointF> pointFs, float angle) {
        mIsPoints = true;
        // Each point is rebuilt as a new PointF, so later drags change this view's copies and not
        // the caller's objects.
        mPoints.clear();
        for (PointF p : pointFs) {
            mPoints.add(new PointF(p.x, p.y));
        }
        mAngle = angle;
        invalidate();
    }

    /**
     * 变形：打开时框变为四个可单独拖动的角点，关闭时回到框
     */
    public void setMorphEnabled(boolean morphEnabled) {
        if (morphEnabled && !mIsPoints) {
            // Rotating the rectangle's corners about its center by mAngle gives the corners as
            // drawn, so the four points start exactly where the rotated frame was.
            Matrix m = new Matrix();
            m.setRotate(mAngle, mRect.centerX(), mRect.centerY());
            float[] pts = new float[]{mRect.left, mRect.top, mRect.right, mRect.top,
                    mRect.right, mRect.bottom, mRect.left, mRect.bottom};
            m.mapPoints(pts);
            mPoints.clear();
            for (int i = 0; i < pts.length; i += 2) {
                mPoints.add(new PointF(pts[i], pts[i + 1]));
            }
            mIsPoints = true;
        } else if (!morphEnabled && mIsPoints) {
            if (!mPoints.isEmpty()) {
                // The union of the points gives a center; the points are rotated by -mAngle about
                // it, and their bounding box becomes the new unrotated rectangle. Example: a
                // 100x50 frame at 90 degrees has point bounds of 50x100, and unrotating recovers
                // 100x50.
                mRect.set(mPoints.get(0).x, mPoints.get(0).y, mPoints.get(0).x, mPoints.get(0).y);
                for (PointF p : mPoints) {
                    mRect.union(p.x, p.y);
                }
                Matrix m = new Matrix();
                m.setRotate(-mAngle, mRect.centerX(), mRect.centerY());
                float[] pts = new float[mPoints.size() * 2];
                for (int i = 0; i < mPoints.size(); i++) {
                    pts[i * 2] = mPoints.get(i).x;
                    pts[i * 2 + 1] = mPoints.get(i).y;
                }
                m.mapPoints(pts);
                mRect.set(pts[0], pts[1], pts[0], pts[1]);
                for (int i = 2; i < pts.length; i += 2) {
                    mRect.union(pts[i], pts[i + 1]);
                }
            }
            mIsPoints = false;
        }
        invalidate();
    }

    private float containerWidth() {
        // Uses the listener's container size when a listener is set, otherwise this view's own
        // size.
        return mListener != null ? mListener.getWidth() : getWidth();
    }

    private float containerHeight() {
        return mListener != null ? mListener.getHeight() : getHeight();
    }

    /**
     * 把点按框的角度转回未旋转的坐标
     */
    private float[] unrotate(float x, float y) {
        // Button and body hit tests work in the unrotated frame: the touch is rotated by -mAngle
        // around the rect center so it can be compared with mRect's plain edges.
        Matrix m = new Matrix();
        m.setRotate(-mAngle, mRect.centerX(), mRect.centerY());
        float[] pts = new float[]{x, y};
        m.mapPoints(pts);
        return pts;
    }

    private boolean near(float x, float y, float px, float py) {
        // A touch hits a point when it is within 1.5 button radii of it, which is 15dp for the
        // 10dp radius.
        return Math.hypot(x - px, y - py) <= mButtonRadius * 1.5f;
    }

    /**
     * Applies to the rectangle only. It first shrinks the width and height to fit the container,
     * then shifts the rectangle back inside. Example: in a 400-wide container, a rect from -30 to
     * 70 gets dx 30 and moves to 0..100.
     */
    private void limit() {
        if (!mLimitArea) {
            return;
        }
        float w = containerWidth(), h = containerHeight();
        float dx = 0, dy = 0;
        // Shrinking first means a single offset can bring both opposite edges inside.
        if (mRect.width() > w) mRect.right = mRect.left + w;
        if (mRect.height() > h) mRect.bottom = mRect.top + h;
        if (mRect.left < 0) dx = -mRect.left;
        else if (mRect.right > w) dx = w - mRect.right;
        if (mRect.top < 0) dy = -mRect.top;
        else if (mRect.bottom > h) dy = h - mRect.bottom;
        mRect.offset(dx, dy);
    }

    /**
     * Returns true when there is no listener. The rect is passed as a new RectF; the points are
     * passed as a new list holding the same PointF objects.
     */
    private boolean notifyChange() {
        if (mListener == null) {
            return true;
        }
        if (mIsPoints) {
            return mListener.onPointFChange(new ArrayList<>(mPoints), mAngle);
        }
        return mListener.onRectChange(new RectF(mRect), mAngle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are shifted into container coordinates so they match mRect and mPoints.
        float x = event.getX() - mTranX, y = event.getY() - mTranY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                mMode = NONE;
                if (mListener != null) mListener.onDown();
                // In point mode, a corner within reach is dragged alone; any other touch, even one
                // outside the shape, moves all four points.
                if (mIsPoints) {
                    for (int i = 0; i < mPoints.size(); i++) {
                        if (near(x, y, mPoints.get(i).x, mPoints.get(i).y)) {
                            mMode = POINT;
                            mPointIndex = i;
                            break;
                        }
                    }
                    if (mMode == NONE) mMode = MOVE;
                } else {
                    float[] p = unrotate(x, y);
                    // The top-left button calls onDelete at once and leaves the mode at NONE. The
                    // bottom-right button starts scaling, and a touch inside the frame starts
                    // moving. Any other touch stays NONE, so its moves are ignored.
                    if (mDrawButton && near(p[0], p[1], mRect.left, mRect.top)) {
                        if (mListener != null) mListener.onDelete();
                        return true;
                    } else if (mDrawButton && near(p[0], p[1], mRect.right, mRect.bottom)) {
                        mMode = SCALE;
                    } else if (mRect.contains(p[0], p[1])) {
                        mMode = MOVE;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = x - mLastX, dy = y - mLastY;
                // Moving more than 5 pixels from the down point marks a drag, which suppresses
                // onClick on ACTION_UP.
                if (Math.hypot(x - mDownX, y - mDownY) > 5) {
                    mMoved = true;
                }
                if (mMode == MOVE) {
                    if (mIsPoints) {
                        for (PointF p : mPoints) p.offset(dx, dy);
                    } else {
                        mRect.offset(dx, dy);
                        limit();
                    }
                } else if (mMode == POINT && mPointIndex >= 0) {
                    mPoints.get(mPointIndex).offset(dx, dy);
                } else if (mMode == SCALE) {
                    // The scale is the finger's distance to the rect center now, divided by that
                    // distance at the previous event, applied around the fixed center. Example:
                    // 100 then 110 gives s 1.1, so 200x100 becomes 220x110. The resize is skipped
                    // if either half-size would not exceed the button radius.
                    float cx = mRect.centerX(), cy = mRect.centerY();
                    double before = Math.hypot(mLastX - cx, mLastY - cy);
                    double after = Math.hypot(x - cx, y - cy);
                    if (before > 0) {
                        float s = (float) (after / before);
                        float hw = mRect.width() * s / 2, hh = mRect.height() * s / 2;
                        if (hw > mButtonRadius && hh > mButtonRadius) {
                            mRect.set(cx - hw, cy - hh, cx + hw, cy + hh);
                            limit();
                        }
                    }
                    // Adds the change in the finger's angle around the center between the two
                    // events; with the angle locked, scaling still happens but rotation does not.
                    if (!mLockAngle) {
                        double a0 = Math.toDegrees(Math.atan2(mLastY - cy, mLastX - cx));
                        double a1 = Math.toDegrees(Math.atan2(y - cy, x - cx));
                        mAngle = (float) ((mAngle + a1 - a0) % 360);
                    }
                }
                // Updated after the change is applied, so the next delta is measured from this
                // event.
                mLastX = x;
                mLastY = y;
                if (mMode != NONE) {
                    notifyChange();
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A click is reported only for a real ACTION_UP without a drag; ACTION_CANCEL just
                // ends the gesture.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && !mMoved && mListener != null) {
                    mListener.onClick(x, y);
                }
                mMode = NONE;
                mPointIndex = -1;
                if (mListener != null) mListener.onTouchUp();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The same offset that onTouchEvent subtracts, so drawing lines up with the stored
        // container coordinates.
        canvas.translate(mTranX, mTranY);
        if (mIsPoints) {
            if (mPoints.size() == 4) {
                mPath.reset();
                mPath.moveTo(mPoints.get(0).x, mPoints.get(0).y);
                for (int i = 1; i < 4; i++) {
                    mPath.lineTo(mPoints.get(i).x, mPoints.get(i).y);
                }
                mPath.close();
                canvas.drawPath(mPath, mPaint);
                for (PointF p : mPoints) {
                    canvas.drawCircle(p.x, p.y, mButtonRadius / 2, mButtonPaint);
                }
            }
        } else if (!mRect.isEmpty()) {
            // The rect is drawn unrotated on a canvas rotated about its center, so the corner
            // buttons follow the rotation, matching the hit tests done through unrotate.
            canvas.rotate(mAngle, mRect.centerX(), mRect.centerY());
            canvas.drawRect(mRect, mPaint);
            if (mDrawButton) {
                canvas.drawCircle(mRect.left, mRect.top, mButtonRadius, mButtonPaint);
                canvas.drawCircle(mRect.right, mRect.bottom, mButtonRadius, mButtonPaint);
            }
        }
        canvas.restore();
    }
}
