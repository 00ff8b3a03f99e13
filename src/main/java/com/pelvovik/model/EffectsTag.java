/*
 * Holds the effect's resource, timeline and binding values in plain fields that are set one at a
 * time. Nothing is derived or checked, so every getter returns exactly what was last set or read
 * from a parcel. The four-argument constructor fills the url, name, type and item id. The other
 * fields start at Java defaults, except level, which starts at -1. writeToParcel and the Parcel
 * constructor must walk the same field order, and there is no version marker in front of the first
 * field.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The editor's tag on an EffectInfo (setTag): the effect resource (file, name, type such as
 * "定格", sort and resource id, local folder), the timeline item's id (nId), the list data id, its
 * duration (ms), level, the pip it is bound to and the theme it came from. Parcelable, so it goes
 * with the EffectInfo into a draft.
 */
public class EffectsTag implements Parcelable {
    private String mUrl;
    private String mName;
    private String mEffectType;
    private int mNId;
    private String mCategory;
    private String mResourceId;
    private String mLocalPath;
    private int mDataId;
    private int mDuration;
    /**
     * Stays -1 until setLevel assigns a level; the parcel carries the value as it is, so -1
     * survives a round trip.
     */
    private int mLevel = -1;
    private int mPipId;
    private int mThemeId;

    /**
     * Leaves every field at its default (nulls, zeros, level -1) for callers that fill it in
     * through setters.
     */
    public EffectsTag() {
    }

    public EffectsTag(String url, String name, String effectType, int nId) {
        mUrl = url;
        mName = name;
        mEffectType = effectType;
        mNId = nId;
    }

    /**
     * Reads in exactly writeToParcel's order, with no tag or version before the first field, so
     * inserting, dropping or reordering a field in one method but not the other shifts every later
     * read.
     */
    protected EffectsTag(Parcel in) {
        mUrl = in.readString();
        mName = in.readString();
        mEffectType = in.readString();
        mNId = in.readInt();
        mCategory = in.readString();
        mResourceId = in.readString();
        mLocalPath = in.readString();
        mDataId = in.readInt();
        mDuration = in.readInt();
        mLevel = in.readInt();
        mPipId = in.readInt();
        mThemeId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as null markers and read back as null, so unset resource fields
        // stay null after a draft reload.
        dest.writeString(mUrl);
        dest.writeString(mName);
        dest.writeString(mEffectType);
        dest.writeInt(mNId);
        dest.writeString(mCategory);
        dest.writeString(mResourceId);
        dest.writeString(mLocalPath);
        dest.writeInt(mDataId);
        dest.writeInt(mDuration);
        dest.writeInt(mLevel);
        dest.writeInt(mPipId);
        dest.writeInt(mThemeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EffectsTag> CREATOR = new Creator<EffectsTag>() {
        @Override
        public EffectsTag createFromParcel(Parcel in) {
            return new EffectsTag(in);
        }

        @Override
        public EffectsTag[] newArray(int size) {
            return new EffectsTag[size];
        }
    };

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEffectType() {
        return mEffectType;
    }

    public void setEffectType(String effectType) {
        mEffectType = effectType;
    }

    /**
     * Id of the timeline item.
     */
    public int getNId() {
        return mNId;
    }

    /**
     * Despite its name this sets the timeline item id, the same value getNId returns.
     */
    public void setId(int id) {
        mNId = id;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public int getDataId() {
        return mDataId;
    }

    public void setDataId(int dataId) {
        mDataId = dataId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * Id of the pip (CollageInfo) the effect applies to, 0 for the whole video.
     */
    public int getPipId() {
        return mPipId;
    }

    public void setPipId(int pipId) {
        mPipId = pipId;
    }

    /**
     * A theme id of 0, the default, means the effect was not added by a theme.
     */
    public boolean isTheme() {
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }
}
