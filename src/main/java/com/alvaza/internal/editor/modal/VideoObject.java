/*
 * Models a video clip on top of ImageObject, keeping most settings in native slots read and
 * written through native_getLong/native_setData, with several values bit-packed into one slot.
 * Speed is either a constant factor or a speed curve. The curve points are held in Java, sampled
 * into bytes for the native side, and the resulting length is cached in curveDuration so
 * getDuration can report it. Changes that affect playback record an operation code in
 * rebuildOpList. Clip points live in two parallel native arrays, one of packed rectangles and one
 * of times, which are also written to the Parcel after the superclass data.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.filterutil.SpeedCurveSample;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Video class
 */
public class VideoObject extends ImageObject {

    /**
     * Pairs a crop rectangle with a time; it is written to a Parcel as the rectangle followed by
     * the int, and the Parcel constructor reads them back in that order.
     */
    public static class ClipPoint implements Parcelable {
        public final RectF rectClip;
        public final int clipTime;

        public ClipPoint(RectF rectClip, int clip_time) {
            this.rectClip = rectClip;
            this.clipTime = clip_time;
        }

        protected ClipPoint(Parcel in) {
            rectClip = in.readParcelable(Rect.class.getClassLoader());
            clipTime = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(rectClip, flags);
            dest.writeInt(clipTime);
        }

        public static final Creator<ClipPoint> CREATOR = new Creator<ClipPoint>() {
            @Override
            public ClipPoint createFromParcel(Parcel in) {
                return new ClipPoint(in);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };
    }

    /**
     * Speed-curve points; null or empty means no curve. When set through setSpeed(List), each
     * point's timeFactor lies within 0 to 1.
     */
    private List<SpeedCurvePoint> mSpeedCurvePoints;
    /**
     * Length produced by sampling the curve, or 0 when no curve is set; getDuration reads it only
     * when the curve is non-empty.
     */
    private long curveDuration;

    /*---------------------------Generate functions---------------------------*/

    private VideoObject() {
        super();
    }

    /**
     * setIntrinsicDuration is the overridden version, which calls updateSpeedDuration; with no
     * curve yet, curveDuration stays 0. The mix factor starts at 100 and the audio type at 0.
     */
    public VideoObject(int duration, int width, int height) {
        super();
        setIntrinsicDuration(duration);
        setWidth(width);
        setHeight(height);
        setMixFactor(100);
        setAudioType(0);
    }

    public VideoObject(String path, int duration, int width, int height,
                       boolean hasAudio) {
        this(duration, width, height);
        setMediaFilePath(path);
        // When mMediaPlaceHolderUsing is set, audio is turned off whatever hasAudio says.
        if (mMediaPlaceHolderUsing) {
            setHasAudio(false);
        } else {
            setHasAudio(hasAudio);
        }
    }

    public VideoObject(VideoObject videoObject) {
        super(videoObject);
        // Copying the list means later setSpeed calls on either object leave the other's curve
        // alone; the SpeedCurvePoint elements themselves are shared.
        if (videoObject.mSpeedCurvePoints != null) {
            mSpeedCurvePoints = new ArrayList<>(videoObject.mSpeedCurvePoints);
        }
        curveDuration = videoObject.curveDuration;
    }

    @Override
    public MediaObject2 clone() {
        return new VideoObject(this);
    }

    /**
     * enable repeat video.
     */
    @Override
    public void enableRepeat(boolean enable) {
        super.enableRepeat(enable);
        // Queues rebuild operation 9, the same code used for audio fade and mix-factor point
        // changes.
        rebuildOpList.add(9L);
    }

    /**
     * enable or disable frame interpolation.
     */
    public VideoObject enableFrameInterpolation(boolean enable) {
        // Frame interpolation, preloading, software decoding, mute and has-audio are each one
        // value in the object's flag set, toggled with appendFlag/removeFlag and tested with
        // existsFlag.
        if (enable) {
            appendFlag(4194304L);
        } else {
            removeFlag(4194304L);
        }
        return this;
    }

    /**
     * Whether enable frame interpolation
     */
    public boolean frameInterpolationEnabled() {
        return existsFlag(4194304L);
    }

    /**
     * preloading model.
     */
    public void enablePreloading(boolean enable) {
        if (enable) {
            appendFlag(32L);
        } else {
            removeFlag(32L);
        }
    }

