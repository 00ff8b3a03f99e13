/*
 * Draws a movable oval editing region with a center dot, a top handle and a right handle, plus a
 * dashed line to a point taken from mBaseRect. Presses outside the oval and handles are refused in
 * dispatchTouchEvent, so they pass to views below. A single-finger drag on the oval moves it
 * within limits. Dragging the top handle changes its height and the right handle its width, both
 * symmetric about the center. On release the listener gets the final rectangle and center point.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class TrackView extends View {
    private Paint mPaint;
    private Paint mRoundPaint;
    /**
     * Center of the oval; it moves with a core drag but not with handle drags.
     */
    private Point mCorePoint;
    private RectF mCoreRect;
    private RectF mTopRectF = new RectF();
    private RectF mRightRectF = new RectF();
    public RectF mBaseRect = new RectF();
    private Bitmap mContralBitmap;
    private Paint mShadePaint = new Paint();
    private Paint mLinePaint;
    private OnTouClickLintener mOnTouClickLintener;
    private final static String TAG = "TrackView";

    /**
     * Upper clamp for the center's x during a core drag, set by setCorePoint.
     */
    private int mMaxBottom;
    /**
     * Upper clamp for the center's y during a core drag.
     */
    private int mMaxRight;
    /**
     * Which part the current press landed on; set on down and cleared on up.
     */
    private boolean mIsCore = false;
    private boolean mTop = false;
    private boolean mRight = false;
    private int nBgColor;

    /**
     * Center and oval saved at press time, so move offsets apply to the start state and do not
     * build up across events.
     */
    private Point point = new Point();
    private RectF rectF = new RectF();

    public TrackView(Context context) {
        super(context);
        init(context);
    }

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setCorePoint(int mMaxBootom, int mMaxRight) {
        this.mMaxBottom = mMaxBootom;
        this.mMaxRight = mMaxRight;
        // Starts the center at (mMaxBootom/2, mMaxRight/2). Example: setCorePoint(1000, 600) puts
        // the center at (500, 300), with a 200 px oval from (400, 200) to (600, 400).
        updateCorePoint(mMaxBootom / 2, mMaxRight / 2);
    }

    public void updateCorePoint(int x, int y) {
        mCorePoint.set(x, y);
        // Resets the oval to a fixed 200x200 box around the new center, dropping any resize done
        // with the handles.
        mCoreRect.set(mCorePoint.x - 100, mCorePoint.y - 100, mCorePoint.x + 100, mCorePoint.y + 100);
        setBitmapRect();
        invalidate();
    }

    public RectF getCoreRect() {
        return mCoreRect;
    }

    public void setBaseRect(RectF baseRect) {
        if (baseRect != null) {
            mBaseRect.set(baseRect);
        } else {
            mBaseRect.set(0,0,0,0);
        }
        invalidate();
    }

    /**
     * 顶部控制图片和右侧左右滑动图片的位置更新
     */
    private void setBitmapRect() {
        // Both handles are squares the width of the bitmap, set 10 px off the oval. Example:
        // bitmap width 40 and oval (400,200,600,400) give top (480,150,520,190) and right
        // (610,280,650,320).
        mTopRectF.set(mCoreRect.centerX() - mContralBitmap.getWidth() / 2, mCoreRect.top - 10 - mContralBitmap.getWidth(), mCoreRect.centerX() + mContralBitmap.getWidth() / 2, mCoreRect.top - 10);
        mRightRectF.set(mCoreRect.right + 10, mCoreRect.centerY() - mContralBitmap.getWidth() / 2, mCoreRect.right + 10 + mContralBitmap.getWidth(), mCoreRect.centerY() + mContralBitmap.getWidth() / 2);
    }

    private void init(Context mContext) {
        mCorePoint = new Point();
        mCoreRect = new RectF();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        int color = ContextCompat.getColor(mContext, R.color.main_orange);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(4);

        mRoundPaint = new Paint();
        mRoundPaint.setAntiAlias(true);
        int roundColor = ContextCompat.getColor(mContext, R.color.main_orange_20);
        mRoundPaint.setColor(roundColor);
        mRoundPaint.setStyle(Paint.Style.FILL);
        mRoundPaint.setStrokeWidth(2);

        // Loaded once; setBitmapRect reads its width, so init must run before any core point
        // update.
        mContralBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_new);
        mShadePaint.setColor(Color.GREEN);
        mShadePaint.setStrokeWidth(5);
        mShadePaint.setStyle(Paint.Style.STROKE);


        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(color);
        int mBorderWidth = CoreUtils.dpToPixel(3);
        int mSpacingWidth = CoreUtils.dpToPixel(5);
        // Dashes of 3 dp with 5 dp gaps, phase 2 px.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{mBorderWidth, mSpacingWidth}, 2);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setPathEffect(pathEffect);

        nBgColor = ContextCompat.getColor(mContext, R.color.pad_bg_color_20);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tinted background covers the whole view on every draw.
        canvas.drawColor(nBgColor);
        if (mCorePoint != null && mContralBitmap != null) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mCorePoint.x, mCorePoint.y, 15, mPaint);
            // The oval is filled with the translucent paint first, then outlined with the main
            // paint in stroke style.
            canvas.drawOval(mCoreRect, mRoundPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(mCoreRect, mPaint);
            canvas.drawBitmap(mContralBitmap, null, mTopRectF, null);
            canvas.drawBitmap(mContralBitmap, null, mRightRectF, null);
        }
        if (!mCoreRect.isEmpty() && !mBaseRect.isEmpty()) {
            int width = getWidth();
            int height = getHeight();

            // mBaseRect is read as fractions of the view size. Example: base (0.2,0.2,0.4,0.6) in
            // a 1000x800 view puts the dot at (300, 320).
            int x = (int) (width * mBaseRect.centerX());
            int y = (int) (height * mBaseRect.centerY());


            canvas.drawLine(x, y, mCoreRect.centerX(), mCoreRect.centerY(), mLinePaint);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, 15, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isScopeDown = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit area is the oval plus 20 dp on the left and bottom, reaching up past the top
                // handle and right past the right handle.
                RectF outRect = new RectF(mCoreRect);
                int scopeLengthHalf = CoreUtils.dpToPixel(20);
                outRect.left = outRect.left - scopeLengthHalf;
                outRect.top = mTopRectF.top - scopeLengthHalf;
                outRect.right = mRightRectF.right + scopeLengthHalf;
                outRect.bottom = outRect.bottom + scopeLengthHalf;
                if (!outRect.contains(ev.getX(), ev.getY())) {
                    isScopeDown = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        if (!isScopeDown) {
            // Returning false on the press means this view gets no more events for that gesture.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private float mTempDownX;
    private float mTempDownY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with more than one pointer are consumed without changing anything.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTempDownX = event.getX();
                    mTempDownY = event.getY();
                    mIsCore = mCoreRect.contains(mTempDownX, mTempDownY);
                    mTop = mTopRectF.contains(mTempDownX, mTempDownY);
                    mRight = mRightRectF.contains(mTempDownX, mTempDownY);
                    point.set(mCorePoint.x, mCorePoint.y);
                    rectF.set(mCoreRect);
                    break;
                case MotionEvent.ACTION_MOVE:

                    int offsetX = (int) (event.getX() - mTempDownX);
                    int offsetY = (int) (event.getY() - mTempDownY);
                    if (mIsCore) {
                        // The oval keeps its press-time size and is centered again on the clamped
                        // point.
                        mCorePoint.set(point.x + offsetX, point.y + offsetY);
                        if (mCorePoint.x <= 0) {
                            mCorePoint.x = 0;
                        }
                        if (mCorePoint.x >= mMaxBottom) {
                            mCorePoint.x = mMaxBottom;
                        }
                        if (mCorePoint.y <= 0) {
                            mCorePoint.y = 0;
                        }
                        if (mCorePoint.y >= mMaxRight) {
                            mCorePoint.y = mMaxRight;
                        }
                        mCoreRect.set(mCorePoint.x - rectF.width() / 2, mCorePoint.y - rectF.height() / 2, mCorePoint.x + rectF.width() / 2, mCorePoint.y + rectF.height() / 2);
                    }

                    if (mTop) {
                        // Dragging up (negative offsetY) raises the top and lowers the bottom
                        // equally. Example: top 200, bottom 400, offsetY -30 gives 170 and 430.
                        mCoreRect.set(rectF.left, rectF.top + offsetY, rectF.right, rectF.bottom - offsetY);
                        // Below 40 px the height is set to 40 around the press-time center, which
                        // stops the edges from crossing.
                        if (mCoreRect.bottom - mCoreRect.top <= 40) {
                            mCoreRect.bottom = rectF.centerY() + 20;
                            mCoreRect.top = rectF.centerY() - 20;
                        }
                    }

                    if (mRight) {
                        // Dragging right widens both sides by the offset, and dragging left
                        // narrows them, with the same 40 px minimum.
                        mCoreRect.set(rectF.left - offsetX, rectF.top, rectF.right + offsetX, rectF.bottom);
                        if (mCoreRect.right - mCoreRect.left <= 40) {
                            mCoreRect.right = rectF.centerX() + 20;
                            mCoreRect.left = rectF.centerX() - 20;
                        }
                    }
                    setBitmapRect();
                    invalidate();

                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();
                    if (mIsCore || mTop || mRight) {
                        // The listener is called without a null check, so it must be set before
                        // any drag on the oval or a handle ends.
                        mOnTouClickLintener.onLintener(mCoreRect, mCorePoint);
                    }
                    mIsCore = false;
                    mTop = false;
                    mRight = false;
                    point.set(0, 0);
                    // Flags and the saved point are cleared so the next press starts with no part
                    // selected.
                    return false;
            }
        }
        return true;
    }

    public static interface OnTouClickLintener {
        void onLintener(RectF mCoreRect, Point mCorePoint);
    }

    public void setOnTouClickLintener(OnTouClickLintener mOnTouClickLintener) {
        this.mOnTouClickLintener = mOnTouClickLintener;
    }
}
