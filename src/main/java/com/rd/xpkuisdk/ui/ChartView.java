/*
 * Plots samples as a smoothed curve with a vertical cursor that can be dragged. addPoint maps a
 * sample's time to x through pixelsPerUnit (width divided by divisions) and its value to y as a
 * fraction of height, stores it in a SparseArray keyed by time, and extends the path. Dragging the
 * cursor reports a position in division units through DragListener. rebuildPath drops samples at
 * or after a seek time while recording, then redraws the path. pixelsPerUnit is fixed the first
 * time it is computed with a non-zero width, so both setDivisions and layout must happen before
 * samples are added.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.model.ChartSample;

/**
 * 曲线绘制View
 */
public class ChartView extends View {

    /**
     * Receives drag start, then move and end positions in division units, computed from the
     * cursor's left edge.
     */
    public static interface DragListener {
        void onDragStart();

        void onDragMove(int seekPos);

        void onDragEnd(int seekPos);
    }

    /**
     * Only stored here: rebuildPath resets it to Hand and setMode sets it.
     */
    public static enum TouchMode {
        Auto, Hand,
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(getResources().getColor(ResourceIds.ColorIds.chartGrid));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(2);

        linePaint.setColor(getResources().getColor(ResourceIds.ColorIds.chartLine));
        linePaint.setStrokeWidth(3);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAlpha(200);

        cursorPaint.setColor(getResources().getColor(ResourceIds.ColorIds.chartLine));
        cursorPaint.setAntiAlias(true);
    }

    private Path curve = new Path();
    private Paint gridPaint = new Paint();
    private Paint linePaint = new Paint();
    private Paint cursorPaint = new Paint();

    /**
     * Previous point added to the curve; null makes the next one start a new subpath.
     */
    private Point lastPoint;
    private boolean dragging = false;
    /**
     * Time units across the full width; onLayout initialises the path only once this is not 1.
     */
    private int divisions = 1;
    private int viewWidth, viewHeight;
    /**
     * Computed once while 0; for example, width 1000 and 200 divisions give 5.0.
     */
    private double pixelsPerUnit = 0.0;
    private Rect cursorRect = new Rect(0, 0, 10, getBottom());
    /**
     * Keyed by time, so a second sample at the same time replaces the first; valueAt walks keys in
     * ascending order.
     */
    private SparseArray<ChartSample> points = new SparseArray<ChartSample>();
    private boolean recording = false;
    /**
     * addPoint ignores samples while this is false.
     */
    private boolean enabled = true;
    private DragListener listener;

