package com.pelvovik.model;

/**
 * Music taken from a video's sound track: the file, its name, the trim start and end and the
 * duration (ms).
 */
public class AudioMusicInfo {
    private final String mPath;
    private final String mName;
    private final int mStart;
    private final int mEnd;
    private final int mDuration;

    public AudioMusicInfo(String path, String name, int start, int end, int duration) {
        mPath = path;
        mName = name;
        mStart = start;
        mEnd = end;
        mDuration = duration;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getDuration() {
        return mDuration;
    }
}
