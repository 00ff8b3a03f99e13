/*
 * Holds one timed animation or filter effect and turns its rectangles, given as fractions of the
 * output size, into pixel rectangles for the native layer. Constructors and setters record the
 * timeline range, animation type and filter parameters. applyOutputRectangle then scales each show
 * and clip rectangle by the current width and height, sends them to native slots 14–17, and
 * rebuilds the two clip arrays from clipPoints. onApply runs once per output size. The effect can
 * be bound to the main video or to a specific VisualM, and binding resends the stored filter list.
 * writeToParcel and readFromParcel must keep the same field order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.List;

public class AnimationEffects extends VisualM implements MediaObjectRegionInterface {
    private RectF clipRectEnd;
    private RectF clipRectStart;
    /**
     * Clip regions with their times, stored as fractions of the output size; they reach the native
     * layer only when applyOutputRectangle runs.
     */
    private List<VideoObject.ClipPoint> clipPoints = new ArrayList<VideoObject.ClipPoint>();
    /**
     * True once onApply has succeeded for the current output size; it is cleared when a non-zero
     * size changes, and it is saved in the parcel.
     */
    private boolean outputApplied;
    private RectF showRectStart, showRectEnd;
    /**
     * The last list passed to setFilterType(List), kept so that a change of target can resend it
     * with the target flag.
     */
    private List<FilterParameters> filterParams;
    private VisualM appliedTo;

    public AnimationEffects() {
        // Every constructor except the copy constructor reaches this one, so all of them start
        // with blending enabled.
        setBlendEnabled(true, false);
    }

    public AnimationEffects(int filterType) {
        this(filterType, 0, 0);
    }

    public AnimationEffects(int filterType, int filterValue, int timelineFrom, int timelineTo) {
        this();
        setTimelineRange(timelineFrom, timelineTo);
        // Width and height start at 0, so the first applyOutputRectangle call records the size
        // without clearing outputApplied.
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        setFilterType(filterType, filterValue);
    }

    public AnimationEffects(int filterType, int timelineFrom, int timelineTo) {
        this(filterType, 0, timelineFrom, timelineTo);
    }

    public AnimationEffects(int timelineFrom, int timelineTo) {
        this(0, timelineFrom, timelineTo);
    }

    public AnimationEffects(int duration, AnimationType type, int timelineFrom, int timelineTo) {
        this(duration, type, timelineFrom, timelineTo, null, null);
    }

    public AnimationEffects(int duration, AnimationType type, int timelineFrom, int timelineTo, RectF rectStart, RectF rectEnd) {
        this();
        setIntrinsicDuration(duration);
        setAnimationType(type);
        setShowRectangle(rectStart, rectEnd);
        setTimelineRange(timelineFrom, timelineTo);
        setShowAngle(0, 0);
    }

    public AnimationEffects(int filterType, FilterParameters filterParameters) {
        this(filterType, filterParameters, 0, 0);
    }

    public AnimationEffects(int filterType, FilterParameters filterParameters, int timelineFrom, int timelineTo) {
        this();
        setTimelineRange(timelineFrom, timelineTo);
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        setFilterType(filterType, filterParameters);
    }

    public AnimationEffects(AnimationType type, int timelineFrom, int timelineTo) {
        this(0, type, timelineFrom, timelineTo, null, null);
    }

    protected AnimationEffects(AnimationEffects obj) {
        super(obj);
    }

    public AnimationEffects(List<FilterParameters> filterParameters, int timelineFrom, int timelineTo) {
        this();
        setTimelineRange(timelineFrom, timelineTo);
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        setFilterType(filterParameters);
    }

    /**
     * 设置裁剪矩形
     *
     * @param rect 矩形
     * @param time 时间
     */
    private void setClipArea(Rect rect, int time) {
        // The rectangle goes to array 0 and its time to array 1, both with index -1, so entries in
        // the two arrays pair up by position.
        native_setArrayData(0, -1, rectToLong(rect));
        native_setArrayData(1, -1, time);
    }

    private boolean reapplyShowAngle() {
        // Empties arrays 0 and 1 so the clip list can be rebuilt from clipPoints without entries
        // from an earlier call; returns true only if both removals give non-negative results.
        int rectResult = native_removeArrayData(0);
        int timeResult = native_removeArrayData(1);
        return rectResult >= 0 && timeResult >= 0;
    }

    public void addClipTime(RectF clipStartRf, int clipTime) {
        clipPoints.add(new VideoObject.ClipPoint(clipStartRf, clipTime));
    }

    @Override
    protected int addFilterParametersData(int filterIndex, FilterParameters fp, ParcelEx data,
                                          boolean newItem) {
        int index = filterIndex;
        if (!newItem) {
            // An existing item is written with its index clamped to at least 0 (for example, -1
            // becomes 0); a new item gets no index.
            data.writeInt(index = (filterIndex >= 0 ? filterIndex : 0));
        }
        // A null entry is replaced by default parameters, so a record is always written for the
        // slot.
        if ((fp == null)) {
            fp = new FilterParameters();
        }
        fp.writeToParcel(data);

        addFilterParamsDataEx(index,fp,data);
        // Returns the filterIndex argument as passed, not the clamped value.
        return filterIndex;
    }


    @Override
    public void applyOutputRectangle(int currentW, int currentH, EnhanceVideoEditor genEditor) {
        synchronized (this) {
            synchronized (this) {
                // A change counts only if the stored size was non-zero. For example, 1280x720
                // changing to 1920x1080 clears outputApplied, but 0x0 changing to 1920x1080 does
                // not.
                if ((currentW != getWidth() && getWidth() != 0) || (currentH != getHeight() && getHeight() != 0)) {
                    outputApplied = false;
                }
                setWidth(currentW);
                setHeight(currentH);
                if (showRectStart != null) {
                    // Each fraction is multiplied by the output size and rounded. For example,
                    // (0.25, 0, 0.75, 1) at 1920x1080 becomes (480, 0, 1440, 1080).
                    Rect cropArea = new Rect(Math.round(showRectStart.left * currentW), Math.round(showRectStart.top * currentH),
                            Math.round(showRectStart.right * currentW), Math.round(showRectStart.bottom * currentH));
                    // An empty result, such as zero width after rounding, falls back to the full
                    // frame.
                    if (cropArea.isEmpty())
                        cropArea.set(0, 0, currentW, currentH);
                    native_setData(14, rectToLong(cropArea));
                } else {
                    // Sending 0 clears the slot when no rectangle is set.
                    native_setData(14, 0);
                }
                if (showRectEnd != null) {
                    Rect cropArea = new Rect(Math.round(showRectEnd.left * currentW), Math.round(showRectEnd.top * currentH),
                            Math.round(showRectEnd.right * currentW), Math.round(showRectEnd.bottom * currentH));
                    if (cropArea.isEmpty())
                        cropArea.set(0, 0, currentW, currentH);
                    native_setData(15, rectToLong(cropArea));
                } else {
                    native_setData(15, 0);
                }
                if (clipRectStart != null) {
                    Rect cropArea = new Rect(Math.round(clipRectStart.left * currentW), Math.round(clipRectStart.top * currentH),
                            Math.round(clipRectStart.right * currentW), Math.round(clipRectStart.bottom * currentH));
                    if (cropArea.isEmpty())
                        cropArea.set(0, 0, currentW, currentH);
                    native_setData(16, rectToLong(cropArea));
                } else {
                    native_setData(16, 0);
                }
                if (clipRectEnd != null) {
                    Rect cropArea = new Rect(Math.round(clipRectEnd.left * currentW), Math.round(clipRectEnd.top * currentH),
                            Math.round(clipRectEnd.right * currentW), Math.round(clipRectEnd.bottom * currentH));
                    if (cropArea.isEmpty())
                        cropArea.set(0, 0, currentW, currentH);
                    native_setData(17, rectToLong(cropArea));
                } else {
                    native_setData(17, 0);
                }
                // The arrays must be cleared before the loop, or each call would add the clip
                // points again.
                reapplyShowAngle();
                for (int i = 0; i < clipPoints.size(); i++) {
                    Rect rect = new Rect();
                    RectF clipRect = clipPoints.get(i).rectClip;
                    rect.set(Math.round(clipRect.left * currentW), Math.round(clipRect.top * currentH), Math.round(clipRect.right * currentW), Math.round(clipRect.bottom * currentH));
                    setClipArea(rect, clipPoints.get(i).clipTime);
                }
                // onApply runs only while outputApplied is false, and its result decides whether
                // it runs again on the next call.
                if (!outputApplied) {
                    outputApplied = onApply(genEditor);
                }
            }
        }
    }

    @Override
    public MediaObject2 clone() {
        // Copying is refused; the protected copy constructor is the only copy path here.
        throw new UnsupportedOperationException("Not support!");
    }

    @Override
    public AnimationType getAnimationType() {
        // Only the low 16 bits hold the type; setAnimationType stores the interpolation above bit
        // 32.
        int type = native_getInteger(13) & 0xFFFF;
        return AnimationType.valueOf(type);
    }

    /**
     * 获取当前开始图片裁剪帧数
     */
    public int getClipListSize() {
        return clipPoints.size();
    }

    public RectF getClipRectangleStartF() {
        return clipRectStart;
    }

    /**
     * 获取裁剪矩形
     *
     * @return RectF
     */
    public RectF getClipShowRectangleEndF() {
        return clipRectEnd;
    }

    public VideoObject.ClipPoint getClipTime(int index) {
        return clipPoints.get(index);
    }

    @Override
    public int getIntrinsicDuration() {
        int duration = super.getIntrinsicDuration();
        // A zero duration falls back to the timeline span. For example, from 1000 to 4000 gives
        // 3000.
        if (duration == 0) {
            duration = getTimelineTo() - getTimelineFrom();
        }
        return duration;
    }

    @Override
    protected int getMediaObjectType() {
        return 7;
    }

    public RectF getShowRectangleEndF() {
        return showRectEnd;
    }

    public RectF getShowRectangleStartF() {
        return showRectStart;
    }

    /**
     * 当前特效是否是 应用到主轨
     */
    public boolean isAppliedByMainVideo() {
        return existsFlag(2L);
    }

    /**
     * A hook for subclasses; returning false makes applyOutputRectangle call it again next time.
     */
    protected boolean onApply(EnhanceVideoEditor genEditor) {
        return true;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The order must match writeToParcel: flag, then four optional rectangles each preceded by
        // a presence byte, then the clip point array.
        outputApplied = in.readByte() == 1;
        if (in.readByte() == 1)
            showRectStart = in.readParcelable((getClass().getClassLoader()));
        if (in.readByte() == 1)
            showRectEnd = in.readParcelable((getClass().getClassLoader()));
        if (in.readByte() == 1)
            clipRectStart = in.readParcelable((getClass().getClassLoader()));
        if (in.readByte() == 1)
            clipRectEnd = in.readParcelable((getClass().getClassLoader()));
        Parcelable[] cr = in.readParcelableArray(getClass().getClassLoader());
        // Replaces the list instead of appending, and a null array leaves it empty.
        clipPoints = new ArrayList<VideoObject.ClipPoint>();
        for (int i = 0; cr != null && i < cr.length; i++) {
            clipPoints.add((VideoObject.ClipPoint) cr[i]);
        }
    }

    @Override
    public void recycle() {
        appliedTo = null;
        // Clears the native target handle in array 2 before the base class releases the object.
        native_setArrayData(2, 1, 0L);
        super.recycle();
    }

    /**
     * 清除原有裁剪区域
     */
    public void removeAllClipPoints() {
        clipPoints.clear();
    }

    /**
     * 设置动画类型
     *
     * @param type 动画类型
     * @see AnimationType
     */
    @Override
    public void setAnimationType(AnimationType type) {
        setAnimationType(type, AnimationInterpolation.LINER);
    }

    @Override
    public void setAnimationType(AnimationType type, AnimationInterpolation animationInterpolation) {
        long tmp = type.ordinal();
        // Packs the interpolation ordinal into bits 32–47 and the type ordinal into the low bits.
        // For example, type 3 with interpolation 1 gives 0x100000003.
        native_setData(13, ((long) animationInterpolation.ordinal() << 32) & 0xFFFF00000000L | tmp);
    }

    /**
     * 设置 是否 应用到主轨
     * @param mainVideo ：true 应用到 主轨， false:轨外
     */
    public void setAppliedByMainVideo(boolean mainVideo) {
        if (mainVideo) {
            appendFlag(2L);
        } else
            removeFlag(2L);
        // The list is resent because setFilterType(List) marks the first item differently
        // depending on the target.
        if (filterParams != null)
            setFilterType(filterParams);
    }

    public void setAppliedByVisualM(VisualM visualM) {
        this.appliedTo = visualM;
        // Stores the target's native handle in array 2 at index 1; null stores 0 and unbinds the
        // effect.
        native_setArrayData(2, 1, visualM == null ? 0L : visualM.m_lNativeHandle);
        // Binding to a specific VisualM clears the main-video flag, so the two targets are never
        // set together through this path.
        if (appliedTo != null)
            setAppliedByMainVideo(false);
        if (filterParams != null)
            setFilterType(filterParams);
    }

    public AnimationEffects setClipRectangle(RectF clipRectStart, RectF clipRectEnd) {
        // Copies are stored, so later changes to the caller's rectangles have no effect here.
        this.clipRectStart = new RectF(clipRectStart);
        this.clipRectEnd = new RectF(clipRectEnd);
        return this;
    }

    // filter
    public void setFilterType(int filterType, float filterValue) {
        setFilterType(filterType, new FilterParameters(filterValue));
    }

    public void setFilterType(int filterType, int filterValue) {
        setFilterType(filterType, new FilterParameters(filterValue));
    }

    /**
     * 设置参数
     * @param filterParameters
     * @see FilterParameters
     */
    @Override
    public void setFilterType(List<FilterParameters> filterParameters) {
        this.filterParams = filterParameters;
        // The list must not be null. The first item gets the flag only when a VisualM or the main
        // video is the target.
        if (filterParameters.size() > 0 && filterParameters.get(0) != null && (appliedTo != null || isAppliedByMainVideo()))
            filterParameters.get(0).appendFlag(1, 15);
        super.setFilterType(filterParameters);

    }

    @Override
    public void setShowRectangle(RectF rectStart, RectF rectEnd) {
        this.showRectStart = new RectF(rectStart);
        this.showRectEnd = new RectF(rectEnd);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written in the order readFromParcel expects; a null rectangle is written as a single 0
        // byte.
        dest.writeByte((byte) (outputApplied ? 1 : 0));
        dest.writeByte((byte) (showRectStart != null ? 1 : 0));
        if (showRectStart != null)
            dest.writeParcelable(showRectStart, flags);
        dest.writeByte((byte) (showRectEnd != null ? 1 : 0));
        if (showRectEnd != null)
            dest.writeParcelable(showRectEnd, flags);
        dest.writeByte((byte) (clipRectStart != null ? 1 : 0));
        if (clipRectStart != null)
            dest.writeParcelable(clipRectStart, flags);
        dest.writeByte((byte) (clipRectEnd != null ? 1 : 0));
        if (clipRectEnd != null)
            dest.writeParcelable(clipRectEnd, flags);
        // The clip points are written as a Parcelable array; readFromParcel accepts a null array
        // as empty.
        VideoObject.ClipPoint[] cl = new VideoObject.ClipPoint[clipPoints.size()];
        clipPoints.toArray(cl);
        dest.writeParcelableArray(cl, flags);
    }

    public static final Parcelable.Creator<AnimationEffects> CREATOR = new Parcelable.Creator<AnimationEffects>() {
        @Override
        public AnimationEffects createFromParcel(Parcel in) {
            // Uses the no-argument constructor, so blending is set up before readFromParcel
            // overwrites the fields.
            AnimationEffects af = new AnimationEffects();
            af.readFromParcel(in);
            return af;
        }

        @Override
        public AnimationEffects[] newArray(int size) {
            return new AnimationEffects[size];
        }
    };
}
