package com.pelvovik.fragment.recorder;

/**
 * Host of the recorder's panels.
 */
public interface OnRecorderFragmentListener {

    /**
     * The panel is done: close it
     */
    void onSure();
}
