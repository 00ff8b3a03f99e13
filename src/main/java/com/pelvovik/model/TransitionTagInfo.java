/*
 * Holds the tag data of a transition as plain fields and moves it through an Android Parcel. The
 * Parcel constructor reads the seven fields in the same order and with the same types that
 * writeToParcel writes them: sort id, resource id, data id, path, url, type and theme id. The only
 * derived value is isTheme, which depends on the theme id alone, so a theme id of 0 means the
 * transition came from no theme.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The editor's tag on a Transition (setTag): the transition resource (sort, resource id, file url,
 * local folder and file kind), the list data id and the theme it came from. It goes with the Transition
 * into a draft's json.
 */
public class TransitionTagInfo implements Parcelable {
    private String mSortId;
    private String mResourceId;
    private int mDataId;
    private String mPath;
    private String mUrl;
    private int mType;
    private int mThemeId;

    public TransitionTagInfo() {
    }

    /**
     * The reads must match writeToParcel in position and type. A field added to one method at a
     * different position shifts every later read onto the wrong bytes, so new fields must be added
     * at the same place in both.
     */
    protected TransitionTagInfo(Parcel in) {
        mSortId = in.readString();
        mResourceId = in.readString();
        mDataId = in.readInt();
        mPath = in.readString();
        mUrl = in.readString();
        mType = in.readInt();
        mThemeId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSortId);
        dest.writeString(mResourceId);
        dest.writeInt(mDataId);
        dest.writeString(mPath);
        dest.writeString(mUrl);
        dest.writeInt(mType);
        dest.writeInt(mThemeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel.readParcelable and typed array reads use CREATOR to rebuild instances. newArray only
     * allocates the array, and its slots stay null.
     */
    public static final Creator<TransitionTagInfo> CREATOR = new Creator<TransitionTagInfo>() {
        @Override
        public TransitionTagInfo createFromParcel(Parcel in) {
            return new TransitionTagInfo(in);
        }

        @Override
        public TransitionTagInfo[] newArray(int size) {
            return new TransitionTagInfo[size];
        }
    };

    public String getSortId() {
        return mSortId;
    }

    public void setSortId(String sortId) {
        mSortId = sortId;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public int getDataId() {
        return mDataId;
    }

    public void setDataId(int dataId) {
        mDataId = dataId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * TransitionInfo file kind.
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Any nonzero id counts as a theme, negative values included.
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