    public boolean preloadingEnabled() {
        return existsFlag(32L);
    }

    /**
     * video force use software decoding.
     */
    public void enableForceSW(boolean enable) {
        if (enable) {
            appendFlag(16L);
        } else {
            removeFlag(16L);
        }
    }


    public boolean forceSWEnabled() {
        return existsFlag(16L);
    }
    /*---------------------------Audio functions---------------------------*/

    /**
     * get audio filter type
     */
    public int getAudioFilterType() {
        // Slot 22 packs the audio filter type from bit 8 upward and the noise-suppression level in
        // the low 8 bits; this reads the upper part.
        return (int) (native_getLong(22) >> 8);
    }

    /**
     * get audio ns level
     *
     * @return 0-4
     */
    public byte getAudioNsLevel() {
        // setAudioNsLevel keeps this low byte within 0 to 4.
        return (byte) (native_getLong(22) & 0xff);
    }

    /**
     * get audio playback type.
     */
    public int getAudioType() {
        // The type occupies the high 32 bits of slot 20; setAudioType writes 0 to 2 there.
        return (int) (native_getLong(20) >> 32);
    }

    /***
     * set audio fade-in and fade-out
     *
     * @param inMS  in ms
     * @param outMS in ms
     * @return this
     */
    public VideoObject setAudioFadeInOut(int inMS, int outMS) {
        // Slots 9 and 10 hold the fade-in and fade-out in their high 32 bits, and the mask
        // preserves the low 32 bits. Only 0 to 65534 ms is accepted. An out-of-range value leaves
        // that slot unchanged, but the rebuild operation is still queued. For example, inMS 500
        // makes slot 9 equal to (500 << 32) OR its previous low word.
        if (inMS >= 0 && inMS < 0xFFFF)
            native_setData(9,
                    (native_getLong(9) & 0xFFFFFFFFL)
                            | ((long) inMS << 32));
        if (outMS >= 0 && outMS < 0xFFFF)
            native_setData(10,
                    ((long) outMS << 32)
                            | (native_getLong(
                            10)
                            & 0xFFFFFFFFL));

        rebuildOpList.add(9L);
        return this;
    }

    /***
     * set audio filter type.
     */
    public void setAudioFilterType(int filterType) {
        setAudioFilterType(filterType, null);
    }

    public void setAudioFilterType(int filterType, AudioObject.AudioFilterParameter parameter) {
        // The parameters are applied before the type is written. The current ns level is read back
        // and packed under the new type so it survives; for example, type 3 with level 2 gives (3
        // << 8) | 2 = 770.
        AudioObject.applyFilterParameter(this, parameter);
        native_setData(22, ((long) filterType << 8) | getAudioNsLevel());
    }

    /**
     * is cancel audio.
     *
     * @param isMute
     */
    public void setAudioMute(boolean isMute) {
        // Muting leaves the has-audio flag alone; it sets only its own flag and queues rebuild
        // operation 2.
        if (isMute) {
            appendFlag(4L);
        } else {
            removeFlag(4L);
        }
        rebuildOpList.add(2L);
    }

    /**
     * is mute
     */
    public boolean isAudioMute() {
        return existsFlag(4L);
    }

    /*---------------------------Time functions---------------------------*/

    public void addClipTime(Rect clipRect, int clip_time) {
        // Index -1 appends. The packed rectangle goes into native array 0 and the time into array
        // 1, so entry i of both arrays forms one ClipPoint.
        native_setArrayData(0, -1, rectToLong(clipRect));
        native_setArrayData(1, -1, clip_time);
    }

    public int getClipListSize() {
        // Counts array 0 only, relying on both arrays being appended and cleared together.
        return native_getArrayDataSize(0);
    }

    public ClipPoint getClipTime(int index) {

        // Reads the rectangle and the time at the same index; the int cast keeps the low 32 bits
        // of the stored time.
        Rect rect = longToRect(native_getArrayData(0,
                index));
        return new ClipPoint(new RectF(rect), (int) native_getArrayData(
                1, index));
    }

    /**
     * get cadence time point
     */
    public int[] getCadenceTime(float snapSeconds) {
        return AudioObject.readCadenceTime(this, snapSeconds);
    }


    public int getCurrentPosition() {
        return (int) native_getLong(MO_EXTRA_INDEX_GET_POSITION);
    }

