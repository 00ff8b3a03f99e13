/*
 * Holds ruler settings: visibility, locking, whether the safe edge area is shown, horizontal and
 * vertical counts (defaults 9 and 12), and a list of DottedInfo entries. setRuler and copy
 * duplicate each DottedInfo through its copy, so those entries are not shared between rulers.
 * setDottedList and addDottedInfo instead store the given objects themselves. The parcel form is
 * three flag bytes, two ints and a typed list, and readFromParcel reads them back in exactly that
 * order.
 */
package com.pelvovik.model.ruler;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RulerInfo implements Parcelable {
    private boolean visible = false;
    private boolean locking = false;
    private int horizontalNum = 9;
    private int verticalNum = 12;
    /**
     * Created empty and mutated in place by setRuler and setDottedList; readFromParcel replaces it
     * with a new list built from the parcel.
     */
    private ArrayList<DottedInfo> dottedList = new ArrayList<>();
    private boolean visibleArea = true;//显示标尺的安全边缘

    /**
     * Overwrites each field of this instance instead of swapping references, so holders of this
     * object see the new values; a null argument leaves everything unchanged. Existing entries are
     * cleared first and then refilled with copies, so a source with a null or empty list leaves
     * this list empty.
     */
    public void setRuler(RulerInfo newRuler) {
        if (newRuler == null) {
            return;
        }

        setVisible(newRuler.visible);
        setLocking(newRuler.locking);
        setVisibleArea(newRuler.visibleArea);
        setHorizontalNum(newRuler.horizontalNum);
        setVerticalNum(newRuler.verticalNum);
        dottedList.clear();
        if (newRuler.dottedList != null && newRuler.dottedList.size() > 0) {
            for (DottedInfo dotted : newRuler.dottedList) {
                dottedList.add(dotted.copy());
            }
        }
    }

    /**
     * Builds a new ruler with the same flags and counts and a fresh list holding a copy of each
     * DottedInfo.
     */
    public RulerInfo copy() {
        RulerInfo rulerInfo = new RulerInfo();
        rulerInfo.setVisible(visible);
        rulerInfo.setLocking(locking);
        rulerInfo.setHorizontalNum(horizontalNum);
        rulerInfo.setVerticalNum(verticalNum);
        rulerInfo.setVisibleArea(visibleArea);

        if (dottedList != null && dottedList.size() > 0) {
            for (DottedInfo dotted : dottedList) {
                rulerInfo.getDottedList().add(dotted.copy());
            }
        }

        return rulerInfo;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocking() {
        return locking;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    public int getHorizontalNum() {
        return horizontalNum;
    }

    public void setHorizontalNum(int horizontalNum) {
        this.horizontalNum = horizontalNum;
    }

    public int getVerticalNum() {
        return verticalNum;
    }

    public void setVerticalNum(int verticalNum) {
        this.verticalNum = verticalNum;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this ruler and
     * what writeToParcel writes.
     */
    public ArrayList<DottedInfo> getDottedList() {
        return dottedList;
    }

    public void addDottedInfo(DottedInfo dotted) {
        dottedList.add(dotted);
    }

    public void removeDottedInfo(DottedInfo dotted) {
        // ArrayList.remove matches with equals, which DottedInfo does not override, so only this
        // same object is removed, not a copy with equal values.
        dottedList.remove(dotted);
    }

    public void setDottedList(ArrayList<DottedInfo> dottedList) {
        // Passing this ruler's own list returns early, because clearing it would also empty the
        // source before addAll. Otherwise the given entries themselves are added, and null just
        // empties the list.
        if (dottedList == this.dottedList) {
            return;
        }
        this.dottedList.clear();
        if (dottedList != null) {
            this.dottedList.addAll(dottedList);
        }
    }

    public boolean isVisibleArea() {
        return visibleArea;
    }

    public void setVisibleArea(boolean visibleArea) {
        this.visibleArea = visibleArea;
    }


    public RulerInfo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with readFromParcel: visibleArea, visible and locking bytes, then the
        // two counts, then the list.
        dest.writeByte(this.visibleArea ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locking ? (byte) 1 : (byte) 0);
        dest.writeInt(this.horizontalNum);
        dest.writeInt(this.verticalNum);
        dest.writeTypedList(this.dottedList);
    }

    public void readFromParcel(Parcel in) {

        visibleArea = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.locking = in.readByte() != 0;
        this.horizontalNum = in.readInt();
        this.verticalNum = in.readInt();
        // Each entry is rebuilt through DottedInfo.CREATOR into a new list object.
        this.dottedList = in.createTypedArrayList(DottedInfo.CREATOR);
    }

    protected RulerInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<RulerInfo> CREATOR = new Creator<RulerInfo>() {
        @Override
        public RulerInfo createFromParcel(Parcel source) {
            return new RulerInfo(source);
        }

        @Override
        public RulerInfo[] newArray(int size) {
            return new RulerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
