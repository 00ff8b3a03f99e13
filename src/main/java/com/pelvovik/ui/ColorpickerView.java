/*
 * Lets the user drag a ring over a preview and reports the pixel color of the media bitmap under
 * it. setOriginalDrawable builds a bitmap-to-view matrix from the media's fractional display
 * rectangle and rotation, then keeps its inverse so pick can map each touch point back into bitmap
 * pixels. Touches move the ring and call pick; onDraw draws the ring and, when zoom is on, a
 * swatch of the picked color above it.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;

/**
 * 取色器：在预览上拖动取色环，取媒体图片中该点的颜色
 */
public class ColorpickerView extends View {

    public interface OnColorListener {
        void onColor(@ColorInt int color);
    }

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private Bitmap mBitmap;
    /**
     * 预览像素 -> 图片像素
     */
    private final Matrix mViewToBitmap = new Matrix();
    /**
     * Ring position in view pixels; a negative value means not placed yet, and nothing is drawn.
     */
    private float mX = -1, mY = -1;
    private int mColor = Color.TRANSPARENT;
    private boolean mShowZoom = false;
    private OnColorListener mListener;

    public ColorpickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * mDensity);
        mRingPaint.setColor(Color.WHITE);
    }

    public void setListener(OnColorListener listener) {
        mListener = listener;
    }

    /**
     * @param bitmap    媒体图片
     * @param angle     媒体角度
     * @param showRectF 媒体在预览中的区域(比例)，为空时铺满
     * @param width     预览宽
     * @param height    预览高
     */
    public void setOriginalDrawable(Bitmap bitmap, int angle, RectF showRectF, int width, int height) {
        mBitmap = bitmap;
        // Fractions of the preview size; e.g. left 0.25 and right 0.75 on a 400-wide preview give
        // 100 to 300 px.
        RectF show = (showRectF == null || showRectF.isEmpty()) ? new RectF(0, 0, 1, 1) : showRectF;
        RectF dst = new RectF(show.left * width, show.top * height, show.right * width, show.bottom * height);
        Matrix toView = new Matrix();
        if (bitmap != null) {
            // FILL scales each axis on its own, so the bitmap covers dst exactly even if the
            // aspect ratios differ.
            toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, Matrix.ScaleToFit.FILL);
        }
        toView.postRotate(angle, dst.centerX(), dst.centerY());
        // If the matrix cannot be inverted, invert returns false and leaves mViewToBitmap
        // unchanged.
        toView.invert(mViewToBitmap);
        // The ring starts at the center of the media area, and a first color is picked there.
        mX = dst.centerX();
        mY = dst.centerY();
        pick();
        invalidate();
    }

    /**
     * 是否显示放大的取色预览
     */
    public void setShowZoom(boolean showZoom) {
        mShowZoom = showZoom;
        invalidate();
    }

    private void pick() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        float[] pts = new float[]{mX, mY};
        mViewToBitmap.mapPoints(pts);
        // Casting truncates toward zero, so a point less than one pixel left of or above the
        // bitmap still maps to 0.
        int x = (int) pts[0], y = (int) pts[1];
        // Points outside the bitmap keep the last color and do not notify the listener.
        if (x >= 0 && y >= 0 && x < mBitmap.getWidth() && y < mBitmap.getHeight()) {
            mColor = mBitmap.getPixel(x, y);
            if (mListener != null) {
                mListener.onColor(mColor);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mX = event.getX();
                mY = event.getY();
                pick();
                invalidate();
                // Consuming DOWN is needed to receive the MOVE events that follow.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mX < 0 || mY < 0) {
            return;
        }
        // A ring radius of 12 dp; the swatch is 1.5 times larger and centered three radii above
        // the ring.
        float r = 12 * mDensity;
        canvas.drawCircle(mX, mY, r, mRingPaint);
        if (mShowZoom) {
            // 取到的颜色显示在取色环上方
            mColorPaint.setColor(mColor);
            float zy = mY - 3 * r;
            canvas.drawCircle(mX, zy, r * 1.5f, mColorPaint);
            canvas.drawCircle(mX, zy, r * 1.5f, mRingPaint);
        }
    }
}
