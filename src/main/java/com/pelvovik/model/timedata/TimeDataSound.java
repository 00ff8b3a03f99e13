package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

/**
 * Timeline block for a sound: a music (type 32), a sound effect (33), a recording (34) or a
 * text-to-speech voice (300). It draws its name and writes timeline edits back to the SoundInfo.
 */
public class TimeDataSound extends TimeDataInfo<SoundInfo> {

    private final SoundInfo mSoundInfo;

    public TimeDataSound(Context context, SoundInfo info, int type, int index) {
        super(context);
        mSoundInfo = info;
        mId = info.getId();
        mColor = type == EditStaticCode.MODE_FICTITIOUS_CV ? EditValueUtils.COLOR_FICTITIOUS_CV : EditValueUtils.COLOR_MUSIC;
        mName = info.getName();
        mIndex = index;
        mType = type;
        restore();
    }

    private TimeDataSound(TimeDataSound data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        // The copy shares the SoundInfo, so edits through it reach the original.
        mSoundInfo = data.mSoundInfo;
    }

    @Override
    public int getOldStart() {
        return mSoundInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mSoundInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mSoundInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mSoundInfo.getLevel());
        setTimeLine(mSoundInfo.getStart(), mSoundInfo.getEnd());
    }

    /**
     * A move keeps the trim; only the place on the timeline changes.
     */
    @Override
    public void apply(boolean isApplyLevel) {
        if (isApplyLevel) {
            mSoundInfo.setLevel(mLevel);
        }
        mSoundInfo.setLineTime(getTimelineStart(), getTimelineEnd());
    }

    @Override
    public void setRealLevel(int level) {
        mSoundInfo.setLevel(level);
    }

    @Override
    public TimeDataInfo<SoundInfo> copy() {
        return new TimeDataSound(this);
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
     * A copy of the same sound from the play position, cut at duration (when above 0).
     */
    @Override
    public boolean onCopy(int duration) {
        int start = mListener.getCurrentPosition();
        int end = start + mSoundInfo.getEnd() - mSoundInfo.getStart();
        end = duration <= 0 ? end : Math.min(end, duration);
        if (end <= start) {
            return false;
        }
        SoundInfo data = mSoundInfo.copy();
        data.setId(Utils.getRandomId());
        data.setLevel(-1);
        data.setLineTime(start, end);
        data.setTrimEnd(data.getTrimStart() + (int) ((end - start) * mSoundInfo.getSpeed()));
        mListener.onAdd(data, true);
        return true;
    }

    /**
     * Cuts the sound at the play position: the second part, a new sound, plays on from where the
     * first stops in the file (the timeline offset stretched by the speed).
     */
    @Override
    public boolean split() {
        int position = mListener.getCurrentPosition();
        int start = mSoundInfo.getStart();
        int end = mSoundInfo.getEnd();
        if (position <= start || position >= end) {
            return false;
        }
        int cut = mSoundInfo.getTrimStart() + (int) ((position - start) * mSoundInfo.getSpeed());
        SoundInfo data = mSoundInfo.copy();
        data.setId(Utils.getRandomId());
        data.setLineTime(position, end);
        data.setTrimStart(cut);
        mSoundInfo.setLineTime(start, position);
        mSoundInfo.setTrimEnd(cut);
        mListener.onAdd(data, true);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        return 4;
    }

    @Override
    public SoundInfo getData() {
        return mSoundInfo;
    }
}
