/*
 * Custom-drawn SeekBar: the base class keeps the progress and handles touch, while onDraw paints a
 * thin rounded track, the filled progress part, a thumb drawable and an optional value bubble. The
 * setters only store flags and colors that onDraw reads on its next pass; some of them call
 * invalidate, and the rest wait for the next redraw. onTouchEvent shows the bubble during a drag
 * and hides it on release. Depending on the flags set, the displayed number comes from progress
 * with mMinValue, mProportion or minPositon. The pad flag, read once from the SDK UI config in
 * init, changes the colors and the bubble offset.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;

import java.util.Locale;

/**
 * 自定义SeekBar控件
 */
public class ExtSeekBar2 extends SeekBar {
    private final RectF mProgressRectF = new RectF();
    private final RectF mBgRect = new RectF();

    private @ColorInt
    int mProColor;
    private @ColorInt
    int mTextColor;
    private @ColorInt
    int mBgColor;
    private @ColorInt
    int mShadowColor;
    private Paint mProPaint;
    private Paint mBgPaint;
    private Paint mTextPaint;
    private int mProMargin;
    private Drawable mDrawable;
    private int mDWidth;
    private int mDHeight;
    private Drawable mPoint;
    private final Rect mPointRect = new Rect();
    private final Rect mTempRect = new Rect();
    private int mPointW;
    private int mPointH;
    private float mMinValue = 0;

    private boolean mIsShow = false;
    private boolean mIsShowPrompt = true; //是否显示进度条上面的数值提示。
    private boolean mIsCenterPrompt = false;//是否在进度条中心显示数值。
    private boolean mIsAlwaysPrompt = false;//是否一直显示进度条上面的数值提示。
    private float mProportion = 1.f;

    private boolean mIsReverse = false;
    private boolean mIsHideBackground = false;
    private boolean isFictitiousCv = false;//是否显示虚拟弹窗
    //刚开始位置
    private double minPositon = 0.1;
    private boolean isPad = false;
    private boolean mIsMin = false;
    public ExtSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // isPad is read only once, so later changes to the UI config do not reach this view.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        mDrawable = ContextCompat.getDrawable(context, R.drawable.config_sbar_text_bg);
        mPoint = ContextCompat.getDrawable(context, R.drawable.pad_config_sbar_thumb_n);
        // The intrinsic sizes fix the layout: the thumb height becomes the view height, and the
        // bubble size places the prompt text.
        mDWidth = mDrawable.getIntrinsicWidth();
        mDHeight = mDrawable.getIntrinsicHeight();
        mPointW = mPoint.getIntrinsicWidth();
        mPointH = mPoint.getIntrinsicHeight();

        mProMargin = CoreUtils.dpToPixel(16);
        mProColor = getResources().getColor(R.color.main_orange);

        mTextColor = getResources().getColor(R.color.white);
        mBgColor = getResources().getColor(R.color.pad_dark_grey);
        mShadowColor = getResources().getColor(R.color.transparent_black80);
        // On pad the text and the progress fill use the same color.
        if (isPad) {
            mProColor = getResources().getColor(R.color.bg_main_orange);
            mTextColor = getResources().getColor(R.color.bg_main_orange);
            mBgColor = getResources().getColor(R.color.pad_seek_bar_bg);
        }

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(CoreUtils.dpToPixel(14));

