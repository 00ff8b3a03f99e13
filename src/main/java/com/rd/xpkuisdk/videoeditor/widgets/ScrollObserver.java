package com.rd.xpkuisdk.videoeditor.widgets;

/**
 * Follows a timeline's scrolling; programmatic is true when the code, not the user, scrolled.
 */
public interface ScrollObserver {
    void onScrollStarted(int scrollX, boolean programmatic);

    void onScrollChanged(int scrollX, boolean programmatic);

    void onScrollStopped(int scrollX, boolean programmatic);
}
