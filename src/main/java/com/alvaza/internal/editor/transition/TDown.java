/*
 * Transition using the direction shader filter, with filter parameters built by
 * TRight.directionParameters from the pair (0.0, 1.0). The private constructor serves the Parcel
 * creator, which restores state through readFromParcel.
 */
package com.alvaza.internal.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;

public class TDown extends TCustomShaderBase {
    private TDown() {
    }

    public TDown(MGroup in, MGroup out) {
        this(in, out, 0);
    }

    public TDown(MGroup in, MGroup out, int duration) {
        super(in, out, FILTER_TYPE_T_DIRECTION, TRight.directionParameters(0.0F, 1.0F), duration);
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        // The copy keeps the transition time, and the constructor rebuilds the direction
        // parameters.
        return new TDown(in, out, transitionTime);
    }


    public static final Parcelable.Creator<TDown> CREATOR = new Parcelable.Creator<TDown>() {
        @Override
        public TDown createFromParcel(Parcel in) {
            TDown transitionObjectForParticles = new TDown();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TDown[] newArray(int size) {
            return new TDown[size];
        }
    };
}
