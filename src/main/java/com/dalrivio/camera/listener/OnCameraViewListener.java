/*
 * Callback for a single tap on the camera view, at x, y.
 */
package com.dalrivio.camera.listener;

public interface OnCameraViewListener {
    void onSingleTapUp(int x, int y);
}
