/*
 * Groups a list of AnimationObject keyframes with a line time range, an optional trim range and an
 * audio mute flag, and carries them through an Android Parcel. The constructor chosen decides how
 * many time points are set; unset ones stay at 0. copy builds a new group with a fresh list
 * holding the same AnimationObject references. getLineDuration derives the span from lineFrom and
 * lineTo alone, rounded to three decimals.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 动画组管理
 */

public class AnimationGroup implements Parcelable {
    private float lineFrom = 0;//开始时间点
    private float lineTo = 0;//结束时间点
    private float trimStart = 0f;
    private float trimEnd = 0f;
    private List<AnimationObject> mAnimationObjectList;
    private boolean mAudioMute = false;

    /**
     * 创建组
     *
     * @param lineFrom            打开的时间点
     * @param lineTo              结束的时间点
     * @param trimStart           裁剪开始点
     * @param trimEnd             裁剪结束点
     * @param mAnimationObjectList TimeLine时间线array，随着时间的变化改变其中相关属性的值以实现位移、缩放、旋转等动画效果。
     */
    public AnimationGroup(float lineFrom, float lineTo, float trimStart, float trimEnd,
                          List<AnimationObject> mAnimationObjectList) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.mAnimationObjectList = mAnimationObjectList;

    }

    /**
     * 创建组
     *
     * @param lineFrom            打开的时间点
     * @param lineTo              结束的时间点
     * @param mAnimationObjectList TimeLine时间线array，随着时间的变化改变其中相关属性的值以实现位移、缩放、旋转等动画效果。
     */
    public AnimationGroup(float lineFrom, float lineTo,
                          List<AnimationObject> mAnimationObjectList) {
        // trimStart and trimEnd keep their field default of 0.
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.mAnimationObjectList = mAnimationObjectList;

    }

    /**
     * 创建组(不指定时间点)
     *
     * @param mAnimationObjectList
     */
    public AnimationGroup(List<AnimationObject> mAnimationObjectList) {
        // All four time points stay at 0; only the keyframe list is set.
        this.mAnimationObjectList = mAnimationObjectList;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: four floats, then the typed list,
     * then the mute flag. Changing one side requires the same change on the other.
     */
    protected AnimationGroup(Parcel in) {
        lineFrom = in.readFloat();
        lineTo = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
        mAudioMute = in.readByte() == 1;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public boolean isAudioMute() {
        return mAudioMute;
    }

    public void setAudioMute(boolean flag) {
        mAudioMute = flag;
    }

    public static final Creator<AnimationGroup> CREATOR = new Creator<AnimationGroup>() {
        @Override
        public AnimationGroup createFromParcel(Parcel in) {
            return new AnimationGroup(in);
        }

        @Override
        public AnimationGroup[] newArray(int size) {
            return new AnimationGroup[size];
        }
    };

    @Override
    public String toString() {
        return "AnimationGroup{"
                + "lineFrom=" + lineFrom
                + ", lineTo=" + lineTo + ", trimStart=" + trimStart
                + ", trimEnd=" + trimEnd + ", mAudioMute=" + mAudioMute
                + '}';
    }

    /**
     * AnimationGroup 复制一个新的；
     *
     * @return
     */
    public AnimationGroup copy() {
        // A null or empty source yields an empty list rather than null. The copied list shares the
        // same AnimationObject instances, so changing one of them affects both groups.
        List<AnimationObject> clone = new ArrayList<>();
        if (isValid()) {
            clone.addAll(mAnimationObjectList);
        }
        AnimationGroup animationGroup = new AnimationGroup(getLineFrom(), getLineTo(), getTrimStart(), getTrimEnd(),
                clone);
        animationGroup.setAudioMute(mAudioMute);
        return animationGroup;
    }

    /**
     * @return 是否有效 （非none）
     */
    public boolean isValid() {
        // False for a null list and for an empty one.
        return mAnimationObjectList != null && mAnimationObjectList.size() > 0;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    /**
     * @return 与trim无关
     */
    public float getLineDuration() {
        // Rounds the float difference half up to three places, e.g. lineFrom 1.0 and lineTo 3.5
        // give 2.5; lineTo below lineFrom gives a negative result.
        BigDecimal bigDecimal = new BigDecimal(lineTo - lineFrom);
        return bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    public List<AnimationObject> getAnimationObjectList() {
        return mAnimationObjectList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(lineFrom);
        dest.writeFloat(lineTo);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        // A null list is written as a null typed list, which createTypedArrayList reads back as
        // null.
        dest.writeTypedList(mAnimationObjectList);
        dest.writeInt(mAudioMute ? 1 : 0);
    }
}
