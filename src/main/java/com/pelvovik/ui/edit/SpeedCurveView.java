/*
 * Draws an editable speed curve and keeps its control points, the playback progress and the touch
 * state. Each point is a SpeedCurveInfo holding a time ratio and a speed. tToX/xToT and
 * speedToY/yToSpeed map these to pixels inside the padding, inset by the point radius. A touch
 * either drags the nearest point or moves the progress line. notifyStatus tells the listener
 * whether the point under the progress line can be added or deleted, and changes to the points go
 * out through notifyChange.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SpeedCurveInfo;

import java.util.ArrayList;

/**
 * 曲线变速：横轴为时间比例(0~1)，纵轴为速度(0.1x~10x，按对数，中线为1x)。
 * 拖动点改速度，拖动空白处移动播放进度；进度线落在点上时可删除该点，否则可添加
 */
public class SpeedCurveView extends View {

    public interface OnSpeedCurveListener {
        /**
         * @param status 1 可添加点，2 可删除点，其他 不可操作(首尾点)
         */
        void onClickStatus(int status);

        void onSpeed(float speed);

        void onProgress(float progress);

        void onChange(ArrayList<SpeedCurveInfo> points);

        void onDown();

        void onUp();
    }

    private static final float MIN_SPEED = 0.1f, MAX_SPEED = 10f;

    /**
     * Searched as if sorted by time ratio: addOrDelete inserts at the ordered position, and
     * dragging keeps a middle point between its neighbours. The first and last points cannot be
     * deleted.
     */
    private final ArrayList<SpeedCurveInfo> mPoints = new ArrayList<>();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mRadius;
    private float mProgress = 0;
    private int mDragIndex = -1;
    private boolean mDragProgress = false;
    private OnSpeedCurveListener mListener;

