package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * Flickering white transition.
 */
public class TBlinkWhite extends TCustomShaderBase {
    protected TBlinkWhite() {
    }

    /**
     * create effect object.
     *
     * @param inMG  leading clip object.
     * @param outMG trailer clip object.
     */
    public TBlinkWhite(MGroup inMG, MGroup outMG) {
        this(inMG, outMG, 0);
    }

    /**
     * Flickering white transition.
     *
     * @param inMG     leading clip object.
     * @param outMG    trailer clip object.
     * @param duration transition time(ms).
     */
    public TBlinkWhite(MGroup inMG, MGroup outMG, int duration) {
        // 0xFFFFFFFF is opaque white in ARGB.
        this(inMG, outMG, duration, 0xFFFFFFFF);
    }

    /**
     * Flickering transition.
     *
     * @param inMG     leading clip object.
     * @param outMG    trailer clip object.
     * @param duration transition time(ms).
     * @param color    Transition color.
     */
    protected TBlinkWhite(MGroup inMG, MGroup outMG, int duration, int color) {
        // The flash color is passed to the blink filter as its parameter.
        super(inMG, outMG, FILTER_TYPE_T_BLINK, new VisualM.FilterParameters(color), duration);
        setOverlap(false);
    }

    /**
     * overlap is always disabled.
     *
     * @param enable
     */
    @Override
    public void setOverlap(boolean enable) {
        // The argument is ignored, so overlap stays off for every blink transition and its
        // subclasses.
        super.setOverlap(false);
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        // This always produces white. Subclasses with another color must override it.
        return new TBlinkWhite(in, out, transitionTime);
    }


    public static final Parcelable.Creator<TBlinkWhite> CREATOR = new Parcelable.Creator<TBlinkWhite>() {
        @Override
        public TBlinkWhite createFromParcel(Parcel in) {
            TBlinkWhite transitionObjectForParticles = new TBlinkWhite();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TBlinkWhite[] newArray(int size) {
            return new TBlinkWhite[size];
        }
    };
}
