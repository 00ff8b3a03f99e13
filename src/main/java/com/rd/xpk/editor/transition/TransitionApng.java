/*
 * Transition that overlays an APNG file on the incoming clip. The constructor checks that the file
 * exists, sets duration to at least 300, and makes and links the clip copies. prepare lays both
 * copies out without motion and attaches the APNG to the second copy as its secondary path. The
 * path is parceled after Transition's fields.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

import java.io.File;
import java.security.InvalidParameterException;

public class TransitionApng extends Transition {
    private String apngPath;

    public static final Parcelable.Creator<TransitionApng> CREATOR = new Parcelable.Creator<TransitionApng>() {
        @Override
        public TransitionApng createFromParcel(Parcel in) {
            TransitionApng o = new TransitionApng();
            o.readFromParcel(in);
            return (o);
        }

        @Override
        public TransitionApng[] newArray(int size) {
            return new TransitionApng[size];
        }
    };

    private TransitionApng() {
    }

    public TransitionApng(ImageObject first, ImageObject second, String apngPath, int duration) {
        super(first, second);
        // An empty path or a file missing from disk raises InvalidParameterException before any
        // copies are made.
        if (TextUtils.isEmpty(apngPath) || !new File(apngPath).exists()) {
            throw new InvalidParameterException("Apng file path is null or not exists!");
        }
        this.duration = Math.max(duration, 300);
        attachObjects(first, second);
        linkObjects(first, second);

        this.apngPath = apngPath;
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        apngPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(apngPath);
    }

    @Override
    protected final boolean prepare(EnhanceVideoEditor editor) {
        getFirstObject().setScaleMode(0);
        // The first clip keeps its visible rect: the outer rect, else the inner rect, else the
        // full frame.
        Rect inRect = getFirstOrOverride().getOuterRect();
        if (inRect.isEmpty()) {
            inRect = getFirstOrOverride().getInnerRect();
        }
        if (inRect.isEmpty()) {
            inRect.set(0, 0, getWidth(), getHeight());
        }
        getFirstObject().setAnchor(0, 0);
        // A null second rect is passed, so unlike the sliding transitions no end position is
        // given.
        getFirstObject().setRectsWithSize(inRect, null, getWidth(), getHeight());

        getSecondObject().setScaleMode(0);
        getSecondObject().setSecondaryPath(apngPath);
        Rect outRect = getSecondOrOverride().getInnerRect();
        if (outRect.isEmpty()) {
            outRect.set(0, 0, getWidth(), getHeight());
        }
        getSecondObject().setRectsWithSize(outRect, null, getWidth(), getHeight());
        getSecondObject().setAnchor(0, 0);
        return true;
    }

    @Override
    public final Transition create(ImageObject first, ImageObject second) {
        // A new transition for other clips reuses this APNG path and duration.
        return new TransitionApng(first, second, apngPath, duration);
    }
}
