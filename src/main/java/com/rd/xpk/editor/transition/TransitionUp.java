/*
 * Lays out a vertical slide in which the first object leaves through the top and the second enters
 * from below. Both objects use scale mode 1. The first object's top offset is shared by both
 * movements, so the two rects stay one frame height apart.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

public class TransitionUp extends Transition {

    public static final Parcelable.Creator<TransitionUp> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            TransitionUp up = new TransitionUp();
            up.readFromParcel(parcel);
            return up;
        }

        @Override
        public final Object[] newArray(int size) {
            return new TransitionUp[size];
        }
    };

    private TransitionUp() {
    }

    public TransitionUp(ImageObject first, ImageObject second, int duration) {
        super(first, second);
        // Durations below 300 are raised to 300.
        this.duration = Math.max(duration, 300);
        attachObjects(first, second);
        linkObjects(first, second);
    }

    @Override
    protected final boolean prepare(EnhanceVideoEditor editor) {
        getFirstObject().setScaleMode(1);
        ImageObject imageObject = getFirstOrOverride();
        Rect rect = imageObject.getOuterRect();
        if (rect.isEmpty()) {
            rect = imageObject.getInnerRect();
            // Unlike the other rects here, this last fallback uses the object's own width and
            // height rather than the output frame size.
            if (rect.isEmpty()) {
                rect.set(0, 0, imageObject.getWidth(), imageObject.getHeight());
            }
        }
        // top is captured before either offset. The first object then moves up by the frame height
        // minus top, and the second starts the same distance lower.
        int top = rect.top;
        Rect firstEnd = new Rect(rect);
        // With a frame height of 1280 and a top of 0, the end rect is 1280 pixels above the start.
        // With a top of 100, it moves up 1180, so the end top is -1080.
        firstEnd.offset(0, -getHeight() + top);
        getFirstObject().setRectsWithSize(rect, firstEnd, getWidth(), getHeight());
        Rect secondStart = null;
        getSecondObject().setScaleMode(1);
        secondStart = getSecondOrOverride().getInnerRect();
        if (secondStart.isEmpty()) {
            // When the second object has no inner rect, its end is the full frame and its start is
            // a separate copy, so the offset below moves only the start.
            rect = new Rect(0, 0, getWidth(), getHeight());
            secondStart = new Rect(rect);
        } else {
            rect = new Rect(secondStart);
        }

        // With a height of 1280 and a top of 0, the second object starts at y 1280, just below the
        // frame, and slides up to its end rect.
        secondStart.offset(0, getHeight() - top);
        getSecondObject().setRectsWithSize(secondStart, rect, getWidth(), getHeight());
        return true;
    }

    @Override
    public final Transition create(ImageObject first, ImageObject second) {
        // Builds a new instance of this kind for another pair, keeping the duration.
        return new TransitionUp(first, second, this.duration);
    }
}
