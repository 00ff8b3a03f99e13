/*
 * A drawing board that records each touch gesture as a Stroke holding its own Paint, made when the
 * gesture starts, so later changes to color, width or eraser leave finished strokes alone. In
 * doodle mode or with the eraser, moves extend a free path; in graph mode each move rebuilds the
 * path as a rectangle or arrow from the down point. A stroke joins the list only on its first
 * move, so a plain tap adds nothing and does not fire OnDrawClick. revoke drops the last stroke,
 * and save replays the list onto a transparent bitmap written as PNG.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 涂鸦画板：自由画笔或图形(矩形、箭头)，支持橡皮擦、撤销，保存为png
 */
public class DoodleView extends View {

    public enum MODE {
        /**
         * 自由涂鸦
         */
        DOODLE_MODE,
        /**
         * 画图形
         */
        GRAPH_MODE
    }

    public enum GRAPH_TYPE {
        RECT,
        ARROW
    }

    public interface OnDrawClick {
        /**
         * 画完一笔
         */
        void onDraw();
    }

    /**
     * One gesture: its path plus the paint made when the gesture started.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    /**
     * Strokes in drawing order; later strokes draw over earlier ones, and eraser strokes clear
     * what lies beneath.
     */
    private final ArrayList<Stroke> mStrokes = new ArrayList<>();
    /**
     * The stroke of the gesture in progress, null between gestures.
     */
    private Stroke mCurrent;
    private MODE mMode = MODE.DOODLE_MODE;
    private GRAPH_TYPE mGraphType = GRAPH_TYPE.RECT;
    private int mPaintColor = Color.RED;
    private float mPaintWidth = 10;
    private boolean mEraser = false;
    /**
     * Touches are ignored until this is set true.
     */
    private boolean mEditable = false;
    /**
     * Down point of the current gesture, the fixed corner or tail of a graph shape.
     */
    private float mStartX, mStartY;
    private OnDrawClick mOnDrawClick;

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 橡皮擦用 CLEAR 混合，需要离屏绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMode(MODE mode) {
        mMode = mode;
    }

    public void setGraphType(GRAPH_TYPE graphType) {
        mGraphType = graphType;
    }

    public void setPaintColor(int color) {
        mPaintColor = color;
    }

    public float getPaintWidth() {
        return mPaintWidth;
    }

    public void setPaintWidth(float paintWidth) {
        mPaintWidth = paintWidth;
    }

    public void setEraser(boolean eraser) {
        mEraser = eraser;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public void setOnDrawClick(OnDrawClick onDrawClick) {
        mOnDrawClick = onDrawClick;
    }

    /**
     * 清空画板
     */
    public void reset() {
        mStrokes.clear();
        mCurrent = null;
        invalidate();
    }

    /**
     * 撤销最后一笔
     */
    public void revoke() {
        if (!mStrokes.isEmpty()) {
            // Removes the most recently started gesture.
            mStrokes.remove(mStrokes.size() - 1);
            invalidate();
        }
    }

    public int getRevokeSize() {
        return mStrokes.size();
    }

    public boolean isEmpty() {
        return mStrokes.isEmpty();
    }

    /**
     * 保存为png(画板大小，透明背景)
     */
    public void save(String path) {
        // A view not yet laid out has no size to draw into, so nothing is written.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawn on a fresh transparent bitmap, so eraser strokes leave transparency, as on screen.
        drawStrokes(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recycled after the write whether or not the write failed.
        bitmap.recycle();
    }

    /**
     * Built at touch down from the current settings; with the eraser the color is still set, but
     * CLEAR mode ignores it.
     */
    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(mPaintWidth);
        paint.setColor(mPaintColor);
        if (mEraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    private void buildGraph(Path path, float x, float y) {
        // Graph shapes are rebuilt from scratch on every move, so only the latest end point shows.
        path.reset();
        if (mGraphType == GRAPH_TYPE.RECT) {
            // min and max order the corners, so dragging left or up still gives a valid rectangle.
            path.addRect(Math.min(mStartX, x), Math.min(mStartY, y), Math.max(mStartX, x), Math.max(mStartY, y), Path.Direction.CW);
        } else {
            path.moveTo(mStartX, mStartY);
            path.lineTo(x, y);
            // 箭头两翼，长为线长的1/4，与线成30度
            double angle = Math.atan2(y - mStartY, x - mStartX);
            double len = Math.hypot(x - mStartX, y - mStartY) / 4;
            for (double a : new double[]{angle + Math.PI * 5 / 6, angle - Math.PI * 5 / 6}) {
                path.moveTo(x, y);
                path.lineTo((float) (x + len * Math.cos(a)), (float) (y + len * Math.sin(a)));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditable) {
            // Returning false lets the touch reach the views beneath.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                mCurrent = new Stroke(newPaint());
                mCurrent.path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrent != null) {
                    // Added on the first move only; contains keeps it from being added again on
                    // later moves.
                    if (!mStrokes.contains(mCurrent)) {
                        mStrokes.add(mCurrent);
                    }
                    // The eraser always draws freehand, even in graph mode.
                    if (mMode == MODE.GRAPH_MODE && !mEraser) {
                        buildGraph(mCurrent.path, x, y);
                    } else {
                        mCurrent.path.lineTo(x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrent != null) {
                    // Only strokes that moved count as drawn; a tap leaves its stroke out of the
                    // list and skips the callback.
                    boolean drawn = mStrokes.contains(mCurrent);
                    mCurrent = null;
                    if (drawn && mOnDrawClick != null) {
                        mOnDrawClick.onDraw();
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        // Always consumed while editable so the whole gesture arrives here.
        return true;
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : mStrokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }
}
