package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;

/**
 * Flickering black transition.
 */
public class TBlinkBlack extends TBlinkWhite {
    private TBlinkBlack() {
    }

    /**
     * create effect object.
     *
     * @param inMG  leading clip object.
     * @param outMG trailer clip object.
     */
    public TBlinkBlack(MGroup inMG, MGroup outMG) {
        this(inMG, outMG, 0);
    }

    /**
     * Flickering black transition.
     *
     * @param inMG     leading clip object.
     * @param outMG    trailer clip object.
     * @param duration transition time(ms).
     */
    public TBlinkBlack(MGroup inMG, MGroup outMG, int duration) {
        // 0xFF000000 is opaque black in ARGB. The blink filter and the disabled overlap come from
        // TBlinkWhite.
        super(inMG, outMG, duration, 0xFF000000);
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        // Builds a TBlinkBlack so the clone stays black. The inherited clone would produce white.
        return new TBlinkBlack(in, out, transitionTime);
    }


    public static final Parcelable.Creator<TBlinkBlack> CREATOR = new Parcelable.Creator<TBlinkBlack>() {
        @Override
        public TBlinkBlack createFromParcel(Parcel in) {
            // The object is created empty and then filled from the parcel, as in the parent.
            TBlinkBlack transitionObjectForParticles = new TBlinkBlack();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TBlinkBlack[] newArray(int size) {
            return new TBlinkBlack[size];
        }
    };
}
