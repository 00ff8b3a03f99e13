/*
 * Immutable record of one media item, holding its content uri, file path, MIME type, date taken
 * and video flag, all set once in the constructor and only read afterwards.
 */
package com.rd.gallery;

import android.net.Uri;

/**
 * One media item of an ImageList.
 */
public class ImageItem {
    private final Uri uri;
    private final String dataPath;
    private final String mimeType;
    /**
     * MergedImageList orders items by this value, so an item with no date (0) sorts before every
     * later-dated item when the order is oldest first.
     */
    private final long dateTaken;
    private final boolean video;

    public ImageItem(Uri uri, String dataPath, String mimeType, long dateTaken, boolean video) {
        this.uri = uri;
        this.dataPath = dataPath;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.video = video;
    }

    public Uri getUri() {
        return uri;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Milliseconds since 1970, 0 when the store has no date.
     */
    public long getDateTaken() {
        return dateTaken;
    }

    public boolean isVideo() {
        return video;
    }
}
