package com.pelvovik.model;

/**
 * Base of an online resource: name, file url, cover and update time, with the sort (category)
 * and resource id it came from and the local path once downloaded.
 */
public class IApiInfo {
    private String name;
    private String url;
    private String cover;
    private long updatetime;
    private String category;
    private String resourceId;
    private String localPath;

    public IApiInfo(String name, String url, String cover, long updatetime) {
        this.name = name;
        this.url = url;
        this.cover = cover;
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

    /**
     * The file to download: the url.
     */
    public String getFile() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
