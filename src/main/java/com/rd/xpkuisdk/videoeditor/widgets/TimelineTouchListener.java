package com.rd.xpkuisdk.videoeditor.widgets;

/**
 * Follows the user's touch on a timeline.
 */
public interface TimelineTouchListener {
    void onTouchDown();

    void onTouchMove();

    void onTouchUp();
}
