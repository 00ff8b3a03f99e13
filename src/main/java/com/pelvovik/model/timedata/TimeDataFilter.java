/*
 * Wraps one FilterInfo as a block on the edit timeline. The constructor takes color, names, index
 * and type from the caller, and restore() seeds the editable level and timeline from the info.
 * apply() writes them back through setLineTime. Drawing shows the name and, when selected, the
 * keyframe markers of every effect. onCopy places a copy at the playhead; split cuts the info at
 * the playhead and adds the remainder as a new block.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.List;

public class TimeDataFilter extends TimeDataInfo<FilterInfo> {

    private final FilterInfo mFilterInfo;

    public TimeDataFilter(Context context, FilterInfo info, int colorFilter, String name, String
            filterName, int index, int type) {
        super(context);
        mFilterInfo = info;
        mId = info.getId();
        mColor = colorFilter;
        mName = name;
        // The filterName argument is kept in mToningName, separately from the display name.
        mToningName = filterName;
        mTime = info.getEndTime() - info.getStartTime();
        mIndex = index;
        mType = type;
        mLevel = info.getLevel();

        restore();
    }

    /**
     * The copy shares the same mFilterInfo and takes the source's current timeline, not the info's
     * stored times.
     */
    private TimeDataFilter(TimeDataFilter dataFilter) {
        super(dataFilter.mContext);
        mId = dataFilter.mId;
        mColor = dataFilter.mColor;
        mName = dataFilter.mName;
        mToningName = dataFilter.mToningName;
        mBitmap = dataFilter.mBitmap;

        mTime = dataFilter.mTime;
        mIndex = dataFilter.mIndex;
        mType = dataFilter.mType;
        mLevel = dataFilter.mLevel;
        setTimeLine(dataFilter.getTimelineStart(),dataFilter.getTimelineEnd());
        mFilterInfo = dataFilter.mFilterInfo;
    }

    @Override
    public int getOldStart() {
        return mFilterInfo.getStartTime();
    }

    @Override
    public int getOldEnd() {
        return mFilterInfo.getEndTime();
    }

    @Override
    public int getOldLevel() {
        return mFilterInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mFilterInfo.getLevel());
        setTimeLine(mFilterInfo.getStartTime(),mFilterInfo.getEndTime());
    }

    @Override
    public void apply(boolean isClearRedo) {
        // The level is written back only when isClearRedo is true, but the times are always
        // written.
        if (isClearRedo) {
            mFilterInfo.setLevel(mLevel);
        }
        mFilterInfo.setLineTime(getTimelineStart(),getTimelineEnd());
    }

    @Override
    public void setRealLevel(int realLevel) {
        mFilterInfo.setLevel(realLevel);
    }

    @Override
    public TimeDataInfo<FilterInfo> copy() {
        return new TimeDataFilter(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        List<EffectInfo> effectInfos = mFilterInfo.getEffectInfo();
        // For every effect, only inner keyframes are drawn, and each one is offset by the filter
        // start to get a timeline time.
        for (EffectInfo info : effectInfos) {
            List<VisualFilterConfigKeyFrame> keys = info.getFilterConfig().getKeyFrames();
            if (null != keys) {
                for (int i = 1; i < keys.size() - 1; i++) {
                    int keyTime = Utils.s2ms(keys.get(i).getAtTime());
                    drawKeyframeItem(canvas, keyTime + mFilterInfo.getStartTime(), i);
                }
            }
        }
    }

    @Override
    public boolean onCopy(int duration) {
        FilterInfo data = mFilterInfo.copy();
        data.setId(Utils.getRandomId());
        int interval = mFilterInfo.getEndTime() - mFilterInfo.getStartTime();
        int start = mListener.getCurrentPosition();
        int end = start + interval;
        // A duration of 0 or less means no cap; otherwise end is capped at duration, and the copy
        // is refused if nothing is left after start.
        end = duration <= 0 ? end : (end > duration ? duration : end);

        if (end<=start){
            return false;
        }
        data.setLineTime(start, end);
        mListener.onAdd(data, true);
        return true;
    }

    @Override
    public boolean split() {
        FilterInfo data = mFilterInfo.copy();
        data.setId(Utils.getRandomId());
        int start = mListener.getCurrentPosition();
        int end = mFilterInfo.getEndTime();

        // The playhead must lie strictly inside. With start 2000, end 6000 and playhead 4000, the
        // original keeps 2000–4000 and the new block gets 4000–6000. No keyframes are
        // redistributed here.
        if (end<=start || start <= mFilterInfo.getStartTime()){
            return false;
        }
        mFilterInfo.setLineTime(mFilterInfo.getStartTime(), mListener.getCurrentPosition());
        data.setLineTime(start, end);
        mListener.onAdd(data, true);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        return 6;
    }

    @Override
    public FilterInfo getData() {
        return mFilterInfo;
    }


    @Override
    public boolean isFreshKeyframe(int centerTime) {
        // Unlike drawFrame, this checks only the first effect, so the effect list must not be
        // empty. It also checks every keyframe, including the first and last.
        if (mCurrentKeyRectF.width() == 0) {
            EffectInfo effectInfo = mFilterInfo.getEffectInfo().get(0);
            List<VisualFilterConfigKeyFrame> keys = effectInfo.getFilterConfig().getKeyFrames();
            if (null != keys && keys.size() > 0) {
                centerTime = centerTime - mFilterInfo.getStartTime();
                for (int i = 0; i < keys.size(); i++) {
                    int keyTime = Utils.s2ms(keys.get(i).getAtTime());
                    if (judgeKey(keyTime, centerTime)) {
                        return true;
                    }
                }
            }
        } else {

            return Math.abs(centerTime - calculationTime((int) mCurrentKeyRectF.centerX())) > KEYFRAME_RANGE;
        }
        return false;
    }



}
