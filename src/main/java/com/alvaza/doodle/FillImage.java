/*
 * Holds an image fill request and turns it into a DoodleObject fill operation scaled by per-axis
 * ratios. The source image is either a file path or a media object's child group, and it comes
 * with a destination region and an optional clip rectangle. getFillImage builds the operation once
 * and caches it in a transient field. setPath, and setGroup when given a different group, clear
 * that cache so the next call rebuilds it. Only path, region and clip go through the Parcel, so an
 * unparceled instance has no group and no cached operation.
 */
package com.alvaza.doodle;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.DoodleObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;

/**
 * picture filling parameter configuration.
 */
public class FillImage implements Parcelable {
    private String path;
    /**
     * Transient and never parceled; when non-null it takes precedence over path in getFillImage.
     */
    private transient MGroup group;
    private RectF region;
    private RectF clip;
    /**
     * Cached operation; null means the next getFillImage call builds a new one.
     */
    private transient DoodleObject.DoodleOp.FillImage fillImage;

    /**
     * media must be non-null here, and path stays null, so getFillImage builds from the group.
     */
    public FillImage(MediaObject media, RectF region) {
        this.group = media.getInternalObj().getChildGroup();
        this.region = region;
    }

    public FillImage(String path, RectF region) {
        this.path = path;
        this.region = region;
    }

    public FillImage(String path, RectF region, RectF clip) {
        this.path = path;
        this.region = region;
        this.clip = clip;
    }

    /**
     * Region and clip are scaled per axis, e.g. region (10,20,110,220) with ratioX 2 and ratioY
     * 0.5 gives (20,10,220,110); a null region or clip is passed on as null.
     */
    DoodleObject.DoodleOp.FillImage getFillImage(float ratioX, float ratioY) {

        RectF destRect = null;
        if (region != null) {
            destRect = new RectF(region.left * ratioX, region.top * ratioY,
                    region.right * ratioX, region.bottom * ratioY);
        }
        RectF srcRect = null;
        if (clip != null) {
            srcRect = new RectF(clip.left * ratioX, clip.top * ratioY,
                    clip.right * ratioX, clip.bottom * ratioY);
        }

        // The scaled rectangles are used only when the operation is built; a cached one is
        // returned as it is, and if a group exists it gets enableCached(true) first.
        if (fillImage == null) {
            if (group != null) {
                fillImage = new DoodleObject.DoodleOp.FillImage(group, destRect, srcRect);
            } else {
                fillImage = new DoodleObject.DoodleOp.FillImage(path, destRect, srcRect);
            }
        } else if (group != null) {
            group.enableCached(true);
        }
        return fillImage;
    }

    /**
     * Region and clip are copied into new RectF objects, but group is the same reference and the
     * cached operation is not carried over, so the copy builds its own on first use.
     */
    public FillImage copy() {
        FillImage copy = new FillImage();
        copy.path = path;
        copy.group = group;
        if (region != null) {
            copy.region = new RectF(region);
        }

        if (clip != null) {
            copy.clip = new RectF(clip);
        }

        return copy;
    }

    public void setGroup(MGroup group) {
        // Passing the group already held keeps the built operation; only a different group clears
        // it.
        if (this.group != group){
            this.group = group;
            fillImage = null;
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        fillImage = null;
    }

    public RectF getRegion() {
        return region;
    }

    public void setRegion(RectF region) {
        this.region = region;
    }

    public RectF getClip() {
        return clip;
    }

    public void setClip(RectF clip) {
        this.clip = clip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order path, region, clip must match the read order in readFromParcel.
        dest.writeString(path);
        dest.writeParcelable(region, flags);
        dest.writeParcelable(clip, flags);
    }

    public void readFromParcel(Parcel in) {
        path = in.readString();
        region = in.readParcelable(RectF.class.getClassLoader());
        clip = in.readParcelable(RectF.class.getClassLoader());
    }

    protected FillImage(Parcel in) {
        readFromParcel(in);
    }

    public FillImage() {
    }

    public static final Parcelable.Creator<FillImage> CREATOR = new Parcelable.Creator<FillImage>() {
        @Override
        public FillImage createFromParcel(Parcel in) {
            return new FillImage(in);
        }

        @Override
        public FillImage[] newArray(int size) {
            return new FillImage[size];
        }
    };
}
