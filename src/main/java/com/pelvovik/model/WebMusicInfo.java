/*
 * Plain holder for a cloud track's url, name, duration and local path, with a check for whether
 * the local file is present.
 */
package com.pelvovik.model;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;

/**
 * A cloud music: its url, name, duration (ms) and the local file it is downloaded to.
 */
public class WebMusicInfo {
    private String mMusicUrl;
    private String mMusicName;
    private long mDuration;
    private String mLocalPath;

    public String getMusicUrl() {
        return mMusicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        mMusicUrl = musicUrl;
    }

    public String getMusicName() {
        return mMusicName;
    }

    public void setMusicName(String musicName) {
        mMusicName = musicName;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    /**
     * Whether it is downloaded.
     */
    public boolean isExists() {
        // An empty or null path returns false before FileUtils is consulted, so a track whose path
        // was never set is never reported as downloaded.
        return !TextUtils.isEmpty(mLocalPath) && FileUtils.isExist(mLocalPath);
    }
}
