package com.rd.recorder;

import android.view.MotionEvent;

/**
 * Takes the touches made on the camera preview.
 */
public interface TouchRecorder {
    void onTouch(MotionEvent event);
}
