/*
 * Models an audio clip whose settings live mostly in native slots reached through native_setData
 * and native_getLong, with a few packed into bit fields. Slot 20 holds audio type, selected
 * channel and channel placement, one byte each. Slot 22 holds filter type and noise-suppression
 * level. Slot 19 holds speed and a keep-pitch bit. A speed curve is kept on the Java side, and
 * updateSpeedCurve turns it into a curve duration after any change to the curve, intrinsic
 * duration or time range. Changes that need the native graph rebuilt push codes onto
 * rebuildOpList, and the nested AudioFilterParameter is serialized into slot 0x10002.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.internal.filterutil.SpeedCurveSample;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 音频对象
 */
@SuppressWarnings("unused")
public class AudioObject extends MediaObject2 {


    /**
     * 主音
     **/
    public static final int AUDIO_TYPE_MAIN = 0;
    /**
     * 背景音乐
     */
    public static final int AUDIO_TYPE_BACKGROUND = 1;
    /**
     * 配音
     */

    public static final int AUDIO_TYPE_DUBBING = 2;

    /**
     * Builds an empty instance through the private constructor, then lets readFromParcel restore
     * state, which here is only what MediaObject2 writes.
     */
    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {
        @Override
        public AudioObject createFromParcel(Parcel source) {
            AudioObject rv = new AudioObject();
            rv.readFromParcel(source);
            return rv;
        }


        @Override
        public AudioObject[] newArray(int size) {
            return new AudioObject[size];
        }
    };

    /**
     * Duration after applying the speed curve, as reported by SpeedCurveSample.toBytes; 0 when no
     * curve is set.
     */
    private long curveDuration;
    /**
     * Java-side copy of the speed curve; null and empty both mean no curve.
     */
    private List<SpeedCurvePoint> speedCurvePoints;


    /**
     * 创建音频对象
     *
     * @param pathName 本地音频文件路径
     */
    public AudioObject(String pathName, int end) {
        // Intrinsic duration is set first; updateSpeedCurve then finds no curve and leaves
        // curveDuration at 0, so no rebuild code is queued.
        this();
        setIntrinsicDuration(end);
        setMediaFilePath(pathName);
        // New clips default to mix factor 100, the dubbing type and repeat enabled.
        setMixFactor(100);
        setAudioType(AUDIO_TYPE_DUBBING);
        enableRepeat(true);
    }


    private AudioObject() {

    }

    public AudioObject(AudioObject rv) {
        super(rv);

    }


    /**
     * 根据变速曲线重新计算时长，时长变化时标记需要重建
     */
    private void updateSpeedCurve() {
        // The old value is kept so that a rebuild is queued only when the curve duration really
        // changes.
        final long oldDuration = curveDuration;
        if (speedCurvePoints != null && speedCurvePoints.size() > 0) {
            // One-element array used as an out-parameter that toBytes fills with the curved
            // duration.
            long[] duration = {0};
            // The curve is sampled against the raw duration, since getDuration(false) would itself
            // return curveDuration.
            byte[] pointsData = SpeedCurveSample.toBytes(speedCurvePoints, getDuration(true), duration, false);
            native_setData(0x10008, pointsData);
            curveDuration = duration[0];
        } else {
            curveDuration = 0;
        }
        // For example, a curve that leaves the duration at 8000 ms queues nothing, while a change
        // from 8000 to 6000 ms adds rebuild code 4.
        if (oldDuration != curveDuration) {
            rebuildOpList.add(4L);
        }
    }

    /**
     * Packs the three values one byte apart: type 2, channel 1, placement 0 gives 0x102. Callers
     * pass the current values of the fields they don't change.
     */
    private void setAudioFlags(int audioType, int channelSelected, int channelPlacement) {
        long flags = audioType;
        flags |= ((long) channelSelected) << 8;
        flags |= ((long) channelPlacement) << 16;
        native_setData(20, flags);
    }

    /**
     * 音频滤镜
     */
    public static final class AudioFilterParameter {


