/*
 * Draws a camera preview overlay and turns touches into camera actions. A tap places a focus box
 * with a vertical exposure bar beside it. A vertical drag moves the bar's thumb and sets exposure
 * compensation through RecorderCore, and a tap on the lock icon toggles focus lock. Multi-finger
 * gestures go to the zoom handler while a zoom label shows in the centre. onTouchEvent only
 * changes shared state (position, progress, lock and visibility flags) and calls invalidate,
 * onDraw paints from that state alone, and delayed runnables hide the box after one second and
 * fade a locked box after two.
 */
package com.pelvovik.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.handler.CameraZoomHandler;
import com.pelvovik.listener.OnCameraViewListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.RecorderCore;

import java.math.BigDecimal;

/**
 * 自定义view,显示曝光等
 */
public class GlTouchView extends View {
    private static final String TAG = "GlTouchView";

    /**
     * True while the focus box and exposure bar are shown after a tap; cleared by alphaGone,
     * recycle and onPrepared. A locked focus keeps them drawn even while this is false.
     */
    private boolean needDraw = false;

    //bg paint
    private Paint mPaintBarBg = new Paint();
    private Paint mZoomPaint = new Paint();
    /**
     * Zoom factor drawn as "X" followed by this value; the zoom handler callback rounds it to one
     * decimal, and it starts at 1.0.
     */
    private float mZoomValue = 1.0f;

    protected OnCameraViewListener mCcvlListener;
    private boolean mSupportAutoFocus = false;

    /**
     * Thumb position on the bar, from 0 at the top to nMax at the bottom; 50 puts it at the
     * middle. applyCompensation maps it inversely onto the camera's compensation range.
     */
    private int nProgress = 50;
    private int nMax = 100;
    private RectF mBgBarRect = new RectF();
    private Rect mThumbRect = new Rect();

    /**
     * Centre of the last accepted tap; the focus box, lock icon, bar and thumb are all placed
     * relative to it.
     */
    private int mXPosition, mYPosition;
    private boolean bLockedFocus = false;
    /**
     * 该区域不消失
     */
    private Rect mLockRect = new Rect(); // lock focus rect
    /**
     * Decided on the ninth event of a gesture (true when more than one pointer is down) and
     * cleared at up or cancel. While set, drags don't move the bar and the up event doesn't place
     * a box.
     */
    private boolean isZoomTouch = false;
    /**
     * Events seen since the last ACTION_DOWN.
     */
    private int mTouchEventCounter = 0;
    /**
     * Set once a drag in this gesture moved the bar, so the up event schedules hiding instead of
     * placing a new box.
     */
    private boolean bTouchThumb = false;
    private float mDownX, mDownY;
    /**
     * Set when the down event hit the lock icon, so the matching up is not also taken as a tap.
     */
    private boolean mIsLockClick = false;
    /**
     * Set two seconds after a lock toggle to draw the locked box at about half opacity; the next
     * tap clears it.
     */
    private boolean mDelayAlpha = false;
    /**
     * Half the bar's width and the corner radius of its rounded ends, in pixels.
     */
    private int radius = 2;

    /**
     * Held as fields so removeCallbacks can cancel a pending run before the same runnable is
     * posted again.
     */
    private Runnable mRunableGone = () -> alphaGone();
    private Runnable mRunableLockAlpha = () -> lockAlpha();
    /**
     * Progress at ACTION_DOWN; a drag adds its offset to this, so the thumb moves relative to
     * where it was instead of jumping to the finger.
     */
    private int nDownProgress;

    /** 常态颜色 */
    private int colorN;
    private int colorP;
    /**
     * Half side of the focus box at rest (35dp), and also the margin from every edge inside which
     * a tap is ignored.
     */
    private final int mRadius;
    private final Paint mPaintRect;
    private Bitmap mThumbBitmapN, mThumbBitmapP;
    /** zoom textSize */
    private int nTextSize;
    private int mZoomBGRadius;
    private Bitmap mFocusN;
    private Bitmap mFocusP;
    private Paint mLinePaint;
    private boolean mEnableLine;
    private CameraZoomHandler mZoomHandler;

