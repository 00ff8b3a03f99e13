/*
 * Common data of a downloadable resource: a name, url, cover, an optional class name and an update
 * time fixed at construction, plus a local path filled in later.
 */
package com.dalrivio.camera.model;

/**
 * 网络资源的公共信息：名称、下载地址、封面、本地路径、更新时间
 */
public class IApiInfo {
    private String name;
    private String url;
    private String cover;
    private String className;
    /**
     * Neither constructor sets this, so it stays null until setLocalPath is called.
     */
    private String localPath;
    private long updatetime;

    public IApiInfo(String name, String url, String cover, long updatetime) {
        // Without a class name the field gets an empty string, not null.
        this(name, url, cover, "", updatetime);
    }

    public IApiInfo(String name, String url, String cover, String className, long updatetime) {
        this.name = name;
        this.url = url;
        this.cover = cover;
        this.className = className;
        this.updatetime = updatetime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getClassName() {
        return className;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getUpdatetime() {
        return updatetime;
    }
}
