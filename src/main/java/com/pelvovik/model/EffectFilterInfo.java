/*
 * Describes one effect filter on top of the IApiInfo fields: a type string, two ids, a color, a
 * path, a duration and a list of UniformParam values.
 */
package com.pelvovik.model;

import com.alvaza.models.UniformParam;

import java.util.ArrayList;

public class EffectFilterInfo extends IApiInfo {
    private String type;
    private int coreFilterId;
    private int color;
    private int id;
    private String mFreeZePath;
    private float duration = 0;
    private ArrayList<UniformParam> mParamList = new ArrayList<UniformParam>();

    public String getType() {
        return type;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public EffectFilterInfo(String name, String icon, String apiName, long sortTime, String type) {
        super(name, icon, apiName, sortTime);
        this.type = type;
    }

    public int getCoreFilterId() {
        return coreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFreeZePath() {
        return mFreeZePath;
    }

    public void setFreeZePath(String mFreeZePath) {
        this.mFreeZePath = mFreeZePath;
    }

    public ArrayList<UniformParam> getParamList() {
        return mParamList;
    }

    /**
     * True when there is at least one UniformParam or the duration is positive, and a null list
     * counts as none. For example, an empty list with duration 0.5 gives true.
     */
    public boolean isAdjust() {
        return (mParamList != null && mParamList.size() > 0) || duration > 0;
    }

    /**
     * Stores the list object as given, including null. isAdjust tolerates null, but getParamList
     * then returns null.
     */
    public void setParamList(ArrayList<UniformParam> paramList) {
        this.mParamList = paramList;
    }
}
