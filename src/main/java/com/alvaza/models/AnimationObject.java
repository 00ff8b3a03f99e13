/*
 * Holds one keyframe of an animation: its time, scale, rotation, anchor, alpha and interpolation
 * mode. Placement is stored either as a RectF or as four corner points, alongside an optional clip
 * rect, filter configs, mask and blur keyframes and an arbitrary tag. copy builds new points and
 * rects, calls copy on each filter config and keyframe, and shares the tag by reference. Parceling
 * writes a string marker and a format version first. The reading constructor checks the marker,
 * reads newer fields only when the stored version is high enough, and falls back to a headerless
 * legacy layout when the marker is absent.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动画对象
 */
public class AnimationObject implements Parcelable {

    /**
     * May hold any object; only Parcelable or Serializable values survive parceling, and others
     * are read back as null.
     */
    private Object mTAG;

    /**
     * @param tag {@link android.os.Parcelable} {@link java.io.Serializable} 时，
     *            再次读入后可获取原始数据
     */
    public void setTAG(Object tag) {
        mTAG = tag;
    }

    public Object getTAG() {
        return mTAG;
    }

    /**
     * Defaults to 1 and is written to the parcel from format version 4 on.
     */
    private float scale = 1;

    /**
     * 设置缩放系数
     *
     * @param scale
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    private float atTime;// 时间线
    private PointF anchorPoint;// 锚点x,y
    private int rotate;// 旋转角度
    private RectF mShowRectF = null;// 显示位置 x,y.w,h
    private Rect mClipRect = null;//与显示区域求交
    private float mAlpha = 1;
    private AnimationInterpolation mAnimationInterpolation;
    private PointF mLt;
    private PointF mRt;
    private PointF mLb;
    private PointF mRb;
    /**
     * True after setRectPosition and false after setShowPointFs, so whichever of the two was
     * called last decides which placement applies.
     */
    private boolean mShowByRectF = true;//使用RectF来显示相关显示，否则使用 mLt mRt mLb mRb 进行实现显示
    private List<VisualFilterConfig> mVisualFilterConfigList;

    //记录格式版本号
    private final int ver = 5;

    public AnimationObject() {

    }

    protected AnimationObject(Parcel in) {
        // Saved so the legacy branch can rewind, since the marker check below has already consumed
        // a string.
        int initDataPos = in.dataPosition();
        String VER_TAG = "180724AnimObj";
        if (VER_TAG.equals(in.readString())) {
            int tmpVer = in.readInt();
            // Each newer field is read only when the stored version is at least the version that
            // added it. They are read in the order writeToParcel writes them: blur keyframe,
            // scale, mask keyframe, then tag. A version 3 parcel, for instance, skips the first
            // two and starts with the mask keyframe.
            if (tmpVer >= 5) {
                mBlurKeyframe = in.readParcelable(VisualFilterConfig.BlurConfig.class.getClassLoader());
            }
            if (tmpVer >= 4) {
                scale = in.readFloat();
            }
            if (tmpVer >= 3) {
                mKeyFrame = in.readParcelable(MaskObject.KeyFrame.class.getClassLoader());
            }

            if (tmpVer >= 2) {
                // The flag tells how the tag was written; TAG_OTHER, or any unknown flag, leaves
                // the tag null.
                int flag = in.readInt();
                if (flag == TAG_PARCEL) {
                    mTAG = in.readParcelable(getClass().getClassLoader());
                } else if (flag == TAG_SERIALIZABLE) {
                    mTAG = in.readSerializable();
                } else {
                    mTAG = null;
                }
            }
            atTime = in.readFloat();
            anchorPoint = in.readParcelable(PointF.class.getClassLoader());
            rotate = in.readInt();
            mShowRectF = in.readParcelable(RectF.class.getClassLoader());
            mAlpha = in.readFloat();
            int interpolationOrdinal = in.readInt();
            // -1 marks a null mode, and an ordinal past the end of the enum also maps to null
            // instead of throwing, e.g. 7 with five constants.
            mAnimationInterpolation = interpolationOrdinal == -1 || interpolationOrdinal >= AnimationInterpolation
                    .values().length ? null : AnimationInterpolation
                    .values()[interpolationOrdinal];
            mLt = in.readParcelable(PointF.class.getClassLoader());
            mRt = in.readParcelable(PointF.class.getClassLoader());
            mLb = in.readParcelable(PointF.class.getClassLoader());
            mRb = in.readParcelable(PointF.class.getClassLoader());
            mShowByRectF = in.readByte() != 0;
            mVisualFilterConfigList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
            mClipRect = in.readParcelable(Rect.class.getClassLoader());
        } else {//处理旧版本不规范数据
            in.setDataPosition(initDataPos);
            readSupportParcel(in);
        }
    }

    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    public AnimationObject setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    @Override
    public String toString() {
        return "AnimationObject{"
                + "atTime=" + atTime + ", rotate=" + rotate
                + ", mShowRectF=" + mShowRectF + '}';
    }

