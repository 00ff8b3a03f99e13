/*
 * Wraps one StickerInfo as a timeline block. The constructor and restore load range and level from
 * it, apply writes them back, and onCopy and split add new StickerInfo copies through the
 * listener. It also paints a bitmap under the name and, while selected, keyframe markers taken
 * from the first caption object's animation list. isFreshKeyframe tests a center time against that
 * same list through judgeKey, or against the current keyframe rectangle when one is set.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.StickerInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline block for a sticker (type 31). It draws its picture and name and the keyframe markers
 * of its first caption object, and writes timeline edits back to the StickerInfo.
 */
public class TimeDataSticker extends TimeDataInfo<StickerInfo> {

    /**
     * This info is shared with any copy made by copy(), so apply, split and setRealLevel on either
     * block change the same record.
     */
    private final StickerInfo mStickerInfo;

    public TimeDataSticker(Context context, StickerInfo info, int index) {
        super(context);
        mStickerInfo = info;
        mId = info.getId();
        mColor = EditValueUtils.COLOR_STICKER;
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        mType = EditStaticCode.MODE_STICKER;
        mLevel = info.getLevel();
        // restore runs last, so the level assigned above is set again through setLevel together
        // with the range.
        restore();
    }

    private TimeDataSticker(TimeDataSticker data) {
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
        // The copy shares the same StickerInfo, so edits applied through it reach the original.
        mStickerInfo = data.mStickerInfo;
    }

    @Override
    public int getOldStart() {
        return mStickerInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mStickerInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mStickerInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mStickerInfo.getLevel());
        setTimeLine(mStickerInfo.getStart(), mStickerInfo.getEnd());
    }

    @Override
    public void apply(boolean isApplyLevel) {
        if (isApplyLevel) {
            mStickerInfo.setLevel(mLevel);
        }
        // The range is written on every apply, even when the level is not.
        mStickerInfo.setTimelineRange(getTimelineStart(), getTimelineEnd());
    }

    @Override
    public void setRealLevel(int level) {
        mStickerInfo.setLevel(level);
    }

    @Override
    public TimeDataInfo<StickerInfo> copy() {
        return new TimeDataSticker(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // The bitmap is drawn first so the name is painted on top of it.
        drawBitmap(canvas);
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }
    }

    /**
     * Keyframes of the first caption object: times (s) are relative to the sticker's start; the
     * first and last (the span's ends) are not drawn.
     */
    private List<AnimationObject> getKeyframes() {
        ArrayList<CaptionLiteObject> list = mStickerInfo.getList();
        // Callers get null rather than an empty list when there is no caption object, so each
        // caller null-checks the result.
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0).getAnimationList();
    }

    @Override
    protected void drawFrame(Canvas canvas) {
        // The base frame goes down first, then the markers are drawn over it.
        super.drawFrame(canvas);
        List<AnimationObject> keys = getKeyframes();
        if (keys != null) {
            // With five keyframes only indexes 1, 2 and 3 are drawn, and with two or fewer the
            // loop body never runs.
            for (int i = 1; i < keys.size() - 1; i++) {
                int time = Utils.s2ms(keys.get(i).getAtTime());
                // Keyframe times are relative to the sticker, so its start is added: a key 1500 ms
                // in on a sticker starting at 2000 ms is drawn at 3500 ms.
                drawKeyframeItem(canvas, time + mStickerInfo.getStart(), i);
            }
        }
    }

    @Override
    public boolean isFreshKeyframe(int centerTime) {
        // A zero-width rectangle means no current keyframe is held, so the answer comes from
        // scanning the list instead of a distance test.
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationObject> keys = getKeyframes();
            if (keys != null) {
                // centerTime is made relative to the sticker to match the keyframe times. Unlike
                // drawFrame, this loop also checks the first and last keyframe.
                int time = centerTime - mStickerInfo.getStart();
                for (AnimationObject key : keys) {
                    if (judgeKey(Utils.s2ms(key.getAtTime()), time)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // If the rectangle's center maps to 5000, this is true for centerTime 5000 plus
        // KEYFRAME_RANGE plus one, and false at exactly KEYFRAME_RANGE away.
        return Math.abs(centerTime - calculationTime((int) mCurrentKeyRectF.centerX())) > KEYFRAME_RANGE;
    }

    @Override
    public boolean onCopy(int duration) {
        // The copy is built before the length check, so a rejected copy is simply dropped; its
        // level is set to -1 and never taken from the source.
        StickerInfo data = mStickerInfo.copy();
        data.setId(Utils.getRandomId());
        data.setLevel(-1);
        // The copy keeps the length from the playhead, clipped to duration when it is positive.
        int start = mListener.getCurrentPosition();
        // The length comes from getDuration, not end minus start. For example, playhead 9000 plus
        // duration 3000 gives 12000, and a total duration of 10000 clips that to 10000, so the
        // copy spans 9000 to 10000.
        int end = start + mStickerInfo.getDuration();
        end = duration <= 0 ? end : Math.min(end, duration);
        if (end <= start) {
            return false;
        }
        data.setTimelineRange(start, end);
        mListener.onAdd(data, true);
        return true;
    }

    @Override
    public boolean split() {
        int position = mListener.getCurrentPosition();
        int end = mStickerInfo.getEnd();
        // At either edge one half would be empty, so the split is refused.
        if (position <= mStickerInfo.getStart() || position >= end) {
            return false;
        }
        StickerInfo data = mStickerInfo.copy();
        data.setId(Utils.getRandomId());
        data.setTimelineRange(position, end);
        // Both ranges are set before onAdd runs. Unlike onCopy, this call passes false to onAdd.
        mStickerInfo.setTimelineRange(mStickerInfo.getStart(), position);
        mListener.onAdd(data, false);
        return true;
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public StickerInfo getData() {
        return mStickerInfo;
    }
}
