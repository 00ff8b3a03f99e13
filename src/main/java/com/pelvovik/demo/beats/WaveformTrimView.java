/*
 * Draws an audio waveform inside an inset area, a trim window between mTrimMin and mTrimMax,
 * dimmed regions with handle images outside it, and a playhead line. Times map linearly to x
 * across mViewRectF through getPosition and getTime. initData must be called first, because onDraw
 * draws nothing while mSoundInfo is null. Touches drag the left handle, the right handle or the
 * playhead, and each change is reported through OnTrimListener. drawTrim re-clamps the window on
 * every draw.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;

public class WaveformTrimView extends View {
    /**
     * Pixel insets of the drawing area from the left/right and top/bottom edges.
     */
    public static final int DATA_SHRINK_LR = 100;
    public static final int DATA_SHRINK_TB = 40;
    /**
     * Smallest trim window, in the same time units as mDuration and the trim values.
     */
    public static final int MIN_TRIM = 2 * 1000;

    private final ArrayList<WaveInfo> mWaveList = new ArrayList<>();

    private Paint mWavePaint;//声音波纹画笔
    private Paint mTrimPaint;//声音裁剪画笔
    private Paint mMaskPaint;//遮罩画笔
    /**
     * Inset drawing area, recomputed on every onDraw from the view size; all time-to-x mapping
     * uses it.
     */
    private final RectF mViewRectF = new RectF();
    private Bitmap mLeftBitmap;
    private Bitmap mRightBitmap;
    /**
     * After drawTrim these hold the handle bitmap bounds, which onTouchEvent uses as hit areas.
     */
    private final RectF mLeftRectF = new RectF();
    private final RectF mRightRectF = new RectF();
    private final RectF mTrimRectF = new RectF();
    private SoundInfo mSoundInfo;
    private int mDuration;
    /**
     * Trim window bounds; drawTrim clamps them to [0, mDuration] with at least MIN_TRIM between
     * them where the duration allows.
     */
    private int mTrimMin = 0;
    private int mTrimMax = 0;
    private int mPosition = 0;
    private OnTrimListener mListener;
    private int mIsTouch = 0;// 1.点击了左侧图标 2.点击了右侧图标, 3:点击了线条, 0:未点击

    public WaveformTrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformTrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(true);
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setStrokeWidth(3);
        mWavePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));

        mTrimPaint = new Paint();
        mTrimPaint.setAntiAlias(true);
        mTrimPaint.setStyle(Paint.Style.STROKE);
        mTrimPaint.setStrokeWidth(5);
        mTrimPaint.setColor(Color.WHITE);

        mMaskPaint = new Paint();
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setColor(ContextCompat.getColor(context, R.color.music_kadian_mask));

        mLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_trim_left);
        mRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_trim_right);
    }

    public void initData(SoundInfo info) {
        this.mSoundInfo = info;
        mDuration = Utils.s2ms(mSoundInfo.getMusic().getIntrinsicDuration());
        mTrimMin = info.getTrimStart();
        // A trim end of 0 or less means the whole track; otherwise the end is at least the start.
        // Example: start 5000, end 3000 gives end 5000, which drawTrim later widens to 7000,
        // capped at the duration.
        mTrimMax = info.getTrimEnd() <= 0 ? mDuration : Math.max(mTrimMin, info.getTrimEnd());
        if (mTrimMax <= 0) {
            mTrimMax = mDuration;
        }
        invalidate();
    }

    /**
     * Copies the entries into the view's own list; null or empty clears the waveform.
     */
    public void setWaveList(ArrayList<WaveInfo> waveList) {
        mWaveList.clear();
        if (waveList != null && waveList.size() > 0) {
            mWaveList.addAll(waveList);
        }
        invalidate();
    }

    public void setPosition(int position) {
        this.mPosition = position;
        invalidate();
    }

    public int[] getTrimTime() {
        return new int[]{mTrimMin, mTrimMax};
    }

    public int getTrimMin() {
        return mTrimMin;
    }

    public int getTrimMax() {
        return mTrimMax;
    }

    public void setMaskColor(int color) {
        mMaskPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSoundInfo == null) {
            return;
        }
        // Order matters: drawTrim clamps the window before the playhead is clamped into it.
        mViewRectF.set(DATA_SHRINK_LR, DATA_SHRINK_TB, getWidth() - DATA_SHRINK_LR, getHeight() - DATA_SHRINK_TB);
        drawAudio(canvas);
        drawTrim(canvas);
        mPosition = Math.max(Math.min(mPosition, mTrimMax), mTrimMin);
        float x = getPosition(mPosition);
        canvas.drawLine(x, 0, x, getHeight(), mTrimPaint);
    }

    private void drawAudio(Canvas canvas) {
        if (mWaveList.size() <= 0 || mSoundInfo == null) {
            return;
        }
        float centerY = getHeight() / 2.0f;

        // Each sample gets an equal share of the width; amplitudes scale to 60% of half the
        // height.
        float everyWidth = mViewRectF.width() / mWaveList.size();
        float everyHeight = centerY * 0.6f;

        float startX = mViewRectF.left;
        // 分批次绘制
        Path left = new Path();
        Path right = new Path();
        Path center = new Path();
        float moveX = startX + DATA_SHRINK_LR;
        left.moveTo(moveX, centerY);
        right.moveTo(moveX, centerY);
        center.moveTo(moveX, centerY);
        int step = 1;
        int count = 0;
        int batch = 0;
        int maxBatch = 500;
        // Left amplitudes go up from the centre line and right amplitudes go down. Each path is
        // closed back to the centre and combined with the centre path before it is filled.
        for (int i = 0; i < mWaveList.size(); i += step) {
            startX += everyWidth;
            if (startX - DATA_SHRINK_LR <= 0) {
                count++;
                continue;
            }
            // Stops once a sample's x comes within DATA_SHRINK_LR of the x for the full duration.
            if ((startX + DATA_SHRINK_LR) >= getPosition(mDuration)) {
                break;
            }
            WaveInfo info = mWaveList.get(i);
            float lengthLeft = centerY - info.getLeft() * everyHeight;
            float lengthRight = centerY + info.getRight() * everyHeight;
            left.lineTo(startX, lengthLeft);
            right.lineTo(startX, lengthRight);
            center.lineTo(startX, centerY);
            // Flushes every 500 samples: count 500 gives 500/500 = 1 > batch 0, so the paths so
            // far are closed and drawn, and new ones start at the current x with this sample's
            // amplitudes.
            if (count / maxBatch > batch) {
                batch++;
                left.lineTo(startX, centerY);
                right.lineTo(startX, centerY);
                center.lineTo(startX, centerY);
                left.addPath(center);
                right.addPath(center);
                canvas.drawPath(left, mWavePaint);
                canvas.drawPath(right, mWavePaint);
                left = new Path();
                right = new Path();
                center = new Path();
                left.moveTo(startX, centerY);
                right.moveTo(startX, centerY);
                center.moveTo(startX, centerY);
                left.lineTo(startX, lengthLeft);
                right.lineTo(startX, lengthRight);
                center.lineTo(startX, centerY);
            }
            count++;
        }
        // Closes and draws the last, partial batch.
        left.lineTo(startX, centerY);
        right.lineTo(startX, centerY);
        center.lineTo(startX, centerY);
        left.addPath(center);
        right.addPath(center);
        canvas.drawPath(left, mWavePaint);
        canvas.drawPath(right, mWavePaint);
        // Centre line across the whole duration, drawn even where the samples stopped.
        canvas.drawLine(getPosition(0), centerY, getPosition(mDuration), centerY, mWavePaint);
    }

    private void drawTrim(Canvas canvas) {
        mTrimMin = Math.max(0, mTrimMin);
        // Example: duration 10000, min 9000, max 9500 becomes 11000 and then 10000, so near the
        // end the window can be shorter than MIN_TRIM.
        mTrimMax = Math.max(mTrimMin + MIN_TRIM, mTrimMax);
        mTrimMax = Math.min(mTrimMax, mDuration);
        float start = getPosition(mTrimMin);
        float end = getPosition(mTrimMax);
        // 绘制线框
        mTrimRectF.set(start, mViewRectF.top + 1.5f, end, mViewRectF.bottom - 1.5f);
        canvas.drawRect(mTrimRectF, mTrimPaint);
        // 绘制遮罩
        mLeftRectF.set(mViewRectF.left, mViewRectF.top, start, mViewRectF.bottom);
        // Dims the area before the window; the rect is then reused for the left handle, placed 0.8
        // of the bitmap width outside the window start.
        canvas.drawRect(mLeftRectF, mMaskPaint);
        mLeftRectF.set(start - mLeftBitmap.getWidth() * 0.8f, mViewRectF.top, start, mViewRectF.bottom);
        canvas.drawBitmap(mLeftBitmap, null, mLeftRectF, null);
        // 右边
        mRightRectF.set(end, mViewRectF.top, mViewRectF.right, mViewRectF.bottom);
        // Same for the right side: dimmed area first, then the handle just past the window end.
        canvas.drawRect(mRightRectF, mMaskPaint);
        mRightRectF.set(end, mViewRectF.top, end + mRightBitmap.getWidth() * 0.8f, mViewRectF.bottom);
        canvas.drawBitmap(mRightBitmap, null, mRightRectF, null);
    }

    private float getPosition(int time) {
        // Linear map from time to x within mViewRectF; getTime is its inverse. Example: duration
        // 10000, left 100, width 800: time 2500 gives 300, and x 300 gives 2500.
        return time * 1.0f / mDuration * mViewRectF.width() + mViewRectF.left;
    }

    private int getTime(float position) {
        return (int) ((position - mViewRectF.left) / mViewRectF.width() * mDuration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The target is chosen only on ACTION_DOWN and tested in order: left handle, right handle,
        // window. Later move and up events reuse it. A miss returns false, so the rest of that
        // gesture is not delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (mLeftRectF.contains(x, y)) {
                mIsTouch = 1;
            } else if (mRightRectF.contains(x, y)) {
                mIsTouch = 2;
            } else if (mTrimRectF.contains(x, y)) {
                mIsTouch = 3;
            } else {
                mIsTouch = 0;
                return false;
            }
        }
        if (mIsTouch == 1) {
            // Dragging a handle resets the playhead to 0, and onDraw then clamps it to the window
            // start.
            mPosition = 0;
            mTrimMin = getTime(event.getX());
            // Keeps at least MIN_TRIM before the end. The floor at 0 is applied only in drawTrim,
            // after the listener has already been told.
            mTrimMin = Math.min(mTrimMax - MIN_TRIM, mTrimMin);
        } else if (mIsTouch == 2) {
            mPosition = 0;
            mTrimMax = getTime(event.getX());
            // The cap at mDuration is likewise applied only in drawTrim.
            mTrimMax = Math.max(mTrimMin + MIN_TRIM, mTrimMax);
        } else if (mIsTouch == 3) {
            // A playhead drag is clamped into the window and reported through onPosition; handle
            // drags go to onTrimChange.
            int position = getTime(event.getX());
            mPosition = Math.max(Math.min(position, mTrimMax), mTrimMin);
        } else {
            return false;
        }
        if (mListener != null) {
            if (mIsTouch == 3) {
                mListener.onPosition(mPosition);
            } else {
                mListener.onTrimChange(mTrimMin, mTrimMax);
            }
        }
        invalidate();
        return true;
    }

    public void setListener(OnTrimListener listener) {
        this.mListener = listener;
    }

    public interface OnTrimListener {
        void onTrimChange(int min, int max);

        void onPosition(int position);
    }
}
