/*
 * Wraps one MOInfo as a timeline block. The constructor and restore copy its start, end and level
 * into the block. The getOld methods read the stored values back, and apply writes the block's
 * edited range into the info, plus the level when asked. onCopy and split build new MOInfo copies
 * with fresh ids and hand them to the listener, and split also shortens the original in place.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.MOInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

/**
 * Timeline block for a mosaic or blur (type 9). It draws its name and writes timeline edits back
 * to the MOInfo.
 */
public class TimeDataMask extends TimeDataInfo<MOInfo> {

    /**
     * Every committed edit lands here, and the getOld methods read from it, so the block's own
     * range and level can differ from this record until apply or restore runs.
     */
    private final MOInfo mMOInfo;

    public TimeDataMask(Context context, MOInfo info, int index) {
        super(context);
        mMOInfo = info;
        mId = info.getId();
        mColor = EditValueUtils.COLOR_MASK;
        mName = info.getName();
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        mType = EditStaticCode.MODE_MOSAIC;
        mLevel = info.getLevel();
        // restore runs last, so the block's level and range go through the base setters, not just
        // the raw fields assigned above.
        restore();
    }

    private TimeDataMask(TimeDataMask data) {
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
        // The copy shares the MOInfo, so edits through it reach the original.
        mMOInfo = data.mMOInfo;
    }

    @Override
    public int getOldStart() {
        return mMOInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mMOInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mMOInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mMOInfo.getLevel());
        setTimeLine(mMOInfo.getStart(), mMOInfo.getEnd());
    }

    @Override
    public void apply(boolean isApplyLevel) {
        if (isApplyLevel) {
            // The level is written only when asked, so a range-only apply leaves the stored level
            // as it was.
            mMOInfo.setLevel(mLevel);
        }
        mMOInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
    }

    @Override
    public void setRealLevel(int realLevel) {
        // This writes to the info alone and leaves the block's mLevel unchanged until restore
        // pulls it back.
        mMOInfo.setLevel(realLevel);
    }

    @Override
    public TimeDataInfo<MOInfo> copy() {
        return new TimeDataMask(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // The frame shows only on the selected block and only while mTouchStatue is
        // TOUCH_STATUE_UP.
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    /**
     * A copy of the same length from the play position, cut at duration (when above 0).
     */
    @Override
    public boolean onCopy(int duration) {
        int interval = mMOInfo.getEnd() - mMOInfo.getStart();
        int start = mListener.getCurrentPosition();
        int end = start + interval;
        // For example, a mask spanning 1000 to 4000 copied at playhead 8000 gives 8000 to 11000,
        // which duration 10000 cuts to 8000 to 10000. At playhead 10000 the end equals the start,
        // so nothing is added.
        end = duration <= 0 ? end : Math.min(end, duration);
        if (end <= start) {
            return false;
        }
        MOInfo data = mMOInfo.copy();
        data.setId(Utils.getRandomId());
        data.setTimelineRange(start, end);
        mListener.onAdd(data, true);
        return true;
    }

    /**
     * Cuts the mosaic at the play position: the second part is a new one.
     */
    @Override
    public boolean split() {
        int start = mListener.getCurrentPosition();
        int end = mMOInfo.getEnd();
        // The playhead must be strictly inside the span. For 1000 to 4000 cut at 2500, the
        // original becomes 1000 to 2500 and the new one 2500 to 4000, while a cut at 1000 or 4000
        // is refused.
        if (end <= start || start <= mMOInfo.getStart()) {
            return false;
        }
        MOInfo data = mMOInfo.copy();
        data.setId(Utils.getRandomId());
        // The original is shortened before onAdd runs, so the listener sees both halves already in
        // place.
        mMOInfo.setTimelineRange(mMOInfo.getStart(), start);
        data.setTimelineRange(start, end);
        mListener.onAdd(data, true);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        // Each block class returns its own constant after the base delete; the sound returns 4 and
        // the sticker 3.
        return 9;
    }

    @Override
    public MOInfo getData() {
        return mMOInfo;
    }
}
