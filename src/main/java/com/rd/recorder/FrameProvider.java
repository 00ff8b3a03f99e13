package com.rd.recorder;

import android.graphics.Bitmap;

/**
 * Gives the picture drawn over the camera frames, or null for none.
 */
public interface FrameProvider {
    Bitmap getFrame();
}
