/*
 * Receives the x and y of a single tap-up on a camera view.
 */
package com.pelvovik.listener;

public interface OnCameraViewListener {

    void onSingleTapUp(int x, int y);
}
