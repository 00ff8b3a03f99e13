/*
 * Abstract base for editor media items whose data is held natively: each getter and setter reads
 * or writes a packed value in a numbered native slot or array through the native_* methods, with
 * only mime, sortWeight and tag kept in Java fields. The constructors require the editor to be
 * initialized, set up the native side with the subclass's type code and set the id from hashCode.
 * Time, timeline and fade changes add op codes to rebuildOpList, which rebuild() marshals into
 * byte slot 0x20000 until resetRebuildOps() clears it. writeToParcel and readFromParcel move
 * scalar slots, media sources, external properties and tag in one shared order. Static helpers
 * compute centered crop rectangles for a target aspect ratio.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.eventset.EventCodeSet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * {@hide}
 */
public abstract class MediaObject2 implements Parcelable {
    public static final int MEDIA_LAYOUT_MODE_NONE = 0;
    public static final int MEDIA_LAYOUT_MODE_KEEP = 1;
    public static final int MEDIA_LAYOUT_MODE_EXPANDING = 2;
    public static final String TAG = "AlvaZa(MediaObject)";
    public static final int RESET_LEVEL_ALL = -1;
    /**
     * Native operation result's value.
     */
    protected static final int RESULT_OK = 0;
    /*--------------------------------Multi quad index-------------------------------- */
    protected static final int MO_ARRAY_INDEX_CLIP_LIST = 0;
    /**
     * Array selectors passed as arrayIndex to the native array calls; in this class only
     * MO_ARRAY_INDEX_MEDIA_SOURCE_TIME and MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY are used.
     */
    protected static final int MO_ARRAY_INDEX_CLIP_TIME_LIST = 1;
    protected static final int MO_ARRAY_INDEX_BIND_DATA = 2;
    protected static final int MO_ARRAY_INDEX_MEDIA_SOURCE_TIME = 3;
    protected static final int MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY = 4;
    protected static final int MO_ARRAY_INDEX_MULTI_QUAD2_LIST = 5;
    protected static final int MO_ARRAY_INDEX_MULTI_QUAD2_TIME_PARAMS_LIST = 6;
    /**
     * Equals the last selector, so it is an inclusive upper bound.
     */
    protected static final int MO_ARRAY_INDEX_MAX = 6;
    /*--------------------------------Multi quad index-------------------------------- */
    /*--------------------------------MO BYTES-------------------------------- */
    protected static final int BYTES_INDEX_MEDIA_SOURCE_BYTES = 0x00;
    /**
     * Byte-array slots for native_setData(int, byte[]) and native_getByteArray; the 0x10000 block
     * lies above the media path slots, which end at 65535.
     */
    protected static final int BYTES_INDEX_FILTER_PARAMETERS = 0x10001;
    protected static final int BYTES_INDEX_AUDIO_FILTER_PARAMETERS = 0x10002;
    protected static final int BYTES_INDEX_ANIMATION_PARAMETERS = 0x10003;
    protected static final int BYTES_INDEX_BLEND_PARAMETERS = 0x10004;
    protected static final int BYTES_INDEX_SHOW_ANGLE_PARAMETERS = 0x10005;
    protected static final int BYTES_INDEX_KEY_FRAMES_LIST = 0x10006;
    protected static final int BYTES_INDEX_SEO_TEXT_INFO = 0x10007;
    protected static final int BYTES_INDEX_SPEED_CURVE_LIST = 0x10008;
    protected static final int BYTES_INDEX_AUDIO_KEY_FRAMES_LIST = 0x10009;
    protected static final int BYTES_INDEX_GRAY_MASK_CONFIG = 0x10009
            + 1;
    /**
     * Inclusive upper bound, equal to 0x1000A.
     */
    protected static final int BYTES_INDEX_MAX = BYTES_INDEX_GRAY_MASK_CONFIG;
    /**
     * Lies one above 0x20000, the byte slot that rebuild() writes.
     */
    protected static final int BYTES_INDEX_VISUAL_ORDER_BY = 0x20000 + 1;
    /**
     * Media source i keeps its path bytes in byte slot 100 + i, so source 0 uses slot 100.
     */
    protected static final int BYTES_INDEX_MEDIA_SOURCE_PATH0 = 100;
    protected static final int DEFAULT_MEDIA_SOURCE_PATH_INDEX = 0x00;
    /*--------------------------------MO BYTES-------------------------------- */
    /*-----------------------------------EXTRA INDEX ---------------------------------*/
    protected static int MO_EXTRA_INDEX_GET_POSITION = 0x1000;
    protected static int MO_EXTRA_INDEX_GET_REPLAY_SPEED = 0x1001;
    /**
     * Type codes returned by getMediaObjectType; the constructors pass the code to the native side
     * and store it in scalar slot 0 (MO_INDEX_TYPE).
     */
    protected static final int MO_TYPE_TRANSITION = 0x0;
    /*-----------------------------------EXTRA INDEX ---------------------------------*/
    protected static final int MO_TYPE_AUDIO = 0x1;
    protected static final int MO_TYPE_IMAGE = 0x2;
    protected static final int MO_TYPE_VIDEO = 0x3;
    protected static final int MO_TYPE_GROUP = 0x4;
    protected static final int MO_TYPE_SEO = 0x5;
    protected static final int MO_TYPE_BLEND_VISUAL_OBJECT = 0x6;
    protected static final int MO_TYPE_ANIMATION_EFFECTS = 0x7;
    protected static final int MO_TYPE_CUSTOM_DRAW = 0x8;
    protected static final int MO_TYPE_PARTICLE_EFFECT = 0x9;
    protected static final int MO_TYPE_DOODLE = 0xa;

