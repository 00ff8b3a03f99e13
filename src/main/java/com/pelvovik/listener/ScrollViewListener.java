package com.pelvovik.listener;

/**
 * Scroll position of a horizontal time line.
 */
public interface ScrollViewListener {

    /**
     * @param fromUser the finger moves it
     * @param sliding  false while it still moves, true once it stopped
     */
    void onScrollChanged(int scrollX, boolean fromUser, boolean sliding);
}
