/*
 * Blink transition that flashes black instead of white; all layout comes from
 * TransitionBlinkWhite, and only the colour passed to its protected constructor differs.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * 说明：黑转场切换
 */
public class TransitionBlinkBlack extends TransitionBlinkWhite {
    public static final Parcelable.Creator<TransitionBlinkBlack> CREATOR = new Parcelable.Creator<TransitionBlinkBlack>() {
        @Override
        public TransitionBlinkBlack createFromParcel(Parcel in) {
            TransitionBlinkBlack o = new TransitionBlinkBlack();
            o.readFromParcel(in);
            return (o);
        }

        @Override
        public TransitionBlinkBlack[] newArray(int size) {
            return new TransitionBlinkBlack[size];
        }
    };

    private TransitionBlinkBlack() {
    }

    public TransitionBlinkBlack(ImageObject first, ImageObject second, int duration) {
        super(first, second, duration, Color.BLACK);
    }

    @Override
    public final Transition create(ImageObject first, ImageObject second) {
        // Rebuilds with the same duration; this constructor keeps the colour black.
        return new TransitionBlinkBlack(first, second, duration);
    }
}