    /**
     * Null configs are ignored; the list is created on the first non-null add.
     */
    public void addVisualFilterConfig(VisualFilterConfig visualFilterConfig) {
        if (visualFilterConfig != null) {
            if (null == mVisualFilterConfigList) {
                mVisualFilterConfigList = new ArrayList<>();
            }
            mVisualFilterConfigList.add(visualFilterConfig);
        }
    }

    public List<VisualFilterConfig> getVisualFilterConfigList() {
        return mVisualFilterConfigList;
    }

    public AnimationObject setClipRect(Rect rectF) {
        // Stores its own Rect, so later changes to the caller's rect do not move the clip.
        mClipRect = new Rect(rectF);
        return this;
    }

    public boolean clipIsValid(){
        // A clip counts only when set and with positive area; Rect.isEmpty is true when right <=
        // left or bottom <= top.
        return mClipRect != null && !mClipRect.isEmpty();
    }

    public Rect getClipRect() {
        return mClipRect;
    }

    /**
     * @param alpha 0 ≦alpha ≦1
     */
    public void setAlpha(float alpha) {
        // Clamps into [0, 1], e.g. 1.5 becomes 1 and -0.2 becomes 0.
        mAlpha = Math.min(1, Math.max(0, alpha));
    }

    public float getAlpha() {
        return mAlpha;
    }

    /**
     * 动画插帧模式
     */
    public enum AnimationInterpolation {
        /**
         * 线性
         */
        LINER,

        /**
         * 加速减速
         */
        ACCELERATE_DECELERATE,
        /**
         * 加速
         */
        ACCELERATE,
        /**
         * 减速
         */
        DECELERATE,
        /**
         * 循环
         */
        CYCLE;

        /**
         * Indexes values() directly, so an index outside 0..4 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static AnimationInterpolation valueOf(int index) {
            return AnimationInterpolation.values()[index];
        }
    }

    public AnimationInterpolation getAnimationInterpolation() {
        return mAnimationInterpolation;
    }

    public AnimationObject setAnimationInterpolation(AnimationInterpolation animationInterpolation) {
        this.mAnimationInterpolation = animationInterpolation;
        return this;
    }

    public float getAtTime() {
        return atTime;
    }

    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * @param anchorPoint 锚点X,Y
     * @return
     */
    public AnimationObject setAnchorPoint(PointF anchorPoint) {
        this.anchorPoint = anchorPoint;
        return this;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * 设置旋转角度
     *
     * @param rotate
     * @return
     */
    public AnimationObject setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    public RectF getRectPosition() {
        return mShowRectF;
    }

    /**
     * 按RectF显示
     *
     * @param rectF 显示位置
     * @return
     */
    public AnimationObject setRectPosition(RectF rectF) {
        // Copies the rect and switches placement back to rect mode, leaving any stored corner
        // points in place.
        mShowRectF = new RectF(rectF);
        mShowByRectF = true;
        return this;
    }

    /**
     * 按四个角点显示
     */
    public AnimationObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        // Keeps the caller's PointF instances rather than copies, and switches placement to corner
        // mode.
        mLt = lt;
        mRt = rt;
        mLb = lb;
        mRb = rb;
        mShowByRectF = false;
        return this;
    }

    public PointF getLt() {
        return mLt;
    }

    public PointF getRt() {
        return mRt;
    }

    public PointF getLb() {
        return mLb;
    }

    public PointF getRb() {
        return mRb;
    }

    public boolean isShowByRectF() {
        return mShowByRectF;
    }

    private MaskObject.KeyFrame mKeyFrame;

    public MaskObject.KeyFrame getKeyFrame() {
        // Stamps the stored keyframe with this object's atTime before copying, so the returned
        // keyframe carries the current time even after setAtTime. Callers receive the result of
        // copy, not the stored instance.
        if (mKeyFrame != null) {
            mKeyFrame.setAtTime(atTime);
            return mKeyFrame.copy();
        }
        return null;
    }

    /**
     * Stores keyFrame.copy() rather than the argument itself; null clears the keyframe.
     */
    public void setKeyFrame(MaskObject.KeyFrame keyFrame) {
        if (keyFrame == null) {
            mKeyFrame = null;
        } else {
            mKeyFrame = keyFrame.copy();
        }
    }

    private BlurKeyframe mBlurKeyframe;

    /**
     * Works like getKeyFrame: the stored blur keyframe takes atTime first, then the result of its
     * copy is returned.
     */
    public BlurKeyframe getBlurKeyframe() {
        if (mBlurKeyframe != null) {
            mBlurKeyframe.setAtTime(atTime);
            return mBlurKeyframe.copy();
        }
        return null;
    }

    public void setBlurKeyframe(BlurKeyframe blurKeyframe) {
        if (blurKeyframe == null) {
            mBlurKeyframe = null;
        } else {
            mBlurKeyframe = blurKeyframe.copy();
        }
    }

