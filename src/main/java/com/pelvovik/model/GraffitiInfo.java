/*
 * Times are kept as ms ints and pushed to the lite object in seconds whenever it exists. The span
 * set before createObject is applied when the object is built, and later span changes follow it.
 * Callers set the picture path and then call createObject; updateSubtitleObject hands the current
 * object to a VirtualVideo. The creation time stored for ZOrderOnTop survives parceling, so
 * stacking order is kept after a reload.
 */
package com.pelvovik.model;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.caption.CaptionLiteObject;

/**
 * 涂鸦: a picture drawn over the whole preview, shown by a caption lite object over its span of
 * the timeline (ms). createObject (re)makes the lite object from the picture.
 */
public class GraffitiInfo implements Parcelable, ZOrderOnTop {

    private int mId;
    private String mPath;
    private int mTimelineFrom, mTimelineTo;
    private int mLevel = -1;
    private CaptionLiteObject mLiteObject;
    /**
     * Set once at construction from the wall clock; a graffiti made later returns a larger value.
     */
    private long mZOrderOnTopTime;

    public GraffitiInfo(int timelineFrom, int timelineTo) {
        mId = Utils.getId();
        mTimelineFrom = timelineFrom;
        mTimelineTo = timelineTo;
        mZOrderOnTopTime = System.currentTimeMillis();
    }

    /**
     * Must read in writeToParcel's order; there is no version tag, so the two field lists have to
     * change together.
     */
    protected GraffitiInfo(Parcel in) {
        mId = in.readInt();
        mPath = in.readString();
        mTimelineFrom = in.readInt();
        mTimelineTo = in.readInt();
        mLevel = in.readInt();
        mLiteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        mZOrderOnTopTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mPath);
        dest.writeInt(mTimelineFrom);
        dest.writeInt(mTimelineTo);
        dest.writeInt(mLevel);
        dest.writeParcelable(mLiteObject, flags);
        dest.writeLong(mZOrderOnTopTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GraffitiInfo> CREATOR = new Creator<GraffitiInfo>() {
        @Override
        public GraffitiInfo createFromParcel(Parcel in) {
            return new GraffitiInfo(in);
        }

        @Override
        public GraffitiInfo[] newArray(int size) {
            return new GraffitiInfo[size];
        }
    };

    public int getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getTimelineFrom() {
        return mTimelineFrom;
    }

    public int getTimelineTo() {
        return mTimelineTo;
    }

    public void setTimelineTo(int timelineTo) {
        mTimelineTo = timelineTo;
        if (mLiteObject != null) {
            mLiteObject.setTimelineRange(Utils.ms2s(mTimelineFrom), Utils.ms2s(mTimelineTo));
        }
    }

    /**
     * Moves the picture on the timeline (ms).
     */
    public void setTimelineRange(int timelineFrom, int timelineTo) {
        mTimelineFrom = timelineFrom;
        // The start is stored first so that setTimelineTo pushes both new bounds to the lite
        // object in one call.
        setTimelineTo(timelineTo);
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public CaptionLiteObject getLiteObject() {
        return mLiteObject;
    }

    /**
     * A lite object showing the picture over the whole preview for the span. A missing picture
     * leaves the old object.
     */
    public void createObject() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the picture's size is read and no bitmap is allocated. On a missing or unreadable
        // file outWidth and outHeight come back as -1, and the max with 1 keeps the size passed on
        // positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, options);
        try {
            CaptionLiteObject liteObject = new CaptionLiteObject(mPath, Math.max(options.outWidth, 1), Math.max(options.outHeight, 1));
            liteObject.setShowRectF(new RectF(0, 0, 1, 1));
            liteObject.setTimelineRange(Utils.ms2s(mTimelineFrom), Utils.ms2s(mTimelineTo));
            // Assigned last, so a throw during setup never leaves a half-built object in place.
            mLiteObject = liteObject;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void updateSubtitleObject(VirtualVideo virtualVideo) {
        // Does nothing until createObject has made an object, or when no VirtualVideo is given.
        if (virtualVideo != null && mLiteObject != null) {
            virtualVideo.updateSubtitleObject(mLiteObject);
        }
    }

    @Override
    public long getZOrderOnTopTime() {
        return mZOrderOnTopTime;
    }
}
