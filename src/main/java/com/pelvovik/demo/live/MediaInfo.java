/*
 * Immutable background material entry: server id, name, remote file and cover, plus a local
 * download path computed once from the file.
 */
package com.pelvovik.demo.live;

import android.text.TextUtils;

import com.pelvovik.utils.PathUtils;

/**
 * 直播间背景素材：网络地址、封面与下载后的本地文件
 */
public class MediaInfo {

    private final String mId;
    private final String mName;
    private final String mFile;
    private final String mCover;
    private final String mLocalPath;

    public MediaInfo(String id, String name, String file, String cover) {
        mId = id;
        mName = name;
        mFile = file;
        mCover = cover;
        // An empty file gives a null local path, so downstream existence checks must accept null;
        // otherwise the path is fixed before any download has happened.
        mLocalPath = TextUtils.isEmpty(file) ? null : PathUtils.getBackgroundPath(file);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getFile() {
        return mFile;
    }

    public String getCover() {
        return mCover;
    }

    /**
     * 下载后的本地路径（不一定已存在）
     */
    public String getLocalPath() {
        return mLocalPath;
    }
}
