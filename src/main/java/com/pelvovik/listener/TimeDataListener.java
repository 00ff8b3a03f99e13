package com.pelvovik.listener;

import com.alvaza.VirtualVideo;

/**
 * Owner of a time-data item: told when the item deletes itself or makes a new one (copy, split),
 * asked for the play position and the video.
 */
public interface TimeDataListener<T> {

    void onDelete(int index);

    /**
     * A copy or a part of the item was made
     *
     * @param refresh the preview is to be refreshed
     */
    void onAdd(T data, boolean refresh);

    int getCurrentPosition();

    VirtualVideo getVideo();
}
