/*
 * Plain mutable holder for a trailer clip path, its duration and the length of its fade-out, with
 * no checks on any value.
 */
package com.alvaza.models;

/**
 * 片尾配置
 */

public class Trailer {

    /**
     * 片尾路径
     */
    private String path;

    /**
     * 片尾时长
     */
    private float trailerDuration;
    /**
     * 片尾淡出时长
     */
    private float fadeDuration;

    public Trailer(String path, float trailerDuration) {
        // The fade-out duration defaults to 0.
        this(path, trailerDuration, 0);
    }

    public Trailer(String path, float trailerDuration, float fadeDuration) {
        this.path = path;
        this.trailerDuration = trailerDuration;
        this.fadeDuration = fadeDuration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getTrailerDuration() {
        return trailerDuration;
    }

    public void setTrailerDuration(float trailerDuration) {
        this.trailerDuration = trailerDuration;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }

    public void setFadeDuration(float fadeDuration) {
        this.fadeDuration = fadeDuration;
    }
}
