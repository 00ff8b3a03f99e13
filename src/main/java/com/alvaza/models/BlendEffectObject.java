/*
 * Describes a blended overlay layer: a media file, how it is mixed into the picture (screen,
 * chroma key or mask), where it sits on the timeline in seconds, which part of the source is used,
 * and whether it loops or forces software decoding. The media path, blend type and mask layout are
 * fixed at construction. The other settings use setters that return this, so calls can be chained;
 * setTimelineRange is the one setter that returns void. getFilterType classifies the media by its
 * MIME type, and getDuration derives the timeline length from the two range ends.
 */
package com.alvaza.models;

import android.text.TextUtils;

import com.alvaza.internal.editor.utils.EditorUtils;

/**
 * 影片层(MV特效):一段视频或图片按指定方式与画面混合
 */
public class BlendEffectObject {

    /**
     * 混合方式
     */
    public enum EffectObjectType {
        /**
         * 滤色,黑色部分透明
         */
        SCREEN,
        /**
         * 色度抠图,去掉指定颜色({@link #setChromaColor(int)})
         */
        CHROMA,
        /**
         * 遮罩,素材一半为画面、一半为透明度遮罩({@link EffectMaskClipType})
         */
        MASK
    }

    /**
     * 遮罩素材中画面与遮罩的排列方式
     */
    public enum EffectMaskClipType {
        /**
         * 左右排列
         */
        MASK_CLIP_LR,
        /**
         * 上下排列
         */
        MASK_CLIP_TB
    }

    private final String mMediaPath;
    private final EffectObjectType mEffectObjectType;
    private final EffectMaskClipType mMaskClipType;
    private String mMaskMediaPath;
    /**
     * Stays 0 until setChromaColor is called.
     */
    private int mChromaColor;
    private float mTimelineFrom;
    private float mTimelineTo;
    private float mTrimStart;
    private float mTrimEnd;
    /**
     * Both flags default to false.
     */
    private boolean mRepeat;
    private boolean mForceSWDecoder;

    /**
     * @param mediaPath 素材路径(视频或图片)
     * @param type      混合方式
     */
    public BlendEffectObject(String mediaPath, EffectObjectType type) {
        // When no clip type is given, the mask layout defaults to MASK_CLIP_LR.
        this(mediaPath, type, EffectMaskClipType.MASK_CLIP_LR);
    }

    /**
     * @param mediaPath 素材路径(视频或图片)
     * @param type      混合方式
     * @param clipType  遮罩方式时画面与遮罩的排列
     */
    public BlendEffectObject(String mediaPath, EffectObjectType type, EffectMaskClipType clipType) {
        mMediaPath = mediaPath;
        // A null type falls back to SCREEN and a null clip type falls back to MASK_CLIP_LR, so
        // neither getter can return null.
        mEffectObjectType = type == null ? EffectObjectType.SCREEN : type;
        mMaskClipType = clipType == null ? EffectMaskClipType.MASK_CLIP_LR : clipType;
    }

    public String getMediaPath() {
        return mMediaPath;
    }

    public EffectObjectType getEffectObjectType() {
        return mEffectObjectType;
    }

    public EffectMaskClipType getMaskClipType() {
        return mMaskClipType;
    }

    /**
     * @return 素材类型,"image" 或 "video"
     */
    public String getFilterType() {
        // Only a non-empty MIME type starting with "image" yields "image"; anything else,
        // including a null or empty MIME, is reported as "video". For example, "image/png" gives
        // "image" and "audio/mpeg" gives "video".
        String mime = EditorUtils.getMimeType(mMediaPath);
        return !TextUtils.isEmpty(mime) && mime.startsWith("image") ? "image" : "video";
    }

    /**
     * @return 单独的遮罩素材路径,无则为null
     */
    public String getMaskMediaPath() {
        return mMaskMediaPath;
    }

    /**
     * @param maskMediaPath 单独的遮罩素材路径
     */
    public BlendEffectObject setMaskMediaPath(String maskMediaPath) {
        mMaskMediaPath = maskMediaPath;
        return this;
    }

    public int getChromaColor() {
        return mChromaColor;
    }

    /**
     * @param color 色度抠图要去掉的颜色(0xAARRGGBB)
     */
    public BlendEffectObject setChromaColor(int color) {
        mChromaColor = color;
        return this;
    }

    /**
     * 设置在时间线上的开始与结束时间(秒)
     */
    public void setTimelineRange(float startTime, float endTime) {
        // The ends are not checked for order, so an end before the start is stored as given; only
        // getDuration clamps the result.
        mTimelineFrom = startTime;
        mTimelineTo = endTime;
    }

    public float getTimelineFrom() {
        return mTimelineFrom;
    }

    public float getTimelineTo() {
        return mTimelineTo;
    }

    /**
     * @return 在时间线上的时长(秒)
     */
    public float getDuration() {
        // The result is clamped at zero: from 5 to 3 gives max(0, -2) = 0, not a negative length.
        return Math.max(0, mTimelineTo - mTimelineFrom);
    }

    /**
     * 截取素材的开始与结束时间(秒),结束为0表示到素材结尾
     */
    public BlendEffectObject setTrimRange(float trimStart, float trimEnd) {
        mTrimStart = trimStart;
        mTrimEnd = trimEnd;
        return this;
    }

    public float getTrimStart() {
        return mTrimStart;
    }

    public float getTrimEnd() {
        return mTrimEnd;
    }

    public boolean isRepeat() {
        return mRepeat;
    }

    /**
     * @param repeat 素材短于时间线时是否循环
     */
    public BlendEffectObject setRepeat(boolean repeat) {
        mRepeat = repeat;
        return this;
    }

    public boolean isForceSWDecoder() {
        return mForceSWDecoder;
    }

    /**
     * @param forceSWDecoder 是否强制软解码
     */
    public BlendEffectObject setForceSWDecoder(boolean forceSWDecoder) {
        mForceSWDecoder = forceSWDecoder;
        return this;
    }

    @Override
    public String toString() {
        return "BlendEffectObject{mediaPath='" + mMediaPath + "', type=" + mEffectObjectType
                + ", clipType=" + mMaskClipType + ", timeline=" + mTimelineFrom + "-" + mTimelineTo + '}';
    }
}