        /**
         * Kept only when within 0.01 to 100, otherwise 0; see setApulsatorDBHz.
         */
        private float apulsatorDBHz;
        /**
         * 31 equalizer bands by default; a setter can install a longer array, and all of it is
         * written.
         */
        private int[] samplesEQ = new int[31];
        private float[] gainEQ = new float[31];
        private ReverbOption[] echoParam;
        private ReverbOption[] reverbParam;
        private String ffmpegFilter;
        private SoxOption soxOption;

        /**
         * All three pitch-shift values default to 1, meaning no change.
         */
        private double tempo = 1;
        private double pitch = 1;
        private double rate = 1;


        public AudioFilterParameter() {

        }

        /**
         * 设置变调滤镜参数
         *
         * @param tempo   速度，无调整为1
         * @param pitch   音调，无调整为1
         * @param MFactor 音调融合，无调整为1
         */
        public AudioFilterParameter(double tempo, double pitch, double MFactor) {
            this();
            this.tempo = tempo;
            this.pitch = pitch;
            this.rate = MFactor;
        }


        /**
         * Field order here is the wire format that the native side reads from slot 0x10002, so it
         * must not be reordered. The order is tempo, pitch, rate, then echo and reverb lists each
         * with a count prefix, then the Sox option behind a 1 or -1 marker, then the pulsator
         * value, both EQ arrays and the FFmpeg filter string.
         */
        void writeTo(ParcelEx parcel) {
            parcel.writeDouble(tempo);
            parcel.writeDouble(pitch);
            parcel.writeDouble(rate);

            // Null and empty arrays are both written as a count of 0 with no entries.
            if (echoParam != null && echoParam.length > 0) {
                parcel.writeInt(echoParam.length);
                for (ReverbOption option : echoParam) {
                    option.writeTo(parcel);
                }
            } else {
                parcel.writeInt(0);
            }
            if (reverbParam != null && reverbParam.length > 0) {
                parcel.writeInt(reverbParam.length);
                for (ReverbOption option : reverbParam) {
                    option.writeTo(parcel);
                }
            } else {
                parcel.writeInt(0);
            }
            // A missing Sox option is marked by -1 rather than 0.
            if (soxOption != null) {
                parcel.writeInt(1);
                soxOption.writeTo(parcel);
            } else {
                parcel.writeInt(-1);
            }
            parcel.writeFloat(apulsatorDBHz);
            parcel.writeIntArray(samplesEQ);
            parcel.writeFloatArray(gainEQ);

            parcel.writeString(ffmpegFilter);
        }

        /**
         * One delay and attenuation pair, used for both echo and reverb lists; written as two
         * floats.
         */
        public static class ReverbOption {
            private float delaySecond;
            private float attenuation;

            /**
             * @param delaySecond 延迟时间（s）
             * @param attenuation 衰减因子
             */
            public ReverbOption(float delaySecond, float attenuation) {
                this.delaySecond = delaySecond;
                this.attenuation = attenuation;
            }

            void writeTo(ParcelEx parcel) {
                parcel.writeFloat(delaySecond);
                parcel.writeFloat(attenuation);
            }

            public float getDelaySecond() {
                return delaySecond;
            }

            public float getAttenuation() {
                return attenuation;
            }

        }

        /**
         * Sox 效果参数
         */
        public static class SoxOption {
            private String effectName;
            private String effectParam;
            private int reverberance;
            private int hfDamping;
            private int roomScale;
            private int stereoDepth;
            private int preDelay;
            private int wetGain;
            private int index;
            private int effectGroup;

            public SoxOption(String effectName, String effectParam) {
                this.effectName = effectName;
                this.effectParam = effectParam;
            }

            public SoxOption(int effectGroup, int index, String effectName, String effectParam, int reverberance,
                             int hfDamping, int roomScale,
                             int stereoDepth, int preDelay, int wetGain) {
                this.effectGroup = effectGroup;
                this.index = index;
                this.effectName = effectName;
                this.effectParam = effectParam;
                this.reverberance = reverberance;
                this.hfDamping = hfDamping;
                this.roomScale = roomScale;
                this.stereoDepth = stereoDepth;
                this.preDelay = preDelay;
                this.wetGain = wetGain;
            }