    /*-------------------------------- MO INDEX -------------------------------*/
    protected static final int MO_INDEX_TYPE = 0x00;
    /**
     * Scalar slots for native_setData and native_getInteger/native_getLong; slots 0 through
     * MO_INDEX_FLIP (0x15, 22 slots) are the ones copied as raw longs by the parcel methods.
     */
    protected static final int MO_INDEX_ID = 0x01;
    /**
     * Visual width and height,formatted as the big-endian of width and height. It should be combined as higher-bit is
     * width and lower-bit is height. For example,use this way to get width and height: int width =
     * (int)MO_INDEX_WIDTH_HEIGHT >> 32; int height = (int)MO_INDEX_WIDTH_HEIGHT & ~0L;
     */
    protected static final int MO_INDEX_WIDTH_HEIGHT = 0x02;
    protected static final int MO_INDEX_INTRINSIC_DURATION = 0x03;
    protected static final int MO_INDEX_VISUAL_FILTER_TYPE = 0x04;
    protected static final int MO_INDEX_TIME_START = 0x05;
    protected static final int MO_INDEX_TIME_END = 0x06;
    protected static final int MO_INDEX_TIMELINE_FROM = 0x07;
    protected static final int MO_INDEX_TIMELINE_TO = 0x08;
    /**
     * 淡入淡出值均为0-100,中间用16位填充.
     */
    protected static final int MO_INDEX_FADE_IN = 0x09;
    protected static final int MO_INDEX_FADE_OUT = 0x0A;
    protected static final int MO_INDEX_TRANSITION_IN = 0x0B;
    protected static final int MO_INDEX_TRANSITION_OUT = 0x0C;
    protected static final int MO_INDEX_MOVE_CLASS = 0x0D;
    protected static final int MO_INDEX_RC_START = 0x0E;
    protected static final int MO_INDEX_RC_END = 0x0F;
    protected static final int MO_INDEX_RC_CLIP_START = 0x10;
    protected static final int MO_INDEX_RC_CLIP_END = 0x11;
    protected static final int MO_INDEX_MIX_FACTOR = 0x12;
    protected static final int MO_INDEX_SPEED = 0x13;
    protected static final int MO_INDEX_ANGLE_OR_AUDIO_TYPE = 0x14;
    protected static final int MO_INDEX_FLIP = 0x15;
    protected static final int MO_INDEX_AUDIO_FILTER_TYPE = 0x16;
    protected static final int MO_INDEX_VISUAL_MAX_SIDE_LIMITED = 0x17;
    protected static final int MO_INDEX_VIEW_WIDTH_HEIGHT = 0x18;
    /*-------------------------------- MO INDEX -------------------------------*/
    protected static Matrix matrix = new Matrix();
    /**
     * Native handle pointing to mps's object
     */
    protected long m_lNativeHandle;
    /**
     * Integer.MIN_VALUE is the "no weight set" sentinel that isDefaultSortWeight tests and
     * resetSortWeight restores.
     */
    private int sortWeight = Integer.MIN_VALUE;
    /**
     * Kept only in Java; it goes into parcels but never into the native slots.
     */
    private String mime = "*/*";
    /**
     * Kept only in Java; it survives parceling only when it is Serializable or Parcelable.
     */
    private Object tag;
    /**
     * Pending op codes: 1 from setFadeInOutMax with refresh, 4 from time or timeline changes; read
     * by rebuild() and emptied only by resetRebuildOps().
     */
    protected EventCodeSet rebuildOpList = new EventCodeSet();

