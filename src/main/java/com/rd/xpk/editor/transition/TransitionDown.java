/*
 * Transition that slides the outgoing clip down off the frame while the incoming clip slides down
 * from above into its rest position; prepare computes start and end rects for both copies, using
 * scale mode 1.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * 说明：转场的向下效果
 */
public class TransitionDown extends Transition {
    public static final Parcelable.Creator<TransitionDown> CREATOR = new Parcelable.Creator<TransitionDown>() {
        @Override
        public TransitionDown createFromParcel(Parcel in) {
            TransitionDown o = new TransitionDown();
            o.readFromParcel(in);
            return (o);
        }

        @Override
        public TransitionDown[] newArray(int size) {
            return new TransitionDown[size];
        }
    };
    private TransitionDown() {
    }

    public TransitionDown(ImageObject first, ImageObject second, int duration) {
        super(first, second);
        this.duration = Math.max(duration, 300);
        attachObjects(first, second);
        linkObjects(first, second);
    }

    @Override
    public final boolean prepare(EnhanceVideoEditor editor) {
        getFirstObject().setScaleMode(1);

        ImageObject input = getFirstOrOverride();
        Rect outRect = input.getOuterRect();
        if (outRect.isEmpty()) {
            outRect = input.getInnerRect();
            if (outRect.isEmpty()) {
                outRect.set(0, 0, getWidth(), getHeight());
            }
        }
        // Moving by height minus the top edge puts the first clip's top exactly at the bottom
        // edge: with height 1080 and top 100 it moves 980, to top 1080.
        int anchorY = outRect.top;
        Rect animateOut = new Rect(outRect);
        animateOut.offset(0, getHeight() - anchorY);
        getFirstObject().setRectsWithSize(outRect, animateOut, getWidth(), getHeight());

        getSecondObject().setScaleMode(1);
        Rect secondStart = getSecondOrOverride().getInnerRect();
        Rect animateIn;
        if (secondStart.isEmpty()) {
            secondStart = new Rect(0, 0, getWidth(), getHeight());
            animateIn = new Rect(secondStart);
        } else {
            animateIn = new Rect(secondStart);
        }
        // animateIn was copied before this shift, so it is the resting rect; the start is moved up
        // by the same distance, e.g. from top 0 to -980.
        secondStart.offset(0, anchorY - getHeight());
        getSecondObject().setRectsWithSize(secondStart, animateIn, getWidth(), getHeight());
        return true;
    }

    @Override
    public final Transition create(ImageObject first, ImageObject second) {
        return new TransitionDown(first, second, duration);
    }
}
