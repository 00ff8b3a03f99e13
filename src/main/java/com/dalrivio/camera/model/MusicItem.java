package com.dalrivio.camera.model;

/**
 * A track found on the device: its path (a file path or a content uri), title and duration in
 * milliseconds.
 */
public class MusicItem {
    private final String path;
    private final String title;
    private final long duration;

    public MusicItem(String path, String title, long duration) {
        this.path = path;
        this.title = title;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }
}