        mProPaint = new Paint();
        mProPaint.setAntiAlias(true);
        mProPaint.setStyle(Paint.Style.FILL);
        mProPaint.setColor(mProColor);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(mBgColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size whatever its mode, and height is always the thumb's intrinsic
        // height, so the height given in the layout is ignored.
        int mHeesureSize = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(mHeesureSize, mPointH);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Colors are set again on every draw, because the disabled shadow below overwrites
        // mBgPaint's color and the setters change only the int fields.
        mBgPaint.setColor(mBgColor);
        mProPaint.setColor(mProColor);
        mTextPaint.setColor(mTextColor);
        // The track is 5 px tall, centered on the thumb's midline and inset by half of mProMargin
        // on each side; width 400 with a 32 px margin gives a track from 16 to 384, 368 px wide.
        mBgRect.set(mProMargin / 2.f, mPointH / 2.f - 2.5f, getWidth() - mProMargin / 2.f, mPointH / 2.f + 2.5f);
        if (!mIsHideBackground) {
            canvas.drawRoundRect(mBgRect, 5, 5, mBgPaint);
        }
        int pX;
        // In reverse mode the fill grows from the right by getMax() - getProgress(); with max 100
        // and progress 50 on the 368 px track, both branches put pX at 200.
        if (mIsReverse) {//从右到左滑动
            int curProgress = getMax() - getProgress();
            pX = (int) (mBgRect.right - curProgress * mBgRect.width() / getMax());
            mProgressRectF.set(pX, mBgRect.top, mBgRect.right, mBgRect.bottom);
        } else {
            int curProgress = getProgress();
            pX = (int) (mBgRect.width() * curProgress / getMax() + mBgRect.left);
            mProgressRectF.set(mBgRect.left, mBgRect.top, pX, mBgRect.bottom);
        }
        canvas.drawRoundRect(mProgressRectF, 5, 5, mProPaint);
        if (!isEnabled()) {
            mBgPaint.setColor(mShadowColor);
            canvas.drawRoundRect(mBgRect, 5, 5, mBgPaint); // 绘制阴影
        }
        int mPY = (int) mProgressRectF.centerY();
        // The thumb bounds are centered on pX and on the track midline, shrunk by 2 px on every
        // side.
        mPointRect.set(pX - mPointW / 2 + 2, mPY - mPointH / 2 + 2, mPointW / 2 + pX - 2, mPointH / 2 + mPY - 2);
        mPoint.setBounds(mPointRect);
        mPoint.draw(canvas);
        // The bubble shows during a drag, or at all times once setAlwaysPrompt was called, unless
        // setHidePrompt turned it off; otherwise the center prompt may be drawn instead.
        if (mIsShowPrompt && (mIsShow || mIsAlwaysPrompt)) {
            // The bubble sits above the thumb, raised by a further sixth of the thumb height on
            // pad, and is then moved 15 px down.
            int tmV = isPad ? mPointRect.top - mPointH / 6 - mDHeight : mPointRect.top - mDHeight;
            tmV += 15;
            mTempRect.set(pX - mDWidth / 2, tmV, pX + mDWidth / 2, tmV + mDHeight);
            mTextPaint.setTextSize(CoreUtils.dpToPixel(14));
            String text;
            // Virtual mode shows minPositon plus progress/100 with one decimal; the default 0.1
            // with progress 40 shows 0.5.
            if (isFictitiousCv) {
                double position = minPositon + getProgress() * 1.0f / 100;
                text = String.format(Locale.CHINA, "%.1f", position);
            } else if (mProportion != 1.f) {
                float value;
                if (mIsReverse) {
                    value = (mMinValue + getMax() - getProgress()) / ((float) mProportion);
                } else {
                    value = (mMinValue + getProgress()) / ((float) mProportion);
                    if (mIsMin && value < 0.1f) {
                        value = 0.1f;
                    }
                }
                text = String.format(Locale.CHINA, "%.1f", value);
            } else if (mIsReverse) {
                text = String.valueOf(mMinValue + getMax() - getProgress());
            } else {
                text = String.valueOf(mMinValue + getProgress());
            }
            int txtW = PaintUtils.getWidth(mTextPaint, text);
            int tmHeight[] = PaintUtils.getHeight(mTextPaint);
            int mPx = pX - txtW / 2;
            float mPy = tmV + (mDHeight - 6) / 2.f + tmHeight[1];
            canvas.drawText(text, mPx, mPy, mTextPaint);
        } else if (mIsCenterPrompt) {
            // The center prompt uses smaller 8 dp text, placed at the thumb's vertical center
            // using the metrics that PaintUtils returns.
            mTextPaint.setTextSize(CoreUtils.dpToPixel(8));
            String text;
            if (mIsReverse) {
                text = Float.toString(mMinValue + getMax() - getProgress());
            } else {
                text = Float.toString(mMinValue + getProgress());
            }
            int txtW = PaintUtils.getWidth(mTextPaint, text);
            int tmHeight[] = PaintUtils.getHeight(mTextPaint);
            int mPx = pX - txtW / 2;
            float mPy = mPY + tmHeight[0] / 2.f - tmHeight[1];
            canvas.drawText(text, mPx, mPy, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bubble flag follows the gesture, and super still gets every action so that the base
        // class can update the progress.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mIsShow = true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            // Release and cancel both count as a click and hide the bubble.
            performClick();
            mIsShow = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setProportion(float mProportion) {
        this.mProportion = mProportion;
        this.invalidate();
    }

    public void setAlwaysPrompt() {
        mIsAlwaysPrompt = true;
    }

    public void setHidePrompt() {
        mIsShowPrompt = false;
    }

    public void setShowCenterPrompt() {
        mIsCenterPrompt = true;
    }

    public void setMinValue(float mMinValue) {
        this.mMinValue = mMinValue;
    }

    public void setReverse() {
        mIsReverse = true;
        this.invalidate();
    }

    /**
     * The color setters do not invalidate; onDraw picks up the new values on its next pass.
     */
    public void setProColor(@ColorInt int mProColor) {
        this.mProColor = mProColor;
    }

    public void setTextColor(@ColorInt int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public void setBgColor(@ColorInt int mBgColor) {
        this.mBgColor = mBgColor;
    }

    public void setHideBackground(boolean mIsHideBackground) {
        this.mIsHideBackground = mIsHideBackground;
    }

    public void setFictitiousCv(boolean fictitiousCv) {
        isFictitiousCv = fictitiousCv;
        this.invalidate();
    }

    public void setMinPosition(double minPositon) {
        this.minPositon = minPositon;
        this.invalidate();
    }

    /**
     * Drops the drawables and paints; onDraw dereferences them, so call this only once the view
     * will not be drawn again.
     */
    public void recycle() {
        if (mDrawable != null) {
            mDrawable = null;
        }
        if (mPoint != null) {
            mPoint = null;
        }
        mProPaint = null;
        mBgPaint = null;
        mTextPaint = null;
    }

    /**
     * Turns on the 0.1 floor for the forward proportional value in onDraw.
     */
    public void setMin(boolean mIsMin) {
        this.mIsMin = mIsMin;
    }
}