    /**
     * Written before the tag to say how it was serialized; the reading constructor compares
     * against these exact values.
     */
    private static final int TAG_OTHER = -202;
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_PARCEL = -200;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String VER_TAG = "180724AnimObj";
        // The marker and version lead the parcel so the reading constructor can tell this layout
        // from the legacy one.
        dest.writeString(VER_TAG);
        dest.writeInt(ver);

        // Fields added in later versions sit before the older ones, newest first, matching the
        // version checks in the reading constructor.
        dest.writeParcelable(mBlurKeyframe, flags);
        dest.writeFloat(scale);
        dest.writeParcelable(mKeyFrame, flags);

        // A tag that is neither Parcelable nor Serializable is dropped, and only the TAG_OTHER
        // flag is written.
        if (mTAG instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTAG, flags);
        } else if (mTAG instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTAG);
        } else {
            dest.writeInt(TAG_OTHER);
        }

        dest.writeFloat(atTime);
        dest.writeParcelable(anchorPoint, flags);
        dest.writeInt(rotate);
        dest.writeParcelable(mShowRectF, flags);
        dest.writeFloat(mAlpha);
        // Null is written as -1, which the reader maps back to null.
        dest.writeInt(mAnimationInterpolation == null ? -1 : mAnimationInterpolation.ordinal());
        dest.writeParcelable(mLt, flags);
        dest.writeParcelable(mRt, flags);
        dest.writeParcelable(mLb, flags);
        dest.writeParcelable(mRb, flags);
        dest.writeByte((byte) (mShowByRectF ? 1 : 0));
        // The filter list and clip rect come last and are read only on the versioned path, not by
        // readSupportParcel.
        dest.writeTypedList(mVisualFilterConfigList);
        dest.writeParcelable(mClipRect, flags);
    }

    public AnimationObject copy() {
        AnimationObject animationObject = new AnimationObject();
        // Primitive and enum fields are assigned directly; each non-null point and rect is rebuilt
        // as a new instance, so the copies do not share geometry.
        animationObject.atTime = atTime;
        animationObject.scale = scale;
        if (anchorPoint != null) {
            animationObject.anchorPoint = new PointF(anchorPoint.x, anchorPoint.y);
        }
        animationObject.rotate = rotate;
        if (mShowRectF != null) {
            animationObject.mShowRectF = new RectF(mShowRectF);
        }
        animationObject.mShowByRectF = mShowByRectF;
        animationObject.mAlpha = mAlpha;
        animationObject.mAnimationInterpolation = mAnimationInterpolation;
        if (mLt != null) {
            animationObject.mLt = new PointF(mLt.x, mLt.y);
        }
        if (mRt != null) {
            animationObject.mRt = new PointF(mRt.x, mRt.y);
        }
        if (mLb != null) {
            animationObject.mLb = new PointF(mLb.x, mLb.y);
        }
        if (mRb != null) {
            animationObject.mRb = new PointF(mRb.x, mRb.y);
        }

        // A null or empty source list leaves the copy's list null; otherwise each config is added
        // through its own copy().
        if (mVisualFilterConfigList != null && mVisualFilterConfigList.size() > 0) {
            if (animationObject.mVisualFilterConfigList == null) {
                animationObject.mVisualFilterConfigList = new ArrayList<>();
            }
            int size = mVisualFilterConfigList.size();
            for (int i = 0; i < size; i++) {
                animationObject.mVisualFilterConfigList.add(mVisualFilterConfigList.get(i).copy());
            }
        }
        if (mClipRect != null) {
            animationObject.mClipRect = new Rect(mClipRect);
        }
        if (mTAG != null) {
            // The tag is shared by reference, not copied.
            animationObject.mTAG = mTAG;
        }

        if (mKeyFrame != null) {
            // setKeyFrame calls copy again, so the keyframe passes through copy twice.
            animationObject.setKeyFrame(mKeyFrame.copy());
        }
        if (mBlurKeyframe != null) {
            animationObject.setBlurKeyframe(mBlurKeyframe.copy());
        }
        return animationObject;
    }


    @Deprecated
    private void readSupportParcel(Parcel in) {
        // Reads the headerless layout, which holds only the base block from atTime through the
        // mode byte. Scale stays at 1, and the keyframes, tag, filters and clip rect keep their
        // defaults.
        atTime = in.readFloat();
        anchorPoint = in.readParcelable(PointF.class.getClassLoader());
        rotate = in.readInt();
        mShowRectF = in.readParcelable(RectF.class.getClassLoader());
        mAlpha = in.readFloat();
        int interpolationOrdinal = in.readInt();
        // Only -1 is mapped to null here; any other value indexes values() directly.
        mAnimationInterpolation = interpolationOrdinal == -1 ? null : AnimationInterpolation
                .values()[interpolationOrdinal];
        mLt = in.readParcelable(PointF.class.getClassLoader());
        mRt = in.readParcelable(PointF.class.getClassLoader());
        mLb = in.readParcelable(PointF.class.getClassLoader());
        mRb = in.readParcelable(PointF.class.getClassLoader());
        mShowByRectF = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            return new AnimationObject(in);
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };
}
