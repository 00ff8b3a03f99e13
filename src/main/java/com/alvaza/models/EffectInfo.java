/*
 * Holds the settings of one effect or filter and turns them into a VisualM.FilterParameters
 * through build(). The settings are the effect type, a filter id or filter config, the timeline
 * start and end, duration, speed, uniform parameters, a tag and an attached data object.
 * writeToParcel writes a marker string and a version, then the fields. The Parcel constructor
 * reads them back in the same order and skips any block that the stored version predates. getKey()
 * gives each instance an id seeded from hashCode().
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 滤镜数据信息，效果信息，效果的一些相关信息。
 */
public class EffectInfo implements Parcelable, EffectResourceStore {
    // 用于区分设置的未知类型
    public static final int Unknown = -1;
    // 用于序列化数据的版本
    private static final int ver = 6;
    // 用于序列化数据的版本
    private static final String VER_TAG = "181229EffectInfo";
    /**
     * Written just ahead of the tag so the reader knows how to decode it. TAG_OTHER means no tag
     * data follows, and the reader turns any marker other than the first two into a null tag.
     */
    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_OTHER = -202;

    protected EffectInfo(Parcel parcel) {
        // Saved so the read can rewind when the parcel does not start with VER_TAG.
        int dp = parcel.dataPosition();
        final String s = parcel.readString();
        if (VER_TAG.equals(s)) {
            final int _ver = parcel.readInt();
            // Each block is read only when the stored version is at least its number, in the order
            // writeToParcel writes them. For example, a parcel marked version 4 skips id, speed,
            // uniform list and duration, and starts at the PIP media object.
            if (_ver >= 6) {
                mId = parcel.readInt();
                mSpeed = parcel.readFloat();
                mUniformParamList = parcel.createTypedArrayList(UniformParam.CREATOR);
            }
            if (_ver >= 5) {
                mDuration = parcel.readFloat();
            }
            if (_ver >= 4) {
                mPIPMediaobject = parcel.readParcelable(MediaObject.class.getClassLoader());
            }
            if (_ver >= 3) {
                nApplyRange = parcel.readInt();
            }
            if (_ver >= 2) {
                mFilterConfig = (VisualFilterConfig) parcel.readValue(VisualFilterConfig.class
                        .getClassLoader());
            }
            mFilterId = parcel.readInt();
            int tp = parcel.readInt();
            if (tp == TAG_PARCEL) {
                mTag = parcel.readParcelable(getClass().getClassLoader());
            } else if (tp == TAG_SERIALIZABLE) {
                mTag = parcel.readSerializable();
            } else {
                mTag = null;
            }
        } else {
            // Undoes the string read, so unmarked data is read from its start as just type, start
            // time and end time.
            parcel.setDataPosition(dp);
        }

        // The type is stored as its ordinal, so reordering EffectType constants changes what
        // stored parcels decode to. An ordinal out of range throws ArrayIndexOutOfBoundsException.
        mEffectType = EffectType.values()[parcel.readInt()];
        mStartTime = parcel.readFloat();
        mEndTime = parcel.readFloat();
    }

    public EffectInfo(EffectType effectType) {
        mEffectType = effectType;
        // Each constructor seeds mId from hashCode(). The Parcel constructor restores it only from
        // version 6 data and otherwise leaves 0 for getKey() to fill.
        mId = hashCode();
    }

    public EffectInfo(VisualFilterConfig config) {
        setFilterConfig(config);
        mId = hashCode();
    }

    public EffectInfo() {
        mId = hashCode();
    }

    public EffectInfo(int filterId) {
        setFilterId(filterId);
        mId = hashCode();
    }

    public int getFilterId() {
        // A set config takes precedence: its id is returned, and the value stored by setFilterId
        // is ignored.
        if (mFilterConfig != null) {
            return mFilterConfig.getId();
        }
        return mFilterId;
    }

