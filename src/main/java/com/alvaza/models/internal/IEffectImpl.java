/*
 * Mutable IEffect holding a filter id, duration and color, each of which stays zero until its
 * setter runs.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IEffect;

public class IEffectImpl implements IEffect {
    private int nFilterId;
    private float duration;
    private int color;

    @Override
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public int getId() {
        return nFilterId;
    }

    public void setFilterId(int nFilterId) {
        this.nFilterId = nFilterId;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
