/*
 * Describes a transition between scenes. It is either a built-in TransitionType or a custom one
 * identified by a filter id, plus a duration, gray image path, title, error and reverse flags and
 * an optional parameter map. setType and setFilterId keep the type and the id consistent: a
 * built-in type clears the id to -1, and any id other than -1 forces TRANSITION_CUSTOM_FILTER_ID.
 * The object crosses a Parcel behind a version tag and int, and copy gives an independent
 * parameter map.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 场景之间的转场:内置类型({@link TransitionType}),或已注册的自定义转场(滤镜ID)
 */
public class Transition implements Parcelable {

    /**
     * Written first by writeToParcel, followed by VER, so the Parcel constructor can recognise the
     * current layout.
     */
    private static final String VER_TAG = "201210Transition";
    private static final int VER = 1;

    /**
     * Also used when no type is given or when a parceled ordinal is out of range.
     */
    private TransitionType mType = TransitionType.TRANSITION_NULL;
    /**
     * 自定义转场的滤镜ID,-1表示内置转场
     */
    private int mFilterId = -1;
    /**
     * 灰度图转场的灰度图路径
     */
    private String mGrayAlphaPath;
    /**
     * 时长(秒)
     */
    private float mDuration = 1.0f;
    private String mTitle;
    private boolean mIsError;
    private boolean mReverse;
    /**
     * Filled only by the Parcel constructor or by copy, and otherwise null. getParameter returns
     * this same map, not a copy.
     */
    private HashMap<String, Object> mParameter;
    /**
     * 调用者附带的数据(草稿的json带着它,parcel不带)
     */
    private Object mTag;

    /**
     * 内置转场
     *
     * @param type 转场类型
     */
    public Transition(TransitionType type) {
        setType(type);
    }

    /**
     * 内置转场;灰度图转场({@link TransitionType#TRANSITION_GRAY})需指定灰度图
     *
     * @param type          转场类型
     * @param grayAlphaPath 灰度图路径
     */
    public Transition(TransitionType type, String grayAlphaPath) {
        // setType runs first. A custom type passed here therefore leaves mFilterId at -1 until
        // setFilterId is called.
        setType(type);
        mGrayAlphaPath = grayAlphaPath;
    }

    /**
     * 自定义转场
     *
     * @param filterId 注册自定义转场得到的ID
     */
    public Transition(int filterId) {
        // Sets the fields directly instead of calling setFilterId, so even an id of -1 marks this
        // transition as custom.
        mType = TransitionType.TRANSITION_CUSTOM_FILTER_ID;
        mFilterId = filterId;
    }

    protected Transition(Parcel in) {
        // The tag string is always consumed. The version int after it is read only when the tag
        // matches VER_TAG, and its value is not used.
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            in.readInt();
        }
        int type = in.readInt();
        // An ordinal outside values(), such as -1, falls back to TRANSITION_NULL instead of
        // throwing.
        mType = type >= 0 && type < TransitionType.values().length ? TransitionType.values()[type]
                : TransitionType.TRANSITION_NULL;
        mFilterId = in.readInt();
        mGrayAlphaPath = in.readString();
        mDuration = in.readFloat();
        mTitle = in.readString();
        // Each boolean travels as one byte; any nonzero byte reads as true.
        mIsError = in.readByte() != 0;
        mReverse = in.readByte() != 0;
        mParameter = (HashMap<String, Object>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor field for field, or every later
        // field is misread.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        // The type is written as its enum ordinal, so reordering the TransitionType constants
        // changes what existing parcels decode to.
        dest.writeInt(mType.ordinal());
        dest.writeInt(mFilterId);
        dest.writeString(mGrayAlphaPath);
        dest.writeFloat(mDuration);
        dest.writeString(mTitle);
        dest.writeByte((byte) (mIsError ? 1 : 0));
        dest.writeByte((byte) (mReverse ? 1 : 0));
        // Every value in the map must be Serializable for this write to succeed.
        dest.writeSerializable(mParameter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Transition> CREATOR = new Creator<Transition>() {
        @Override
        public Transition createFromParcel(Parcel in) {
            return new Transition(in);
        }

        @Override
        public Transition[] newArray(int size) {
            return new Transition[size];
        }
    };

    /**
     * @return 副本(附带的tag为同一对象)
     */
    public Transition copy() {
        // This constructor leaves mFilterId at -1 for any type, built-in or custom, so the next
        // line copies the id explicitly.
        Transition transition = new Transition(mType, mGrayAlphaPath);
        transition.mFilterId = mFilterId;
        transition.mDuration = mDuration;
        transition.mTitle = mTitle;
        transition.mIsError = mIsError;
        transition.mReverse = mReverse;
        // The HashMap copy is shallow: the copy can add or remove keys on its own, but the value
        // objects are shared.
        transition.mParameter = mParameter == null ? null : new HashMap<>(mParameter);
        transition.mTag = mTag;
        return transition;
    }

    public TransitionType getType() {
        return mType;
    }

    /**
     * 设置内置转场类型;不再使用自定义转场的滤镜ID
     */
    public void setType(TransitionType type) {
        // A null type becomes TRANSITION_NULL. Any type other than custom resets the id; for
        // example, switching a custom transition with id 5 to a built-in type drops the 5.
        mType = type == null ? TransitionType.TRANSITION_NULL : type;
        if (mType != TransitionType.TRANSITION_CUSTOM_FILTER_ID) {
            mFilterId = -1;
        }
    }

    /**
     * @return 自定义转场的滤镜ID,-1表示内置转场
     */
    public int getFilterId() {
        return mFilterId;
    }

    /**
     * 设置自定义转场的滤镜ID
     */
    public void setFilterId(int filterId) {
        mFilterId = filterId;
        // Only an id other than -1 switches mType to custom. Passing -1 leaves mType as it was.
        if (filterId != -1) {
            mType = TransitionType.TRANSITION_CUSTOM_FILTER_ID;
        }
    }

    public String getGrayAlphaPath() {
        return mGrayAlphaPath;
    }

    public void setGrayAlphaPath(String grayAlphaPath) {
        mGrayAlphaPath = grayAlphaPath;
    }

    /**
     * @return 时长(秒)
     */
    public float getDuration() {
        return mDuration;
    }

    /**
     * @param duration 时长(秒)
     */
    public Transition setDuration(float duration) {
        // No range check is done, so a zero or negative duration is stored as given.
        mDuration = duration;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @return 转场资源是否无效(加载或注册失败)
     */
    public boolean isIsError() {
        return mIsError;
    }

    public void setIsError(boolean isError) {
        mIsError = isError;
    }

    /**
     * @return 是否反向播放转场
     */
    public boolean isReverse() {
        return mReverse;
    }

    public void setReverse(boolean reverse) {
        mReverse = reverse;
    }

    /**
     * @return 自定义转场的参数,键为着色器中的参数名
     */
    public HashMap<String, Object> getParameter() {
        return mParameter;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    @Override
    public String toString() {
        return "Transition{type=" + mType + ", filterId=" + mFilterId + ", grayAlphaPath='" + mGrayAlphaPath
                + "', duration=" + mDuration + ", title='" + mTitle + "', isError=" + mIsError
                + ", reverse=" + mReverse + '}';
    }
}
