package com.rd.xpkuisdk;

/**
 * Default values of the SDK's editors.
 */
public class DefaultValues {
    /** The font list's first entry: the system font. */
    public static final int DEFAULT_FONT_ID = 0;
}
