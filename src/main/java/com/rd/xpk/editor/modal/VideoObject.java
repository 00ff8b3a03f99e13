/*
 * Image object for a video clip. It stores speed and a factor as integers in native slots 19 and
 * 18 and a flip flag in array item 1. Segments are kept as two parallel native arrays, with packed
 * rects in array 0 and durations in array 1. Speed scales computeDuration, and parceling appends
 * the segment pairs after ImageObject's fields.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoObject extends ImageObject {


    public static final Parcelable.Creator<VideoObject> CREATOR = new Parcelable.Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            VideoObject o = new VideoObject();
            o.readFromParcel(in);
            return (o);
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };


    /**
     * Used only by CREATOR; the parcel supplies the rest of the state.
     */
    private VideoObject() {
        setFitMode(1);
    }

    /**
     * Create a video object with source length and size
     *
     * @param sourceLength 素材的持续时间
     * @param nWidth       视频宽
     * @param nHeight      视频高
     */
    private VideoObject(int sourceLength, int nWidth, int nHeight) {
        setSourceLength(sourceLength);
        setWidth(nWidth);
        setHeight(nHeight);
        // The factor starts at 100.
        native_setData(18, 100);
        setFlag(false);
        setFitMode(1);
    }

    /**
     * Create a video object with parameters
     *
     * @param filePath     视频路径
     * @param sourceLength 素材的持续时间
     * @param nWidth       视频宽
     * @param nHeight      视频高
     */
    public VideoObject(String filePath, int sourceLength, int nWidth, int nHeight) {
        this(sourceLength, nWidth, nHeight);
        setPath(filePath);
    }

    public final void setFlipped(boolean bFlipped) {
        setArrayItem(1, bFlipped ? 1L : 0L);
    }

    public final int getSegmentCount() {
        return native_getArrayDataSize(0);
    }

    /**
     * Removes from both parallel arrays so they stay the same length; returns true only if both
     * removals return a non-negative result.
     */
    public final boolean removeSegment() {
        final boolean bRectOk = native_removeArrayData(0) >= 0;
        final boolean bExtraOk = native_removeArrayData(1) >= 0;
        return bRectOk && bExtraOk;
    }

    public final boolean isFlipped() {
        return getArrayItem(1) == 1;
    }

    @Override
    protected final int getType() {
        setIdentity(hashCode());
        return 1;
    }

    @Override
    public final void resetScaleMode() {
    }

    @Override
    protected final Rect getActiveRect() {
        Rect rectCrop = getCropRect();
        // With no crop rect, the first segment's rect is used; with neither a crop rect nor a
        // segment, the empty crop rect is returned.
        if (rectCrop.isEmpty() && native_getArrayDataSize(0) > 0) {
            RectEntry rectEntry = new RectEntry();
            rectEntry.rect = unpackRect(native_getArrayData(0, 0));
            rectEntry.extra = (int) native_getArrayData(1, 0);
            rectCrop = rectEntry.rect;
        }
        return rectCrop;
    }

    public final int getFactor() {
        return native_getInteger(18);
    }

    public final void setFactor(int nFactor) {
        native_setData(18, nFactor);
    }

    /**
     * getSpeed
     *
     * @return 返回视频速度
     */
    public final float getSpeed() {
        // Speed is kept as a percentage integer, so a stored 150 reads back as 1.5.
        return native_getInteger(19) * 1.0f / 100;
    }


    /**
     * setSpeed
     *
     * @param fSpeed 设置视频速度
     * @return 速度是否合法
     */
    public final boolean setSpeed(float fSpeed) {
        // Accepts 0.25 to 4 inclusive, truncated to hundredths, so 0.333 is stored as 33 and reads
        // back as 0.33; an out-of-range value leaves the stored speed unchanged.
        if (fSpeed >= 0.25 && fSpeed <= 4) {
            int nSpeedFactor = (int) (fSpeed * 100);
            native_setData(19, nSpeedFactor);
            return true;
        }
        return false;
    }

    @Override
    public final void setImageBytes(byte[] bitmapBytes) {
        //Do nothing
    }

    @Override
    public final void setRotation(int nAngle) {
        super.setRotation(nAngle);
        // Any rotation also forces fitMode back to 1.
        fitMode = 1;
    }

    @Override
    protected final int computeDuration(boolean bLeftTime) {
        int gDuration = super.computeDuration(bLeftTime);
        // Unless the left time is asked for, the base duration is divided by speed, e.g. 4000 at
        // speed 2.0 becomes 2000; a speed of 0 skips the division.
        if (!bLeftTime && getSpeed() != 0) {
            gDuration = (int) (gDuration / getSpeed());
        }
        return gDuration;
    }

    /**
     * addSegment
     *
     * @param rectRange 区域
     * @param nDuration 持续的时间
     */
    public final void addSegment(Rect rectRange, int nDuration) {
        // -1 appends to each array; both arrays grow together, so segment i is rect i with
        // duration i.
        native_setArrayData(0, -1 /*Add new*/, packRect(rectRange));
        native_setArrayData(1, -1 /*Add new*/, nDuration);
    }


    public VideoObject(VideoObject src) {
        super(src);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public final MediaObject copy() {
        return new VideoObject(this);
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Segments are appended after ImageObject's fields, in the same count-then-pairs order
        // that writeToParcel uses.
        final int nSize = in.readInt();
        for (int i = 0; i < nSize; i++) {
            native_setArrayData(0, -1 /*Add new*/, in.readLong()/*RectValue*/);
            native_setArrayData(1, -1 /*Add new*/, in.readLong());
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        final int nSegCount = native_getArrayDataSize(0);
        out.writeInt(nSegCount);
        for (int i = 0; i < nSegCount; i++) {
            out.writeLong(native_getArrayData(0, i));
            out.writeLong(native_getArrayData(1, i));
        }
    }

    @Override
    public String toString() {
        return String.format("%s,speed(%.3f),factor(%d)", super.toString(), getSpeed(),
                native_getInteger(18));
    }

    public static final class RectEntry {
        public Rect rect;
        public int extra;
    }
}
