package com.alvaza.internal.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;

import java.io.File;
import java.security.InvalidParameterException;

/**
 * A transition driven by a gray image: where the image is darker the trailing clip shows
 * earlier, where it is lighter later.
 */
public class TGray extends TCustomShaderBase {
    private String grayPath;

    private TGray() {
    }

    public TGray(MGroup in, MGroup out, String grayPath) {
        this(in, out, grayPath, 0);
    }

    /**
     * create effect object.
     *
     * @param in       leading clip object.
     * @param out      trailer clip object.
     * @param grayPath gray image file path
     * @param duration transition time(ms).
     * @throws InvalidParameterException parameter error.
     */
    public TGray(MGroup in, MGroup out, String grayPath, int duration) {
        super(in, out, FILTER_TYPE_T_GRAY, null, duration);
        if (TextUtils.isEmpty(grayPath) || !(new File(grayPath)).exists())
            throw new InvalidParameterException("Gray file path is null or not exists!");
        this.grayPath = grayPath;
    }

    @Override
    public T clone(MGroup in, MGroup out) {
        return new TGray(in, out, grayPath, transitionTime);
    }

    @Override
    protected boolean onApply(EnhanceVideoEditor mEditorEngine) {
        boolean result = super.onApply(mEditorEngine);
        // The gray image is stretched over the whole output area of the trailing overlap object.
        getOverlapOut().setGrayMediaFilePath(grayPath, new Rect(0, 0, getWidth(), getHeight()));
        return result;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // This must match the write order: the base fields first, then the path.
        grayPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(grayPath);
    }

    public static final Parcelable.Creator<TGray> CREATOR = new Parcelable.Creator<TGray>() {
        @Override
        public TGray createFromParcel(Parcel in) {
            TGray transitionObjectForParticles = new TGray();
            transitionObjectForParticles.readFromParcel(in);
            return transitionObjectForParticles;
        }

        @Override
        public TGray[] newArray(int size) {
            return new TGray[size];
        }
    };
}