            public SoxOption(int reverberance, int hfDamping, int roomScale,
                             int stereoDepth, int preDelay, int wetGain) {
                this.reverberance = reverberance;
                this.hfDamping = hfDamping;
                this.roomScale = roomScale;
                this.stereoDepth = stereoDepth;
                this.preDelay = preDelay;
                this.wetGain = wetGain;
            }

            public SoxOption(int effectGroup, int index) {
                this.effectGroup = effectGroup;
                this.index = index;
            }

            public SoxOption() {
            }


            /**
             * Writes group and index, the two strings, then six ints in the order reverberance, HF
             * damping, room scale, stereo depth, pre-delay and wet gain, matching the full
             * constructor.
             */
            void writeTo(ParcelEx parcel) {
                parcel.writeInt(effectGroup);
                parcel.writeInt(index);

                parcel.writeString(effectName);
                parcel.writeString(effectParam);

                parcel.writeInt(reverberance);
                parcel.writeInt(hfDamping);
                parcel.writeInt(roomScale);
                parcel.writeInt(stereoDepth);
                parcel.writeInt(preDelay);
                parcel.writeInt(wetGain);

            }


            public String getEffectName() {
                return effectName;
            }

            public SoxOption setEffectName(String effectName) {
                this.effectName = effectName;
                return this;
            }

            public String getEffectParam() {
                return effectParam;
            }

            public SoxOption setEffectParam(String effectParam) {
                this.effectParam = effectParam;
                return this;
            }

            public int getReverberance() {
                return reverberance;
            }

            public SoxOption setReverberance(int reverberance) {
                this.reverberance = reverberance;
                return this;
            }

            public int getHfDamping() {
                return hfDamping;
            }

            public SoxOption setHfDamping(int hfDamping) {
                this.hfDamping = hfDamping;
                return this;
            }

            public int getRoomScale() {
                return roomScale;
            }

            public SoxOption setRoomScale(int roomScale) {
                this.roomScale = roomScale;
                return this;
            }

            public int getStereoDepth() {
                return stereoDepth;
            }

            public SoxOption setStereoDepth(int stereoDepth) {
                this.stereoDepth = stereoDepth;
                return this;
            }

            public int getPreDelay() {
                return preDelay;
            }

            public SoxOption setPreDelay(int preDelay) {
                this.preDelay = preDelay;
                return this;
            }

            public int getWetGain() {
                return wetGain;
            }

            public SoxOption setWetGain(int wetGain) {
                this.wetGain = wetGain;
                return this;
            }

            public int getIndex() {
                return index;
            }

            public SoxOption setIndex(int index) {
                this.index = index;
                return this;
            }

            public int getEffectGroup() {
                return effectGroup;
            }

            public SoxOption setEffectGroup(int effectGroup) {
                this.effectGroup = effectGroup;
                return this;
            }
        }

        public double getTempo() {
            return tempo;
        }

        public AudioFilterParameter setTempo(double tempo) {
            this.tempo = tempo;
            return this;
        }

        public double getPitch() {
            return pitch;
        }

        public AudioFilterParameter setPitch(double pitch) {
            this.pitch = pitch;
            return this;
        }

        public double getRate() {
            return rate;
        }

        public AudioFilterParameter setRate(double rate) {
            this.rate = rate;
            return this;
        }

        public ReverbOption[] getReverbParam() {
            return reverbParam;
        }

        public AudioFilterParameter setReverbParam(ReverbOption[] reverbParam) {
            this.reverbParam = reverbParam;
            return this;
        }

        public SoxOption getSoxOption() {
            return soxOption;
        }

        public AudioFilterParameter setSoxOption(SoxOption soxOption) {
            this.soxOption = soxOption;
            return this;
        }

        public ReverbOption[] getEchoParam() {
            return echoParam;
        }

        /**
         * @param echoParam Echo
         */
        public AudioFilterParameter setEchoParam(ReverbOption[] echoParam) {
            this.echoParam = echoParam;
            return this;
        }

        public float getApulsatorDBHz() {
            return apulsatorDBHz;
        }

        /**
         * @param apulsatorDBHz Apulsator;合法范围0.01,100
         */
        public AudioFilterParameter setApulsatorDBHz(float apulsatorDBHz) {
            // Out-of-range input is stored as 0, not clamped: 150 becomes 0, while 0.5 is kept.
            this.apulsatorDBHz = (apulsatorDBHz >= 0.01 && apulsatorDBHz <= 100) ? apulsatorDBHz : 0;
            return this;
        }

