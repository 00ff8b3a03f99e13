/*
 * Holds a caption's entry and exit animation as a mutable builder whose setters store their values
 * and return this, so calls can be chained. Every entry setter writes the shared inDuration and
 * every exit setter writes outDuration, so the setter called last decides each length. The copy
 * constructor and copy() give independent instances. Parcelable support sends it across
 * components, and the Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.alvaza.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字幕的入场和出场动画。时间单位为秒;推入推出的位置为字幕中心点占画面的比例,缩放为相对原大小的比例
 */
public class CaptionAnimation implements Parcelable {

    /**
     * 动画方式
     */
    public enum CaptionAnimationType {
        /**
         * 推入推出
         */
        MO_ANIMATION_TYPE_MOVE,
        /**
         * 缩放
         */
        MO_ANIMATION_TYPE_ZOOM,
        /**
         * 展开
         */
        MO_ANIMATION_TYPE_EXPAND,
        /**
         * 渐变
         */
        MO_ANIMATION_TYPE_FADE
    }

    /**
     * A null value means there is no entry animation; it survives parcelling as -1.
     */
    private CaptionAnimationType animationTypeIn;
    private CaptionAnimationType animationTypeOut;
    /**
     * Written by setMoveIn, setZoomIn, setExpandIn and setFadeIn alike. For example, setZoomIn(0,
     * 1f) followed by setFadeIn(0.5f) leaves inDuration at 0.5 while zoomIn stays 0.
     */
    private float inDuration;
    private float outDuration;
    /**
     * Set only by setFadeIn, together with inDuration. It keeps its value when a later entry
     * setter changes inDuration, so the two can differ.
     */
    private float fadeIn;
    private float fadeOut;
    /**
     * Defaults to 1, the original size, so an instance that never calls setZoomIn starts its zoom
     * at full scale.
     */
    private float zoomIn = 1.0f;
    private float zoomOut = 1.0f;
    /**
     * A null value means the original position; setters store a copy of the caller's point, never
     * the point itself.
     */
    private PointF pushStartPointF;
    private PointF pushEndPointF;
    private boolean expandInReverse;
    private boolean expandOutReverse;

    /**
     * @param type 入场和出场的动画方式
     */
    public CaptionAnimation(CaptionAnimationType type) {
        // Both directions share the one type, and every other field keeps its default: durations
        // 0, zoom 1, push points null.
        animationTypeIn = type;
        animationTypeOut = type;
    }

    public CaptionAnimation(CaptionAnimation src) {
        animationTypeIn = src.animationTypeIn;
        animationTypeOut = src.animationTypeOut;
        inDuration = src.inDuration;
        outDuration = src.outDuration;
        fadeIn = src.fadeIn;
        fadeOut = src.fadeOut;
        zoomIn = src.zoomIn;
        zoomOut = src.zoomOut;
        // PointF is mutable, so each point is rebuilt; moving a point on one copy leaves the other
        // copy unchanged.
        pushStartPointF = src.pushStartPointF == null ? null : new PointF(src.pushStartPointF.x, src.pushStartPointF.y);
        pushEndPointF = src.pushEndPointF == null ? null : new PointF(src.pushEndPointF.x, src.pushEndPointF.y);
        expandInReverse = src.expandInReverse;
        expandOutReverse = src.expandOutReverse;
    }

    protected CaptionAnimation(Parcel in) {
        int type = in.readInt();
        // The -1 that writeToParcel writes for null maps back to null, and any other value indexes
        // values(). Reordering the enum therefore changes what existing parcels decode to.
        animationTypeIn = type < 0 ? null : CaptionAnimationType.values()[type];
        type = in.readInt();
        animationTypeOut = type < 0 ? null : CaptionAnimationType.values()[type];
        inDuration = in.readFloat();
        outDuration = in.readFloat();
        fadeIn = in.readFloat();
        fadeOut = in.readFloat();
        zoomIn = in.readFloat();
        zoomOut = in.readFloat();
        // Returns null when writeToParcel wrote a null point, keeping "original position" across
        // the parcel.
        pushStartPointF = in.readParcelable(PointF.class.getClassLoader());
        pushEndPointF = in.readParcelable(PointF.class.getClassLoader());
        // Any nonzero byte reads as true; writeToParcel only ever writes 0 or 1.
        expandInReverse = in.readByte() != 0;
        expandOutReverse = in.readByte() != 0;
    }

    public CaptionAnimation copy() {
        return new CaptionAnimation(this);
    }

    /**
     * @return 入场动画方式,null表示无入场动画
     */
    public CaptionAnimationType getAnimationType() {
        // Returns only the entry type; the exit type comes from getAnimationTypeOut.
        return animationTypeIn;
    }

