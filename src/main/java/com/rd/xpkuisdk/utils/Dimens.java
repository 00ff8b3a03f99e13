package com.rd.xpkuisdk.utils;

/**
 * Sizes in pixels shared by the timeline views.
 */
public class Dimens {
    /** One thumbnail frame of the video timeline. */
    public static final int THUMB_WIDTH = 120;
    public static final int THUMB_HEIGHT = 120;
}
