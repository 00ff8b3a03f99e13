/*
 * Holds one AE template from the recorder's template list. After download and parsing, it also
 * holds the local files, the length in milliseconds and the preprocessing jobs, and it carries all
 * of this across a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so an added field must go into both at the same position. The
 * download flag is transient and is not written to the Parcel, so a copy rebuilt from a Parcel
 * always starts with it false.
 */
package com.dalrivio.camera.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A recorder AE template: its list entry (name, icon, url, update time) and, once downloaded and
 * parsed, the zip, the AE data file, its length, music and preprocessing jobs.
 */
public class AETemplateInfo implements Parcelable {
    private String name;
    private String iconPath;
    private String url;
    private String updatetime;
    private String zipFile;
    private String dataPath;
    private String musicPath;
    private int durationMs;
    private ArrayList<PreProcessInfo> processInfoList = new ArrayList<>();
    /**
     * In-memory only: writeToParcel skips it, so a copy rebuilt from a Parcel reads false.
     */
    private transient boolean downLoading = false;

    public AETemplateInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * AE 数据文件；空表示未下载
     */
    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    /**
     * The template's music, or null when it has none.
     */
    public Music getMusic() {
        // Returns null when no music path was set or the file is gone. Otherwise each call builds
        // a new Music, so settings made on one returned object do not carry over to the next call.
        if (TextUtils.isEmpty(musicPath) || !new File(musicPath).exists()) {
            return null;
        }
        return VirtualVideo.createMusic(musicPath);
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * Returns the held list itself, so changes made through it alter this template.
     */
    public List<PreProcessInfo> getProcessInfoList() {
        return processInfoList;
    }

    public void setProcessInfoList(List<PreProcessInfo> list) {
        // Copies into a fresh list, so later edits to the caller's list do not reach this object;
        // a null list leaves an empty one.
        processInfoList = new ArrayList<>();
        if (list != null) {
            processInfoList.addAll(list);
        }
    }

    public boolean isDownLoading() {
        return downLoading;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    protected AETemplateInfo(Parcel in) {
        // The read order mirrors writeToParcel line for line; a mismatch would shift every later
        // field.
        name = in.readString();
        iconPath = in.readString();
        url = in.readString();
        updatetime = in.readString();
        zipFile = in.readString();
        dataPath = in.readString();
        musicPath = in.readString();
        durationMs = in.readInt();
        // Must stay last to match the writeTypedList call in writeToParcel.
        processInfoList = in.createTypedArrayList(PreProcessInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(iconPath);
        dest.writeString(url);
        dest.writeString(updatetime);
        dest.writeString(zipFile);
        dest.writeString(dataPath);
        dest.writeString(musicPath);
        dest.writeInt(durationMs);
        dest.writeTypedList(processInfoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AETemplateInfo> CREATOR = new Creator<AETemplateInfo>() {
        @Override
        public AETemplateInfo createFromParcel(Parcel in) {
            return new AETemplateInfo(in);
        }

        @Override
        public AETemplateInfo[] newArray(int size) {
            return new AETemplateInfo[size];
        }
    };
}
