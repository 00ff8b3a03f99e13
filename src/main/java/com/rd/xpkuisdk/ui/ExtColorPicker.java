package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text picture screen's colour picker: a row in portrait, a column beside the picture in
 * landscape.
 */
public class ExtColorPicker extends ColorPicker {

    public ExtColorPicker(Context context) {
        super(context);
    }

    public ExtColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLandscape(boolean landscape) {
        vertical = landscape;
        invalidate();
    }
}
