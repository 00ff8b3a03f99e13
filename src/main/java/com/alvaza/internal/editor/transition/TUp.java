package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;

/**
 * The leading clip slides out upwards while the trailing clip slides in from below.
 */
public class TUp extends TCustomShaderBase {
    private TUp() {
    }

    public TUp(MGroup in, MGroup out) {
        this(in, out, 0);
    }

    public TUp(MGroup in, MGroup out, int duration) {
        super(in, out, FILTER_TYPE_T_DIRECTION, TRight.directionParameters(0.0F, -1.0F), duration);
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        // Only the duration is carried over; the effect is fixed by the constructor.
        return new TUp(in, out, transitionTime);
    }

    public static final Parcelable.Creator<TUp> CREATOR = new Parcelable.Creator<TUp>() {
        @Override
        public TUp createFromParcel(Parcel in) {
            TUp transitionObjectForParticles = new TUp();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TUp[] newArray(int size) {
            return new TUp[size];
        }
    };
}
