/*
 * Immutable value for one audio file (path, display name, length) that can travel in an Intent
 * extra through Parcelable; the parcel constructor reads the three fields back in the order
 * writeToParcel writes them.
 */
package com.rd.xpkuisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A piece of music picked for the edit: its file, name and length (ms).
 */
public class AudioMusicInfo implements Parcelable {
    private final String path;
    private final String name;
    private final int duration;

    public AudioMusicInfo(String path, String name, int duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Must read in exactly the order writeToParcel writes: path, name, duration; changing one side
     * alone shifts every later field.
     */
    protected AudioMusicInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework finds this static field by name to rebuild instances from a parcel.
     */
    public static final Creator<AudioMusicInfo> CREATOR = new Creator<AudioMusicInfo>() {
        @Override
        public AudioMusicInfo createFromParcel(Parcel in) {
            return new AudioMusicInfo(in);
        }

        @Override
        public AudioMusicInfo[] newArray(int size) {
            return new AudioMusicInfo[size];
        }
    };
}