    /**
     * 设置滤镜 Id。
     *
     * @param filterId 滤镜 Id。
     */
    public void setFilterId(final int filterId) {
        mFilterId = filterId;
    }

    /**
     * 设置滤镜应用范围
     * <br>可以设置整体或响应区间
     *
     * @param applyRange 应用范围
     */
    public void setApplyRange(final int applyRange) {
        nApplyRange = applyRange;
    }

    /**
     *  获取滤镜效果应用范围
     * <br>返回值为响应区间或总时长
     *
     * @return 返回滤镜响应的时长区间或总时长
     */
    public int getApplyRange() {
        return nApplyRange;
    }

    public MediaObject getPIPMediaobject() {
        return mPIPMediaobject;
    }

    private MediaObject mPIPMediaobject;

    public void setPIPMediaobject(MediaObject pip) {
        mPIPMediaobject = pip;
    }

    public VisualFilterConfig getFilterConfig() {
        return mFilterConfig;
    }

    public EffectInfo setFilterConfig(final VisualFilterConfig filterConfig) {
        mFilterConfig = filterConfig;
        return this;
    }

    /**
     * 获取滤镜时长
     *
     * @return 时长
     */
    public float getDuration() {
        return mDuration;
    }

    /**
     * 获取单个滤镜持续播放时间
     *
     * @return 持续播放时间
     */
    public float getSingleDuration() {
        // Speed is clamped to at least 0.01 first, so duration 2 gives 0.02 at speed 0 and 3.0 at
        // speed 1.5.
        return mDuration * Math.max(0.01f, mSpeed);
    }

    /**
     * 设置滤镜时长
     *
     * @param duration 时长
     */
    public void setDuration(final float duration) {
        mDuration = duration;
    }

    private VisualFilterConfig mFilterConfig;
    private EffectType mEffectType = EffectType.NONE;
    private float mStartTime = 0;
    private float mEndTime = 3.0f;

    // 滤镜类型
    private int mFilterId = Unknown;
    // 滤镜开关时长（滤镜打开结束，滤镜关闭开始）
    private float mDuration = 0.0f;
    // 滤镜响应区间
    private int nApplyRange = 1;