        /**
         * 31段式均衡器,数组长度不足31时忽略
         */
        public AudioFilterParameter setSamplesEQ(int[] samplesEQ) {
            // Arrays shorter than 31 are ignored and the previous bands stay. Longer arrays are
            // copied whole, so all their entries are serialized.
            if (samplesEQ != null && samplesEQ.length >= 31) {
                this.samplesEQ = Arrays.copyOf(samplesEQ, samplesEQ.length);
            }
            return this;
        }

        /**
         * 31段式均衡器,数组长度不足31时忽略
         */
        public AudioFilterParameter setGainEQ(float[] gainEQ) {
            if (gainEQ != null && gainEQ.length >= 31) {
                this.gainEQ = Arrays.copyOf(gainEQ, gainEQ.length);
            }
            return this;
        }

        public int[] getSamplesEQ() {
            // Returns a copy, so callers can't change the stored bands without going through the
            // setter.
            return Arrays.copyOf(samplesEQ, samplesEQ.length);
        }

        public float[] getGainEQ() {
            return Arrays.copyOf(gainEQ, gainEQ.length);
        }

        public String getFFmpegFilter() {
            return ffmpegFilter;
        }

        public AudioFilterParameter setFFmpegFilter(String FFmpegFilter) {
            this.ffmpegFilter = FFmpegFilter;
            return this;
        }
    }

    /**
     * Marshals the parameters with ParcelEx and hands the bytes to the object's slot 0x10002; a
     * null parameter sends null to that slot. Shared by any MediaObject2, which is why the target
     * is passed in.
     */
    static void applyFilterParameter(MediaObject2 object, AudioFilterParameter param) {
        final ParcelEx parcel = ParcelEx.obtain();
        if (param != null) {
            param.writeTo(parcel);
            object.native_setData(0x10002, parcel.marshall());
        } else {
            object.native_setData(0x10002, null);
        }
        parcel.recycle();
    }

    /**
     * Repeat is flag bit 0x8 on the object's flag set; see repeatEnabled.
     */
    public void enableRepeat(boolean isRepeat) {
        if (isRepeat) {
            appendFlag(0x8);
        } else {
            removeFlag(0x8);
        }
    }

    public int getAudioFilterType() {
        // Slot 22 keeps the filter type above bit 8, so the shift drops the noise level byte.
        return (int) (native_getLong(22) >> 8);
    }

    public byte getAudioNsLevel() {
        return (byte) (native_getLong(22) & 0xFF);
    }

    public int getAudioType() {
        return (int) (native_getLong(20) & 0xFF);
    }

    /**
     * Round-trips through native slot 0x1000. The fps is marshalled in, the reply byte array is
     * unmarshalled into the same parcel, and it is read as a count followed by that many floats in
     * seconds. Each float becomes whole milliseconds by truncation, so 1.2345 gives 1234. The
     * result is null when no data comes back or the count is not positive.
     */
    static int[] readCadenceTime(MediaObject2 object, float fps) {
        Parcel parcel = Parcel.obtain();
        int[] rv = null;
        try {
            parcel.writeFloat(fps);
            object.native_setData(0x1000, parcel.marshall());
            byte[] data = object.native_getByteArray(0x1000);
            if (null != data) {

                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end, so it is reset before reading
                // the count.
                parcel.setDataPosition(0);
                int length = parcel.readInt();
                if (length > 0) {
                    rv = new int[length];
                    for (int i = 0; i < length; i++) {
                        rv[i] = (int) (parcel.readFloat() * 1000);
                    }
                }
            }
        } finally {
            // The parcel is recycled even if the native calls throw.
            parcel.recycle();
        }
        return rv;
    }

    @Override
    public MediaObject2 clone() {
        return new AudioObject(this);
    }

    public int[] getCadenceTime(float fps) {

        return readCadenceTime(this, fps);
    }

    public int getChannelPlacement() {
        return (int) ((native_getLong(20) >> 16) & 0xFF);
    }


