package com.pelvovik.listener;

import com.pelvovik.handler.edit.EditDataHandler;

/**
 * The player and edit data of an editing screen.
 */
public interface VideoListener {

    void onSeekTo(int time, boolean play);

    /**
     * 当前播放位置(毫秒)
     */
    int getCurrentPosition();

    boolean isPlaying();

    void onVideoPause();

    EditDataHandler getParamHandler();

    /**
     * 时长(毫秒)
     */
    int getDuration();
}
