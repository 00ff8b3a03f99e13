package com.pelvovik.model;

/**
 * A cover template in the list: id, package url, cover picture, the folder it was unpacked to
 * once downloaded, and its landscape and portrait layouts once parsed.
 */
public class CoverTemplateInfo {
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
