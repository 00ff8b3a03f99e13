package com.pelvovik.model;

import com.pelvovik.utils.EditStaticCode;

/**
 * 录音: a sound recorded over the video. It starts on the timeline where recording started
 * (ms) and, once stopped, lasts what was recorded.
 */
public class AudioInfo extends SoundInfo {

    public AudioInfo(int id, String path) {
        super();
        setId(id);
        setPath(path);
        setMode(EditStaticCode.MODE_RECORDING);
    }

    public int getStartRecordTime() {
        return getStart();
    }

    public void setStartRecordTime(int time) {
        setLineTime(time, time);
        setTrimTime(0, 0);
    }

    /**
     * Recording stopped at this timeline position: the sound covers what was recorded.
     */
    public void setEndRecordTime(int time) {
        setLineTime(getStart(), time);
        setTrimTime(0, Math.max(0, time - getStart()));
    }
}
