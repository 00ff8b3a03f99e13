package com.pelvovik.model;

/**
 * An item drawn over the video (caption, sticker, graffiti). Items are added to the engine in
 * the order of this time, so the one placed on top last is drawn above the others.
 */
public interface ZOrderOnTop {

    /**
     * When the item was last placed on top (ms since the epoch).
     */
    long getZOrderOnTopTime();
}
