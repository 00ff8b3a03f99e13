package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;

/**
 * Timeline block for a special effect (type 6). It draws its name, and writes timeline edits back
 * to the EffectInfo (whose times are seconds). An effect has no level of its own: it is kept here.
 */
public class TimeDataEffect extends TimeDataInfo<EffectInfo> {

    private final EffectInfo mEffectInfo;

    /**
     * @param id the effect's id (that of its tag)
     */
    public TimeDataEffect(Context context, EffectInfo info, String name, int id, int index) {
        super(context);
        mEffectInfo = info;
        mId = id;
        mColor = EditValueUtils.COLOR_EFFECT;
        mName = name;
        mTime = Utils.s2ms(info.getEndTime() - info.getStartTime());
        mIndex = index;
        mType = EditStaticCode.MODE_EFFECT;
        restore();
    }

    private TimeDataEffect(TimeDataEffect data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mBitmap = data.mBitmap;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        // The copy shares the EffectInfo, so edits through it reach the original.
        mEffectInfo = data.mEffectInfo;
    }

    @Override
    public int getOldStart() {
        return Utils.s2ms(mEffectInfo.getStartTime());
    }

    @Override
    public int getOldEnd() {
        return Utils.s2ms(mEffectInfo.getEndTime());
    }

    @Override
    public int getOldLevel() {
        return mLevel;
    }

    @Override
    public void restore() {
        setTimeLine(getOldStart(), getOldEnd());
    }

    @Override
    public void apply(boolean isApplyLevel) {
        mEffectInfo.setTimelineRange(Utils.ms2s(getTimelineStart()), Utils.ms2s(getTimelineEnd()));
    }

    @Override
    public void setRealLevel(int realLevel) {
        mLevel = realLevel;
    }

    @Override
    public TimeDataInfo<EffectInfo> copy() {
        return new TimeDataEffect(this);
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

    /**
     * A copy of the same length from the play position, cut at duration (when above 0).
     */
    @Override
    public boolean onCopy(int duration) {
        int interval = getOldEnd() - getOldStart();
        int start = mListener.getCurrentPosition();
        int end = start + interval;
        end = duration <= 0 ? end : Math.min(end, duration);
        if (end <= start) {
            return false;
        }
        EffectInfo data = mEffectInfo.copy();
        data.setTimelineRange(Utils.ms2s(start), Utils.ms2s(end));
        mListener.onAdd(data, true);
        return true;
    }

    /**
     * Cuts the effect at the play position: the second part is a new effect.
     */
    @Override
    public boolean split() {
        int start = mListener.getCurrentPosition();
        int end = getOldEnd();
        if (end <= start || start <= getOldStart()) {
            return false;
        }
        EffectInfo data = mEffectInfo.copy();
        mEffectInfo.setTimelineRange(mEffectInfo.getStartTime(), Utils.ms2s(start));
        data.setTimelineRange(Utils.ms2s(start), Utils.ms2s(end));
        mListener.onAdd(data, true);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        return 6;
    }

    @Override
    public EffectInfo getData() {
        return mEffectInfo;
    }
}
