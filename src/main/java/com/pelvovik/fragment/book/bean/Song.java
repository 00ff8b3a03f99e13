package com.pelvovik.fragment.book.bean;

/**
 * A sound of the picture book (the dubbing made from text), before it is cut: its file and length.
 */
public class Song {

    private String path;
    /**
     * 时长(毫秒)
     */
    private int duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