    /**
     * get current replay speed
     */
    public float getCurrentReplaySpeed() {
        // The native value is in thousandths, so 1500 becomes 1.5f.
        return native_getLong(MO_EXTRA_INDEX_GET_REPLAY_SPEED) / 1000.0f;
    }

    /**
     * get video time
     *
     * @param isGetOrigi is get video length
     * @return video time
     * <p> If the speed-curve is set, the curve duration is returned
     **/
    @Override
    public int getDuration(boolean isGetOrigi) {
        // With a non-empty curve, the speed-adjusted length is curveDuration. A request for the
        // original length goes to the superclass, which updateSpeedDuration relies on when
        // sampling.
        if (!isGetOrigi && mSpeedCurvePoints != null
                && mSpeedCurvePoints.size() > 0) {
            return (int) curveDuration;
        }
        return super.getDuration(isGetOrigi);
    }

    @Override
    protected int getMediaObjectType() {
        return 3;
    }

    /**
     * get overlay degree of object
     */
    public int getMixFactor() {
        return native_getInteger(18);
    }

    /**
     * get curve speed point data.
     */
    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        // Returns a copy, never null, so callers can change the stored curve only through
        // setSpeed.
        if (mSpeedCurvePoints != null) {
            return new ArrayList<>(mSpeedCurvePoints);
        }
        return new ArrayList<>();
    }

    /**
     * @hide
     */
    @Override
    protected Rect getValidClipRectangleStart() {
        // When the start rectangle is empty, the first clip point's rectangle is rounded into that
        // same Rect, which is then returned.
        Rect result = getClipRectangleStart();
        if (result.isEmpty() && getClipListSize() > 0) {
            ClipPoint clipPoint = getClipTime(0);
            clipPoint.rectClip.round(result);
        }
        return result;
    }

    public boolean isHasAudio() {
        return existsFlag(32768L);
    }

    public boolean removeAllClipTimeList() {
        // Both removals run even if the first fails; the result is true only when both native
        // calls return a non-negative value.
        boolean clip_time = native_removeArrayData(0) >= 0;
        boolean clip_time2 = native_removeArrayData(1) >= 0;
        return clip_time && clip_time2;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        // Must mirror writeToParcel: after the superclass data come a count and then, for each
        // clip, the packed rectangle followed by the time.
        int size = in.readInt();

        for (int index = 0; index < size; index++) {
            native_setArrayData(0, -1, in.readLong());
            native_setArrayData(1, -1, in.readLong());
        }
    }

    /**
     * Set whether the user uses the audio.
     *
     * @param isUsingAudio
     *
     * @return this
     */
    public VideoObject setHasAudio(boolean isUsingAudio) {
        if (isUsingAudio) {
            appendFlag(32768L);
        } else {
            removeFlag(32768L);
        }
        return this;
    }

    /**
     * set overlay degree of object.
     */
    public void setMixFactor(int mute) {
        native_setData(18, mute);
    }

    /**
     * Stores the raw bytes in slot 65545 and queues rebuild operation 9.
     */
    public void setMixFactorPointsData(byte[] data) {
        native_setData(65545, data);
        rebuildOpList.add(9L);
    }

    /***
     * set intrinsic duration ,in ms
     *
     * @see VideoObject#setTimeRange(int, int)
     */
    @Override
    public void setIntrinsicDuration(int duration) {
        super.setIntrinsicDuration(duration);
        // The curve is sampled against the original duration, so a new intrinsic duration needs
        // resampling.
        updateSpeedDuration();
    }

    /**
     * video object have't the function
     */
    @Override
    public final void setDefaultZoomAnimation(boolean enable) {
        // do nothing
    }

