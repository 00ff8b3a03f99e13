/*
 * Mutable, Parcelable record of how one media item is used in the edit: trim bounds, the usable
 * source window, a clip range in two time scales, a range seeded from the trim, the media object,
 * speed, a type flag, an optional ExtPicInfo, an edit flag and a crop mode. Most numbers are
 * public fields set directly by callers; the constructors only seed them.
 */
package com.rd.xpkuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.MediaObject;

/**
 * A media item's edit settings on the timeline: its trim, the source range, its clip range,
 * speed, crop mode and whether it is an ext-pic (text picture) item.
 */
public class VideoOb implements Parcelable {
    /**
     * Copied into rangeStart and rangeEnd by the main constructor; since all four are public, the
     * two pairs can differ afterwards.
     */
    public int trimStart;
    public int trimEnd;
    /** Where the usable source starts (ms) ... */
    public int baseOffset;
    /** ... and ends. */
    public int maxEnd;
    /** The clip, in displayed time from baseOffset. */
    public int clipStart;
    public int clipEnd;
    /** The clip in source time: clip times the speed factor. */
    public int scaledStart;
    public int scaledEnd;
    public int rangeStart;
    public int rangeEnd;
    public MediaObject media;
    /**
     * Defaults to 1; getSpeed and getFactor both return this same value.
     */
    private float speed = 1f;
    /** 1 marks an ext-pic item. */
    public int type;
    private ExtPicInfo extPicInfo;
    private int editFlag;
    private int cropMode;

    /**
     * Seeds scaledStart and scaledEnd with the clip values and rangeStart and rangeEnd with the
     * trim values; cropMode is not a parameter and stays 0.
     */
    public VideoOb(int trimStart, int trimEnd, int baseOffset, int maxEnd, int clipStart, int clipEnd,
                   MediaObject media, float speed, int type, ExtPicInfo extPicInfo, int editFlag) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.baseOffset = baseOffset;
        this.maxEnd = maxEnd;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
        this.scaledStart = clipStart;
        this.scaledEnd = clipEnd;
        this.rangeStart = trimStart;
        this.rangeEnd = trimEnd;
        this.media = media;
        this.speed = speed;
        this.type = type;
        this.extPicInfo = extPicInfo;
        this.editFlag = editFlag;
    }

    /**
     * Takes scaled, range and cropMode from other after the main constructor has seeded them, so
     * the copy keeps other's values instead of reseeded ones. The media and ExtPicInfo references
     * are shared, not cloned, so editing the copy's ExtPicInfo also changes the original's.
     */
    public VideoOb(VideoOb other) {
        this(other.trimStart, other.trimEnd, other.baseOffset, other.maxEnd, other.clipStart, other.clipEnd,
                other.media, other.speed, other.type, other.extPicInfo, other.editFlag);
        scaledStart = other.scaledStart;
        scaledEnd = other.scaledEnd;
        rangeStart = other.rangeStart;
        rangeEnd = other.rangeEnd;
        cropMode = other.cropMode;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** The speed factor that turns displayed time into source time. */
    public float getFactor() {
        return speed;
    }

    public ExtPicInfo getExtPicInfo() {
        return extPicInfo;
    }

    public int getEditFlag() {
        return editFlag;
    }

    public void setEditFlag(int editFlag) {
        this.editFlag = editFlag;
    }

    /** 0 original, 1 square, 2 free. */
    public int getCropMode() {
        return cropMode;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    /**
     * Reads the sixteen values in writeToParcel's order; a new field has to be added at the same
     * place on both sides.
     */
    protected VideoOb(Parcel in) {
        trimStart = in.readInt();
        trimEnd = in.readInt();
        baseOffset = in.readInt();
        maxEnd = in.readInt();
        clipStart = in.readInt();
        clipEnd = in.readInt();
        scaledStart = in.readInt();
        scaledEnd = in.readInt();
        rangeStart = in.readInt();
        rangeEnd = in.readInt();
        // The class loader lets the parcel rebuild the MediaObject's concrete type; a null written
        // by writeParcelable comes back as null.
        media = in.readParcelable(MediaObject.class.getClassLoader());
        speed = in.readFloat();
        type = in.readInt();
        extPicInfo = in.readParcelable(ExtPicInfo.class.getClassLoader());
        editFlag = in.readInt();
        cropMode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trimStart);
        dest.writeInt(trimEnd);
        dest.writeInt(baseOffset);
        dest.writeInt(maxEnd);
        dest.writeInt(clipStart);
        dest.writeInt(clipEnd);
        dest.writeInt(scaledStart);
        dest.writeInt(scaledEnd);
        dest.writeInt(rangeStart);
        dest.writeInt(rangeEnd);
        dest.writeParcelable(media, flags);
        dest.writeFloat(speed);
        dest.writeInt(type);
        dest.writeParcelable(extPicInfo, flags);
        dest.writeInt(editFlag);
        dest.writeInt(cropMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoOb> CREATOR = new Creator<VideoOb>() {
        @Override
        public VideoOb createFromParcel(Parcel in) {
            return new VideoOb(in);
        }

        @Override
        public VideoOb[] newArray(int size) {
            return new VideoOb[size];
        }
    };
}
