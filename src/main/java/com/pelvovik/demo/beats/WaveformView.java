/*
 * Draws a trimmed audio track as a horizontal waveform and marks beat times on it as dots. Time
 * maps to x through getStart, so mItemTime (the zoom) and mThumbnailW set the scale, and
 * mWidthHalf sets where the trim start lands. onDraw draws the waveform, then the manual and
 * automatic beat lists, and reports through OnTimeSelectListener the beat lying close to
 * mPosition, if there is one. Callers set the SoundInfo with initData, the wave samples with
 * setWaveList and the position with setPosition, and nothing is drawn until a SoundInfo is set.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;

public class WaveformView extends View {
    public static final int DATA_SHRINK_LR = 1;
    /**
     * Manual beat times, offset by the trim start and kept ascending by changeTime.
     */
    private final ArrayList<Float> mTimeList = new ArrayList<>();
    /**
     * Automatic beat times in the order the caller gave them; drawPoint stops at the first one
     * past the right edge, so it expects them ascending.
     */
    private final ArrayList<Float> mAutoTimeList = new ArrayList<>();
    /**
     * Scratch list of x positions of near beats, refilled by each drawPoint call.
     */
    private final ArrayList<Float> mTimeSelectList = new ArrayList<>();
    private final ArrayList<WaveInfo> mWaveList = new ArrayList<>();
    private SoundInfo mSoundInfo;
    private int mThumbnailW;
    private Paint mPaint;
    private float mWidthHalf;
    private Context mContext;
    private float mItemTime = 1;
    private float mPosition = 0f;
    /**
     * Absolute time of the beat picked during the current onDraw, or below zero when no beat is
     * picked.
     */
    private float mCurrentTime = -1;
    private OnTimeSelectListener mOnTimeSelectListener;
    private static final int DIFF_TIME = 20;

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.YELLOW);
        mThumbnailW = EditValueUtils.THUMB_WIDTH;
        // Default x offset until initData supplies one.
        mWidthHalf = CoreUtils.getMetrics().widthPixels / 2f;
    }


    public void initData(SoundInfo soundInfo, float widthHalf) {
        mSoundInfo = soundInfo;
        mWidthHalf = widthHalf;
        invalidate();
    }

    /**
     * 新增或移除音乐卡点时间
     *
     * @param remove      是否移除；false:不移除
     * @param currentTime 时间
     */
    public void changeTime(boolean remove, float currentTime) {
        if (currentTime < 0 || mSoundInfo == null) return;
        // Stored times include the trim start, matching setPosition and drawPoint.
        currentTime = currentTime + Utils.ms2s(mSoundInfo.getTrimStart());
        if (remove) {
            // Removal matches by Float equality, so it only succeeds for a value equal to the
            // stored one and only drops its first copy; adding the same time twice keeps both.
            mTimeList.remove(currentTime);
            mAutoTimeList.remove(currentTime);
        } else {
            mTimeList.add(currentTime);
            // Keeps mTimeList ascending, which the early break in drawPoint relies on.
            Collections.sort(mTimeList);
        }
        invalidate();
    }

    public void setWaveList(ArrayList<WaveInfo> waveInfos) {
        mWaveList.clear();
        if (null != waveInfos && waveInfos.size() > 0)
            mWaveList.addAll(waveInfos);
        invalidate();
    }

    public void setZoom(float value) {
        // Negative zoom is clamped to zero.
        mItemTime = Math.max(value, 0f);

        invalidate();
    }

    public float getZoom() {
        return mItemTime;
    }

    public void setPosition(int time) {
        if (null == mSoundInfo) return;
        mPosition = Utils.ms2s(time + mSoundInfo.getTrimStart());
        invalidate();
    }

    public void setAutoTimeList(ArrayList<Float> list) {
        mAutoTimeList.clear();
        if (null != list && list.size() > 0)
            mAutoTimeList.addAll(list);
        invalidate();
    }

    public void clearAll() {
        mAutoTimeList.clear();
        mTimeList.clear();
        invalidate();
    }

    public ArrayList<Float> getTimeList() {
        return mTimeList;
    }

    public ArrayList<Float> getAutoTimeList() {
        return mAutoTimeList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSoundInfo == null) return;

        mPaint.setColor(ContextCompat.getColor(mContext, R.color.wave_point));
        drawAudio(canvas);
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.lu_yin));
        // Reset before both lists are scanned; if both lists have a near beat, the one from
        // mAutoTimeList wins because it is scanned second.
        mCurrentTime = -1;
        drawPoint(canvas, mTimeList);
        drawPoint(canvas, mAutoTimeList);
        // Converts back to a trim-relative time; with no pick the value stays below zero, so
        // onSelect gets false.
        mCurrentTime -= Utils.ms2s(mSoundInfo.getTrimStart());
        // The listener is called on every draw without a null check, so it must be set before a
        // SoundInfo is.
        mOnTimeSelectListener.onSelect(mCurrentTime >= 0, mCurrentTime);
    }


    /**
     * 绘制音频波形
     *
     * @param canvas 画布
     */
    private void drawAudio(Canvas canvas) {
        if (mWaveList.size() <= 0) return;
        float center = getHeight() / 2f;
        // Pixels per wave sample: e.g. if Utils.s2ms(mItemTime) is 1000 and mThumbnailW is 40,
        // space = 50/1000*40 = 2.
        float count = 50 / (float) Utils.s2ms(mItemTime);
        float space = count * mThumbnailW;
        // Peaks reach at most 60% of half the view height.
        float maxHeight = center * 0.6f;
        float width = mWidthHalf;


        Path mLeftPath = new Path();
        Path mRightPath = new Path();
        Path mCenterPath = new Path();

        float offset = width + 1;
        {
            mLeftPath.moveTo(offset, center);
            mRightPath.moveTo(offset, center);
            mCenterPath.moveTo(offset, center);
        }

        float x, y, rx, ry, start, end;
        // Pixel offset of the trim start without mWidthHalf, so the first sample of the trimmed
        // range lands just after x = mWidthHalf.
        start = getStart(Utils.ms2s(mSoundInfo.getTrimStart())) - mWidthHalf;
        int i = 0;
        int j = 0;
        // When there is no trim end, the full duration bounds the drawing.
        if (mSoundInfo.getTrimEnd() <= 0)
            end = getStart(mSoundInfo.getDuration());
        else
            end = getStart(Utils.ms2s(mSoundInfo.getTrimEnd()));
        x = width - start;
        int index = 0;
        while (i < mWaveList.size()) {
            x += space;
            // Samples at or left of mWidthHalf come before the trim start and are skipped, though
            // they still count toward index.
            if (x - 1 <= width) {
                i++;
                index++;
                continue;
            } else {
                // Stops at the first sample past the trim end.
                if (x + 1 < end - start) {
                    // The left channel rises above the centre and the right channel drops below
                    // it.
                    y = center - mWaveList.get(i).getLeft() * maxHeight;
                    ry = center + mWaveList.get(i).getRight() * maxHeight;
                } else
                    break;
            }
            mLeftPath.lineTo(x, y);
            mRightPath.lineTo(x, ry);
            mCenterPath.lineTo(x, center);
            // 每500个点分段绘制一次
            if (index / 500 > j) {
                // After a flush the paths restart at the current point, so consecutive chunks join
                // without a gap; because index also counts skipped samples, the first chunk can be
                // shorter.
                j++;
                mLeftPath.lineTo(x, center);
                mRightPath.lineTo(x, center);
                mCenterPath.lineTo(x, center);
                mLeftPath.addPath(mCenterPath);
                mRightPath.addPath(mCenterPath);
                canvas.drawPath(mLeftPath, mPaint);
                canvas.drawPath(mRightPath, mPaint);
                mLeftPath = new Path();
                mRightPath = new Path();
                mCenterPath = new Path();
                mLeftPath.moveTo(x, center);
                mRightPath.moveTo(x, center);
                mCenterPath.moveTo(x, center);
                mLeftPath.lineTo(x, y);
                mRightPath.lineTo(x, ry);
                mCenterPath.lineTo(x, center);
            }
            i++;
            index++;
        }
        // Closes each outline back to the centre line, so the filled area stays between the curve
        // and the axis.
        mLeftPath.lineTo(x, center);
        mRightPath.lineTo(x, center);
        mCenterPath.lineTo(x, center);

        mLeftPath.addPath(mCenterPath);
        mRightPath.addPath(mCenterPath);

        canvas.drawPath(mLeftPath, mPaint);
        canvas.drawPath(mRightPath, mPaint);

        // The axis spans the whole duration from time zero, not only the trimmed part.
        canvas.drawLine(getStart(0), center, getStart(mSoundInfo.getDuration()), center, mPaint);


    }

    private void drawPoint(Canvas canvas, ArrayList<Float> mTimeList) {
        if (mTimeList.size() <= 0) return;
        float sure = -1;
        mTimeSelectList.clear();
        float trimStart = Utils.ms2s(mSoundInfo.getTrimStart());
        for (int i = 0; i < mTimeList.size(); i++) {
            float currentTime = mTimeList.get(i);
            // Beats before the trim start are not drawn.
            if (currentTime < trimStart) continue;
            float start = getStart(currentTime - trimStart);
            // Stops at the first beat past the right edge, which assumes ascending order.
            if (start > getWidth() - mWidthHalf) break;

            // Both sides scale with 1/mItemTime, so zoom cancels out: a beat is near when its
            // distance from mPosition times mThumbnailW is at most 20, e.g. within 0.5 for a width
            // of 40.
            if (getStart(Math.abs(mPosition - currentTime)) - mWidthHalf > DIFF_TIME / mItemTime) {
                canvas.drawCircle(start, getHeight() - 50, 6, mPaint);
            } else {
                // Among near beats the leftmost becomes the pick, stored as its absolute time.
                if (sure < 0 || sure > start) {
                    mCurrentTime = mTimeList.get(i);
                    sure = start;
                }

                mTimeSelectList.add(start);
            }
        }

        for (Float selectTime : mTimeSelectList) {
            // The picked beat is drawn with radius 15 and the other near beats with 6.
            canvas.drawCircle(selectTime, getHeight() - 50, selectTime == sure ? 15 : 6, mPaint);
        }


    }

    private float getStart(float time) {
        // E.g. time 2 at zoom 1 with a thumbnail width of 40 lands at 80 + mWidthHalf.
        return time / mItemTime * mThumbnailW + mWidthHalf;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.mOnTimeSelectListener = onTimeSelectListener;
    }

    public interface OnTimeSelectListener {
        /**
         * 触发该卡点
         *
         * @param isSelect    是否点中;true:点中
         * @param currentTime 点中的时间
         */
        void onSelect(boolean isSelect, float currentTime);
    }
}
