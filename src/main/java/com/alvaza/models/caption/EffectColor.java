/*
 * Public subclass of LabelObject.EffectColor that only passes a color, and optionally a factor, to
 * its parent constructors.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;

public class EffectColor extends LabelObject.EffectColor {

    public EffectColor(int color) {
        super(color);
    }

    public EffectColor(int color, float factor) {
        super(color, factor);
    }
}
