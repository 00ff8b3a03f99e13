package com.pelvovik.model;

/**
 * A clip of the material library (素材库): its file url, cover, title and duration (ms); or a
 * section title row.
 */
public class MaterialLibrary {
    private final String mUrl;
    private final String mCoverUrl;
    private final String mTitle;
    private final int mDuration;
    private final boolean mIsTitle;

    public MaterialLibrary(String url, String coverUrl, String title, int duration) {
        mUrl = url;
        mCoverUrl = coverUrl;
        mTitle = title;
        mDuration = duration;
        mIsTitle = false;
    }

    /**
     * A section title row.
     */
    public MaterialLibrary(String title) {
        mUrl = null;
        mCoverUrl = null;
        mTitle = title;
        mDuration = 0;
        mIsTitle = true;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getDuration() {
        return mDuration;
    }

    public boolean isTitle() {
        return mIsTitle;
    }
}
