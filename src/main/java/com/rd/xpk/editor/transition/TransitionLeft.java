/*
 * Transition that pushes the outgoing clip off the left edge while the incoming clip enters from
 * the right. For fit-mode-2 clips that have no crop and whose rect covers the frame, it first
 * refits the rect with fitRectByRatio and applies it as a crop. Both paths are then shifted by the
 * resulting left gap.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * 说明：转场的向左效果
 */
public class TransitionLeft extends Transition {
    public static final Parcelable.Creator<TransitionLeft> CREATOR = new Parcelable.Creator<TransitionLeft>() {
        @Override
        public TransitionLeft createFromParcel(Parcel in) {
            TransitionLeft o = new TransitionLeft();
            o.readFromParcel(in);
            return (o);
        }

        @Override
        public TransitionLeft[] newArray(int size) {
            return new TransitionLeft[size];
        }
    };

    private TransitionLeft() {
    }

    public TransitionLeft(ImageObject first, ImageObject second, int duration) {
        super(first, second);
        this.duration = Math.max(duration, 300);
        attachObjects(first, second);
        linkObjects(first, second);
    }

    @Override
    protected final boolean prepare(EnhanceVideoEditor editor) {
        int nAdjustLeft = 0;
        ImageObject input = getFirstOrOverride();
        Rect outRect = input.getOuterRect();
        if (outRect.isEmpty()) {
            outRect = input.getInnerRect();
        }
        // Taken only when fit mode is 2, no crop is set and the rect covers the whole frame; after
        // cropping, the first copy is re-applied so that its outer rect reflects the crop.
        if (input.getFitMode() == 2 && input.getCropRect().isEmpty()
                && outRect.contains(new Rect(0, 0, getWidth(), getHeight()))) {
            fitRectByRatio(input.getWidth(), input.getHeight(), getWidth(), getHeight(), outRect);
            getFirstObject().setCropRects(outRect, outRect);
            getFirstObject().applyToEditor(getWidth(), getHeight(), editor);
            outRect = getFirstObject().getOuterRect();
            // The gap is the distance of the refitted rect's left edge from 0.
            nAdjustLeft = Math.abs(outRect.left);
        }
        if (outRect.isEmpty()) {
            outRect.set(0, 0, getWidth(), getHeight());
        }


        Rect animateOut = new Rect(outRect);
        // The end rect lies one frame width plus the gap to the left, e.g. width 1920, left -100
        // and gap 100 give an end left of -2120.
        animateOut.offset(-getWidth(), 0);
        animateOut.offset(-nAdjustLeft, 0); //尝试去掉左边的缝隙
        getFirstObject().setRectsWithSize(outRect, animateOut, getWidth(), getHeight());
        getFirstObject().setScaleMode(1);

        ImageObject output = getSecondOrOverride();
        Rect secondStart = output.getInnerRect();
        Rect animateIn;
        if (output.getFitMode() == 2 && output.getCropRect().isEmpty()
                && secondStart.contains(new Rect(0, 0, getWidth(), getHeight()))) {
            fitRectByRatio(output.getWidth(), output.getHeight(), getWidth(), getHeight(), secondStart);
            getSecondObject().setCropRects(secondStart, secondStart);
            // Emptied so that the default full-frame start below is used.
            secondStart.setEmpty();
        }
        if (secondStart.isEmpty()) {
            // The default start is the frame shifted by the gap and then by one width: with width
            // 1920 and gap 100 it starts at left 2020 and ends on the frame, 0 to 1920.
            secondStart.set(nAdjustLeft, 0, getWidth() + nAdjustLeft, getHeight());
            animateIn = new Rect(0, 0, getWidth(), getHeight());
        } else  {
            secondStart.offset(nAdjustLeft, 0); //尝试去掉左边的缝隙
            animateIn = new Rect(secondStart);
        }
        secondStart.offset(getWidth(), 0);
        getSecondObject().setRectsWithSize(secondStart, animateIn, getWidth(), getHeight());
        getSecondObject().setScaleMode(1);
        return true;
    }

    @Override
    public final Transition create(ImageObject first, ImageObject second) {
        return new TransitionLeft(first, second, duration);
    }


}
