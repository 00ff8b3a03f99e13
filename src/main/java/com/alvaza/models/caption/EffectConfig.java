/*
 * Effect configuration whose methods forward to inherited members. Colors and the gradient flag go
 * to the inherited normal color config. setShadow goes to setShadowLayer and addShadow to
 * addShadowLayer. addColorConfig appends an outline config to the inherited outlines list.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;

public class EffectConfig extends LabelObject.EffectConfig {
    public EffectConfig(int type) {
        super(type);
    }

    public EffectConfig() {
    }

    public void addNormalColor(int color, float percent) {
        this.normal.addColor(color, percent);
    }

    public void setNormalGradient(boolean gradient) {
        this.normal.setGradient(gradient);
    }

    public void setShadow(float alpha, float offsetX, float offsetY) {
        setShadowLayer(alpha, offsetX, offsetY);
    }

    public void setShadow(float alpha, float offsetX, float offsetY, EffectConfig shadow) {
        setShadowLayer(alpha, offsetX, offsetY, shadow);
    }

    public void addColorConfig(EffectColorConfig ec) {
        outlines.add(ec);
    }

    public void addShadow(float alpha, float offsetX, float offsetY, EffectConfig shadow) {
        addShadowLayer(alpha, offsetX, offsetY, shadow);
    }
}