    /**
     * Each new point with a larger x adds a quadratic segment whose control point is the previous
     * point and which ends at the midpoint: (100,40) then (120,60) gives quadTo(100,40,110,50). A
     * point with a smaller or equal x draws nothing but still becomes lastPoint.
     */
    private void appendPoint(Path path, Point point) {
        if (lastPoint == null) {
            path.moveTo(point.x, point.y);
        } else {
            if (lastPoint.x < point.x) {
                float mx = (lastPoint.x + point.x) / 2;
                float my = (lastPoint.y + point.y) / 2;
                path.quadTo(lastPoint.x, lastPoint.y, mx, my);
            }
        }
        lastPoint = point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // A grab counts within 15 px of either cursor edge; for a cursor spanning 200-210,
                // touches between about 186 and 224 start a drag.
                if (Math.abs(cursorRect.left - event.getX()) < 15 || Math.abs(event.getX() - cursorRect.right) < 15) {
                    if (listener != null) {
                        listener.onDragStart();
                    }
                    dragging = true;
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (event.getX() > 0) {
                        // Re-centres the cursor on the finger: for a cursor at 200-210 and a touch
                        // at 260, the offset is 55, giving 255-265. With 200 divisions over 1000
                        // px, seekPos = 200*255/1000 = 51.
                        int offsetX = (int) (event.getX() - (cursorRect.right + cursorRect.left) / 2);
                        int left = cursorRect.left + offsetX;
                        cursorRect.set(left, cursorRect.top, offsetX + cursorRect.right, cursorRect.bottom);
                        int seekPos = divisions * left / viewWidth;
                        if (listener != null) {
                            listener.onDragMove(seekPos);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (event.getX() > 0) {
                        int offsetX = (int) (event.getX() - (cursorRect.right + cursorRect.left) / 2);
                        int left = cursorRect.left + offsetX;
                        cursorRect.set(left, cursorRect.top, offsetX + cursorRect.right, cursorRect.bottom);
                        int seekPos = divisions * left / viewWidth;
                        if (listener != null) {
                            listener.onDragEnd(seekPos);
                        }
                    }
                }
                dragging = false;
                break;
            default:
                dragging = false;
                break;
        }
        // Returns false for a down touch away from the cursor, so the rest of that gesture is not
        // delivered here.
        if (dragging) {
            invalidate();
            return true;
        }
        return false;
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The curve is drawn only once there are more than two samples; the cursor is always
        // drawn.
        if (points.size() > 2) {
            canvas.drawPath(curve, linePaint);
        }

        canvas.drawRect(cursorRect, cursorPaint);
    }


    /**
     * Returns the live array that rebuildPath changes.
     */
    public SparseArray<ChartSample> getPoints() {
        return points;
    }


    public void rebuildPath(int seekPos) {
        mode = TouchMode.Hand;
        // Blocks addPoint while removing every sample whose time is at or after seekPos.
        if (recording) {
            enabled = false;
            synchronized (this) {
                lastPoint = null;
                // 倒序遍历，删除时不会跳过元素
                for (int i = points.size() - 1; i >= 0; i--) {
                    ChartSample chartSample = points.valueAt(i);
                    if (chartSample.getTime() >= seekPos) {
                        points.removeAt(i);
                    }
                }
            }
            enabled = true;
        }

        curve = new Path();
        lastPoint = null;

        ChartSample chartSample;
        final int size = points.size();
        // Replays the remaining samples in time order into a new path.
        for (int i = 0; i < size; i++) {
            chartSample = points.valueAt(i);
            appendPoint(curve, chartSample.getPoint());
        }

        if (size > 1) {
            chartSample = points.valueAt(size - 1);
            Point pt = chartSample.getPoint();
            // Without this the curve would stop at the midpoint before the last sample; this ends
            // it exactly on that sample.
            curve.quadTo(pt.x, pt.y, pt.x, pt.y);
        }

        // Redraws after 150 ms rather than at once.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 150);
    }

    public void startRecording() {
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }

    /**
     * Stores the size and stretches the cursor to full height.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        cursorRect.bottom = viewHeight;
        if (divisions != 1) {
            initPath();
        }
    }

    private void initPath() {
        if (pixelsPerUnit == 0) {
            pixelsPerUnit = viewWidth / (divisions + 0.0);
        }
        // With no samples, the curve starts at the left edge at half height, so the first added
        // sample joins from there.
        if (points.size() == 0) {
            lastPoint = null;
            appendPoint(curve, new Point(0, (int) (viewHeight * 0.5)));
        }
    }

    public void setDivisions(int divisions) {
        this.divisions = divisions;
        initPath();
    }


    /**
     * Example: height 400 and value 0.25 give y 100 (0 is the top); time 30 with 5 px per unit
     * gives x 150, and the cursor moves to 150-155.
     */
    public void addPoint(int time, RectF rect, double value) {
        if (enabled) {
            ChartSample chartSample = new ChartSample();
            chartSample.value = value;
            chartSample.setTime(time);
            int y = (int) (viewHeight * value);
            Point point = new Point((int) (time * pixelsPerUnit), y);
            chartSample.setPoint(point);
            chartSample.setRect(rect);

            int x = point.x;
            cursorRect.set(point.x, 0, x + 5, getHeight());

            points.put(time, chartSample);
            appendPoint(curve, chartSample.getPoint());
            invalidate();
        }
    }

    /**
     * Leaves the cursor and pixelsPerUnit alone and does not redraw.
     */
    public void clearPoints() {
        points.clear();
        curve = new Path();
        lastPoint = null;
    }

    private TouchMode mode = TouchMode.Hand;

    public TouchMode getMode() {
        return mode;
    }

    public void setMode(TouchMode mode) {
        this.mode = mode;
    }


    /**
     * Keeps the 10 px cursor width that dragging uses.
     */
    public void moveCursor(int time) {
        int x = (int) (pixelsPerUnit * time);
        cursorRect.set(x, 0, x + 10, getBottom());
        invalidate();
    }

    /**
     * Linear scan that returns null when there are no samples. Because of <=, ties go to the later
     * sample: for samples at 10 and 20 and a time of 15, it returns the one at 20.
     */
    public ChartSample findNearestPoint(int currentTime) {
        ChartSample nearest = null;
        int mindist, dist;
        if (points.size() > 0) {
            nearest = null;
            mindist = Math.abs(points.valueAt(0).getTime() - currentTime);
            final int pointNum = points.size();
            ChartSample point;
            for (int k = 0; k < pointNum; k++) {
                point = points.valueAt(k);
                dist = Math.abs(point.getTime() - currentTime);
                if (dist <= mindist) {
                    mindist = dist;
                    nearest = point;
                }
            }
        }
        return nearest;
    }

}
