package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;

/**
 * The leading clip slides out to the left while the trailing clip slides in from the right.
 */
public class TLeft extends TCustomShaderBase {
    private TLeft() {
    }

    public TLeft(MGroup in, MGroup out) {
        this(in, out, 0);
    }

    public TLeft(MGroup in, MGroup out, int duration) {
        super(in, out, FILTER_TYPE_T_DIRECTION, TRight.directionParameters(-1.0F, 0.0F), duration);
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        // Only the duration is carried over; the effect is fixed by the constructor.
        return new TLeft(in, out, transitionTime);
    }

    public static final Parcelable.Creator<TLeft> CREATOR = new Parcelable.Creator<TLeft>() {
        @Override
        public TLeft createFromParcel(Parcel in) {
            TLeft transitionObjectForParticles = new TLeft();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TLeft[] newArray(int size) {
            return new TLeft[size];
        }
    };
}
