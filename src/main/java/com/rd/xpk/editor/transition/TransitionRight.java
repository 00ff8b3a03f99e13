/*
 * Lays out a horizontal slide. The first object moves right by a full frame width, and the second
 * enters from the left and ends at its own rect. When a source uses fit mode 2, has no crop and
 * covers the whole frame, a crop is computed with fitRectByRatio and stored on the object first.
 * For the first object, this pass also pushes the layout to the editor and reads back the outer
 * rect. The overhang of that outer rect, held in abs, is added to both movements so the two
 * objects stay a frame width apart.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

public class TransitionRight extends Transition {

    public static final Parcelable.Creator<TransitionRight> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            TransitionRight right = new TransitionRight();
            right.readFromParcel(parcel);
            return right;
        }

        @Override
        public final Object[] newArray(int size) {
            return new TransitionRight[size];
        }
    };

    private TransitionRight() {
    }

    public TransitionRight(ImageObject first, ImageObject second, int duration) {
        super(first, second);
        // Durations below 300 are raised to 300.
        this.duration = Math.max(duration, 300);
        attachObjects(first, second);
        linkObjects(first, second);
    }

    @Override
    protected final boolean prepare(EnhanceVideoEditor editor) {
        ImageObject firstObject = this.getFirstOrOverride();
        Rect firstStart = firstObject.getOuterRect();
        Rect firstEnd = new Rect();
        // abs stays 0 unless the fit path below runs. Then it is the distance the fitted outer
        // rect reaches past the left edge.
        int abs = 0;
        if (firstStart.isEmpty()) {
            firstStart = firstObject.getInnerRect();
        }
        // an uncropped source that covers the whole frame gets a computed crop first
        if (firstObject.getFitMode() == 2 && firstObject.getCropRect().isEmpty() && firstStart.contains(new Rect(0, 0, getWidth(), getHeight()))) {
            // Here fitRectByRatio writes its result into firstStart. applyToEditor then runs
            // before getOuterRect so the rect read back reflects the new crop; for example, a left
            // of -40 gives abs 40.
            fitRectByRatio(firstObject.getWidth(), firstObject.getHeight(), getWidth(), getHeight(), firstStart);
            getFirstObject().setCropRects(firstStart, firstStart);
            getFirstObject().applyToEditor(getWidth(), getHeight(), editor);
            Rect outerRect = getFirstObject().getOuterRect();
            abs = Math.abs(outerRect.left);
            firstStart = outerRect;
        }
        if (firstStart.isEmpty()) {
            firstStart.set(0, 0, getWidth(), getHeight());
        }
        firstEnd.set(firstStart);
        // With a width of 720 and abs 40, a start left of -40 moves by 760 to end at 720, just
        // past the right edge.
        firstEnd.offset(abs + getWidth(), 0);
        getFirstObject().setRectsWithSize(firstStart, firstEnd, getWidth(), getHeight());
        getFirstObject().setScaleMode(1);
        ImageObject secondSource = this.getSecondOrOverride();
        Rect secondStart = secondSource.getInnerRect();
        Rect secondEnd;
        if (secondSource.getFitMode() == 2 && secondSource.getCropRect().isEmpty() && secondStart.contains(new Rect(0, 0, getWidth(), getHeight()))) {
            fitRectByRatio(secondSource.getWidth(), secondSource.getHeight(), getWidth(), getHeight(), secondStart);
            getSecondObject().setCropRects(secondStart, secondStart);
            // Emptying secondStart sends the next branch to the full-frame rect, because the
            // computed crop now carries the fit.
            secondStart.setEmpty();
        }

        // secondEnd is the second object's end rect and is kept as a separate copy, so the offsets
        // below move only the start rect.
        if (secondStart.isEmpty()) {
            secondEnd = new Rect(0, 0, getWidth(), getHeight());
            secondStart.set(secondEnd);
        } else {
            secondEnd = new Rect(secondStart);
        }

        // For a full-frame rect 0..720 with abs 40, the start becomes -760..-40, left of the frame
        // by the same gap the first object uses.
        secondStart.offset(-getWidth(), 0);
        secondStart.offset(-abs, 0);
        getSecondObject().setRectsWithSize(secondStart, secondEnd, getWidth(), getHeight());
        getSecondObject().setScaleMode(1);
        return true;
    }

    @Override
    public final Transition create(ImageObject first, ImageObject second) {
        // Builds a new instance of this kind for another pair, keeping the duration.
        return new TransitionRight(first, second, this.duration);
    }
}
