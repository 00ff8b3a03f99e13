/*
 * Keeps a timeline block and its DoodleInfo in step. restore copies the info's level and times
 * into the block, converting seconds to ms. apply writes the block's edited ms times back as
 * seconds, and writes the level only when asked. Blocks made by copy() hold the same DoodleInfo,
 * so apply on either changes that one object.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

/**
 * Timeline block for a doodle (type 12). It draws the doodle's icon (its snapshot) and writes
 * timeline edits back to the DoodleInfo, which keeps its timeline in seconds.
 */
public class TimeDataDoodle extends TimeDataInfo<DoodleInfo> {

    private final DoodleInfo mDoodleInfo;

    public TimeDataDoodle(Context context, DoodleInfo info, int index) {
        super(context);
        mDoodleInfo = info;
        mId = info.getId();
        mColor = EditValueUtils.COLOR_DOODLE;
        // mBitmap stays null when the info has no icon path.
        mBitmap = info.getIcon() == null ? null : BitmapFactory.decodeFile(info.getIcon());
        mIndex = index;
        mType = EditStaticCode.MODE_DOODLE;
        // Called last, so a new block starts at the info's level and span.
        restore();
    }

    private TimeDataDoodle(TimeDataDoodle data) {
        super(data.mContext);
        mId = data.mId;
        mColor = data.mColor;
        mBitmap = data.mBitmap;
        mIndex = data.mIndex;
        mType = data.mType;
        mLevel = data.mLevel;
        // The copy takes the source block's current times, even unapplied edits, rather than
        // re-reading the info.
        setTimeLine(data.getTimelineStart(), data.getTimelineEnd());
        // Shared rather than copied, so edits applied through the copy reach the original
        // DoodleInfo.
        mDoodleInfo = data.mDoodleInfo;
    }

    @Override
    public int getOldStart() {
        // DoodleInfo stores seconds while blocks work in ms, so every read and write here
        // converts.
        return Utils.s2ms(mDoodleInfo.getTimeLineStart());
    }

    @Override
    public int getOldEnd() {
        return Utils.s2ms(mDoodleInfo.getTimeLineEnd());
    }

    @Override
    public int getOldLevel() {
        return mDoodleInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mDoodleInfo.getLevel());
        setTimeLine(getOldStart(), getOldEnd());
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // The level is written only when asked; the times are always written.
        if (isApplyLevel) {
            mDoodleInfo.setLevel(mLevel);
        }
        mDoodleInfo.setTimeLine(Utils.ms2s(getTimelineStart()), Utils.ms2s(getTimelineEnd()));
    }

    @Override
    public void setRealLevel(int level) {
        mDoodleInfo.setLevel(level);
    }

    @Override
    public TimeDataInfo<DoodleInfo> copy() {
        return new TimeDataDoodle(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawBitmap(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    /**
     * The same doodle again from the play position, as long, cut at duration (when above 0).
     */
    @Override
    public boolean onCopy(int duration) {
        // Example: the doodle spans 1000 to 3000 ms, play is at 9000 and duration is 10000, so the
        // new span is 9000 to 10000, cut from 11000. With play at 10000 the end is not after the
        // start, so nothing is added and the method returns false.
        DoodleInfo data = mDoodleInfo.copy();
        data.setLevel(-1);
        int start = mListener.getCurrentPosition();
        int end = start + getOldEnd() - getOldStart();
        end = duration <= 0 ? end : Math.min(end, duration);
        if (end <= start) {
            return false;
        }
        data.setTimeLine(Utils.ms2s(start), Utils.ms2s(end));
        mListener.onAdd(data, true);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        // The returned code equals this block's type number, 12.
        return 12;
    }

    @Override
    public DoodleInfo getData() {
        return mDoodleInfo;
    }
}
