/*
 * Exposes the inherited color config under shorter names: a gradient flag, outline width, and
 * color angle with optional translation, each forwarded to the parent method. It also appends a
 * ready EffectColor straight to the inherited colors list.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;

public class EffectColorConfig extends LabelObject.EffectColorConfig {

    @Override
    public LabelObject.EffectColorConfig addColor(int color, float percent) {
        return super.addColor(color, percent);
    }

    public void gradient(boolean gradient) {
        setGradient(gradient);
    }

    public void setOutline(float outlineWidth) {
        setOutlineWidth(outlineWidth);
    }

    public void setColorAngle(float angle) {
        setColorAngleFactor(angle);
    }

    public void setColorAngle(float angle, float translateX, float translateY) {
        setColorAngleFactor(angle, translateX, translateY);
    }

    public void addColor(EffectColor effectColor) {
        colors.add(effectColor);
    }
}
