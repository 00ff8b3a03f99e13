/*
 * Holds a named speed curve as an ordered list of SpeedCurveInfo points, and converts it to and
 * from the SpeedCurvePoint lists used by com.alvaza.models. setCurveInfos and copy() fill the list
 * through each element's copy(). The list-taking constructor and getCurveInfos share the list
 * object itself. Only id, name, cover and coverId are written to a Parcel, so an instance built by
 * CREATOR starts with an empty point list.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

public class CurveInfo implements Parcelable {
    private int id;
    private String name;
    private String cover;
    private int coverId = -1;
    /**
     * Starts empty so that the (id, cover, name) constructor and the Parcel constructor can use it
     * at once. The four-argument constructor replaces it with the caller's list object.
     */
    private ArrayList<SpeedCurveInfo> mCurveInfos = new ArrayList<>();

    public CurveInfo(int id, String name, int coverId, ArrayList<SpeedCurveInfo> mCurveInfos) {
        this.id = id;
        this.name = name;
        this.coverId = coverId;
        this.mCurveInfos = mCurveInfos;
    }

    public CurveInfo(int id, String cover, String name) {
        this.id = id;
        this.cover = cover;
        this.name = name;

        // Default curve with two points, at time ratio 0 and time ratio 1, both at speed 1. The
        // argument order (time ratio, then speed) matches setSpeedPoint.
        this.mCurveInfos.add(new SpeedCurveInfo(0f, 1f));
        this.mCurveInfos.add(new SpeedCurveInfo(1f, 1f));
    }

    protected CurveInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        coverId = in.readInt();
    }

    public static final Creator<CurveInfo> CREATOR = new Creator<CurveInfo>() {
        @Override
        public CurveInfo createFromParcel(Parcel in) {
            return new CurveInfo(in);
        }

        @Override
        public CurveInfo[] newArray(int size) {
            return new CurveInfo[size];
        }
    };

    /**
     * Matches only when both lists have the same length and every pair at the same index agrees.
     * Speed must be exactly equal, while time ratio may differ by up to 0.001. For example, 0.5
     * against 0.5005 still matches, but speed 1 against 1.0001 does not.
     */
    public boolean isCurveInfo(List<SpeedCurvePoint> curvePoints) {
        int size = this.mCurveInfos.size();
        int pointCount = curvePoints.size();
        if (size != pointCount) {
            return false;
        }

        for (int i = 0; i < mCurveInfos.size(); i++) {
            SpeedCurveInfo curveInfo = mCurveInfos.get(i);
            SpeedCurvePoint point = curvePoints.get(i);
            if (Math.abs(curveInfo.getSpeed() - point.speed) > 0 || Math.abs(curveInfo.getTimeRatio() - point.timeFactor) > 0.001f) {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes id, name, coverId and the points from info, while cover keeps its current value.
     */
    public void setCurveInfo(CurveInfo info) {
        this.id = info.id;
        this.name = info.name;
        this.coverId = info.coverId;
        this.setCurveInfos(info.mCurveInfos);
    }


    public CurveInfo copy() {
        // This constructor adds the two default points, which setCurveInfos then clears and
        // replaces.
        CurveInfo info = new CurveInfo(id, cover, name);
        info.coverId = coverId;
        info.setCurveInfos(this.mCurveInfos);
        return info;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getCoverId() {
        return coverId;
    }

    /**
     * A null argument leaves the current points untouched. Otherwise the list is rebuilt, in
     * order, from each element's copy().
     */
    public void setCurveInfos(ArrayList<SpeedCurveInfo> infos) {
        if (infos == null) {
            return;
        }
        mCurveInfos.clear();
        for (SpeedCurveInfo info : infos) {
            mCurveInfos.add(info.copy());
        }
    }

    /**
     * Returns the live list, so edits made through it change this object.
     */
    public ArrayList<SpeedCurveInfo> getCurveInfos() {
        return mCurveInfos;
    }

    public ArrayList<SpeedCurvePoint> getSpeedPoint() {
        if (mCurveInfos != null) {
            ArrayList<SpeedCurvePoint> list = new ArrayList<>();
            for (SpeedCurveInfo info : mCurveInfos) {
                list.add(new SpeedCurvePoint(info.getTimeRatio(), info.getSpeed()));
            }
            return list;
        }
        return null;
    }

    /**
     * A null or empty list is ignored and the current points are kept.
     */
    public void setSpeedPoint(List<SpeedCurvePoint> list) {
        if (list != null && list.size() > 0) {
            if (mCurveInfos == null) {
                mCurveInfos = new ArrayList<>();
            } else {
                mCurveInfos.clear();
            }
            for (SpeedCurvePoint point : list) {
                mCurveInfos.add(new SpeedCurveInfo(point.timeFactor, point.speed));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(coverId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
