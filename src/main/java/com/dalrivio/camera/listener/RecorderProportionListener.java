/*
 * Callback that receives a recording proportion as an integer ratio.
 */
package com.dalrivio.camera.listener;

public interface RecorderProportionListener {
    void onRatio(int ratio);
}
