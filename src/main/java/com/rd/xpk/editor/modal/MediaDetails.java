package com.rd.xpk.editor.modal;

/**
 * The track properties the engine reads from a file into its array: video tracks, audio tracks,
 * audio sample rate, audio channels, video codec id, audio codec id.
 */
public class MediaDetails {
    private final int[] values = new int[6];

    /**
     * The array the engine fills.
     */
    public int[] getValues() {
        return values;
    }
}
