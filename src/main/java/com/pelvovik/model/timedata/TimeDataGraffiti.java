/*
 * Keeps a timeline block and its GraffitiInfo in step. The info already holds ms, so restore and
 * apply copy times with no conversion, and the level is written back only when asked. onCopy and
 * split do not duplicate the info: they build a fresh GraffitiInfo that carries only the path,
 * then pass it to the listener. Blocks made by copy() share the info.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.R;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;

/**
 * Timeline block for a graffiti (type 12). It draws its name and writes timeline edits back to
 * the GraffitiInfo.
 */
public class TimeDataGraffiti extends TimeDataInfo<GraffitiInfo> {

    /**
     * The same object is reached through every copy of this block.
     */
    private final GraffitiInfo mGraffitiInfo;

    public TimeDataGraffiti(Context context, GraffitiInfo info, int index) {
        super(context);
        mGraffitiInfo = info;
        mId = info.getId();
        mColor = EditValueUtils.COLOR_GRAFFITI;
        mName = context.getString(R.string.edit_menu_doodle);
        mIndex = index;
        mType = EditStaticCode.MODE_DOODLE;
        // Called last, so the block starts at the info's level and span.
        restore();
    }

    private TimeDataGraffiti(TimeDataGraffiti data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mName = data.mName;
        mTime = data.mTime;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        // The copy shares the GraffitiInfo, so edits through it reach the original.
        mGraffitiInfo = data.mGraffitiInfo;
    }

    @Override
    public int getOldStart() {
        return mGraffitiInfo.getTimelineFrom();
    }

    @Override
    public int getOldEnd() {
        return mGraffitiInfo.getTimelineTo();
    }

    @Override
    public int getOldLevel() {
        return mGraffitiInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mGraffitiInfo.getLevel());
        setTimeLine(mGraffitiInfo.getTimelineFrom(), mGraffitiInfo.getTimelineTo());
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // The level is written only when asked; the times are always written.
        if (isApplyLevel) {
            mGraffitiInfo.setLevel(mLevel);
        }
        mGraffitiInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
    }

    @Override
    public void setRealLevel(int level) {
        mGraffitiInfo.setLevel(level);
    }

    @Override
    public TimeDataInfo<GraffitiInfo> copy() {
        return new TimeDataGraffiti(this);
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
     * The same picture again from the play position, as long, cut at duration (when above 0).
     */
    @Override
    public boolean onCopy(int duration) {
        // The new item keeps the original's length from the play position. Example: 2000 to 6000
        // ms played at 9000 with duration 10000 gives 9000 to 10000. It is built from the path
        // alone, so the original's level is not carried over.
        int start = mListener.getCurrentPosition();
        int end = start + mGraffitiInfo.getTimelineTo() - mGraffitiInfo.getTimelineFrom();
        end = duration <= 0 ? end : Math.min(end, duration);
        if (end <= start) {
            return false;
        }
        mListener.onAdd(newGraffiti(start, end), true);
        return true;
    }

    /**
     * Cuts the graffiti at the play position: the second part is a new one.
     */
    @Override
    public boolean split() {
        // Example: a graffiti at 2000 to 6000 ms split at 3500 becomes 2000 to 3500, and a new one
        // covers 3500 to 6000.
        int position = mListener.getCurrentPosition();
        int end = mGraffitiInfo.getTimelineTo();
        // The play position must lie strictly inside the span, or both parts could be empty; then
        // nothing changes.
        if (position <= mGraffitiInfo.getTimelineFrom() || position >= end) {
            return false;
        }
        // The original is shortened before the second part is added, so the two parts meet at the
        // play position without overlap.
        mGraffitiInfo.setTimelineTo(position);
        mListener.onAdd(newGraffiti(position, end), true);
        return true;
    }

    private GraffitiInfo newGraffiti(int start, int end) {
        // The path is set before createObject is called; only the span and path come from the
        // original.
        GraffitiInfo data = new GraffitiInfo(start, end);
        data.setPath(mGraffitiInfo.getPath());
        data.createObject();
        return data;
    }

    @Override
    public int delete() {
        super.delete();
        // The returned code equals this block's type number, 12.
        return 12;
    }

    @Override
    public GraffitiInfo getData() {
        return mGraffitiInfo;
    }
}
