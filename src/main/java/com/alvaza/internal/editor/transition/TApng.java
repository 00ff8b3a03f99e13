/*
 * Builds a transition that shows an APNG animation over the join of two clip groups. The
 * constructor checks that the APNG file exists, sets the transition time, creates the overlap
 * objects and sets the input objects' status. Later, onApply places both overlap objects
 * statically: the incoming one at its last visible rectangle, and the outgoing one carrying the
 * APNG. Each defaults to the full output frame when its rectangle is empty. The path is the only
 * extra state and is written to the Parcel after the superclass data.
 */
package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;

import java.io.File;
import java.security.InvalidParameterException;

public class TApng extends T {
    private String apngPath;

    private TApng() {
    }

    public TApng(MGroup in, MGroup out, String apngPath) {
        this(in, out, apngPath, 0);
    }

    /**
     * create effect object.
     *
     * @param in           leading clip object.
     * @param out          trailer clip object.
     * @param apngFileName apng file path
     * @param duration     transition time(ms).
     * @throws InvalidParameterException parameter error.
     */
    public TApng(MGroup in, MGroup out, String apngFileName, int duration) {
        super(in, out);
        // An empty path or a missing file throws InvalidParameterException before any state is
        // set.
        if (TextUtils.isEmpty(apngFileName) || !(new File(apngFileName)).exists())
            throw new InvalidParameterException("Apng file path is null or not exists!");
        setTransitionTime(duration);
        createOverlapObjects(in, out);
        setTransitionInputObjectsStatus(in, out);
        this.apngPath = apngFileName;
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        // Goes through the public constructor, so the APNG file must still exist when cloning.
        return new TApng(in, out, apngPath, transitionTime);
    }

    @Override
    protected boolean onApply(EnhanceVideoEditor mEditorEngine) {
        getOverlapIn().setAnimationType(VisualM.AnimationType.STATIC);
        // Falls back from the end rectangle to the start rectangle, then to the whole output frame
        // when both are empty.
        Rect outRect = getOverlapIn(true).getShowRectangleEnd();
        if (outRect.isEmpty()) {
            outRect = getOverlapIn(true).getShowRectangleStart();
        }
        if (outRect.isEmpty())
            outRect.set(0, 0, getWidth(), getHeight());
        getOverlapIn().setFadeInOut(0, 0);
        getOverlapIn().setShowRectangle(outRect);

        getOverlapOut().setAnimationType(VisualM.AnimationType.STATIC);
        getOverlapOut().setAPNGMediaFilePath(apngPath);// set apng path
        Rect in = getOverlapOut(true).getShowRectangleStart();
        if (in.isEmpty())
            in.set(0, 0, getWidth(), getHeight());
        getOverlapOut().setShowRectangle(in);
        getOverlapOut().setFadeInOut(0, 0);
        return true;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Must match writeToParcel, which writes the path after the superclass data.
        apngPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(apngPath);
    }

    public static final Parcelable.Creator<TApng> CREATOR = new Parcelable.Creator<TApng>() {
        @Override
        public TApng createFromParcel(Parcel in) {
            // The private constructor skips the file check, so a restored transition keeps
            // whatever path the Parcel carried.
            TApng transitionObjectForParticles = new TApng();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TApng[] newArray(int size) {
            return new TApng[size];
        }
    };
}
