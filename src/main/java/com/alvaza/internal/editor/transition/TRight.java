package com.alvaza.internal.editor.transition;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * The leading clip slides out to the right while the trailing clip slides in from the left.
 */
public class TRight extends TCustomShaderBase {
    private TRight() {
    }

    public TRight(MGroup in, MGroup out) {
        this(in, out, 0);
    }

    public TRight(MGroup in, MGroup out, int duration) {
        super(in, out, FILTER_TYPE_T_DIRECTION, directionParameters(1.0F, 0.0F), duration);
    }

    /**
     * Parameters of the direction filter: the way both clips move, as a unit vector in frame
     * space (x to the right, y downwards). (1, 0) moves them right, (0, 1) down.
     */
    static VisualM.FilterParameters directionParameters(float x, float y) {
        return new VisualM.FilterParameters(new PointF(x, y));
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        // Only the duration is carried over; the effect is fixed by the constructor.
        return new TRight(in, out, transitionTime);
    }

    public static final Parcelable.Creator<TRight> CREATOR = new Parcelable.Creator<TRight>() {
        @Override
        public TRight createFromParcel(Parcel in) {
            TRight transitionObjectForParticles = new TRight();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TRight[] newArray(int size) {
            return new TRight[size];
        }
    };
}
