/*
 * Timeline item for a particle effect that wraps a ParticleInfo, whose span is held in seconds and
 * converted to milliseconds for timeline edits. restore pulls the span and level from the object,
 * and apply writes them back and calls refresh. The item cannot be moved, shows no drag handles,
 * and draws only its name.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Canvas;

import com.pelvovik.model.ParticleInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;

public class TimeDataParticle extends TimeDataInfo<ParticleInfo> {
    private final ParticleInfo mParticleInfo;

    /**
     * The copy shares the same ParticleInfo object, so apply on a copy writes into the object the
     * original wraps.
     */
    private TimeDataParticle(TimeDataParticle particle) {
        super(particle.mContext);
        this.mId = particle.mId;
        this.mColor = particle.mColor;
        this.mName = particle.mName;
        this.mBitmap = particle.mBitmap;
        this.mTime = particle.mTime;
        this.mIndex = particle.mIndex;
        this.mType = particle.mType;
        this.mLevel = particle.mLevel;
        this.setTimeLine(particle.getTimelineStart(), particle.getTimelineEnd());
        this.mParticleInfo = particle.mParticleInfo;
    }

    public TimeDataParticle(Context context, ParticleInfo path, int index) {
        super(context);
        this.mParticleInfo = path;
        this.mName = mParticleInfo.getCategoryApi().getName();
        this.mId = mParticleInfo.getId();
        this.mColor = EditValueUtils.COLOR_PARTICLE;
        // Computed from the difference in seconds; restore then recomputes it from the two
        // converted ends.
        this.mTime = Utils.s2ms(mParticleInfo.getTimelineEnd() - mParticleInfo.getTimelineStart());
        this.mIndex = index;
        this.mType = EditStaticCode.MODE_PARTICLE;
        this.mLevel = path.getLevel();
        restore();
    }

    @Override
    public int getOldStart() {
        return Utils.s2ms(mParticleInfo.getTimelineStart());
    }

    @Override
    public int getOldEnd() {
        return Utils.s2ms(mParticleInfo.getTimelineEnd());
    }

    @Override
    public int getOldLevel() {
        return mParticleInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mParticleInfo.getLevel());
        setTimeLine(Utils.s2ms(mParticleInfo.getTimelineStart()), Utils.s2ms(mParticleInfo.getTimelineEnd()));
    }

    @Override
    public void apply(boolean isApplyLevel) {
        // The level is written back only on request, but the timeline is always converted to
        // seconds and written back.
        if (isApplyLevel) {
            mParticleInfo.setLevel(mLevel);
        }
        mParticleInfo.setTimeline(Utils.ms2s(getTimelineStart()), Utils.ms2s(getTimelineEnd()));
        mParticleInfo.refresh();
    }


    @Override
    public void setRealLevel(int realLevel) {
        mParticleInfo.setLevel(realLevel);
    }

    @Override
    public TimeDataInfo<ParticleInfo> copy() {
        return new TimeDataParticle(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {

    }

    @Override
    public boolean onCopy(int time) {
        return false;
    }

    @Override
    public int delete() {
        super.delete();
        // Notifies the listener through the base class, then returns 12 in place of the base value
        // -1.
        return 12;
    }

    @Override
    public boolean isCanMove() {
        return false;
    }

    @Override
    public boolean isDrawHand() {
        return false;
    }

    @Override
    public ParticleInfo getData() {
        return mParticleInfo;
    }


}
