/*
 * Turns a recorded clip path, its start time in milliseconds and its display rectangle into a
 * CollageInfo placed on the timeline.
 */
package com.pelvovik.model;

import android.graphics.RectF;

import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

public class RecordData {
    private final String path;
    private final int start;
    private final RectF showRectF;

    public RecordData(String path, int start, RectF showRectF) {
        this.path = path;
        this.start = start;
        this.showRectF = showRectF;
    }

    public String getPath() {
        return path;
    }

    public int getStart() {
        return start;
    }

    public CollageInfo getCollageInfo() {
        MediaObject mediaObject = null;
        // When MediaObject rejects the path with InvalidArgumentException, the method returns
        // null, so callers must check for it.
        try {
            mediaObject = new MediaObject(path);
        } catch (InvalidArgumentException e) {
            return null;
        }
        CollageInfo collageInfo = new CollageInfo(mediaObject, null, null);
        mediaObject.setShowRectF(showRectF);
        mediaObject.setBlendEnabled(true);
        // The span first covers the whole media from 0, and offset then moves it, so a start of
        // 1500 places the clip at 1.5 seconds.
        collageInfo.updateLineTime(0f, mediaObject.getDuration());
        //时间需要转换为秒
        float newTime = Utils.ms2s(start);
        collageInfo.offset(newTime);
        return collageInfo;
    }
}
