/*
 * Immutable IAnimation holder whose filter id, screen, kok and paint flags, and writing mode are
 * all fixed at construction.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IAnimation;

public class IAnimationImpl implements IAnimation {
    private int nFilterId;
    private boolean isApplyScreen;
    private boolean isKok;
    private boolean isPaintMode;

    /**
     * The -1 default is always replaced, because the only constructor assigns this field.
     */
    private int writingMode = -1;

    public IAnimationImpl(int id, boolean isApplyScreen, boolean isKok, boolean isPaintMode, int writingMode) {
        this.nFilterId = id;
        this.isApplyScreen = isApplyScreen;
        this.isKok = isKok;
        this.isPaintMode = isPaintMode;
        this.writingMode = writingMode;
    }

    @Override
    public int getId() {
        return nFilterId;
    }


    @Override
    public boolean isApplyScreen() {
        return isApplyScreen;
    }

    @Override
    public boolean isKok() {
        return isKok;
    }

    @Override
    public boolean isPaintMode() {
        return isPaintMode;
    }

    @Override
    public int getWritingMode() {
        return writingMode;
    }

}
