/*
 * A circular record button that draws either a button bitmap or a progress ring, depending on a
 * status code, the recorded time and a list of pause points. Callers push state through the
 * setters, each of which calls invalidate() except setTotalTime. onLayout derives three nested
 * rectangles from the view size, and onDraw uses them. mProgress and mPauseTime share one time
 * unit with mTotalTime, which scales both into degrees of the ring.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dalrivio.camera.R;

import java.util.ArrayList;

public class RecorderProgressViewNew extends View {
    /**
     * Inset in pixels: the ring sits SHRINK inside the view edges and the button bitmap sits three
     * times SHRINK inside them.
     */
    private int SHRINK = 10;
    private int shadowColor;
    private int mainColor;
    private int mStatue = 100;
    private boolean mIsRecording;
    private int mTotalTime = 15000;
    private int mProgress = 0;
    /**
     * Progress values captured by addPauseTime, drawn as white tick marks on the ring; delete
     * trims it and setTotalTime or a negative progress empties it.
     */
    private ArrayList<Integer> mPauseTime = new ArrayList<>();
    private RectF mProgressRect;
    private RectF mBtnRect;
    private RectF mCoreRect;
    private Paint mPaint;
    private Bitmap mRecordStop;
    private Bitmap mRecordStart;
    private Paint mPaintBmp;

    public RecorderProgressViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecorderProgressViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        shadowColor = ContextCompat.getColor(context, R.color.vecamera_white_50);
        mainColor = ContextCompat.getColor(context, R.color.vecamera_camera_time_color);
        mRecordStop = BitmapFactory.decodeResource(getResources(), R.drawable.vecamera_record_stop);
        mRecordStart = BitmapFactory.decodeResource(getResources(), R.drawable.vecamera_record_start);
        mProgressRect = new RectF();
        mBtnRect = new RectF();
        mCoreRect = new RectF();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(14);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaintBmp = new Paint();
        mPaintBmp.setAntiAlias(true);
        mPaintBmp.setColor(Color.WHITE);
    }

    /**
     * Resets progress and pause marks without invalidate(), so the view redraws only on the next
     * setter call or layout pass.
     */
    public void setTotalTime(int time) {
        mTotalTime = time;
        mPauseTime.clear();
        mProgress = 0;
    }

    public void setStatue(int statue) {
        mStatue = statue;
        invalidate();
    }

    public void setProgress(int progress) {
        // A negative value acts as a full reset of both the progress and the pause marks.
        if (progress < 0) {
            mProgress = 0;
            mPauseTime.clear();
        } else {
            mProgress = progress;
        }
        invalidate();
    }

    public void addPauseTime() {
        // Stores whatever mProgress holds now, so setProgress must run before this call for the
        // mark to land at the right time.
        mPauseTime.add(mProgress);
        invalidate();
    }

    public void delete(int currentTime) {
        mProgress = currentTime;
        // Drops every pause mark later than the new progress, keeping marks equal to it.
        for (int i = 0; i < mPauseTime.size(); i++) {
            if (mPauseTime.get(i) > mProgress) {
                mPauseTime.remove(i);
                // Steps back after removal so the element shifted into slot i is checked too.
                i--;
            }
        }
        invalidate();
    }

    public void setRecording(boolean recording) {
        mIsRecording = recording;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mProgressRect.set(SHRINK, SHRINK, getWidth() - SHRINK, getHeight() - SHRINK);
        mBtnRect.set(SHRINK * 3, SHRINK * 3, getWidth() - SHRINK * 3, getHeight() - SHRINK * 3);
        // For a 200x200 view: the ring rect spans 10 to 190, the bitmap rect spans 30 to 170,
        // padding is 100 * 0.3 = 30, and the filled core spans 40 to 160.
        int padding = (int) ((getWidth() / 2) * 0.3f);
        mCoreRect.set(mProgressRect.left + padding, mProgressRect.top + padding, mProgressRect.right - padding, mProgressRect.bottom - padding);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStatue == 100 || mStatue == 103 || mStatue == 101) {
            // With no recorded time, only the stop bitmap is drawn and no ring.
            if (mProgress == 0) {
                canvas.drawBitmap(mRecordStop, null, mBtnRect, mPaintBmp);
            } else {
                //背景阴影
                mPaint.setColor(shadowColor);
                mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawOval(mProgressRect, mPaint);
                //进度中心
                mPaint.setColor(Color.WHITE);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawOval(mCoreRect, mPaint);

                //绘制进度
                mPaint.setColor(mainColor);
                mPaint.setStyle(Paint.Style.STROKE);
                // With mProgress 7500 and mTotalTime 15000, percent is 0.5, so the arc sweeps 180
                // degrees from -90 (twelve o'clock) clockwise to six o'clock.
                float percent = (mProgress * 1.0f / mTotalTime) * 1.0f;
                float sweepAngle = (percent * 360f);
                canvas.drawArc(mProgressRect, -90, sweepAngle, false, mPaint);
                //绘制暂停时间分割线
                for (int i = 0; i < mPauseTime.size(); i++) {
                    float angle = (mPauseTime.get(i) * 1.0f) / mTotalTime * 360;
                    // A pause at 3750 of 15000 gives 90 degrees, shifted by -90 to start angle 0,
                    // which is three o'clock.
                    int start_angle = (int) (angle - 90);
                    mPaint.setColor(Color.WHITE);
                    // Paints a 4-degree white stroke starting 1 degree before the pause angle,
                    // cutting a visible gap in the coloured arc.
                    canvas.drawArc(mProgressRect, start_angle - 1, 4, false, mPaint);
                }
            }
        } else if (mStatue == 101) {
            if (mIsRecording) {
                canvas.drawBitmap(mRecordStart, null, mBtnRect, mPaintBmp);
            } else {
                canvas.drawBitmap(mRecordStop, null, mBtnRect, mPaintBmp);
            }
        } else if (mStatue == 102) {
            canvas.drawBitmap(mRecordStop, null, mBtnRect, mPaintBmp);
        }
    }
}
