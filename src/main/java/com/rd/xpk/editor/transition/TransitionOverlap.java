/*
 * Sets up an overlap transition between two image objects. The first object is laid out at its
 * current outer rect, falling back to its inner rect and then to the whole output frame. The
 * second object is laid out at its inner rect, or the whole frame if that is empty. prepare gives
 * the two objects mirrored anchor pairs built from their own durations, and uses scale mode 0 for
 * both.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

public class TransitionOverlap extends Transition {

    public static final Parcelable.Creator<TransitionOverlap> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            TransitionOverlap overlap = new TransitionOverlap();
            overlap.readFromParcel(parcel);
            return overlap;
        }

        @Override
        public final Object[] newArray(int size) {
            return new TransitionOverlap[size];
        }
    };

    private TransitionOverlap() {
    }

    public TransitionOverlap(ImageObject first, ImageObject second, int duration) {
        super(first, second);
        // Durations below 300 are raised to 300, so 120 becomes 300 while 500 is kept.
        this.duration = Math.max(duration, 300);
        attachObjects(first, second);
        linkObjects(first, second);
    }

    @Override
    protected final boolean prepare(EnhanceVideoEditor editor) {
        getFirstObject().setScaleMode(0);
        Rect rect = this.getFirstOrOverride().getOuterRect();
        // The first object's start rect falls back from the outer rect to the inner rect, and then
        // to the full output frame.
        if (rect.isEmpty()) {
            rect = this.getFirstOrOverride().getInnerRect();
        }

        if (rect.isEmpty()) {
            rect.set(0, 0, getWidth(), getHeight());
        }

        // The anchor pairs are mirrored: the first object gets (0, its duration) and the second
        // gets (its duration, 0).
        getFirstObject().setAnchor(0, getFirstObject().getDuration());
        getFirstObject().setRectsWithSize(rect, null, getWidth(), getHeight());
        getSecondObject().setScaleMode(0);
        Rect innerRect = this.getSecondOrOverride().getInnerRect();
        if (innerRect.isEmpty()) {
            innerRect.set(0, 0, getWidth(), getHeight());
        }
        getSecondObject().setRectsWithSize(innerRect, null, getWidth(), getHeight());
        getSecondObject().setAnchor(getSecondObject().getDuration(), 0);
        return true;
    }

    @Override
    public final Transition create(ImageObject first, ImageObject second) {
        // Builds a fresh transition of the same kind for a new pair of objects, carrying over this
        // instance's clamped duration.
        return new TransitionOverlap(first, second, this.duration);
    }
}
