package com.pelvovik.listener.paint;

import com.pelvovik.model.AnimInfo;

/**
 * Asks the host to open the paint panel for an animation.
 */
public interface PaintCallback {
    void changePaint(AnimInfo info);
}
