/*
 * Callback receiving a hand report, null when no hand was found.
 */
package com.dalrivio.camera.listener;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;

public interface HandListener {
    void onResult(HandGestureDetectionReport result);
}
