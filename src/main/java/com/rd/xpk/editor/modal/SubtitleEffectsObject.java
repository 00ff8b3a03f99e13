/*
 * Image object for a subtitle layer that carries enter and exit effect codes in array items 0 and
 * 1 and a change mark in item 2, all written through ImageObject's array storage. Construction
 * sets the frame size, fitMode 0 and both effect codes to -1, and the setters then replace those
 * codes. setCropRects pushes the packed crop and origin rects into native data slots 16 and 17.
 * Parceling adds nothing beyond ImageObject's own fields.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 说明：字幕的动效果
 */
public class SubtitleEffectsObject extends ImageObject {
    public static final Parcelable.Creator<SubtitleEffectsObject> CREATOR = new Parcelable.Creator<SubtitleEffectsObject>() {
        @Override
        public SubtitleEffectsObject createFromParcel(Parcel in) {
            SubtitleEffectsObject o = new SubtitleEffectsObject();
            o.readFromParcel(in);
            return (o);
        }

        @Override
        public SubtitleEffectsObject[] newArray(int size) {
            return new SubtitleEffectsObject[size];
        }
    };

    /**
     * No-argument form used by CREATOR, which fills all state from the parcel afterwards.
     */
    protected SubtitleEffectsObject() {

    }

    public final void markChanged() {
        // Array item 2 is set to 1 to flag the object as modified; nothing in this class clears it
        // again.
        setArrayItem(2, 1L);
    }

    /**
     * @param nWidth        视频宽
     * @param nHeight       视频高
     */
    public SubtitleEffectsObject(int nWidth, int nHeight) {
        setWidth(nWidth);
        setHeight(nHeight);
        fitMode = 0;
        setArrayItem(0, -1L);//入场
        setArrayItem(1, -1L);//出场
    }

    public SubtitleEffectsObject(String filePath, int nWidth, int nHeight) {
        this(nWidth, nHeight);
        setPath(filePath);
    }

    /**
     *  入场动画
     * @param enterEffect   入场动画
     */
    public final void setEnterEffect(int enterEffect) {
        setArrayItem(0, (long) enterEffect);
    }
    /**
     *  出场动画
     * @param exitEffect    出场动画
     */
    public final void setExitEffect(int exitEffect) {
        setArrayItem(1, (long) exitEffect);
    }

    /**
     * 添加路径
     *
     * @param index
     * @param path
     */
    public final boolean addPath(long index, String path) {
        // Index -1 is passed as the first argument to setPathAt, and its boolean result is
        // returned unchanged.
        return setPathAt(-1, index, path);
    }

    @Override
    protected final int getType() {
        // Each call re-stamps the identity with this object's hashCode before reporting type 5.
        setIdentity(hashCode());
        return 5;
    }

    @Override
    public final void setCropRects(Rect cropRect, Rect orignRect) {
        native_setData(16, cropRect == null ? 0L : packRect(cropRect));

        // With a positive scale mode and a non-empty crop rect but no usable origin rect, the
        // origin falls back to a copy of the crop, so slot 17 is not 0 in that case.
        if (getScaleMode() > 0 && cropRect != null && !cropRect.isEmpty() &&
                (orignRect == null || orignRect.isEmpty())) {
            orignRect = new Rect(cropRect);
        }
        native_setData(17, orignRect == null ? 0L : packRect(orignRect));
    }

    @Override
    public final boolean setTimeline(int nClipStart, int nLength) {
        return super.setTimeline(nClipStart, nLength);
    }

    public SubtitleEffectsObject(SubtitleEffectsObject src) {
        super(src);
    }

    @Override
    protected final void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
}
