/*
 * Wraps a particle effect with its timeline span, life, level, theme id and category data, and
 * setTimeline keeps the span fields and the particle's own timeline in step. Emission runs as
 * startEmit, any number of emitPosition calls, endEmit, then freshTime, which sets the end from
 * the particle's measured duration. Instances travel in a Parcel that begins with a tag and
 * version, and readFromParcel also accepts data written without that header.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.Particle;
import com.alvaza.models.ParticleConfig;

public class ParticleInfo implements Parcelable {

    /**
     * Written first; readFromParcel compares against it to decide whether a version and theme id
     * follow.
     */
    private static final String VER_TAG = "221202ParticleInfo";
    private static final int VER = 0;
    public static final Creator<ParticleInfo> CREATOR = new Creator<ParticleInfo>() {
        @Override
        public ParticleInfo createFromParcel(Parcel in) {
            return new ParticleInfo(in);
        }

        @Override
        public ParticleInfo[] newArray(int size) {
            return new ParticleInfo[size];
        }
    };
    private int mId;
    private ISortApi mISortApi;
    private ICategoryApi mICategoryApi;
    private Particle mParticle;
    private String mLocalPath;
    private float mActualDuration;
    private float mTimelineStart;
    private float mTimelineEnd;
    private float mLife;
    private int mLevel = -1;
    private int mThemeId; //主题id

    /**
     * The placeholder Particle is replaced by the one that readFromParcel reads.
     */
    protected ParticleInfo(Parcel in) {
        mParticle = new Particle();
        readFromParcel(in);
    }


    public ParticleInfo(ISortApi ISortApi, ICategoryApi ICategoryApi) {
        mParticle = new Particle();
        mId = Utils.getId();
        mISortApi = ISortApi;
        mICategoryApi = ICategoryApi;
    }

    public void setParticle(ISortApi ISortApi, ICategoryApi ICategoryApi) {
        this.mISortApi = ISortApi;
        this.mICategoryApi = ICategoryApi;
    }

    /**
     * The copy gets a fresh id from Utils.getId, not this object's id. If either history set is
     * missing, history is recorded on the source first, so the copied particle carries it.
     */
    public ParticleInfo copy() {
        if (mParticle.getHistoryData() == null || mParticle.getHistoryPointsData() == null) {
            mParticle.recordHistory();
        }
        ParticleInfo newInfo = new ParticleInfo(mISortApi, mICategoryApi);
        newInfo.mParticle = mParticle.copy();
        newInfo.setTimeline(mTimelineStart, mTimelineEnd);
        newInfo.mActualDuration = mActualDuration;
        newInfo.mLife = mLife;
        newInfo.mLevel = mLevel;
        newInfo.mLocalPath = mLocalPath;
        newInfo.mThemeId = mThemeId;
        return newInfo;
    }

    /**
     * 开始发射
     */
    public void startEmit(VirtualVideo vvExport, PointF emitPointF, float startTime) {
        if (vvExport == null)
            return;
        mParticle.setEmitPosition(emitPointF);
        mParticle.enableHistory(true);
        mParticle.enablePointsHistory(true);
        setTimeline(startTime, 0);
        vvExport.updateParticle(mParticle);

        mParticle.enableEmit(true);
        mParticle.setEmitPosition(emitPointF);
    }

    public void emitPosition(PointF emitPointF) {
        mParticle.setEmitPosition(emitPointF);
    }

    /**
     * 结束发射
     */
    public void endEmit() {
        mParticle.enableEmit(false);
        // Recording history here means a later copy can skip recording it again.
        mParticle.recordHistory();
    }

    public void freshTime(float timelineEnd) {
        // The particle's duration, converted to seconds, becomes the actual duration; the new end
        // is the given time plus 0.03, so 4.0 becomes 4.03.
        float seconds = Utils.ms2s(mParticle.getDuration());
        mActualDuration = seconds;
        if (mParticle != null) {
            mParticle.setActualDuration(seconds);
        }
        setTimelineEnd(timelineEnd + 0.03f);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public Particle getParticle() {
        return mParticle;
    }

    public ISortApi getSortApi() {
        return mISortApi;
    }

    public ICategoryApi getCategoryApi() {
        return mICategoryApi;
    }

    public void refresh() {
        mParticle.refresh();
    }

    public ParticleConfig getConfig() {
        return mParticle.getConfig();
    }

    public void setConfig(ParticleConfig config) {
        mParticle.setConfig(config);
        // Replaces any value set through setLife with the config's getLifeVar value.
        mLife = config.getLifeVar();
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        this.mLocalPath = localPath;
    }

    /**
     * Every start or end change passes through here, so mParticle's timeline matches the two
     * fields.
     */
    public void setTimeline(float start, float end) {
        mTimelineStart = start;
        mTimelineEnd = end;
        if (mParticle != null)
            mParticle.setTimeline(start, end);
    }

    public void setTimelineStart(float timelineStart) {
        setTimeline(timelineStart, mTimelineEnd);
    }

    public void setTimelineEnd(float timelineEnd) {
        setTimeline(mTimelineStart, timelineEnd);
    }

    public float getTimelineStart() {
        return mTimelineStart;
    }

    public float getTimelineEnd() {
        return mTimelineEnd;
    }

    public float getDuration() {
        // Can be negative just after startEmit, where the end is still 0; a start of 2 gives -2
        // until an end is set.
        return mTimelineEnd - mTimelineStart;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getLife() {
        // mLife is stored as given and converted only on read, through Utils.s2ms.
        return Utils.s2ms(mLife);
    }

    public void setLife(float life) {
        mLife = life;
    }

    public boolean isTheme() {
        // A theme id of 0 means no theme, which is also what a parcel without the version header
        // leaves.
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int id) {
        mThemeId = id;
    }


    /**
     * The start stops at 0 and the end moves as far. With start 1, end 3 and an offset of -2, the
     * span becomes 0 to 2.
     */
    public void offset(float value) {
        // With start 1, end 3 and an offset of 2, nothing is clamped and the span becomes 3 to 5,
        // keeping its length.
        float start = getTimelineStart() + value;
        float end = getTimelineEnd() + value - Math.min(0, start);
        setTimeline(Math.max(0, start), end);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order readFromParcel reads them, so a change on one side
        // must be matched on the other.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mThemeId);
        dest.writeInt(mId);
        dest.writeParcelable(mISortApi, flags);
        dest.writeParcelable(mICategoryApi, flags);

        dest.writeFloat(mTimelineStart);
        dest.writeFloat(mTimelineEnd);
        dest.writeFloat(mLife);
        dest.writeInt(mLevel);

        dest.writeParcelable(mParticle, flags);
        dest.writeString(mLocalPath);
    }

    public void readFromParcel(Parcel parcel) {
        // The position is saved so that, when the tag is absent, the parcel can be rewound and
        // read from the id onward, with the theme id left unchanged.
        int lastPos = parcel.dataPosition();
        String tag = parcel.readString();
        if (VER_TAG.equals(tag)) {
            // 版本号
            parcel.readInt();
            // 主题id
            mThemeId = parcel.readInt();
        } else {
            parcel.setDataPosition(lastPos);
        }
        mId = parcel.readInt();
        mISortApi = parcel.readParcelable(ISortApi.class.getClassLoader());
        mICategoryApi = parcel.readParcelable(ICategoryApi.class.getClassLoader());

        mTimelineStart = parcel.readFloat();
        mTimelineEnd = parcel.readFloat();
        mLife = parcel.readFloat();
        mLevel = parcel.readInt();

        mParticle = parcel.readParcelable(Particle.class.getClassLoader());
        mLocalPath = parcel.readString();
    }
}
