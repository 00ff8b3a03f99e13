package com.pelvovik.listener;

public interface OnMeasureImmediatelyListener {
    /**
     * Single callback with no arguments, called when measuring succeeds.
     */
    void onSuccess();
}