    public int getChannelSelected() {
        return (int) ((native_getLong(20) >> 8) & 0xFF);
    }

    /**
     * 获取时长，非原始时长时考虑变速曲线和播放速度
     */
    @Override
    protected int getDuration(boolean rawPts) {
        // For playback duration a speed curve takes precedence over the fixed speed; the raw
        // duration ignores both.
        if (!rawPts) {
            if (speedCurvePoints != null && speedCurvePoints.size() > 0) {
                return (int) curveDuration;
            } else {
                // With no curve, the base duration is divided by speed: 10000 ms at speed 2.0
                // gives 5000 ms. A stored speed of 0 falls through to the base duration instead of
                // dividing.
                float speed = getSpeed();
                if (speed != 0)
                    return (int) (super.getDuration(false) / getSpeed());
            }
        }
        return super.getDuration(rawPts);
    }


    @Override
    protected int getMediaObjectType() {
        return 1;
    }

    /**
     * 获取混合因子
     */
    public int getMixFactor() {
        return native_getInteger(18);
    }

    /**
     * 获得当前音频文件的速度
     */
    public float getSpeed() {
        // Speed is kept as a hundredths integer in the low 16 bits of slot 19, so a stored 150
        // reads back as 1.5.
        return (native_getLong(19) & 0xffff) / 100f;
    }

    /**
     * 获取变速曲线
     */

    public List<SpeedCurvePoint> getSpeedCurvePoints() {

        // Returns a new list each time, an empty one when there is no curve, so callers can't
        // alter the stored curve directly.
        return speedCurvePoints != null ? new ArrayList<>(speedCurvePoints) : new ArrayList<>();
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }


    public boolean repeatEnabled() {
        return existsFlag(0x8);
    }

    /**
     * 调整音频声道的选择
     *
     * @param channel 0立体声，1左声道，2右声道
     * @return data
     */
    public AudioObject selectChannel(int channel) {
        // Values outside 0 to 2 fall back to 0, stereo.
        channel = channel < 0 || channel > 2 ? 0 : channel;
        setAudioFlags(getAudioType(), channel, getChannelPlacement());
        return this;
    }

    /**
     * 设置音频滤镜类型
     */
    public void setAudioFilterType(int audioFilterType) {
        setAudioFilterType(audioFilterType, null);
    }

    /**
     * 设置音频滤镜类型
     */
    public void setAudioFilterType(int audioFilterType, AudioFilterParameter param) {
        // The filter parameters are sent before the type is written, and a null parameter clears
        // slot 0x10002.
        applyFilterParameter(this, param);
        // The current noise level is kept in the low byte: type 3 with level 2 gives 0x302.
        long flags = ((long) audioFilterType) << 8;
        flags |= getAudioNsLevel();
        native_setData(22, flags);
    }

    public boolean setAudioNsLevel(byte level) {
        // Only levels 0 to 4 are stored; other values leave slot 22 unchanged and return false.
        if (level >= 0 && level <= 4) {
            long flags = ((long) getAudioFilterType()) << 8;
            flags |= level;
            native_setData(22, flags);
            return true;
        }
        return false;
    }

    /**
     * @return data
     */
    public boolean setAudioType(int audioType) {
        boolean rv = true;
        // Out-of-range types are still applied, as dubbing, but the call returns false: 5 stores 2
        // and returns false.
        if (audioType < AUDIO_TYPE_MAIN || audioType > AUDIO_TYPE_DUBBING) {
            audioType = AUDIO_TYPE_DUBBING;
            rv = false;
        }
        setAudioFlags(audioType, getChannelSelected(), getChannelPlacement());
        return rv;
    }

    public AudioObject setChannelPlacement(int channelPlacement) {
        // Out-of-range placements fall back to 0, the same rule as selectChannel.
        channelPlacement = channelPlacement < 0 || channelPlacement > 2 ? 0 : channelPlacement;
        setAudioFlags(getAudioType(), getChannelSelected(), channelPlacement);
        return this;
    }

    /**
     * 设置淡入淡出
     *
     * @return data
     */
    @Override
    public AudioObject setFadeInOut(int fadeInTime, int fadeOutTime) {
        super.setFadeInOut(fadeInTime, fadeOutTime);
        // Queues rebuild code 9 after the base class stores the fade times.
        rebuildOpList.add(9L);
        return this;
    }


