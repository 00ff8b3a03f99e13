package com.alvaza.models.internal;

/**
 * A default media file an AE template ships for one of its assets ("assets" of the template's
 * json): the asset id it replaces, the file and its size.
 */
public class AEDefaultMedia {

    private final String refId;
    private final String path;
    private int width;
    private int height;

    public AEDefaultMedia(String refId, String path) {
        this.refId = refId;
        this.path = path;
    }

    public String getRefId() {
        return refId;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "AEDefaultMedia{refId='" + refId + "', path='" + path + "', " + width + "x" + height + '}';
    }
}
