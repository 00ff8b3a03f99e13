/*
 * Holds the adjustable settings of one particle effect (timeline, duration, size, speed, density,
 * distance, tone, emit points, history buffers) and builds a ParticleEffect from them on demand.
 * getEffect runs freshData, which creates the effect on first use, rescales the ParticleConfig
 * values through refreshConfig, and then picks between replaying saved history and live emission.
 * Timeline, duration, history and emit-position setters push straight to an existing effect. Size,
 * speed, density, distance and config changes take hold only at the next refreshConfig, while tone
 * is only stored and parceled. State goes through Parcelable with a version tag so older parcels
 * still read, and copy reuses that path.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.ParticleEffect;

import java.util.ArrayList;
import java.util.List;

public class Particle implements Parcelable {
    /**
     * Live renderer, null until the first getEffect and again after recycle; it is never written
     * to the parcel, so copies and restored instances start without one.
     */
    public transient ParticleEffect mParticleEffect;
    private float mTimelineStart, mTimelineEnd;//特效绘制开始时间和结束时间
    private ParticleConfig mConfig = new ParticleConfig();//具体的配置
    private float mActualDuration;//实际时长
    private byte[] mHistoryPointsData;//发射历史
    private boolean mEnabledHistory = false, mEnabledPointsHistory = false;//是否需要载入历史
    /**
     * transient only affects Java serialization; writeToParcel still writes this buffer, so it
     * survives copy and parceling.
     */
    private transient byte[] mHistoryData;//历史粒子数据
    private final ArrayList<PointF> mPointList = new ArrayList<>();//粒子发射范围

    private float mSize = 0.5f;//大小
    private float mSpeed = 0.5f;//速度
    private float mDensity = 0.5f;//密度

    private PointF mGravityOrCenterPoint = new PointF();//重力点或中心点
    private float mDistance = 1;//重力或半径范围
    private float mTone = 0;//色调
    /**
     * Written first so readFromParcel can tell a versioned parcel from an older one that begins
     * directly with the config.
     */
    private static final String VER_TAG = "220426particle";//粒子的标识
    /**
     * Highest layout this class writes; readFromParcel reads the duration field only for 3 and up,
     * point history for 2 and up, particle history for 1 and up.
     */
    private static final int VER = 3;

    public Particle() {
    }

    protected Particle(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 刷新粒子
     */
    public void refresh() {
        if (mParticleEffect != null) {
            // Rebuilds the existing effect without reapplying mConfig or the scale settings; use
            // refreshConfig or getEffect for those.
            mParticleEffect.rebuild(true);
        }
    }

    /**
     * Dropping the reference makes the next getEffect build a fresh effect from mActualDuration.
     */
    public void recycle() {
        if (mParticleEffect != null) {
            mParticleEffect.recycle();
        }
        mParticleEffect = null;
    }

    /**
     * Deep copy by a parcel round trip: settings, points and both history buffers are copied, but
     * the clone has no effect until getEffect is called.
     */
    public Particle copy() {
        Particle clone = new Particle();
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        // Rewind before reading, otherwise the clone would read from the end of the written data.
        p.setDataPosition(0);
        clone.readFromParcel(p);
        p.recycle();
        return clone;
    }

    /**
     * 设置绘制开始时间和结束时间
     *
     * @param start 特效开始时间
     * @param end   特效结束时间
     */
    public void setTimeline(float start, float end) {
        this.mTimelineStart = start;
        this.mTimelineEnd = end;
        if (mParticleEffect != null) {
            // Seconds become milliseconds, so 1.5 and 4.25 give 1500 and 4250.
            mParticleEffect.setTimelineRange(s2ms(mTimelineStart), s2ms(mTimelineEnd));
            mParticleEffect.rebuild(false);
        }
    }

    /**
     * 粒子效果本身时长（秒）
     */
    public void setActualDuration(float duration) {
        this.mActualDuration = duration;
        if (mParticleEffect != null) {
            mParticleEffect.setIntrinsicDuration(s2ms(duration));
        }
    }

    public ParticleEffect getEffect() {
        // Same as getEffect(true): saved history, if any, is replayed.
        freshData(true);
        return mParticleEffect;
    }


    public ParticleEffect getEffect(boolean withHistory) {
        freshData(withHistory);
        return mParticleEffect;
    }

    /**
     * @param enable 是否允许发射
     */
    public void enableEmit(boolean enable) {
        if (mParticleEffect != null) {
            mParticleEffect.enableEmit(enable);
        }
    }

    public void enableHistory(boolean enabledHistory) {
        this.mEnabledHistory = enabledHistory;
    }

    public void enablePointsHistory(boolean enablePointsHistory) {
        this.mEnabledPointsHistory = enablePointsHistory;
    }


    /**
     * Snapshots the live effect's history into fields so it can be parceled; with no effect both
     * fields keep their previous values.
     */
    public void recordHistory() {
        if (mParticleEffect != null) {
            mHistoryData = mParticleEffect.getHistoryData();
            mHistoryPointsData = mParticleEffect.getEmitPointsHistory();
        }
    }

    public byte[] getHistoryData() {
        return mHistoryData;
    }

    /**
     * Forwards to the effect but leaves its emit flag alone; only freshData switches emission off
     * for replay.
     */
    public void setHistoryData(byte[] mHistoryData) {
        this.mHistoryData = mHistoryData;
        if (mParticleEffect != null) {
            mParticleEffect.setHistoryData(mHistoryData);
        }
    }

    public byte[] getHistoryPointsData() {
        return mHistoryPointsData;
    }

    public void setHistoryPointsData(byte[] mHistoryPointsData) {
        this.mHistoryPointsData = mHistoryPointsData;
        if (mParticleEffect != null) {
            mParticleEffect.setEmitPointsHistory(mHistoryPointsData);
        }
    }

    /**
     * Not stored, so a call made before the effect exists is lost.
     */
    public void setEmitPosition(PointF point) {
        if (mParticleEffect != null) {
            mParticleEffect.setEmitPosition(point);
        }
    }

    public ParticleConfig getConfig() {
        return mConfig;
    }

    /**
     * Null is accepted; refreshConfig and readFromParcel replace it with a default config.
     */
    public void setConfig(ParticleConfig mConfig) {
        this.mConfig = mConfig;
    }

    /**
     * Milliseconds from the effect, unlike mActualDuration in seconds; 0 before any effect exists.
     */
    public int getDuration() {
        if (mParticleEffect == null) {
            return 0;
        }
        return mParticleEffect.getIntrinsicDuration();
    }

    public void setSize(float mSize) {
        this.mSize = mSize;
    }

    public void setSpeed(float mSpeed) {
        this.mSpeed = mSpeed;
    }

    public void setDensity(float mDensity) {
        this.mDensity = mDensity;
    }

    /**
     * Copies the references into the owned list; null or empty just clears it, and the change
     * applies at the next refreshConfig.
     */
    public void setPointList(List<PointF> pointList) {
        mPointList.clear();
        if (pointList != null && pointList.size() > 0) {
            mPointList.addAll(pointList);
        }
    }

    public PointF getGravityOrCenterPoint() {
        return mGravityOrCenterPoint;
    }

    /**
     * Copies coordinates into the owned point, so later changes to the argument are not seen; null
     * is ignored.
     */
    public void setGravityOrCenterPoint(PointF mCenterPointF) {
        if (mCenterPointF != null) {
            this.mGravityOrCenterPoint.set(mCenterPointF);
        }
    }

    public float getSize() {
        return mSize;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getDensity() {
        return mDensity;
    }

    /**
     * Returns the live list, so callers that edit it change what the next refreshConfig uses.
     */
    public ArrayList<PointF> getPointList() {
        return mPointList;
    }

    public float getDistance() {
        return mDistance;
    }

    public void setDistance(float mDistance) {
        this.mDistance = mDistance;
    }

    public float getTone() {
        return mTone;
    }

    public void setTone(float mTone) {
        this.mTone = mTone;
    }

    /**
     * Order matters: refreshConfig applies mEnabledHistory and mEnabledPointsHistory and emits,
     * then the branches below override those flags.
     */
    private void freshData(boolean withHistory) {
        if (mParticleEffect == null) {
            // Built once with the duration in milliseconds, e.g. 2.5 s gives 2500.
            mParticleEffect = new ParticleEffect(s2ms(mActualDuration));
        }
        refreshConfig();
        if (withHistory) {
            // Saved particle history means replay: emission is off and the history data is
            // applied. Without it the effect emits, from the emit-point history if there is one.
            if (null != mHistoryData) {
                mParticleEffect.enableEmit(false);
                mParticleEffect.setHistoryData(mHistoryData);
            } else {
                // Records new history while emitting, ignoring mEnabledHistory and
                // mEnabledPointsHistory.
                mParticleEffect.enableHistory(true);
                mParticleEffect.enableEmitPointsHistory(false);
                mParticleEffect.enableEmit(true);
                mParticleEffect.setEmitPointsHistory(mHistoryPointsData);
            }

        } else {
            // No recording at all, whatever the enable flags say.
            mParticleEffect.enableHistory(false);
            mParticleEffect.enableEmitPointsHistory(false);
            mParticleEffect.enableEmit(true);
            mParticleEffect.setEmitPointsHistory(mHistoryPointsData);
        }
    }

    /**
     * Does nothing without an effect; otherwise scales the config, applies timeline and flags, and
     * starts emission.
     */
    public void refreshConfig() {
        if (mParticleEffect == null) {
            return;
        }
        if (mConfig == null) {
            mConfig = new ParticleConfig();
        }

        ParticleEffect.Config conf = mConfig.getConfig();
        // Speed maps to a lifetime factor: 0.5 gives 1 (unchanged), 0.75 gives 0.5, 0 gives 2, and
        // anything from 0.99 up clamps to 0.02.
        final float checkTime = Math.max(1f - mSpeed, 0.01F) * 2F;
        // Size and density are neutral at 0.5 and double at 1; e.g. 100 max particles at density
        // 0.3 gives 60, and density 0 gives none.
        conf.setLife(conf.getLife() * checkTime)
                .setLifeVar(conf.getLifeVar() * checkTime)
                .setMaxParticles((int) (conf.getMaxParticles() * 2F * mDensity))
                .setStartParticleSize(conf.getStartParticleSize() * 2F * mSize)
                .setStartParticleSizeVar(conf.getStartParticleSizeVar() * 2F * mSize)
                .setEndParticleSize(conf.getEndParticleSize() * 2F * mSize)
                .setEndParticleSizeVar(conf.getEndParticleSizeVar() * 2F * mSize);

        // mDistance scales speed-or-distance for types 0 and 2 and the min and max radius for type
        // 1; other types are left unscaled. Type 2 uses mGravityOrCenterPoint as its point, type 0
        // keeps the config's own.
        switch (conf.getEmitterType()) {
            case 2:
                conf.setGravityLeapLike(mGravityOrCenterPoint, conf.getSpeedOrDistance() * mDistance, conf.getSpeedOrDistanceVar() * mDistance, conf.getRadialAccel(),
                        conf.getRadialAccelVar(), conf.getTangentialAccel(), conf.getTangentialAccelVar());
                break;
            case 1:
                conf.setRadius(conf.getMinRadius() * mDistance, conf.getMinRadiusVar() * mDistance,
                        conf.getMaxRadius() * mDistance, conf.getMaxRadiusVar() * mDistance,
                        conf.getRotatePerSecond(), conf.getRotatePerSecondVar());
                break;
            case 0:
                conf.setGravity(conf.getGravityOrCenter(), conf.getSpeedOrDistance() * mDistance,
                        conf.getSpeedOrDistanceVar() * mDistance,
                        conf.getRadialAccel(), conf.getRadialAccelVar(),
                        conf.getTangentialAccel(), conf.getTangentialAccelVar(),
                        conf.isRotationIsDir());
                break;
        }
        // Emit range priority: custom points, then the config's single source variance, else the
        // empty list.
        if (mPointList.size() > 0) {
            conf.setSourcePositionVarList(mPointList);
        } else if (mConfig.getSourcePositionVar() != null) {
            conf.setSourcePositionVar(mConfig.getSourcePositionVar());
        } else {
            conf.setSourcePositionVarList(mPointList);
        }

        mParticleEffect.setConfig(conf);
        mParticleEffect.setTimelineRange(s2ms(mTimelineStart), s2ms(mTimelineEnd));
        mParticleEffect.enableHistory(mEnabledHistory);
        mParticleEffect.enableEmitPointsHistory(mEnabledPointsHistory);
        mParticleEffect.emitImmediately();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes must stay in the exact order readFromParcel reads; the versioned fields run
        // newest first (duration, point history, particle history).
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(this.mActualDuration);
        dest.writeByteArray(this.mHistoryPointsData);
        dest.writeByte((byte) (mEnabledPointsHistory ? 1 : 0));
        dest.writeByteArray(this.mHistoryData);
        dest.writeByte((byte) (mEnabledHistory ? 1 : 0));
        dest.writeParcelable(this.mConfig, flags);
        dest.writeFloat(this.mTimelineStart);
        dest.writeFloat(this.mTimelineEnd);
        dest.writeTypedList(this.mPointList);
        dest.writeFloat(this.mSize);
        dest.writeFloat(this.mSpeed);
        dest.writeFloat(this.mDensity);
        dest.writeParcelable(this.mGravityOrCenterPoint, flags);
        dest.writeFloat(this.mDistance);
        dest.writeFloat(this.mTone);
    }

    protected void readFromParcel(Parcel in) {
        // Saved so an untagged parcel can be rewound to its start.
        final int pos = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            if (ver >= 3) {
                this.mActualDuration = in.readFloat();
            }
            if (ver >= 2) {
                this.mHistoryPointsData = in.createByteArray();
                this.mEnabledPointsHistory = in.readByte() != 0;
            }

            if (ver >= 1) {
                this.mHistoryData = in.createByteArray();
                this.mEnabledHistory = in.readByte() != 0;
            }
        } else {
            // The tag read consumed data from an old parcel that has no tag; rewinding lets the
            // config be read from its real start.
            in.setDataPosition(pos);
        }
        this.mConfig = in.readParcelable(ParticleConfig.class.getClassLoader());
        if (mConfig == null) {
            this.mConfig = new ParticleConfig();
        }
        this.mTimelineStart = in.readFloat();
        this.mTimelineEnd = in.readFloat();
        // Appended to the existing list, which is empty for instances made through CREATOR or
        // copy.
        final ArrayList<PointF> points = in.createTypedArrayList(PointF.CREATOR);
        if (null != points) {
            this.mPointList.addAll(points);
        }
        this.mSize = in.readFloat();
        this.mSpeed = in.readFloat();
        this.mDensity = in.readFloat();
        this.mGravityOrCenterPoint = in.readParcelable(PointF.class.getClassLoader());
        this.mDistance = in.readFloat();
        this.mTone = in.readFloat();
    }

    public static final Creator<Particle> CREATOR = new Creator<Particle>() {
        @Override
        public Particle createFromParcel(Parcel source) {
            return new Particle(source);
        }

        @Override
        public Particle[] newArray(int size) {
            return new Particle[size];
        }
    };

    @Override
    public String toString() {
        return "Particle{" +
                "mParticleEffect=" + mParticleEffect +
                ", mConfig=" + mConfig +
                ", mTimelineStart=" + mTimelineStart +
                ", mTimelineEnd=" + mTimelineEnd +
                ", mPointList=" + mPointList +
                ", mSize=" + mSize +
                ", mSpeed=" + mSpeed +
                ", mDensity=" + mDensity +
                ", mCenterPointF=" + mGravityOrCenterPoint +
                ", mDistance=" + mDistance +
                ", mTone=" + mTone +
                '}';
    }

    /**
     * Truncates toward zero, e.g. 1.9999 s gives 1999 ms.
     */
    private int s2ms(float s) {
        return (int) (s * 1000);
    }
}
