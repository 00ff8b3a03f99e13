package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;

import java.io.File;

/**
 * A track of the music panel: a cloud track (url, name) downloaded to localPath, or a local file.
 * Duration is in milliseconds. getMusic builds the Music once, so a time range set on it stays.
 */
public class MusicData {
    private String musicUrl;
    private String name;
    private String localPath;
    private long duration;
    private Music mMusic;

    /**
     * 本地音乐
     */
    public MusicData(String path) {
        this.localPath = path;
        this.name = TextUtils.isEmpty(path) ? "" : new File(path).getName();
    }

    /**
     * 云音乐
     */
    public MusicData(String musicUrl, String name) {
        this.musicUrl = musicUrl;
        this.name = name;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        if (!TextUtils.equals(this.localPath, localPath)) {
            mMusic = null;
        }
        this.localPath = localPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 本地文件是否存在
     */
    public boolean isExists() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    /**
     * Null while the file is missing.
     */
    public Music getMusic() {
        if (mMusic == null && isExists()) {
            mMusic = VirtualVideo.createMusic(localPath);
        }
        return mMusic;
    }
}