    @Override
    public void setIntrinsicDuration(int duration) {
        super.setIntrinsicDuration(duration);
        // The curve depends on the raw duration, so it is resampled whenever the intrinsic
        // duration changes.
        updateSpeedCurve();
    }


    @Override
    public void setMediaFilePath(String path) {
        super.setMediaFilePath(path);

    }

    /**
     * 设置混音因子
     */
    public void setMixFactor(int zeroToEnd) {
        native_setData(18, zeroToEnd);

    }

    /**
     * 设定混音因子
     */
    public void setMixFactorPointsData(byte[] data) {
        // Unlike setMixFactor, this queues rebuild code 1.
        native_setData(65545, data);
        rebuildOpList.add(1L);
    }

    /**
     * 调整音频文件的播放速度
     *
     * @param mSpeed 播放速度范围为[0.1 , 100]
     * @return 如果播放速度超出范围, 则返回false
     */
    public boolean setSpeed(float mSpeed) {

        return setSpeed(mSpeed, false);
    }

    /**
     * 调整音频文件的播放速度
     *
     * @param mSpeed 播放速度范围为[0.1 , 100]
     * @param keepPitch 是否保持音调
     * @return 如果播放速度超出范围, 则返回false
     */
    public boolean setSpeed(float mSpeed, boolean keepPitch) {
        // The range check runs before any state changes, so a rejected speed leaves both speed and
        // curve as they were.
        if (mSpeed >= 0.1 && mSpeed <= 100) {
            float oldSpeed = getSpeed();
            // Bit 16 of slot 19 holds keep-pitch; it is read before the write so a change in it
            // alone also triggers a rebuild.
            boolean oldKeepPitch = ((native_getLong(19) >> 16) & 0x1) == 1L;
            // Packs keep-pitch into bit 16 and speed times 100 into the low 16 bits: 1.5 with
            // keepPitch gives 0x10096. The top speed of 100 gives 10000, which fits in 16 bits.
            native_setData(19, (((keepPitch) ? 1L : 0L) << 16) | ((int) (100 * mSpeed)) & 0xffff);
            boolean hadCurve = speedCurvePoints != null && speedCurvePoints.size() > 0;
            // A fixed speed replaces any speed curve, so the curve and its duration are cleared.
            speedCurvePoints = null;
            curveDuration = 0;

            // The speed comparison is against the stored hundredths value, so input finer than
            // 0.01 counts as a change.
            if (oldSpeed != mSpeed || oldKeepPitch != keepPitch || hadCurve) {
                rebuildOpList.add(4L);
            }
            return true;
        } else
            return false;
    }

    /**
     * 设置音频播放时的变速曲线
     */
    public boolean setSpeed(List<SpeedCurvePoint> speedCurves) {
        // Every point's timeFactor must lie in [0, 1]. One bad point clears the whole curve,
        // recomputes the duration and returns false, so the old curve is not kept.
        if (speedCurves != null && speedCurves.size() > 0) {
            for (SpeedCurvePoint speedCurve : speedCurves) {
                if (speedCurve.timeFactor < 0 || speedCurve.timeFactor > 1.0f) {
                    speedCurvePoints = null;
                    updateSpeedCurve();
                    return false;
                }
            }
            // Stores a copy, so later edits to the caller's list have no effect.
            speedCurvePoints = new ArrayList<>(speedCurves);
        } else
            speedCurvePoints = null;
        updateSpeedCurve();
        return true;
    }


    /**
     * 设置媒体裁剪范围
     *
     * @param start start。单位：毫秒
     * @param end   end。单位：毫秒
     */
    @Override
    public boolean setTimeRange(int start, int end) {
        // The finally block resamples the curve whether the base call succeeds, fails or throws.
        try {
            return super.setTimeRange(start, end);
        } finally {
            updateSpeedCurve();
        }
    }

    @Override
    public String toString() {
        String parent = super.toString();
        // Appends the mix factor to the parent text, giving for example "...,factor(100)".
        return String.format("%s,factor(%d)", parent, getMixFactor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
