package com.rd.lottie;

import android.graphics.Typeface;

/**
 * Subclass to map a font family to a typeface or a font file path.
 */
public class FontAssetDelegate {

    /**
     * Return the typeface that can be used to draw text with the provided font family and style.
     */
    public Typeface fetchFont(String fontFamily) {
        // The default has no mapping and returns null; subclasses override it.
        return null;
    }

    /**
     * Return the absolute filename that can be used corresponding to file paths in the fonts.json
     */
    public String getFontPath(String fontFamily) {
        // Returns null unless a subclass supplies a path.
        return null;
    }

}
