/*
 * Filter entry built on IApiInfo that adds a numeric id, a drawable resource id, the sort id it
 * belongs to, and flags marking the first and last filter of its group.
 */
package com.dalrivio.camera.model;

public class WebFilterInfo extends IApiInfo {
    public final static int DEFAULT_FILTER_NO_REGISTED = -1;
    /**
     * -1 marks a filter with no registered id; only the id-taking constructors and setId change
     * it, so the five-argument constructor leaves it at -1.
     */
    private int id = DEFAULT_FILTER_NO_REGISTED;
    private int resId;
    private String groupId;
    private boolean startItem;
    private boolean endItem;

    public WebFilterInfo(int id, int resId, String name) {
        super(name, "", "", 0);
        setId(id);
        this.resId = resId;
    }

    public WebFilterInfo(String url, String cover, String name, String className, long updatetime) {
        super(name, url, cover, className, updatetime);
    }

    public WebFilterInfo(int id, String url, String cover, String name, String className, long updatetime) {
        super(name, url, cover, className, updatetime);
        this.id = id;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getResId() {
        return resId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isStartItem() {
        return startItem;
    }

    public void setStartItem(boolean startItem) {
        this.startItem = startItem;
    }

    public boolean isEndItem() {
        return endItem;
    }

    public void setEndItem(boolean endItem) {
        this.endItem = endItem;
    }

    public WebFilterInfo copy() {
        // The copy keeps id, resId, name, group id and local path, but it is made through the
        // resource constructor, so its start and end flags are false and its other base fields
        // come from that constructor.
        WebFilterInfo info = new WebFilterInfo(this.id, this.resId, this.getName());
        info.setGroupId(this.groupId);
        info.setLocalPath(getLocalPath());
        return info;
    }

    @Override
    public String toString() {
        return "WebFilterInfo{" +
                "id=" + id +
                ", resId=" + resId +
                ", groupId='" + groupId + '\'' +
                ", startItem=" + startItem +
                ", endItem=" + endItem +
                '}';
    }
}
