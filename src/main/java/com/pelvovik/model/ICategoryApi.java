/*
 * Carries one resource item between components as a Parcelable. Fields are filled by a constructor
 * or the setters, flattened by writeToParcel and rebuilt by CREATOR through the Parcel
 * constructor. Both ends share one fixed order of eight fields. Updatetime is kept as a string
 * here.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One online resource of a sort: its id, name, file url, cover (url or drawable id) and the local
 * path once downloaded; duration (ms) for music.
 */
public class ICategoryApi implements Parcelable {
    private String id;
    private String name;
    private String file;
    private String cover;
    private int coverId;
    private String localPath;
    private int duration;
    private String updatetime;

    /**
     * Empty item filled by the setters; every field starts null or 0.
     */
    public ICategoryApi() {
    }

    /**
     * A local item shown by a drawable.
     */
    public ICategoryApi(String id, int coverId) {
        // Name, file and cover stay null here, so coverId is the only picture source.
        this.id = id;
        this.coverId = coverId;
    }

    /**
     * Id, localPath and updatetime stay null, and coverId and duration stay 0.
     */
    public ICategoryApi(String file, String cover, String name) {
        this.file = file;
        this.cover = cover;
        this.name = name;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Swapping two reads of the
     * same type would silently mix values, and a type mismatch would misread every field after it.
     */
    protected ICategoryApi(Parcel in) {
        id = in.readString();
        name = in.readString();
        file = in.readString();
        cover = in.readString();
        coverId = in.readInt();
        localPath = in.readString();
        duration = in.readInt();
        updatetime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(file);
        dest.writeString(cover);
        dest.writeInt(coverId);
        dest.writeString(localPath);
        dest.writeInt(duration);
        dest.writeString(updatetime);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Lets Parcel and Bundle readers rebuild items, or arrays of them, through the Parcel
     * constructor.
     */
    public static final Creator<ICategoryApi> CREATOR = new Creator<ICategoryApi>() {
        @Override
        public ICategoryApi createFromParcel(Parcel in) {
            return new ICategoryApi(in);
        }

        @Override
        public ICategoryApi[] newArray(int size) {
            return new ICategoryApi[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCoverId() {
        return coverId;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
