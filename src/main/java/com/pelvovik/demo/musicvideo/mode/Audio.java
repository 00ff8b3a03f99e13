/*
 * Holds one audio entry from the media store: id, title, artist, file path, duration, size,
 * modification time and MIME type. The class has only getters. It is Serializable, so it can be
 * put into an Intent or Bundle as a whole.
 */
package com.pelvovik.demo.musicvideo.mode;

import java.io.Serializable;

/**
 * 本地歌曲（媒体库中的一条音频）
 */
public class Audio implements Serializable {

    /**
     * The media store row _ID, as filled in by AudioUtils.
     */
    private long mId;
    private String mTitle;
    private String mArtist;
    private String mPath;
    /**
     * 时长 ms
     */
    private long mDuration;
    /**
     * The media store SIZE value, which FileSortHelper sorts on with the largest first.
     */
    private long mSize;
    /**
     * 修改时间 s
     */
    private long mDateModified;
    private String mMimeType;

    public Audio(long id, String title, String artist, String path, long duration, long size,
                 long dateModified, String mimeType) {
        mId = id;
        mTitle = title;
        mArtist = artist;
        mPath = path;
        mDuration = duration;
        mSize = size;
        mDateModified = dateModified;
        mMimeType = mimeType;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getPath() {
        return mPath;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getSize() {
        return mSize;
    }

    public long getDateModified() {
        return mDateModified;
    }

    public String getMimeType() {
        return mMimeType;
    }
}