    @Override
    public final VideoObject setMediaSourceBytes(byte[] data, int offset, int length) {
        // Always throws, so a video object cannot take its source from a byte array.
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    /**
     * set speed
     *
     * @param val 0.1f~100f
     */
    @Override
    public boolean setSpeed(float val) {
        return setSpeed(val, false);
    }

    /**
     * speed
     *
     * @param speed        0.1f~100f
     * @param isReverse is force reverse.
     * @return whether the speed is valid
     */
    public boolean setSpeed(float speed, boolean isReverse) {
        // Speed and reverse share slot 19: speed times 100 sits in the low 16 bits and reverse in
        // bit 16, so 1.5 with reverse gives (1 << 16) | 150. A constant speed drops any curve and
        // zeroes curveDuration directly. Rebuild operation 4 is queued only when speed or reverse
        // actually changes. An out-of-range speed leaves everything untouched and returns false.
        if (speed >= 0.1 && speed <= 100) {
            float oldSpeed = getSpeed();
            boolean oldReverse = ((native_getLong(19) >> 16) & 0x1L) == 1L;
            long reverse = isReverse ? 1 : 0;
            native_setData(19, reverse << 16 | (((int) (speed * 100)) & 0xffff));
            mSpeedCurvePoints = null;
            curveDuration = 0;
            if (oldSpeed != speed || oldReverse != isReverse) {
                rebuildOpList.add(4L);
            }
            return true;
        }
        return false;
    }

    /**
     * set speed points list ;
     * <p/>
     * <br>
     * Set to empty to disable speed-curve.
     *
     * @param points return false when point factor invalid
     * @return whether the points are valid
     */
    public boolean setSpeed(List<SpeedCurvePoint> points) {
        // The list is copied at the first point. Any timeFactor outside 0 to 1 discards the copy,
        // so an invalid list also clears the existing curve and returns false. A null or empty
        // list clears the curve and returns true.
        if (points != null && points.size() > 0) {
            List<SpeedCurvePoint> newList = null;
            for (SpeedCurvePoint point : points) {
                if (point.timeFactor < 0 || point.timeFactor > 1) {
                    newList = null;
                    break;
                }
                if (newList == null) {
                    newList = new ArrayList<>(points);
                }
            }
            mSpeedCurvePoints = newList;
            updateSpeedDuration();
            return newList != null;
        }
        mSpeedCurvePoints = null;
        updateSpeedDuration();
        return true;
    }

    /**
     * set video start and end time
     *
     * @return Whether setting success.
     */
    @Override
    public boolean setTimeRange(int start, int end) {
        // The finally block resamples the curve even if the superclass call throws or returns
        // false.
        try {
            return super.setTimeRange(start, end);
        } finally {
            updateSpeedDuration();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes a count followed by two longs per clip; readFromParcel reads them back in this
        // order.
        int size = getClipListSize();
        dest.writeInt(size);
        for (int index = 0; index < size; index++) {
            dest.writeLong(native_getArrayData(0, index));
            dest.writeLong(native_getArrayData(1, index));
        }
    }

    /**
     * set audio ns level
     *
     * @param nsLevel 0-4
     * @return whether the level is valid
     */
    public boolean setAudioNsLevel(byte nsLevel) {
        if (nsLevel < 0 || nsLevel > 4) {
            return false;
        }
        // Keeps the current filter type in the upper bits and replaces only the low 8 bits.
        native_setData(22, ((long) getAudioFilterType() << 8) | nsLevel);
        return true;
    }

    public boolean setAudioType(int type) {
        if (type < 0 || type > 2) {
            return false;
        }
        // Keeps the low 32 bits of slot 20 and puts the type in the high 32 bits.
        native_setData(20,
                (native_getLong(20) & 0xFFFFFFFFL)
                        | (((long) type) << 32));
        return true;
    }

    @Override
    public String toString() {
        // Formats with the default locale, so the decimal separator in the speed follows the
        // device setting.
        return String.format(Locale.getDefault(), "%s,speed(%.3f),factor(%d)", super.toString(), getSpeed(), getMixFactor());
    }

    /**
     * SpeedCurveSample.toBytes receives the original duration and, through the one-element array,
     * returns the curve's resulting length in newDuration[0]. The sampled bytes go to slot 65544.
     * Rebuild operation 4 is queued only when the cached length changes, for example from 0 to
     * 8000 when a curve is first set.
     */
    private void updateSpeedDuration() {
        long oldDuration = curveDuration;
        if (mSpeedCurvePoints != null && mSpeedCurvePoints.size() > 0) {
            long[] newDuration = new long[1];
            int size = getDuration(true);
            native_setData(65544,
                    SpeedCurveSample.toBytes(mSpeedCurvePoints, size, newDuration, false));
            curveDuration = newDuration[0];
        } else {
            curveDuration = 0;
        }
        if (oldDuration != curveDuration)
            rebuildOpList.add(4L);
    }

    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            // The private constructor skips the default mix factor and audio type; all state then
            // comes from the Parcel.
            VideoObject mediaObject = new VideoObject();
            mediaObject.readFromParcel(in);
            return mediaObject;
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };
}