    /**
     * Can be set to null through setUniformParamList; isAdjust, copy and build check for null
     * before use.
     */
    private ArrayList<UniformParam> mUniformParamList = new ArrayList<UniformParam>();
    private float mSpeed = 1.f;
    private int mId;

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object pTag) {
        mTag = pTag;
    }

    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel in) {
            return new EffectInfo(in);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(ver);
        dest.writeInt(mId);
        dest.writeFloat(mSpeed);
        dest.writeTypedList(mUniformParamList);
        dest.writeFloat(mDuration);
        dest.writeParcelable(mPIPMediaobject, flags);
        dest.writeInt(nApplyRange);
        dest.writeValue(mFilterConfig);
        dest.writeInt(mFilterId);
        // Parcelable is tested first, so a tag that is both Parcelable and Serializable goes as a
        // parcelable. A tag that is neither, null included, is not written and reads back as null.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }
        // Type, start and end are written last and unconditionally, matching the tail that the
        // constructor reads for marked and unmarked data alike.
        dest.writeInt(mEffectType.ordinal());
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 只为自己设置数据
    private Object mTag;
    // 滤镜关联对象
    private Object mObject;

    @Override
    public String toString() {
        return "EffectInfo{" +
                " hash=" + hashCode() +
                " mEffectType=" + mEffectType +
                ", nFilterId=" + mFilterId +
                ", mTag=" + mTag +
                ", mObject=" + mObject +
                '}';
    }

    /**
     * 判断是否是合法的滤镜信息。
     *
     * @return 合法: true, 不合法: false。
     */
    public boolean isValid() {
        // Valid when the type is set and not NONE, when the config id is above 0, or when
        // mFilterId is not Unknown. For example, type NONE with no config and filter id 5 is
        // valid.
        return !(mEffectType == null || mEffectType == EffectType.NONE)
                || ((mFilterConfig != null && mFilterConfig
                .getId() > 0)
                || (mFilterId != Unknown));
    }

    /**
     * 获取滤镜效果类型。
     *
     * @return {@link EffectType}效果类型。
     */
    public EffectType getEffectType() {
        return mEffectType;
    }

    public void setEffectType(final EffectType effectType) {
        mEffectType = effectType;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public float getEndTime() {
        return mEndTime;
    }

    @Deprecated
    public EffectInfo setTimeRange(float start, float end) {
        return setTimelineRange(start, end);
    }

    public EffectInfo setTimelineRange(float start, float end) {
        mStartTime = start;
        mEndTime = end;
        return this;
    }

    /**
     * 偏移时间。
     *
     * @param off 时间偏移量。
     */
    public void offset(float off) {
        mStartTime += off;
        mEndTime += off;
        // Only the start is clamped at 0. Start 1 and end 4 with offset -2 give start 0 and end 2,
        // which shortens the range.
        mStartTime = Math.max(0, mStartTime);
    }

    @Override
    public void setData(Object o) {
        mObject = o;
    }

    @Override
    public Object getData() {
        return mObject;
    }

    public ArrayList<UniformParam> getUniformParamList() {
        return mUniformParamList;
    }

    public void setUniformParamList(ArrayList<UniformParam> uniformParamList) {
        mUniformParamList = uniformParamList;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float nSpeed) {
        mSpeed = nSpeed;
    }

    public boolean isAdjust() {
        return ((mUniformParamList != null) && (mUniformParamList.size() > 0)) || mDuration > 0.0f;
    }

    public EffectInfo copy() {
        // The copy gets its own mId from its own hashCode(), so its key differs from the source's
        // key.
        EffectInfo _dust = new EffectInfo();
        _dust.nApplyRange = nApplyRange;
        if (getFilterConfig() != null) {
            // The config and each uniform parameter go through their copy() methods. Data, tag and
            // PIP media object are passed on as the same references.
            _dust.mFilterConfig = getFilterConfig().copy();
        }
        // Read through getFilterId(), so when a config is set the copy's mFilterId holds the
        // config's id.
        _dust.setFilterId(getFilterId());
        _dust.setDuration(getDuration());
        _dust.setTimelineRange(getStartTime(), getEndTime());
        _dust.setEffectType(getEffectType());
        _dust.setData(getData());
        _dust.setTag(getTag());
        _dust.setPIPMediaobject(mPIPMediaobject);
        if (mUniformParamList != null) {
            ArrayList<UniformParam> newParamList = new ArrayList<UniformParam>();
            for (UniformParam param : mUniformParamList) {
                newParamList.add(param.copy());
            }
            _dust.setUniformParamList(newParamList);
        }
        _dust.setSpeed(mSpeed);
        return _dust;
    }

    public int getKey() {
        // mId is 0 after unparcelling data older than version 6. In that case it is taken from
        // hashCode() on the first call and then kept.
        if (mId == 0) {
            mId = hashCode();
        }
        return mId;
    }

    public VisualM.FilterParameters build() {
        final VisualM.FilterParameters f = new VisualM.FilterParameters();
        f.filterType = getFilterId();
        // Sent only when positive, as duration times raw speed times 1000, truncated: 1.5 at speed
        // 2 gives 3000. Speed is not clamped here as it is in getSingleDuration.
        if (mDuration > 0) {
            f.setDuration((int) (mDuration * mSpeed * 1000));
        }
        f.setTimelineRange(MiscUtils.s2ms(getStartTime()), MiscUtils.s2ms(getEndTime()));
        if ((mUniformParamList != null) && (mUniformParamList.size() > 0)) {
            for (UniformParam param : mUniformParamList) {
                param.build(f);
            }
        }
        return f;
    }
}
