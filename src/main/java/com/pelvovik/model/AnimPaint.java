/*
 * Describes one animated paint item: its ID, icon, remote URL and the local path of its file,
 * which is set once the item is known to be stored locally.
 */
package com.pelvovik.model;

import com.pelvovik.utils.PathUtils;

public class AnimPaint {
    private String id;//ID
    private String icon;//图标
    private String url;//src
    private String localPath;//本地路径

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getLocalPath() {
        return localPath;
    }

    public AnimPaint(String id, String icon, String url) {
        this.id = id;
        this.icon = icon;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * False until a local path has been set and a file exists at that path.
     */
    public boolean isDownload() {
        return PathUtils.fileExists(localPath);
    }

    @Override
    public String toString() {
        return "AnimPaint{" +
                "id='" + id + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}