    public CaptionAnimation setAnimationTypeIn(CaptionAnimationType type) {
        animationTypeIn = type;
        return this;
    }

    /**
     * @return 出场动画方式,null表示无出场动画
     */
    public CaptionAnimationType getAnimationTypeOut() {
        return animationTypeOut;
    }

    public CaptionAnimation setAnimationTypeOut(CaptionAnimationType type) {
        animationTypeOut = type;
        return this;
    }

    /**
     * @return 入场时长(秒)
     */
    public float getInDuration() {
        return inDuration;
    }

    /**
     * @return 出场时长(秒)
     */
    public float getOutDuration() {
        return outDuration;
    }

    /**
     * @return 入场淡入时长(秒)
     */
    public float getFadeIn() {
        return fadeIn;
    }

    /**
     * @return 出场淡出时长(秒)
     */
    public float getFadeOut() {
        return fadeOut;
    }

    /**
     * @return 入场开始时的缩放比例
     */
    public float getZoomIn() {
        return zoomIn;
    }

    /**
     * @return 出场结束时的缩放比例
     */
    public float getZoomOut() {
        return zoomOut;
    }

    /**
     * @return 推入的起点(字幕中心占画面的比例),null表示原位置
     */
    public PointF getPushStartPointF() {
        return pushStartPointF;
    }

    /**
     * @return 推出的终点(字幕中心占画面的比例),null表示原位置
     */
    public PointF getPushEndPointF() {
        return pushEndPointF;
    }

    /**
     * 推入
     *
     * @param start    起点,字幕中心占画面的比例
     * @param duration 时长(秒)
     */
    public CaptionAnimation setMoveIn(PointF start, float duration) {
        // Copies the caller's point, so changing start afterwards does not move this animation.
        pushStartPointF = start == null ? null : new PointF(start.x, start.y);
        inDuration = duration;
        return this;
    }

    /**
     * 推出
     *
     * @param end      终点,字幕中心占画面的比例
     * @param duration 时长(秒)
     */
    public CaptionAnimation setMoveOut(PointF end, float duration) {
        pushEndPointF = end == null ? null : new PointF(end.x, end.y);
        outDuration = duration;
        return this;
    }

    /**
     * 缩放入场
     *
     * @param zoom     开始时的缩放比例,0为从无到原大小
     * @param duration 时长(秒)
     */
    public CaptionAnimation setZoomIn(float zoom, float duration) {
        // A zoom of 0 grows the caption from nothing up to its original size.
        zoomIn = zoom;
        inDuration = duration;
        return this;
    }

    /**
     * 缩放出场
     *
     * @param zoom     结束时的缩放比例
     * @param duration 时长(秒)
     */
    public CaptionAnimation setZoomOut(float zoom, float duration) {
        zoomOut = zoom;
        outDuration = duration;
        return this;
    }

    /**
     * 展开入场
     *
     * @param duration 时长(秒)
     * @param reverse  是否反向(收起)
     */
    public CaptionAnimation setExpandIn(float duration, boolean reverse) {
        inDuration = duration;
        expandInReverse = reverse;
        return this;
    }

    /**
     * 展开出场
     *
     * @param duration 时长(秒)
     * @param reverse  是否反向(收起)
     */
    public CaptionAnimation setExpandOut(float duration, boolean reverse) {
        outDuration = duration;
        expandOutReverse = reverse;
        return this;
    }

    /**
     * 淡入入场
     *
     * @param duration 时长(秒)
     */
    public CaptionAnimation setFadeIn(float duration) {
        // Sets both fields, so the fade covers the whole entry until another entry setter changes
        // inDuration.
        fadeIn = duration;
        inDuration = duration;
        return this;
    }

    /**
     * 淡出出场
     *
     * @param duration 时长(秒)
     */
    public CaptionAnimation setFadeOut(float duration) {
        fadeOut = duration;
        outDuration = duration;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, or -1 for null, and the field order here must match the Parcel
        // constructor.
        dest.writeInt(animationTypeIn == null ? -1 : animationTypeIn.ordinal());
        dest.writeInt(animationTypeOut == null ? -1 : animationTypeOut.ordinal());
        dest.writeFloat(inDuration);
        dest.writeFloat(outDuration);
        dest.writeFloat(fadeIn);
        dest.writeFloat(fadeOut);
        dest.writeFloat(zoomIn);
        dest.writeFloat(zoomOut);
        dest.writeParcelable(pushStartPointF, flags);
        dest.writeParcelable(pushEndPointF, flags);
        dest.writeByte((byte) (expandInReverse ? 1 : 0));
        dest.writeByte((byte) (expandOutReverse ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers use this creator to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel in) {
            return new CaptionAnimation(in);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };
}
