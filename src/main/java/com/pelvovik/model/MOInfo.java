/*
 * Keeps an editor item that hides part of the picture, and mirrors its area and time range into
 * the wrapped DewatermarkObject. The setters keep the two in step. The editor's own fields stay
 * here: id, name, type, style, mosaic flag, level and theme. Time is stored in ms and handed to
 * the object through Utils.ms2s. The item is parceled behind a leading version tag and can be
 * copied with the same id.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.Utils;
import com.alvaza.models.DewatermarkObject;

/**
 * 马赛克/局部虚化/去水印: wraps a DewatermarkObject with the editor's side of it. Timeline (ms),
 * area (0-1 of the preview), the style (DewatermarkObject.Type ordinal), the editor's type (9
 * mosaic or blur, 999 watermark removal) and whether it is a mosaic.
 */
public class MOInfo implements Parcelable {

    /**
     * Written first so the Parcel constructor can recognise a tagged parcel; VER follows it.
     */
    private static final String VER_TAG = "230110MOInfo";
    private static final int VER = 1;

    private int mId;
    private DewatermarkObject mObject;
    private String mName;
    private int mType;
    private int mStyleId;
    private boolean mIsMask;
    private final RectF mShowRectF = new RectF();
    private int mStart, mEnd;
    /**
     * Stays -1 until setLevel is called.
     */
    private int mLevel = -1;
    private int mThemeId;

    public MOInfo() {
        // Takes its id from Utils.getId and starts with an empty object, so area and time start at
        // zero.
        mId = Utils.getId();
        mObject = new DewatermarkObject();
    }

    protected MOInfo(Parcel in) {
        // Remembers the position so that a parcel starting without VER_TAG can be rewound and read
        // from its first field.
        int lastPos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            // The version number is read only to move past it; no field read below depends on it.
            in.readInt();
        } else {
            in.setDataPosition(lastPos);
        }
        mId = in.readInt();
        mObject = in.readParcelable(DewatermarkObject.class.getClassLoader());
        // A null object in the parcel is replaced, so getValue and setShowRectF can call into
        // mObject.
        if (mObject == null) {
            mObject = new DewatermarkObject();
        }
        mName = in.readString();
        mType = in.readInt();
        mStyleId = in.readInt();
        mIsMask = in.readByte() != 0;
        // A null rectangle leaves the area at 0,0,0,0.
        RectF rectF = in.readParcelable(RectF.class.getClassLoader());
        if (rectF != null) {
            mShowRectF.set(rectF);
        }
        mStart = in.readInt();
        mEnd = in.readInt();
        mLevel = in.readInt();
        mThemeId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match MOInfo(Parcel) field for field.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mId);
        dest.writeParcelable(mObject, flags);
        dest.writeString(mName);
        dest.writeInt(mType);
        dest.writeInt(mStyleId);
        dest.writeByte((byte) (mIsMask ? 1 : 0));
        dest.writeParcelable(mShowRectF, flags);
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeInt(mLevel);
        dest.writeInt(mThemeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MOInfo> CREATOR = new Creator<MOInfo>() {
        @Override
        public MOInfo createFromParcel(Parcel in) {
            return new MOInfo(in);
        }

        @Override
        public MOInfo[] newArray(int size) {
            return new MOInfo[size];
        }
    };

    /**
     * The copy keeps the id; the object is copied.
     */
    public MOInfo copy() {
        // The id and object made by the default constructor are replaced by the next two lines.
        MOInfo info = new MOInfo();
        info.mId = mId;
        info.mObject = mObject.copy();
        info.mName = mName;
        info.mType = mType;
        info.mStyleId = mStyleId;
        info.mIsMask = mIsMask;
        // RectF.set copies the values, so the two items' areas stay separate.
        info.mShowRectF.set(mShowRectF);
        info.mStart = mStart;
        info.mEnd = mEnd;
        info.mLevel = mLevel;
        info.mThemeId = mThemeId;
        return info;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public DewatermarkObject getObject() {
        return mObject;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * 9 mosaic or blur, 999 watermark removal (also the timeline item's type).
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getStyleId() {
        return mStyleId;
    }

    public void setStyleId(int styleId) {
        mStyleId = styleId;
    }

    /**
     * true for a mosaic, false for a blur.
     */
    public boolean isMask() {
        return mIsMask;
    }

    public void setMask(boolean mask) {
        mIsMask = mask;
    }

    public float getValue() {
        return mObject.getValue();
    }

    public void setValue(float value) {
        mObject.setValue(value);
    }

    public RectF getShowRectF() {
        return mShowRectF;
    }

    public void setShowRectF(RectF rectF) {
        // A null area is ignored and leaves both the field and the object as they were.
        if (rectF == null) {
            return;
        }
        mShowRectF.set(rectF);
        // Kept in step with the object, so getShowRectF matches the area the object was given.
        mObject.setShowRectF(rectF);
    }

    public void setTimelineRange(int start, int end) {
        // This short form always refreshes the object.
        setTimelineRange(start, end, true);
    }

    /**
     * Timeline (ms); update refreshes the shown object at once.
     */
    public void setTimelineRange(int start, int end, boolean update) {
        mStart = start;
        mEnd = end;
        // The object is given Utils.ms2s of the range, while getStart and getEnd keep ms.
        mObject.setTimelineRange(Utils.ms2s(start), Utils.ms2s(end), update);
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getTimeLineFrom() {
        return mStart;
    }

    public int getTimeLineTo() {
        return mEnd;
    }

    public int getDuration() {
        return mEnd - mStart;
    }

    /**
     * Moves the item on the timeline (ms); the start stops at 0.
     */
    public void offset(int value) {
        // Clamps the shift so the start can't go below 0: start 300 with value -500 gives move
        // -300, so the range becomes 0 to end-300. update is false, so the object isn't refreshed
        // here.
        int move = Math.max(-mStart, value);
        setTimelineRange(mStart + move, mEnd + move, false);
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public boolean isTheme() {
        // Any non-zero theme id counts as a theme item; 0 means none.
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }
}
