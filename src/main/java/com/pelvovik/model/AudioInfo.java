package com.pelvovik.model;

/**
 * 录音: one recording, its file and the timeline positions (ms) where recording started and
 * ended.
 */
public class AudioInfo {
    private final int mId;
    private final String mPath;
    private int mStartRecordTime;
    private int mEndRecordTime;

    public AudioInfo(int id, String path) {
        mId = id;
        mPath = path;
    }

    public int getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public int getStartRecordTime() {
        return mStartRecordTime;
    }

    public void setStartRecordTime(int time) {
        mStartRecordTime = time;
    }

    public int getEndRecordTime() {
        return mEndRecordTime;
    }

    public void setEndRecordTime(int time) {
        mEndRecordTime = time;
    }
}
