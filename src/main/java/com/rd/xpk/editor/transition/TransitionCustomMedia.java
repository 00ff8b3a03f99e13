/*
 * Transition that plays a separate media file between two clips. The file is loaded into a media
 * object that becomes the only attached copy, and prepare sizes it to the frame and clips it to
 * the transition length. The path is written after Transition's fields and read back in the same
 * order by CREATOR.
 */
package com.rd.xpk.editor.transition;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * 说明：自定义转场
 */
public class TransitionCustomMedia extends Transition {
    public static final Parcelable.Creator<TransitionCustomMedia> CREATOR = new Parcelable.Creator<TransitionCustomMedia>() {
        @Override
        public TransitionCustomMedia createFromParcel(Parcel in) {
            TransitionCustomMedia o = new TransitionCustomMedia();
            o.readFromParcel(in);
            o.mediaPath = in.readString();
            return (o);
        }

        @Override
        public TransitionCustomMedia[] newArray(int size) {
            return new TransitionCustomMedia[size];
        }
    };

    private String mediaPath;

    protected TransitionCustomMedia() {
    }

    private TransitionCustomMedia(String mediaPath, ImageObject first, ImageObject second, int duration) {
        super(first, second);
        // A path the editor cannot load gives null, which raises IllegalArgumentException.
        ImageObject imageObject = (ImageObject) EnhanceVideoEditor.createMediaObject(mediaPath);
        if (null == imageObject) {
            throw new IllegalArgumentException("Illegal media path:" + mediaPath);
        }
        // A zero or negative duration means the media's own length is used, and the result is then
        // raised to at least 300.
        if (duration <= 0) {
            duration = imageObject.getDuration();
        }
        this.duration = Math.max(duration, 300);
        setSource(imageObject);

        linkObjects(first, second);

        setArrayItem(mediaKind, 1L);
        this.mediaPath = mediaPath;
    }

    @Override
    public final boolean prepare(EnhanceVideoEditor editor) {

        if (getFirstObject() != null) {
            getFirstObject().applyToEditor(getWidth(), getHeight(), editor);
            // The clip runs from 0 to the shorter of the media's length and duration.
            getFirstObject().setClipRange(0, Math.min(getFirstObject().getDuration(), duration));
        }
        // Null when built by this constructor, since setSource clears the second copy.
        if (getSecondObject() != null) {
            getSecondObject().applyToEditor(getWidth(), getHeight(), editor);
            getSecondObject().setClipRange(0, Math.min(getSecondObject().getDuration(), duration));
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mediaPath);
    }

    @Override
    public final Transition create(ImageObject first, ImageObject second) {
        // getDuration is the media copy's trimmed length once prepared, else the stored duration.
        return new TransitionCustomMedia(mediaPath, first, second, getDuration());
    }
}
