/*
 * Bundles a media object with a reverse flag, a trim range and a type code, and moves them through
 * a Parcel with the media object nested as its own parcelable. The constructor does not take a
 * type, so type stays 0 until setType is called.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MediaObject;

/**
 * 倒放: a clip played from a reversed file keeps the original media, whether it is reversed, the
 * trim (seconds) taken from the original and the kind of reverse.
 */
public class VideoObjectPack implements Parcelable {
    public MediaObject mediaObject;
    public boolean isReverse;
    public float trimStart;
    public float trimEnd;
    public int type;

    /**
     * type is not set here and keeps its default of 0 until setType is called.
     */
    public VideoObjectPack(MediaObject mediaObject, boolean isReverse, float trimStart, float trimEnd) {
        this.mediaObject = mediaObject;
        this.isReverse = isReverse;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    /**
     * The reads follow the exact order of writeToParcel: the nested media object comes first, then
     * the flag as one byte, then trimStart before trimEnd, then the type.
     */
    protected VideoObjectPack(Parcel in) {
        mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        isReverse = in.readByte() != 0;
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        type = in.readInt();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaObject, flags);
        dest.writeByte((byte) (isReverse ? 1 : 0));
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoObjectPack> CREATOR = new Creator<VideoObjectPack>() {
        @Override
        public VideoObjectPack createFromParcel(Parcel in) {
            return new VideoObjectPack(in);
        }

        @Override
        public VideoObjectPack[] newArray(int size) {
            return new VideoObjectPack[size];
        }
    };
}