    /**
     * Resolves colours and pixel sizes and decodes the thumb and lock bitmaps once; this view
     * holds those bitmaps until recycle releases them.
     */
    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorN = ContextCompat.getColor(context, R.color.white);
        colorP = ContextCompat.getColor(context, R.color.vemultitrack_camera_exposure_bg);
        mRadius = CoreUtils.dpToPixel(35);
        mPaintRect = new Paint();

        mThumbBitmapN = BitmapFactory.decodeResource(getResources(), R.drawable.vemultitrack_camera_exposure_n);
        mThumbBitmapP = BitmapFactory.decodeResource(getResources(), R.drawable.vemultitrack_camera_exposure_p);

        mZoomPaint.setAntiAlias(true);

        nTextSize = CoreUtils.dpToPixel(16);
        mZoomBGRadius = CoreUtils.dpToPixel(30);

        mFocusN = BitmapFactory.decodeResource(getResources(), R.drawable.vemultitrack_camera_focus_lock_n);
        mFocusP = BitmapFactory.decodeResource(getResources(), R.drawable.vemultitrack_camera_focus_lock_p);

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.WHITE);
    }

    public void setViewHandler(OnCameraViewListener listener) {
        mCcvlListener = listener;
    }

    /**
     * The handler is cast to CameraZoomHandler, so the object passed must be one. The callback
     * rounds half-up to one decimal (1.25 gives 1.3, 2.04 gives 2.0) but does not invalidate, so
     * the label shows the new value on the next draw.
     */
    public void setZoomHandler(ICameraZoomHandler handler) {
        this.mZoomHandler = (CameraZoomHandler) handler;
        if (mZoomHandler != null) mZoomHandler.setCallback(value -> {
            BigDecimal bigDecimal = new BigDecimal(value);
            mZoomValue = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        });
    }

    /**
     * Call once, when the view is finished with: the four bitmaps are recycled and set to null,
     * and onDraw, updateProgress and getThumbCenterX read them.
     */
    public void recycle() {
        needDraw = false;
        mCcvlListener = null;
        bLockedFocus = false;
        mThumbBitmapN.recycle();
        mThumbBitmapN = null;
        mThumbBitmapP.recycle();
        mThumbBitmapP = null;
        mFocusN.recycle();
        mFocusN = null;
        mFocusP.recycle();
        mFocusP = null;
    }

    /**
     * Hides the box, sends the current progress to the camera as compensation and refreshes lock
     * support; both steps query RecorderCore, so the camera's exposure range and facing must be
     * available when this runs.
     */
    public void onPrepared() {
        needDraw = false;
        applyCompensation();
        updateFocus();
    }

    // 更新是否支持对焦锁定（前置摄像头不支持）
    public void updateFocus() {
        // The lock icon is drawn and hit-tested only when the camera is not front-facing.
        mSupportAutoFocus = !RecorderCore.isFaceFront();
        invalidate();
    }

    public boolean isEnableLine() {
        return mEnableLine;
    }

    public void setEnableLine(boolean line) {
        mEnableLine = line;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Box and bar are drawn during a tap's display window, or for as long as focus is locked.
        if (needDraw || bLockedFocus) {
            // Both paints are rebuilt every frame because their colour and alpha depend on the
            // lock and fade state.
            mPaintRect.reset();
            mPaintBarBg.reset();

            mPaintRect.setStrokeWidth(2);
            mPaintRect.setAntiAlias(true);
            mPaintRect.setStyle(Paint.Style.STROKE);

            mPaintBarBg.setAntiAlias(true);
            mPaintBarBg.setStyle(Paint.Style.FILL);

            if (bLockedFocus) {
                mPaintRect.setColor(colorP);
                mPaintBarBg.setColor(colorP);
                // 125 of 255 is about half opacity.
                if (mDelayAlpha) { // 50%
                    mPaintRect.setAlpha(125);
                    mPaintBarBg.setAlpha(125);
                }
            } else {
                mPaintRect.setColor(colorN);
                mPaintBarBg.setColor(colorN);
            }

            // Box of side 2*mTmpRadius centred on the tap, so it grows with the animation; with
            // mTmpRadius 90 the box is 180px wide and each corner arm is 180/6 = 30px long.
            final RectF targetRectF = new RectF();
            targetRectF.left = mXPosition - mTmpRadius;
            targetRectF.top = mYPosition - mTmpRadius;
            targetRectF.right = targetRectF.left + 2 * mTmpRadius;
            targetRectF.bottom = targetRectF.top + 2 * mTmpRadius;
            final int loff = (int) (targetRectF.width() / 6);
            //left-top
            canvas.drawLine(targetRectF.left, targetRectF.top, targetRectF.left + loff, targetRectF.top, mPaintRect);
            canvas.drawLine(targetRectF.left, targetRectF.top, targetRectF.left, targetRectF.top + loff, mPaintRect);

            //right-top
            canvas.drawLine(targetRectF.right - loff, targetRectF.top, targetRectF.right, targetRectF.top, mPaintRect);
            canvas.drawLine(targetRectF.right, targetRectF.top, targetRectF.right, targetRectF.top + loff, mPaintRect);

            //left-bottom
            canvas.drawLine(targetRectF.left, targetRectF.bottom, targetRectF.left + loff, targetRectF.bottom, mPaintRect);
            canvas.drawLine(targetRectF.left, targetRectF.bottom, targetRectF.left, targetRectF.bottom - loff, mPaintRect);

            //right-bottom
            canvas.drawLine(targetRectF.right - loff, targetRectF.bottom, targetRectF.right, targetRectF.bottom, mPaintRect);
            canvas.drawLine(targetRectF.right, targetRectF.bottom, targetRectF.right, targetRectF.bottom - loff, mPaintRect);

            // The bar is drawn in two parts split at the thumb: the upper part ends at the thumb's
            // top and the lower part starts at its bottom. Max and min keep each part at least 1px
            // tall when the thumb lies past an end.
            RectF barSrc = new RectF(mBgBarRect);
            barSrc.bottom = Math.max(mBgBarRect.top + 1, mThumbRect.top);
            canvas.drawRoundRect(barSrc, radius, radius, mPaintBarBg);

            RectF barDst = new RectF(mBgBarRect);
            barDst.top = Math.min(mThumbRect.bottom, mBgBarRect.bottom - 1);
            canvas.drawRoundRect(barDst, radius, radius, mPaintBarBg);

            // A null source rect draws the whole bitmap scaled into mThumbRect.
            canvas.drawBitmap(bLockedFocus ? mThumbBitmapP : mThumbBitmapN, null, mThumbRect, null);
            if (mSupportAutoFocus) {
                // The lock icon is a fixed 60px square centred on the tap. mLockRect is written
                // here and read by onTouchEvent for hit tests, so the hit area follows the last
                // drawn position.
                final int size = 60;
                mLockRect.left = mXPosition - size / 2;
                mLockRect.top = mYPosition - size / 2;
                mLockRect.right = mLockRect.left + size;
                mLockRect.bottom = mLockRect.top + size;
                canvas.drawBitmap(bLockedFocus ? mFocusP : mFocusN, null, mLockRect, null);
            }
        }

        if (isZoomTouch) {
            // Zoom label: a black disc at the view centre with the value in white, centred
            // horizontally by subtracting half the text width.
            final int y = getHeight() / 2;
            mZoomPaint.reset();
            mZoomPaint.setAntiAlias(true);
            mZoomPaint.setColor(Color.BLACK);
            canvas.drawCircle(getWidth() / 2, y, mZoomBGRadius, mZoomPaint);
            mZoomPaint.setColor(Color.WHITE);
            mZoomPaint.setTextSize(nTextSize);
            final String text = "X" + mZoomValue;
            final int[] xy = PaintUtils.getHeight(mZoomPaint);
            canvas.drawText(text, getWidth() / 2 - PaintUtils.getWidth(mZoomPaint, text) / 2, y + xy[1], mZoomPaint);
        }

        if (mEnableLine) {
            // Grid lines at one and two thirds of width and height; a 1080px-wide view gets column
            // lines at 360 and 720.
            final int colCount = getWidth() / 3;
            final int rowCount = getHeight() / 3;
            //col
            canvas.drawLine(colCount, 0, colCount, getHeight(), mLinePaint);
            canvas.drawLine(2 * colCount, 0, 2 * colCount, getHeight(), mLinePaint);

            //row
            canvas.drawLine(0, rowCount, getWidth(), rowCount, mLinePaint);
            canvas.drawLine(0, 2 * rowCount, getWidth(), 2 * rowCount, mLinePaint);
        }
    }

    private void updateProgress() {
        // Thumb y is linear along the bar: with bar top 400, height 300 and nProgress 50, y = 400
        // + 50*300/100 = 550. x comes from getThumbCenterX, so setBg must already have placed the
        // bar for the current tap.
        final int y = (int) (mBgBarRect.top + nProgress * mBgBarRect.height() / nMax);
        final int w = mThumbBitmapN.getWidth();
        final int h = mThumbBitmapN.getHeight();
        int x = getThumbCenterX();

        mThumbRect.left = x - w / 2;
        mThumbRect.top = y - h / 2;
        mThumbRect.right = mThumbRect.left + w;
        mThumbRect.bottom = mThumbRect.top + h;

        applyCompensation();
    }

    private void applyCompensation() {
        final int low = RecorderCore.getMinExposureCompensation();
        final int high = RecorderCore.getMaxExposureCompensation();
        // Inverse mapping: progress 0 gives the maximum compensation and nMax the minimum. With a
        // range of -12..12 and progress 25, the value is 12 - 24*0.25 = 6; the int cast truncates
        // toward zero.
        final int exposureTime = (int) (high - (high - low) * nProgress * 1.0f / nMax);
        RecorderCore.setExposureCompensation(exposureTime);
    }

    /**
     * Animated half-size of the focus box; each new tap or lock grows it from mRadius-20 to
     * mRadius over 200ms.
     */
    private int mTmpRadius;

    private void onAnim() {
        mTmpRadius = mRadius - 20;
        final ValueAnimator animator = ValueAnimator.ofInt(mTmpRadius, mRadius);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener((valueAnimator) -> {
            int value = (int) valueAnimator.getAnimatedValue();
            mTmpRadius = value;
            // Each animated step stores the value and requests a redraw, so onDraw reads the
            // current size.
            postInvalidate();
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Per-gesture state is reset first; the lock-icon hit test runs only while the box is
            // visible.
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                bTouchThumb = false;
                mTouchEventCounter = 0;
                nDownProgress = nProgress;
                mIsLockClick = false;
                // lock click event
                if (needDraw || bLockedFocus) {
                    // Each step reads the already-widened rect, so a 60px icon becomes a 135px
                    // target: 30px added on the left and top, then 45px on the right and bottom.
                    final Rect rect = new Rect(mLockRect);
                    rect.left -= rect.width() / 2;
                    rect.top -= rect.height() / 2;
                    rect.right += rect.width() / 2;
                    rect.bottom += rect.height() / 2;
                    if (mSupportAutoFocus && rect.contains((int) mDownX, (int) mDownY)) {
                        // Unlocking just redraws; only a new lock calls cameraFocusLock at the tap
                        // point and replays the grow animation. delayAlpha schedules the fade in
                        // both cases.
                        bLockedFocus = !bLockedFocus;
                        mIsLockClick = true;
                        invalidate();
                        delayAlpha();
                        if (bLockedFocus) {
                            RecorderCore.cameraFocusLock((int) mDownX, (int) mDownY, null);
                            onAnim();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag counts only after more than 10px of vertical movement, outside a zoom,
                // and once a bar exists (its height is 0 before the first tap). With a 300px bar,
                // moving 60px down adds 60*100/300 = 20 to the down progress, clamped to 0..nMax.
                if (Math.abs(mDownY - event.getY()) > 10 && !isZoomTouch && mBgBarRect.height() > 0) {
                    bTouchThumb = true;
                    float nTmp = (event.getY() - mDownY) * nMax / mBgBarRect.height();
                    nTmp += nDownProgress;
                    nProgress = (int) Math.min(nMax, Math.max(0, nTmp));
                    updateProgress();
                    invalidate();
                    // Hiding is held off while dragging; the up event posts it again.
                    removeCallbacks(mRunableGone);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a drag the box is scheduled to hide; otherwise a tap at least mRadius from
                // every edge places a new box, so a new box never starts clipped by the view's
                // edges.
                if (!isZoomTouch && !mIsLockClick) {
                    if (bTouchThumb) {
                        onPostGone();
                    } else {
                        final int x = (int) event.getX();
                        final int y = (int) event.getY();
                        final int h = getHeight();
                        final int w = getWidth();
                        if (mRadius < x && x < w - mRadius && y > mRadius && y < h - mRadius) {
                            setLocation(x, y);
                        }
                    }
                }
                break;
        }
        // Counted for every event, including the down, so the check below fires on the down plus
        // eight more events.
        mTouchEventCounter++;
        // 在第9个事件时判断是否为多指缩放
        int zoomCheckCount = 9;
        if (mTouchEventCounter == zoomCheckCount) {
            // Decided once per gesture: a second finger added after this point does not start a
            // zoom.
            isZoomTouch = (event.getPointerCount() > 1);
        }
        // While zooming, every event goes to the zoom handler and the focus box is hidden.
        if (isZoomTouch) {
            if (mZoomHandler != null) mZoomHandler.onTouch(event);
            alphaGone();
        }
        // Cleared only after forwarding, so the zoom handler still receives the up or cancel that
        // ends its gesture.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isZoomTouch = false;
        }
        return true;
    }

    /**
     * The thumb's centre sits 20px right of the box's resting right edge, plus half the thumb
     * width.
     */
    private int getThumbCenterX() {
        return mXPosition + mRadius + 20 + mThumbBitmapN.getWidth() / 2;
    }

    /**
     * 设置曝光区域
     */
    private void setBg() {
        final int xPosition = getThumbCenterX();
        // Bar height is 60% of the view height, capped at 150dp, centred vertically on the tap; an
        // 800px view gives 480, so if 150dp is 450px the bar is 450px tall.
        final int minSize = (int) Math.min(getHeight() * 0.6, CoreUtils.dpToPixel(150));
        mBgBarRect.left = xPosition - radius;
        mBgBarRect.top = mYPosition - minSize / 2;
        mBgBarRect.right = xPosition + radius;
        mBgBarRect.bottom = mYPosition + minSize / 2;
    }

    /**
     * Order matters: position first, then setBg builds the bar around it, then updateProgress
     * places the thumb using the kept nProgress, so the exposure setting carries over between
     * taps. Lock and fade are cleared, hiding is scheduled, the grow animation starts and the
     * listener gets the tap.
     */
    private void setLocation(int curX, int curY) {
        mDelayAlpha = false;
        bLockedFocus = false;
        needDraw = true;
        mXPosition = curX;
        mYPosition = curY;
        setBg();
        updateProgress();
        onPostGone();
        onAnim();
        invalidate();
        if (mCcvlListener != null) {
            mCcvlListener.onSingleTapUp(curX, curY);
        }
    }

    /**
     * Posting again replaces any pending hide, so the box stays up for one second after the last
     * tap or drag.
     */
    private void onPostGone() {
        removeCallbacks(mRunableGone);
        long delayTime = 1000;
        postDelayed(mRunableGone, delayTime);
    }

    /**
     * Same pattern for the fade: it runs two seconds after the last lock toggle.
     */
    private void delayAlpha() {
        removeCallbacks(mRunableLockAlpha);
        long delay = 2000;
        postDelayed(mRunableLockAlpha, delay);
    }

    /**
     * A locked box stays visible after this, because onDraw also draws whenever bLockedFocus is
     * set.
     */
    private void alphaGone() {
        needDraw = false;
        bTouchThumb = false;
        invalidate();
    }

    private void lockAlpha() {
        mDelayAlpha = true;
        invalidate();
    }
}
