package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;

/**
 * The trailing clip fades in over the leading clip in place; neither is moved.
 */
public class TOverlap extends TCustomShaderBase {
    private TOverlap() {
    }

    public TOverlap(MGroup in, MGroup out) {
        this(in, out, 0);
    }

    public TOverlap(MGroup in, MGroup out, int duration) {
        super(in, out, FILTER_TYPE_T_OVERLAP, null, duration);
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        // Only the duration is carried over; the effect is fixed by the constructor.
        return new TOverlap(in, out, transitionTime);
    }

    public static final Parcelable.Creator<TOverlap> CREATOR = new Parcelable.Creator<TOverlap>() {
        @Override
        public TOverlap createFromParcel(Parcel in) {
            TOverlap transitionObjectForParticles = new TOverlap();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TOverlap[] newArray(int size) {
            return new TOverlap[size];
        }
    };
}