    /**
     * Entry 0 of the external property array holds the bit flags that appendFlag, removeFlag and
     * existsFlag work on.
     */
    protected final int EP_INDEX_FLAG = 0;//flag


    /**
     * Calls the abstract getMediaObjectType before any subclass constructor has run, so an
     * override must not depend on subclass fields. The final call stores fade value 100 in bits
     * 16–23 of both fade slots and max 0, without adding a rebuild op.
     */
    protected MediaObject2() {
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        native_setup_t(getMediaObjectType());
        setId(this.hashCode());
        setFadeInOutMax(100, 100, 0, false);
    }

    /**
     * Sets up the native side from the source object, then overwrites the id with this instance's
     * hashCode and slot 0 with this class's type code; mime, sortWeight and tag keep their
     * defaults and are not copied.
     */
    public MediaObject2(MediaObject2 mediaObject) {
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        native_setup(mediaObject);
        this.setId(this.hashCode());
        native_setData(0, getMediaObjectType());
    }

    private static native void native_init();

    /**
     * Grows one side of the source so the rectangle takes renderDisplayRatio, centered on the
     * source. Example: 1920x1080 with ratio 1.0 keeps width 1920 (source ratio 1.78 is larger),
     * sets height round(1920/1.0)=1920, and gives top (1080-1920)/2=-420 and bottom 1500,
     * extending past the source.
     */
    public static void getClipDstRect(float renderDisplayRatio,
                                      int srcWidth,
                                      int srcHeight,
                                      Rect dstPreviewRectVal) {
        float srcDisplayRatio = (srcWidth * 1f) / (srcHeight);
        int width = srcDisplayRatio > renderDisplayRatio ? srcWidth : Math.round(srcHeight * renderDisplayRatio);
        int height = srcDisplayRatio < renderDisplayRatio ? srcHeight : Math.round(srcWidth / renderDisplayRatio);
        dstPreviewRectVal.left = (srcWidth - width) / 2;
        dstPreviewRectVal.right = dstPreviewRectVal.left + width;
        dstPreviewRectVal.top = (srcHeight - height) / 2;
        dstPreviewRectVal.bottom = dstPreviewRectVal.top + height;
    }

    public static void getClipSrcRect(int dstWidth, int dstHeight, float clipRatioVal, Rect srcPreviewRectVal) {
        getClipSrcRect(dstWidth, dstHeight, clipRatioVal, srcPreviewRectVal, false);
    }

    /**
     * Shrinks one side of the dst area to reach clipRatioVal and centers the result; the shrunk
     * side is floored and passed to EditorUtils.alignValue with 2. Example: 1920x1080 at ratio 1.0
     * keeps height 1080 and shrinks width from 1080 before alignment, so left is (1920-width)/2.
     * noRound adds 2 to both sides, which moves left and top one pixel outward through the integer
     * division.
     */
    public static void getClipSrcRect(int dstWidth, int dstHeight, float clipRatioVal, Rect srcPreviewRectVal, boolean noRound) {
        float srcDisplayRatio = (dstWidth * 1f) / dstHeight;
        int width = clipRatioVal > srcDisplayRatio ? dstWidth : EditorUtils.alignValue((int) Math.floor(dstHeight * clipRatioVal), 2);
        int height = clipRatioVal < srcDisplayRatio ? dstHeight : EditorUtils.alignValue((int) Math.floor(dstWidth / clipRatioVal), 2);
        if (noRound) {
            width += 2;
            height += 2;
        }
        srcPreviewRectVal.left = (dstWidth - width) / 2;
        srcPreviewRectVal.right = srcPreviewRectVal.left + width;
        srcPreviewRectVal.top = (dstHeight - height) / 2;
        srcPreviewRectVal.bottom = srcPreviewRectVal.top + height;
    }

