/*
 * A show and hide control for a foreground or background media object added while recording.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.MediaObject;

/**
 * 用于对录制时的媒体（前景、背景）进行设置、控制
 */
public interface RecorderMediaObjectCtrl extends RecorderResourceCtrlBase {

    /**
     * 是否为背景
     */
    boolean isBackground();

    MediaObject getMediaObject();
}
