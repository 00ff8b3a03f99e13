/*
 * Draws an audio clip's waveform and its time markers on a timeline where seconds map to x
 * positions through one linear scale (getStart). Setters store the zoom, playback position, offset
 * and point lists, then invalidate. onDraw draws the waveform and then both marker lists. Each
 * frame, it recomputes which marker lies near the playhead and reports the result to the
 * OnTimeSelectListener. drawAudio returns early without a TimeDataInfo, but drawPoint reads it as
 * soon as either list has points.
 */
package com.pelvovik.ui.edit;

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
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class KadianView extends View {
    public static final int DATA_SHRINK_LR = 1;
    private static final int DIFF_TIME = 20;
    /**
     * Manual markers in seconds. drawPoint stops at the first point past the visible or timeline
     * end, so it expects ascending order.
     */
    private final ArrayList<Float> mTimeList = new ArrayList<>();
    /**
     * Rhythm markers, drawn after mTimeList with the same rules.
     */
    private final ArrayList<Float> mAutoTimeList = new ArrayList<>();
    /**
     * Scratch list refilled by each drawPoint call with the x positions of markers near the
     * playhead.
     */
    private final ArrayList<Float> mTimeSelectList = new ArrayList<>();

    private Paint mPaint;
    private Context mContext;
    /**
     * Seconds covered by one mThumbnailW-wide unit; a smaller value zooms in.
     */
    private float mItemTime = 1;//1s
    private float mPosition = 0;
    private int mThumbnailW; //时间线单位宽度
    private float mTimeDifference = 0;//时间差   单位 s
    private float mCurrentTime = -1;
    /**
     * Pixel offset added to every x, so time 0 sits here. It defaults to half the screen width.
     */
    private float mWidthHalf;
    private TimeDataInfo mTimeDataInfo;
    private OnTimeSelectListener mOnTimeSelectListener;
    public KadianView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KadianView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.YELLOW);
        mThumbnailW = EditValueUtils.THUMB_WIDTH;

        mWidthHalf = CoreUtils.getMetrics().widthPixels / 2f;
    }

    public void setWidth(float widthHalf) {
        mWidthHalf = widthHalf;
        invalidate();

    }

    /**
     * 设置缩放比例
     *
     * @param scale 时间，单位 s
     */
    public void setZoom(float scale) {
        // Negative scales clamp to 0.
        mItemTime = Math.max(scale, 0);
        invalidate();
    }

    public float getZoom() {
        return mItemTime;
    }

    /**
     * 播放位置 毫秒
     *
     * @param position 单位 ms
     */
    public void setPosition(int position) {
        mPosition = Utils.ms2s(position);
        invalidate();
    }

    /**
     * 设置时间数据点
     *
     * @param list 时间点集合
     */
    public void setTimeList(ArrayList<Float> list) {
        mTimeList.clear();
        if (list != null && list.size() > 0)
            mTimeList.addAll(list);

        invalidate();

    }

    /**
     * 节奏点集合
     *
     * @param list 时间点集合
     */
    public void setAutoTimeList(ArrayList<Float> list) {
        mAutoTimeList.clear();
        if (list != null && list.size() > 0)
            mAutoTimeList.addAll(list);
        invalidate();

    }

    /**
     * 设置该音频的属性数据
     *
     * @param timeDataInfo 时间属性数据
     */
    public void setTimeDataInfo(TimeDataInfo timeDataInfo) {
        mTimeDataInfo = timeDataInfo;
    }


    public void setTimeDifference(float timeDifference) {
        mTimeDifference = timeDifference;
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
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.wave_point));
        drawAudio(canvas);

        mPaint.setColor(ContextCompat.getColor(mContext, R.color.lu_yin));
        // Cleared before every draw so a marker counts as selected only if this frame's drawPoint
        // finds one. The second drawPoint call can overwrite the first call's choice.
        mCurrentTime = -1;
        drawPoint(canvas, mTimeList);
        drawPoint(canvas, mAutoTimeList);

        if (mOnTimeSelectListener != null)
            mOnTimeSelectListener.onSelect(mCurrentTime >= 0, mCurrentTime);


    }

    private void drawAudio(Canvas canvas) {
        if (mTimeDataInfo == null || ((SoundInfo) mTimeDataInfo.getData()).getWavePoints() == null || ((SoundInfo) mTimeDataInfo.getData()).getWavePoints().size() <= 0)
            return;
        float startY = getHeight() / 2f;
        float startX = getStart(mTimeDataInfo.getTimelineStart() / 1000f);
        float endT = getStart(mTimeDataInfo.getTimelineEnd() / 1000f);
        canvas.drawLine(startX, startY, endT, startY, mPaint);

        // Each wave sample covers 50 ms. With mItemTime = 1 s, a sample is 50/1000 of mThumbnailW
        // wide.
        float wavePointW = 50f / Utils.s2ms(mItemTime) * mThumbnailW;
        float x = mTimeDataInfo.getShowRectF().left;

        ArrayList<Float> wavePoints = ((SoundInfo) mTimeDataInfo.getData()).getWavePoints();

        Path path = new Path();
        Path pathBase = new Path();

        path.moveTo(x + 1, startY);
        pathBase.moveTo(x + 1, startY);

        int index = 0;
        int segment = 0;
        // Skips the samples cut off by the trim; for example, a trim of 1000 ms starts at sample
        // 20.
        int startIndex = ((SoundInfo) mTimeDataInfo.getData()).getTrimStart() / 50;
        // Reads every speed-th sample after the trim start; a speed of 2 takes every other sample
        // while x still advances one sample width per step.
        for (int i = startIndex; i < wavePoints.size(); index++, i = startIndex + (int) (index * ((SoundInfo) mTimeDataInfo.getData()).getSpeed())) {
            x += wavePointW;
            float posX = x;
            // Samples at or left of the clip's visible left edge are skipped, but x keeps
            // advancing.
            if (posX - 1 <= mTimeDataInfo.getShowRectF().left)
                continue;

            if (posX + 1 >= getStart(mTimeDataInfo.getTimelineEnd() / 1000f))//音频结尾 采样间隔 50ms
                break;
            // Sample values are pixel offsets drawn upward from the centre line.
            float posY = startY - wavePoints.get(i);

            path.lineTo(posX, posY);
            pathBase.lineTo(posX, startY);
            // Every 500 samples, the path is closed down to the centre line, drawn and restarted
            // at the same point, so no single Path grows without bound.
            if (index / 500 > segment) {//每500个点绘制一段path
                segment++;
                path.lineTo(posX, startY);
                pathBase.lineTo(posX, startY);
                path.addPath(pathBase);
                canvas.drawPath(path, mPaint);
                path = new Path();
                pathBase = new Path();

                path.moveTo(posX, startY);
                pathBase.moveTo(posX, startY);
                path.lineTo(posX, posY);
                pathBase.lineTo(posX, startY);

            }
        }
        // Closes the last partial segment back to the centre line before drawing it.
        path.lineTo(x, startY);
        pathBase.lineTo(x, startY);
        path.addPath(pathBase);
        canvas.drawPath(path, mPaint);

    }

    private void drawPoint(Canvas canvas, ArrayList<Float> points) {

        if (points.size() <= 0)
            return;

        float timeCurrentX = -1;//选中时间点的x坐标位置
        mTimeSelectList.clear();
        float startT = getStart(Utils.ms2s(mTimeDataInfo.getTimelineStart()));
        float endT = getStart(Utils.ms2s(mTimeDataInfo.getTimelineEnd()));

        for (int i = 0; i < points.size(); i++) {
            // Markers are shifted by mTimeDifference before they are placed.
            float time = points.get(i) + mTimeDifference;
            float startX = getStart(time);
            if (startX < startT)
                continue;
            // Points beyond the width minus the playhead offset are not drawn.
            if (startX > getWidth() - mWidthHalf)
                break;
            if (startX > endT)
                break;
            // This gives the pixel distance between the marker and the playback position, because
            // getStart adds mWidthHalf and the subtraction removes it again.
            float diff = getStart(Math.abs(mPosition - time)) - mWidthHalf;
            // Markers farther than DIFF_TIME / mItemTime pixels from the playhead are drawn small
            // right away. With mItemTime = 1, the limit is 20 px.
            if (diff > DIFF_TIME / mItemTime) {
                canvas.drawCircle(startX, getHeight() / 2f + 50, 6, mPaint);
            } else {
                // Among near points, the one closest to the playhead is kept as the current one.
                if (timeCurrentX < 0 || Math.abs(timeCurrentX - getStart(mPosition)) > diff) {//标记距离指定位置最近的点
                    timeCurrentX = startX;
                    mCurrentTime = points.get(i);
                }

                mTimeSelectList.add(startX);
            }

        }

        // Near markers are drawn last, and the chosen current one gets radius 15 instead of 6.
        for (Float xs : mTimeSelectList) {
            canvas.drawCircle(xs, getHeight() / 2f + 50, xs == timeCurrentX ? 15 : 6, mPaint);
        }

    }

    /**
     * x = time / mItemTime * mThumbnailW + mWidthHalf. For example, with mItemTime = 2 and a unit
     * width of 100, 3 s maps to 150 px plus mWidthHalf.
     */
    private float getStart(float time) {//时间(s)对应的x坐标
        return time / mItemTime * mThumbnailW + mWidthHalf;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mOnTimeSelectListener = listener;
    }

    public interface OnTimeSelectListener {
        void onSelect(boolean isSelect, float time);
    }

}