    /**
     * The int ratio is turned into a float before division, so 4:3 gives 1.333 rather than the
     * truncated 1.
     */
    public static void getClipSrcRect(int dstWidth, int dstHeight, int clipRatioW, int clipRatioH, Rect srcPreviewRectVal) {
        getClipSrcRect(dstWidth, dstHeight, clipRatioW * 1f / clipRatioH, srcPreviewRectVal);
    }

    private native void native_finalize();

    private native void native_setup_t(int type);

    private native void native_setup(MediaObject2 mediaObject);

    /**
     * Reset edit data to the initial state. Should not call this method
     * manually, which is just for internal usage.
     *
     * @return Reset operation result.
     */
    private native int native_reset(int frameId);

    protected final native int native_setData(int infoIndex, byte[] value);

    protected final native void native_setData(int infoIndex, int value);

    protected final native void native_setData(int infoIndex, long value);

    protected final native int native_getInteger(int infoIndex);

    protected final native long native_getLong(int infoIndex);

    protected final native byte[] native_getByteArray(int infoIndex);

    protected final native void native_setArrayData(int arrayIndex,
                                                    int index, long data);

    protected final native long native_getArrayData(int arrayIndex, int index);

    protected final native int native_getArrayDataSize(int arrayIndex);

    protected final native int native_removeArrayData(int quadIndex);

    @Override
    public abstract MediaObject2 clone();

    protected abstract int getMediaObjectType();

