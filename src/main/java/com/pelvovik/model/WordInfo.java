/*
 * Wraps a CaptionObject with an id, the in and out animation ids and a z-order time, and parcels
 * only those five values. The CaptionAnimation and the IAnim list are transient, so after
 * unparcelling the animation is null and the list is empty. They have to be set again from the
 * ids. The start and end getters read the caption's timeline in seconds and convert it with
 * Utils.s2ms, returning 0 when there is no caption.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.Utils;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕 (old style, also the ending text): wraps a CaptionObject with its in/out animation ids,
 * the animation it was given and the segments (IAnim) that animation was cut into. Start and end
 * are the caption's timeline in ms; the duration is seconds.
 */
public class WordInfo implements Parcelable, ZOrderOnTop {

    private int mId;
    private CaptionObject mCaptionObject;
    //不写入Parcel, 由mInID/mOutID重建
    private transient CaptionAnimation mCaptionAnimation;
    private int mInID, mOutID;
    private transient List<IAnim> mAnimList = new ArrayList<>();
    private long mZOrderOnTopTime;

    public WordInfo() {
        this(new CaptionObject());
    }

    public WordInfo(CaptionObject captionObject) {
        // Every new instance draws a fresh id from Utils.getId and stamps the z-order time with
        // the current clock. copy and the Parcel constructor then overwrite both values.
        mId = Utils.getId();
        mCaptionObject = captionObject;
        mZOrderOnTopTime = System.currentTimeMillis();
    }

    /**
     * The Parcel constructor does not chain to the other constructors. mAnimList keeps only its
     * field initializer's empty list, and mCaptionAnimation stays null.
     */
    protected WordInfo(Parcel in) {
        mId = in.readInt();
        mCaptionObject = in.readParcelable(CaptionObject.class.getClassLoader());
        mInID = in.readInt();
        mOutID = in.readInt();
        mZOrderOnTopTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeParcelable(mCaptionObject, flags);
        dest.writeInt(mInID);
        dest.writeInt(mOutID);
        dest.writeLong(mZOrderOnTopTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordInfo> CREATOR = new Creator<WordInfo>() {
        @Override
        public WordInfo createFromParcel(Parcel in) {
            return new WordInfo(in);
        }

        @Override
        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }
    };

    /**
     * The caption is deep-copied when present. The id and z-order time are kept, and the
     * CaptionAnimation reference is shared. The list is a new ArrayList, so adding or removing
     * entries does not touch the original, but the IAnim elements themselves are the same objects.
     */
    public WordInfo copy() {
        WordInfo info = new WordInfo(mCaptionObject != null ? mCaptionObject.copy() : null);
        info.mId = mId;
        info.mCaptionAnimation = mCaptionAnimation;
        info.mInID = mInID;
        info.mOutID = mOutID;
        info.mAnimList = new ArrayList<>(mAnimList);
        info.mZOrderOnTopTime = mZOrderOnTopTime;
        return info;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public CaptionObject getCaptionObject() {
        return mCaptionObject;
    }

    public int getStart() {
        return mCaptionObject == null ? 0 : Utils.s2ms(mCaptionObject.getTimelineStart());
    }

    public int getEnd() {
        return mCaptionObject == null ? 0 : Utils.s2ms(mCaptionObject.getTimelineEnd());
    }

    /**
     * Seconds.
     */
    public float getDuration() {
        // Unlike getStart and getEnd, this value is not converted. A timeline from 2.0 to 5.5
        // gives 3.5.
        return mCaptionObject == null ? 0 : mCaptionObject.getTimelineEnd() - mCaptionObject.getTimelineStart();
    }

    /**
     * Without a caption the scale falls back to 1, so callers that multiply by it see no change.
     */
    public float getDisf() {
        return mCaptionObject == null ? 1f : mCaptionObject.getScale();
    }

    public float getRotateAngle() {
        return mCaptionObject == null ? 0 : mCaptionObject.getRotateCaption();
    }

    public CaptionAnimation getCaptionAnimation() {
        return mCaptionAnimation;
    }

    public int getInID() {
        return mInID;
    }

    public int getOutID() {
        return mOutID;
    }

    /**
     * The animation and the in/out ids it came from; null, 0, 0 for none.
     */
    public void setAnimType(CaptionAnimation captionAnimation, int inID, int outID) {
        mCaptionAnimation = captionAnimation;
        mInID = inID;
        mOutID = outID;
    }

    public List<IAnim> getAnimList() {
        return mAnimList;
    }

    /**
     * A null argument becomes an empty list. No path in this class assigns null to mAnimList, so
     * getAnimList never returns null.
     */
    public void setAnimList(List<IAnim> animList) {
        mAnimList = animList != null ? animList : new ArrayList<IAnim>();
    }

    @Override
    public long getZOrderOnTopTime() {
        return mZOrderOnTopTime;
    }
}
