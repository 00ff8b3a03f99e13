package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cover template in the list: id, package url, cover picture, the folder it was unpacked to
 * once downloaded, and its landscape and portrait layouts once parsed. A parcel carries all but
 * the layouts, which are parsed again from the folder.
 */
public class CoverTemplateInfo implements Parcelable {
    private final String mId;
    private final String mUrl;
    private final String mCover;
    private String mPath;
    public boolean isdownloaded;
    private CoverConfig mLandscape;
    private CoverConfig mPortrait;

    public CoverTemplateInfo(String id, String url, String cover) {
        mId = id;
        mUrl = url;
        mCover = cover;
    }

    protected CoverTemplateInfo(Parcel in) {
        mId = in.readString();
        mUrl = in.readString();
        mCover = in.readString();
        mPath = in.readString();
        isdownloaded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mUrl);
        dest.writeString(mCover);
        dest.writeString(mPath);
        dest.writeByte((byte) (isdownloaded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoverTemplateInfo> CREATOR = new Creator<CoverTemplateInfo>() {
        @Override
        public CoverTemplateInfo createFromParcel(Parcel in) {
            return new CoverTemplateInfo(in);
        }

        @Override
        public CoverTemplateInfo[] newArray(int size) {
            return new CoverTemplateInfo[size];
        }
    };

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCover() {
        return mCover;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * The unpacked folder; the template counts as downloaded from then on.
     */
    public void setPath(String path) {
        mPath = path;
        isdownloaded = path != null;
    }

    public CoverConfig getLandscape() {
        return mLandscape;
    }

    public void setLandscape(CoverConfig landscape) {
        mLandscape = landscape;
    }

    public CoverConfig getPortrait() {
        return mPortrait;
    }

    public void setPortrait(CoverConfig portrait) {
        mPortrait = portrait;
    }

    /**
     * The layout for an aspect: portrait below 1, landscape otherwise, the other when one is
     * missing.
     */
    public CoverConfig getConfig(float asp) {
        CoverConfig config = asp < 1 ? mPortrait : mLandscape;
        return config != null ? config : (asp < 1 ? mLandscape : mPortrait);
    }

    public boolean isParsed() {
        return mLandscape != null || mPortrait != null;
    }
}