    /**
     * native_finalize runs only while m_lNativeHandle is nonzero; finalize() also calls this, so
     * explicit release and garbage collection both pass through the same check.
     */
    public void recycle() {
        if (m_lNativeHandle != 0) {
            native_finalize();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            recycle();
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns true only for a positive native result; a result of 0 gives false.
     */
    protected boolean reset(int frameId) {
        return native_reset(frameId) > 0;
    }

    protected void setId(int id) {
        native_setData(MO_INDEX_ID, id);
    }

    /**
     * Get visual object's id.
     *
     * @return Object id.
     */
    public int getId() {
        return native_getInteger(MO_INDEX_ID);
    }

    /**
     * Return the path of the default media source.
     *
     * @return The media file path.
     */
    public String getMediaFilePath() {
        return getMediaSourcePath(DEFAULT_MEDIA_SOURCE_PATH_INDEX);
    }

    public String getMime() {
        return mime;
    }

    public MediaObject2 setMime(String mime) {
        this.mime = mime;
        return this;
    }

    /**
     * The arithmetic shift moves the high 32 bits (width) down, and the int cast keeps them.
     */
    protected int getWidth() {
        return (int) (native_getLong(MO_INDEX_WIDTH_HEIGHT) >> 32);
    }

    /**
     * Negative widths are ignored. The new width goes into the high 32 bits, and the current
     * height is read back into the low 32 bits.
     */
    protected void setWidth(int width) {
        if (width >= 0) {
            native_getLong(MO_INDEX_WIDTH_HEIGHT);
            native_setData(MO_INDEX_WIDTH_HEIGHT, (((long) width) << 32) | getHeight());
        }
    }

    /**
     * The mask ~0L keeps every bit, so the int cast alone takes the low 32 bits (height).
     */
    protected int getHeight() {
        return (int) (native_getLong(MO_INDEX_WIDTH_HEIGHT) & ~0L);
    }

    /**
     * Shifting right and then left by 32 clears the low half but keeps the width; e.g. width 1920
     * and height 1080 store (1920L << 32) | 1080.
     */
    protected void setHeight(int height) {
        if (height >= 0) {
            long wh = native_getLong(MO_INDEX_WIDTH_HEIGHT);
            wh >>= 32;
            native_setData(MO_INDEX_WIDTH_HEIGHT, (wh << 32)
                    | (((long) height & ~0L)));
        }
    }

    /**
     * Get the original duration.
     */
    public int getIntrinsicDuration() {
        return native_getInteger(MO_INDEX_INTRINSIC_DURATION);
    }

    protected void setIntrinsicDuration(int duration) {
        native_setData(MO_INDEX_INTRINSIC_DURATION, duration);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Only bits 0–15 of the fade-in slot are returned; bits set by setFadeInOutMax are not
     * included.
     */
    public int getFadeIn() {
        return (int) (native_getLong(MO_INDEX_FADE_IN) & 0xffffL);
    }

    public int getFadeOut() {
        return (int) (native_getLong(MO_INDEX_FADE_OUT) & 0xffffL);
    }

    /**
     * Each value is taken only when it is in 0..0xFFFE; anything else leaves that slot unchanged.
     * Shifting right and then left by 16 clears bits 0–15 and keeps the upper bits before the new
     * value is ORed in. Returns this for chaining.
     */
    protected MediaObject2 setFadeInOut(int fadein, int fadeout) {
        long tempFadein, tempFadeOut;
        if (fadein >= 0 && fadein < 0xffff) {
            tempFadein = native_getLong(MO_INDEX_FADE_IN);
            tempFadein >>= 16;
            tempFadein <<= 16;
            native_setData(MO_INDEX_FADE_IN, tempFadein | fadein);
        }
        if (fadeout >= 0 && fadeout < 0xffff) {
            tempFadeOut = native_getLong(MO_INDEX_FADE_OUT);
            tempFadeOut >>= 16;
            tempFadeOut <<= 16;
            native_setData(MO_INDEX_FADE_OUT, tempFadeOut | fadeout);
        }
        return this;
    }

    /**
     * Values outside 0..100 keep the old bits, not a clamped value. For fade-out, the bits above
     * 23 up to 31 are cleared because only fadeout << 16, the high 32 bits and the low 16 bits are
     * written back.
     */
    protected void setFadeInOutMax(int fadein, int fadeout, int max,
                                   boolean refresh) {
        long tempFadeOut;
        long fadeInData = native_getLong(MO_INDEX_FADE_IN);
        long originFadeIn = fadeInData & 0xffffL;//save origin fade in value
        // Shifts bind tighter than |, so the high 32 bits, max << 24 and fadein << 16 are combined
        // first; from an empty slot, fadein 100 with max 0 gives 100 << 16 = 0x640000.
        native_setData(MO_INDEX_FADE_IN, originFadeIn
                | (fadeInData >> 32 << 32
                | (max < 0 || max > 100 ? (int) (fadeInData >> 24) : max) << 24
                | (fadein < 0 || fadein > 100 ? (int) (fadeInData >> 16 & 0xffL) : fadein) << 16));
        if (fadeout >= 0 && fadeout <= 100) {
            tempFadeOut = native_getLong(MO_INDEX_FADE_OUT);
            native_setData(MO_INDEX_FADE_OUT,
                    fadeout << 16 | tempFadeOut >> 32 << 32 | tempFadeOut & 0xffffL);
        }
        if (refresh) {
            rebuildOpList.add(1L);
        }
    }

    public int getDuration() {
        return getDuration(false);
    }

    /**
     * groupRelative is not read here. End minus start is clamped to 0, and getTimeEnd falls back
     * to the intrinsic duration, so start 2000 with an empty end slot and intrinsic 10000 gives
     * 8000.
     */
    protected int getDuration(final boolean groupRelative) {
        return Math.max(getTimeEnd() - getTimeStart(), 0);
    }

    public int getTimelineFrom() {
        return native_getInteger(MO_INDEX_TIMELINE_FROM);
    }

    /**
     * Set the timeline range of the media object.
     *
     * @param from Timeline begin time in millisecond.
     * @param to   Timeline end time in millisecond.
     * @return True when it is set successfully.
     */
    public boolean setTimelineRange(int from, int to) {
        // Writes and adds op 4 only when either bound differs from the stored value; from and to
        // are not checked against each other, and the result is always true.
        if (getTimelineFrom() != from || getTimelineTo() != to) {

            native_setData(MO_INDEX_TIMELINE_FROM, from);
            native_setData(MO_INDEX_TIMELINE_TO, to);
            rebuildOpList.add(4L);
        }
        return true;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public void setSortWeight(int weight) {
        this.sortWeight = weight;
    }

    public boolean isDefaultSortWeight() {
        return sortWeight == Integer.MIN_VALUE;
    }

    public void resetSortWeight() {
        sortWeight = Integer.MIN_VALUE;
    }

    /**
     * A null rectangle is stored as 0; other edges are rounded and packed by rectToLong.
     */
    protected void setShowRectangle(RectF start, RectF end) {
        native_setData(MO_INDEX_RC_START, start != null ? rectToLong(start) : 0);
        native_setData(MO_INDEX_RC_END, end != null ? rectToLong(end) : 0);
    }

    /**
     * Null or empty rectangles (zero width or height per Rect.isEmpty) are stored as 0.
     */
    protected void setShowRectangle(Rect start, Rect end) {
        native_setData(MO_INDEX_RC_START, start == null || start.isEmpty() ? 0 : rectToLong(start));
        native_setData(MO_INDEX_RC_END, end == null || end.isEmpty() ? 0 : rectToLong(end));
    }

    public int getTimeStart() {
        return native_getInteger(MO_INDEX_TIME_START);
    }

    /**
     * A stored end of 0 means "to the end of the source", so the intrinsic duration is returned
     * instead.
     */
    public int getTimeEnd() {
        int ret = native_getInteger(MO_INDEX_TIME_END);
        return ret == 0 ? getIntrinsicDuration() : ret;
    }

    /**
     * Set the time range of the media object. If start time > end time, this setting will be ignored.
     *
     * @param timeStart time start.
     * @param timeEnd   time end.
     * @return True when it is set successfully.
     */
    public boolean setTimeRange(int timeStart, int timeEnd) {
        // start >= end is rejected except for (0, 0), which stores end 0 and so means full length.
        // Both bounds are then capped at the intrinsic duration; with intrinsic 5000, (1000, 8000)
        // becomes (1000, 5000). The change test reads the raw end slot, so replacing 0 with an
        // explicit end counts as a change even when getTimeEnd gives the same value.
        if (timeStart >= timeEnd) {
            if (!(timeStart == timeEnd && timeEnd == 0)) {
                return false;
            }
        }
        timeStart = Math.min(timeStart, getIntrinsicDuration());
        timeEnd = Math.min(timeEnd, getIntrinsicDuration());
        int currentTimeEnd = native_getInteger(MO_INDEX_TIME_END);
        if (getTimeStart() != timeStart || currentTimeEnd != timeEnd) {
            native_setData(MO_INDEX_TIME_START, timeStart);
            native_setData(MO_INDEX_TIME_END, timeEnd);
            rebuildOpList.add(4L);
        }
        return true;
    }

    /**
     * Reads entry type of the external property array; entry EP_INDEX_FLAG holds the flag bits.
     */
    protected long getExternalProperty(int type) {
        return native_getArrayData(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY, type);
    }

    protected void setExternalProperty(int type, long value) {
        native_setArrayData(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY, type, value);
    }

    /**
     * 将媒体路径和媒体时长通知引擎
     */
    protected boolean setMediaSourcePath(int index, long timeOffset, String path) {
        // The offset is stored multiplied by 1000 (e.g. 2500 becomes 2500000), and
        // getMediaSourceTime divides it back. Once appended, the real index is the new last entry.
        // The path is resolved through EditorUtils.getSmartUriPath, and an empty result is sent as
        // null bytes.
        boolean result = true;
        boolean append = index < 0 || index >= native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME);
        // an index outside the current list appends a new entry
        native_setArrayData(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME, index, timeOffset * 1000);
        if (append) {
            index = native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME) - 1;
        }
        // Index 65435 maps to slot 65535, so path slots stay below BYTES_INDEX_FILTER_PARAMETERS
        // (0x10001); higher indices store only the time and return false.
        if (index < 65436) {
            path = EditorUtils.getSmartUriPath(EnhanceVideoEditor.getContext(), path);
            index = index + BYTES_INDEX_MEDIA_SOURCE_PATH0;
            // getBytes uses the default charset, which getMediaSourcePath also uses when decoding;
            // the result is true when the native call returns 0 or more.
            result = native_setData(index, TextUtils.isEmpty(path) ? null : path.getBytes()) >= 0;
        } else {
            result = false;

        }
        return result;
    }

    protected void setMediaFilePath(String path) {
        setMediaSourcePath(DEFAULT_MEDIA_SOURCE_PATH_INDEX, 0, path);
    }

    /**
     * Returns null when the native slot for this source has no bytes.
     */
    protected String getMediaSourcePath(int index) {
        byte[] result = native_getByteArray(index + BYTES_INDEX_MEDIA_SOURCE_PATH0);
        return result != null ? new String(result) : null;
    }

    /**
     * Undoes the ×1000 from setMediaSourcePath by integer division, dropping any remainder; a
     * negative stored value reads as 0.
     */
    protected long getMediaSourceTime(int index) {
        long timeOffset = native_getArrayData(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME, index);
        return timeOffset >= 0 ? timeOffset / 1000 : 0;
    }

    public int getTimelineTo() {
        return native_getInteger(MO_INDEX_TIMELINE_TO);
    }

    /**
     * Each edge is rounded to the nearest int before packing.
     */
    protected long rectToLong(RectF rc) {
        return rectToLong(new Rect(Math.round(rc.left), Math.round(rc.top), Math.round(rc.right), Math.round(rc.bottom)));
    }

    /**
     * Packs edges into 16-bit fields: left in bits 0–15, top in 16–31, right in 32–47, bottom in
     * 48–63. A negative edge is stored as edge + 0xFFFF, so -10 becomes 65525. Edges from -32767
     * to 32767 round-trip through longToRect.
     */
    protected long rectToLong(Rect rc) {
        long result = 0;
        if (rc == null) {
            return result;
        }
        result |= rc.left < 0 ? rc.left + 0xffffL : rc.left;
        result |= (rc.top < 0 ? rc.top + 0xffffL : rc.top) << 16;
        result |= (rc.right < 0 ? rc.right + 0xffffL : rc.right) << 32;
        result |= (rc.bottom < 0 ? rc.bottom + 0xffffL : rc.bottom) << 48;
        return result;
    }

    /**
     * Any field above Short.MAX_VALUE has 0xFFFF subtracted, undoing rectToLong: 65525 - 65535 =
     * -10.
     */
    protected Rect longToRect(long rc) {
        Rect result = new Rect();
        result.left = (int) (rc & 0xffffL);
        if (result.left > Short.MAX_VALUE) {
            result.left -= 0xffffL;
        }
        result.top = (int) ((rc >> 16) & 0xffffL);
        if (result.top > Short.MAX_VALUE) {
            result.top -= 0xffffL;
        }
        result.right = (int) ((rc >> 32) & 0xffffL);
        if (result.right > Short.MAX_VALUE) {
            result.right -= 0xffffL;
        }
        result.bottom = (int) ((rc >> 48) & 0xffffL);
        if (result.bottom > Short.MAX_VALUE) {
            result.bottom -= 0xffffL;
        }
        return result;
    }

    public void resetRebuildOps() {
        rebuildOpList.clear();
    }

    /**
     * Sends the marshalled op codes to byte slot 0x20000; the list is kept, so later calls send
     * them again until resetRebuildOps() is called.
     */
    public MediaObject2 rebuild(boolean override) {
        native_setData(0x20000, rebuildOpList.marshall(override));
        return this;
    }

    /**
     * A negative stored flag value is treated as no flags; e.g. stored 0b100 with code 0b001
     * becomes 0b101.
     */
    protected void appendFlag(long code) {
        final long flag = getExternalProperty(EP_INDEX_FLAG);
        setExternalProperty(EP_INDEX_FLAG,
                code | Math.max(0, flag));
    }

    /**
     * Clears the code's bits and keeps the others; a negative stored value becomes 0.
     */
    protected void removeFlag(long code) {
        final long flag = getExternalProperty(EP_INDEX_FLAG);
        setExternalProperty(EP_INDEX_FLAG,
                ~code & Math.max(0, flag));
    }

    /**
     * True only when every bit of code is set, so code 0 always gives true.
     */
    protected boolean existsFlag(long code) {
        final long flag = getExternalProperty(EP_INDEX_FLAG);
        return (Math.max(0, flag) & code) == code;
    }

    /**
     * Floors toward negative infinity at one decimal using the float's exact binary value: 2.37f
     * gives 2.3 and -2.31f gives -2.4. NaN is returned as is, and infinities make the BigDecimal
     * constructor throw NumberFormatException.
     */
    protected static float floor1(float value) {
        return Float.isNaN(value) ? value : new BigDecimal(value).setScale(1, BigDecimal.ROUND_FLOOR).floatValue();
    }

    /**
     * Empty by default, for subclasses to override.
     */
    public void onStatusUpdated() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Slots 0 and 1 (type and id)
     * are overwritten by the parcel's values, and each external property is passed with index -1.
     */
    protected void readFromParcel(Parcel source) {
        mime = source.readString();
        sortWeight = source.readInt();
        int dataIndex = 0;
        for (int maxDataIndex = MO_INDEX_FLIP; dataIndex <= maxDataIndex; dataIndex++) {
            native_setData(dataIndex, source.readLong());
        }
        int sourceTimeCount = source.readInt();
        if (sourceTimeCount > 0) {
            dataIndex = 0;
            for (int maxDataIndex = sourceTimeCount; dataIndex < maxDataIndex; dataIndex++) {
                // Offsets arrive in milliseconds, and setMediaSourcePath multiplies them by 1000
                // again.
                setMediaSourcePath(dataIndex, source.readLong(), source.readString());
            }
        }
        dataIndex = 0;
        sourceTimeCount = source.readInt();
        if (sourceTimeCount > 0) {
            for (int maxDataIndex = sourceTimeCount; dataIndex < maxDataIndex; dataIndex++) {
                setExternalProperty(-1, source.readLong());
            }
        }

        // 1 is a Serializable tag and 2 a Parcelable tag; 0 leaves tag as it was.
        byte hasTag = source.readByte();
        if (hasTag == 1) {
            tag = source.readSerializable();
        } else if (hasTag == 2) {
            tag = source.readParcelable(getClass().getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mime);
        dest.writeInt(sortWeight);
        int dataIndex = 0;
        for (int maxDataIndex = MO_INDEX_FLIP; dataIndex <= maxDataIndex; dataIndex++) {
            // Raw longs are written, so packed values such as width/height and fades keep every
            // bit.
            dest.writeLong(native_getLong(dataIndex));

        }
        dataIndex = 0;
        int sourceTimeCount = native_getArrayDataSize(MO_ARRAY_INDEX_MEDIA_SOURCE_TIME);
        dest.writeInt(sourceTimeCount);
        if (sourceTimeCount > 0) {
            dataIndex = 0;
            for (int maxDataIndex = sourceTimeCount; dataIndex < maxDataIndex; dataIndex++) {
                // The integer division in getMediaSourceTime drops the sub-1000 part of each
                // stored offset, so only whole units survive a round trip.
                dest.writeLong(getMediaSourceTime(dataIndex));
                dest.writeString(getMediaSourcePath(dataIndex));
            }
        }
        dataIndex = 0;
        // The count variable is reused here for the external property array.
        sourceTimeCount = native_getArrayDataSize(MO_ARRAY_INDEX_TYPE_EXTERNAL_PROPERTY);
        dest.writeInt(sourceTimeCount);
        for (int maxDataIndex = sourceTimeCount; dataIndex < maxDataIndex; dataIndex++) {
            dest.writeLong(getExternalProperty(dataIndex));
        }
        // Serializable is checked first, so a tag that is both is written as Serializable; any
        // other type writes 0 and the tag is lost.
        if (tag == null) {
            dest.writeByte((byte) 0);
        } else if (tag instanceof Serializable) {
            dest.writeByte((byte) 1);
            dest.writeSerializable((Serializable) tag);
        } else if (tag instanceof Parcelable) {
            dest.writeByte((byte) 2);
            dest.writeParcelable((Parcelable) tag, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public String toString() {
        // Formats numbers with the default locale; the end value includes the intrinsic-duration
        // fallback.
        return String.format(Locale.getDefault(), "Media path:%s,sort weight:%d,clip time(%d,%d),timeline(%d,%d),duration(%d,#%d),%s", getMediaFilePath(), getSortWeight(),
                getTimeStart(), getTimeEnd(), getTimelineFrom(), getTimelineTo(), getDuration(), getIntrinsicDuration(), super.toString());
    }

    public boolean isRecycled() {
        return m_lNativeHandle == 0;
    }

    static {
        // A missing editor init fails class loading: the exception reaches callers as
        // ExceptionInInitializerError, and native_init runs once per class load.
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        native_init();
    }
}
