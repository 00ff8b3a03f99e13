/*
 * Transition that replaces both clips with solid-colour full-frame images. The constructor paints
 * plain image copies with one colour, and prepare stretches them over the frame with no crop or
 * rotation.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 说明：白转场切换
 */
public class TransitionBlinkWhite extends Transition {
    public static final Parcelable.Creator<TransitionBlinkWhite> CREATOR = new Parcelable.Creator<TransitionBlinkWhite>() {
        @Override
        public TransitionBlinkWhite createFromParcel(Parcel in) {
            TransitionBlinkWhite o = new TransitionBlinkWhite();
            o.readFromParcel(in);
            return (o);
        }

        @Override
        public TransitionBlinkWhite[] newArray(int size) {
            return new TransitionBlinkWhite[size];
        }
    };

    protected TransitionBlinkWhite() {
    }

    public TransitionBlinkWhite(ImageObject first, ImageObject second, int duration) {
        this(first, second, duration, Color.WHITE);
    }

    protected TransitionBlinkWhite(ImageObject first, ImageObject second, int duration, int nColor) {
        super(first, second);
        this.duration = Math.max(duration, 300);
        // IsCrop true makes both copies plain ImageObjects, so the colour bytes below take effect
        // instead of reaching VideoObject's empty setImageBytes.
        initObjects(first, second, true);
        byte[] bytes;
        ByteBuffer buffer = ByteBuffer.allocate(Integer.SIZE / 8);

        // The colour int is written as 4 little-endian bytes and given to both copies as image
        // data.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();
        buffer.putInt(nColor);
        bytes = buffer.array();

        getFirstObject().setRotation(0);
        getFirstObject().setImageBytes(bytes);

        getSecondObject().setRotation(0);
        getSecondObject().setImageBytes(bytes);

        // The copies get their own identities, so editor lookups no longer resolve them to the
        // original clips.
        refreshHandles();
        linkObjects(first, second);
    }

    @Override
    public final boolean prepare(EnhanceVideoEditor editor) {
        Rect rect = new Rect(0, 0, getWidth(), getHeight());

        getFirstObject().setScaleMode(0);
        // The anchors mirror each other: the first copy passes its duration as the first argument,
        // and the second copy passes it as the second.
        getFirstObject().setAnchor(getFirstObject().getDuration(), 0);
        getFirstObject().setRectsWithSize(rect, null, getWidth(), getHeight());
        getFirstObject().setCropRects(null, null);
        getFirstObject().setRotation(0);


        getSecondObject().setScaleMode(0);
        getSecondObject().setRectsWithSize(rect, null, getWidth(), getHeight());
        getSecondObject().setAnchor(0, getSecondObject().getDuration());
        getSecondObject().setRotation(0);
        getSecondObject().setCropRects(null, null);
        return true;
    }

    @Override
    public Transition create(ImageObject first, ImageObject second) {
        return new TransitionBlinkWhite(first, second, duration);
    }
}
