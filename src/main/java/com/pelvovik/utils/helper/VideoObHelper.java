/*
 * Returns the VideoOb stored as a media's tag, or creates one from its path and stores it,
 * replacing any tag of another type.
 */
package com.pelvovik.utils.helper;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.VideoOb;

/**
 * 媒体的 VideoOb (保存在 tag 中)
 */
public class VideoObHelper {

    /**
     * @return 媒体的 VideoOb; 没有时新建一个并设为 tag
     */
    public static VideoOb initVideoOb(MediaObject mediaObject) {
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
            return (VideoOb) tag;
        }
        VideoOb videoOb = new VideoOb(mediaObject.getMediaPath());
        mediaObject.setTag(videoOb);
        return videoOb;
    }
}