    public SpeedCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 6 * density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2 * density);
        mLinePaint.setColor(ContextCompat.getColor(context, R.color.main_orange));
        mGridPaint.setColor(ContextCompat.getColor(context, R.color.fu_menu_text_color));
        mGridPaint.setStrokeWidth(density);
        mPointPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mProgressPaint.setStrokeWidth(2 * density);
    }

    public void setListener(OnSpeedCurveListener listener) {
        mListener = listener;
    }

    public void initPoint(ArrayList<SpeedCurveInfo> points) {
        mPoints.clear();
        if (points != null) {
            for (SpeedCurveInfo info : points) {
                mPoints.add(info.copy());
            }
        }
        notifyStatus();
        invalidate();
    }

    /**
     * 播放进度 0~1
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(1, progress));
        notifyStatus();
        invalidate();
    }

    /**
     * 在进度处添加点，或删除进度所在的点
     */
    public void addOrDelete() {
        int index = pointAtProgress();
        // Only middle points are removed; a match on the first or last point does nothing.
        if (index > 0 && index < mPoints.size() - 1) {
            mPoints.remove(index);
        } else if (index < 0) {
            // Inserts before the first point at or after the progress, keeping time order. The new
            // point takes the curve's interpolated speed at that time.
            int insert = 0;
            while (insert < mPoints.size() && mPoints.get(insert).getTimeRatio() < mProgress) {
                insert++;
            }
            mPoints.add(insert, new SpeedCurveInfo(mProgress, speedAt(mProgress)));
        } else {
            return;
        }
        notifyStatus();
        notifyChange();
        invalidate();
    }

    /**
     * Linear interpolation between the two points whose times surround t: points (0.2, 1x) and
     * (0.6, 3x) at t 0.4 give f 0.5 and a speed of 2x. When no segment matches, the last point's
     * speed is returned; an empty list gives 1x.
     */
    private float speedAt(float t) {
        if (mPoints.isEmpty()) {
            return 1f;
        }
        for (int i = 0; i < mPoints.size() - 1; i++) {
            SpeedCurveInfo a = mPoints.get(i), b = mPoints.get(i + 1);
            if (t >= a.getTimeRatio() && t <= b.getTimeRatio()) {
                float span = b.getTimeRatio() - a.getTimeRatio();
                float f = span <= 0 ? 0 : (t - a.getTimeRatio()) / span;
                return a.getSpeed() + (b.getSpeed() - a.getSpeed()) * f;
            }
        }
        return mPoints.get(mPoints.size() - 1).getSpeed();
    }

    private int pointAtProgress() {
        // A point is at the progress when their x positions are within one point radius, so the
        // tolerance in time shrinks as the view gets wider.
        float px = tToX(mProgress);
        for (int i = 0; i < mPoints.size(); i++) {
            if (Math.abs(tToX(mPoints.get(i).getTimeRatio()) - px) <= mRadius) {
                return i;
            }
        }
        return -1;
    }

    private void notifyStatus() {
        if (mListener == null) {
            return;
        }
        int index = pointAtProgress();
        if (index < 0) {
            mListener.onClickStatus(1);
        } else if (index > 0 && index < mPoints.size() - 1) {
            mListener.onClickStatus(2);
        } else {
            mListener.onClickStatus(0);
        }
    }

    private void notifyChange() {
        if (mListener != null) {
            ArrayList<SpeedCurveInfo> list = new ArrayList<>();
            for (SpeedCurveInfo info : mPoints) {
                list.add(info.copy());
            }
            mListener.onChange(list);
        }
    }

    /**
     * The plotting area is inset by mRadius on each side, so points at the edges are drawn in
     * full.
     */
    private float left() {
        return getPaddingLeft() + mRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - mRadius;
    }

    private float top() {
        return getPaddingTop() + mRadius;
    }

    private float bottom() {
        return getHeight() - getPaddingBottom() - mRadius;
    }

    private float tToX(float t) {
        return left() + (right() - left()) * t;
    }

    private float xToT(float x) {
        // The divisor is at least 1, so a view narrower than two radii does not divide by zero.
        return Math.max(0, Math.min(1, (x - left()) / Math.max(1, right() - left())));
    }

    private float speedToY(float speed) {
        // Logarithmic scale: log10 of the clamped speed runs from -1 to 1, and adding 1 then
        // halving maps it to 0..1. So 0.1x sits at the bottom, 1x in the middle and 10x at the
        // top.
        double f = (Math.log10(Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed))) + 1) / 2;
        return (float) (bottom() - (bottom() - top()) * f);
    }

    private float yToSpeed(float y) {
        double f = Math.max(0, Math.min(1, (bottom() - y) / Math.max(1, bottom() - top())));
        // Inverse of speedToY, rounded to one decimal: a touch three quarters of the way up gives
        // f 0.75 and 10^0.5, which shows as 3.2x.
        return Math.round(Math.pow(10, f * 2 - 1) * 10) / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragIndex = -1;
                for (int i = 0; i < mPoints.size(); i++) {
                    SpeedCurveInfo info = mPoints.get(i);
                    // Each point gets a hit area of twice its radius, and the first match in list
                    // order wins; a touch that hits no point drags the progress instead.
                    if (Math.hypot(tToX(info.getTimeRatio()) - x, speedToY(info.getSpeed()) - y) <= mRadius * 2) {
                        mDragIndex = i;
                        break;
                    }
                }
                mDragProgress = mDragIndex < 0;
                // Keeps the parent from taking over the gesture, so drags in any direction stay
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) mListener.onDown();
                if (mDragProgress) {
                    moveProgress(x);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex >= 0) {
                    SpeedCurveInfo old = mPoints.get(mDragIndex);
                    float t = old.getTimeRatio();
                    // 首尾点只改速度，中间点不越过相邻点
                    if (mDragIndex > 0 && mDragIndex < mPoints.size() - 1) {
                        // The 0.01 gap keeps time ratios strictly increasing: with neighbours at
                        // 0.3 and 0.5, the point stays within 0.31..0.49.
                        float min = mPoints.get(mDragIndex - 1).getTimeRatio() + 0.01f;
                        float max = mPoints.get(mDragIndex + 1).getTimeRatio() - 0.01f;
                        t = Math.max(min, Math.min(max, xToT(x)));
                    }
                    float speed = yToSpeed(y);
                    mPoints.set(mDragIndex, new SpeedCurveInfo(t, speed));
                    if (mListener != null) mListener.onSpeed(speed);
                    notifyChange();
                    invalidate();
                } else if (mDragProgress) {
                    moveProgress(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragIndex = -1;
                mDragProgress = false;
                // Refreshed on release because a dragged point may have moved onto or off the
                // progress line.
                notifyStatus();
                if (mListener != null) mListener.onUp();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveProgress(float x) {
        mProgress = xToT(x);
        if (mListener != null) mListener.onProgress(mProgress);
        notifyStatus();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 1x 中线和上下边线
        canvas.drawLine(left(), speedToY(1f), right(), speedToY(1f), mGridPaint);
        canvas.drawLine(left(), top(), right(), top(), mGridPaint);
        canvas.drawLine(left(), bottom(), right(), bottom(), mGridPaint);
        if (!mPoints.isEmpty()) {
            mPath.reset();
            for (int i = 0; i < mPoints.size(); i++) {
                SpeedCurveInfo info = mPoints.get(i);
                float px = tToX(info.getTimeRatio()), py = speedToY(info.getSpeed());
                if (i == 0) {
                    mPath.moveTo(px, py);
                } else {
                    // 相邻点之间用水平切线的三次曲线连接
                    SpeedCurveInfo prev = mPoints.get(i - 1);
                    float qx = tToX(prev.getTimeRatio()), qy = speedToY(prev.getSpeed());
                    // Both control points sit at the horizontal midpoint, at the previous and
                    // current heights, so each segment leaves and enters its points flat.
                    float mx = (qx + px) / 2;
                    mPath.cubicTo(mx, qy, mx, py, px, py);
                }
            }
            canvas.drawPath(mPath, mLinePaint);
            for (SpeedCurveInfo info : mPoints) {
                canvas.drawCircle(tToX(info.getTimeRatio()), speedToY(info.getSpeed()), mRadius, mPointPaint);
            }
        }
        float px = tToX(mProgress);
        canvas.drawLine(px, 0, px, getHeight(), mProgressPaint);
    }
}
