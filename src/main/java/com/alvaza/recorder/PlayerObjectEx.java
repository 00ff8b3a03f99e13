/*
 * Contract for a timed preview resource driven by pts updates, with release, restart and stop;
 * Getter supplies an instance.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderResourceCtrlBase;
import com.alvaza.recorder.modal.ResourceOpsOnRecord;

interface PlayerObjectEx extends ResourceOpsOnRecord, RecorderResourceCtrlBase{

    void update(long pts);

    void release();

    void resetAndPlay();

    void stop();

    interface Getter {
        PlayerObjectEx get();
    }
}
