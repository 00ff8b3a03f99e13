/*
 * Holds the settings of one background-music track (source path, trim window, timeline placement,
 * speed or speed curve, fades, mix level, noise level, channel choice and sound filters) and
 * carries them between processes as a Parcelable. Each setter stores its value in a field. When an
 * AudioObject has been bound with bindAudioObject, the setter also forwards the value to it right
 * away; before binding, only the fields change. Times are kept in seconds and truncated to whole
 * milliseconds when forwarded. Every filter setter funnels into setAudioParam, which rebuilds one
 * parameter set from all stored filter fields, and getDuration derives the played length from the
 * trim window, the constant speed or a cached speed-curve duration.
 */
package com.alvaza;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.internal.PitchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景音乐类
 */
public class Music implements Parcelable {
    /**
     * Marker written first by writeToParcel; the parcel constructor reads a versioned block only
     * when the leading string equals it, and otherwise rewinds and reads the plain layout.
     */
    private static final String VER_TAG = "190514Music";
    /**
     * Version written after the marker; the reader checks each block with ver >= N, so a newer
     * block is read only from parcels that carry it.
     */
    private static final int PARCEL_VER = 8 ;
    /**
     * Channel values are bit flags: ALL is 0, LEFT is 1 and RIGHT is 1 << 1, which is 2.
     */
    public static final int MUSIC_CHANNEL_ALL = 0x0;
    public static final int MUSIC_CHANNEL_LEFT = 0x1;
    public static final int MUSIC_CHANNEL_RIGHT = 0x1 << 1;

    private String musicPath;
    boolean original;

    /**
     * Trim window inside the source file, in seconds; both 0 means no trim has been set, and
     * getDurationNoneSpeed then falls back to the intrinsic duration.
     */
    private float mTrimStart = 0, mTrimEnd = 0;
    private float mLineStart = 0, mLineEnd = 0;
    private int mMixFactor = 100;
    private float mSpeed = 1.0f;
    private boolean mSpeedHoldPitch = false;
    private float mFadeIn = 0, mFadeOut = 0;
    private float mIntrinsicDuration = 0f;
    private MusicFilterType mMusicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    /**
     * Only changed by the custom filter, where it is clamped to 0..1.
     */
    private float mPitch = 0.5f;
    private float mApulsatorDB = 0f;
    /**
     * Not written by writeToParcel, so a restored instance starts unbound and must be bound again.
     */
    private transient AudioObject mAudioObject;
    private MusicFilterType.MusicReverbOption[] mEchoParam;
    private MusicFilterType.MusicReverbOption[] mReverbParam;
    private int[] mSampleEQ;
    private float[] mGainEQ;
    private List<MixFactorPoint> mMixFactorPoints;
    private List<SpeedCurvePoint> mSpeedCurvePoints;
    /**
     * Cached played length in seconds for the current speed curve, 0 when there is none;
     * getDuration returns it instead of computing from mSpeed.
     */
    private float mDurationCurveSpeed;
    private byte mMusicNsLevel;
    private int mChannelSelected;
    private int mChannelPlacement;
    private boolean mRepeatEnabled = true;
    private String mFFmpegFilter;//ffmpeg 音频特效

    public Music() {
    }

    Music(String musicPath, float duration) {
        this.mIntrinsicDuration = duration;
        this.musicPath = musicPath;
    }

    Music(String path) {
        // The media-info result is divided by 1000 so the duration matches the seconds used by the
        // other time fields.
        mIntrinsicDuration = (float) EnhanceVideoEditor.getMediaInfo(path, null, null) / 1000;
        this.musicPath = path;
    }

    /**
     * 设置音乐是否需要重复播放,内部自动实现.
     */
    public Music setEnableRepeat(boolean enable) {
        // With no trim set (start and end both 0), turning repeat on sets the window to the whole
        // file, e.g. intrinsic 30 s gives trim 0..30.
        if (enable && mTrimStart == mTrimEnd && mTrimStart == 0) {
            mTrimEnd = mIntrinsicDuration;
        }
        mRepeatEnabled = enable;
        return this;
    }

    public boolean isRepeatEnabled() {
        return mRepeatEnabled;
    }


    /**
     * 音乐滤镜类型
     */
    public MusicFilterType getMusicFilter() {
        return mMusicFilterType;
    }

    public void setApulsatorDB(float mMusicApulsatorDB) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0, before the filter set is
        // rebuilt.
        this.mApulsatorDB = Math.max(0.0f, Math.min(mMusicApulsatorDB, 100.0f));
        setAudioParam();
    }

    /**
     * 设置音效滤镜
     */
    public Music setMusicFilter(MusicFilterType type) {
        // Passes pitch 0, so choosing the custom type through this overload clamps the pitch to 0.
        return setMusicFilter(type, 0);
    }

    public Music setMusicFilter(MusicFilterType type, float pitch) {
        return setMusicFilter(type, pitch, null, null);
    }

    public void setFFmpegFilter(String audioFilter) {
        mFFmpegFilter = audioFilter;
        setAudioParam();
    }

    /**
     * Stores the EQ arrays by reference and applies them through setAudioParam, alongside
     * whichever filter type is already set.
     */
    public Music setMusicFilter(int[] sample, float[] gain) {
        mSampleEQ = sample;
        mGainEQ = gain;
        setAudioParam();
        return this;
    }

    public int[] getSampleEQ() {
        return mSampleEQ;
    }

    public float[] getGainEQ() {
        return mGainEQ;
    }

    public Music setMusicFilter(MusicFilterType type, float pitch, MusicFilterType.MusicReverbOption[] echoParam,
            MusicFilterType.MusicReverbOption[] reverbParam) {
        // A null type is treated as the normal filter rather than stored as null.
        if (type == null) {
            type = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        mMusicFilterType = type;
        // Pitch, echo and reverb are only replaced for the custom type; other types keep the
        // earlier values, which stay in the fields and are parceled.
        if (type == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            mPitch = Math.min(1, Math.max(0, pitch));
            mEchoParam = echoParam;
            mReverbParam = reverbParam;
        }
        setAudioParam();
        return this;
    }

    /**
     * Does nothing until an AudioObject is bound; bindAudioObject only stores the reference and
     * does not call this, so settings made earlier reach the object only when a later filter
     * setter runs.
     */
    private void setAudioParam() {
        if (mAudioObject != null) {
            AudioObject.AudioFilterParameter res;
            // The custom path passes pitch, echo and reverb too; every other type builds its
            // parameters from the Apulsator level, filter string and EQ only, and the type's
            // ordinal tells the audio object which filter it is.
            if(mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM)
                res = PitchUtils.getAudioPitch(mPitch, mEchoParam, mReverbParam, mApulsatorDB, mSampleEQ, mGainEQ,getFFmpegFilter());
            else
                res = PitchUtils.getAudioPitch(mApulsatorDB,getFFmpegFilter(), mSampleEQ, mGainEQ);
            mAudioObject.setAudioFilterType(mMusicFilterType.ordinal(),res);
        }
    }

    public float getPitch() {
        return mPitch;
    }

    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return mEchoParam;
    }

    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return mReverbParam;
    }

    public float getApulsatorDB() {
        return mApulsatorDB;
    }

    public String getFFmpegFilter() {
        return mFFmpegFilter;
    }

    /**
     * 设置降噪级别
     *
     * @param audioNsLevel  0-4	0:不设降噪  1-4:从轻到重级别的降噪
     */
    public boolean setMusicNsLevel(int audioNsLevel) {
        // Values outside 0..4 are rejected with false and leave the stored level unchanged.
        if (audioNsLevel < 0 || audioNsLevel > 4) { return false; }

        mMusicNsLevel = (byte) audioNsLevel;
        if (null != mAudioObject) {
            mAudioObject.setAudioNsLevel(mMusicNsLevel);
        }
        return true;
    }

    public int getMusicNsLevel() {
        return mMusicNsLevel;
    }

    /**
     * 设置音乐截取的起止时间（秒）
     */
    public Music setTimeRange(float start, float end) {
        mTrimStart = start;
        mTrimEnd = end;
        if (null != mAudioObject) {
            // Seconds are truncated to milliseconds, e.g. 1.2345 s becomes 1234 ms.
            mAudioObject.setTimeRange((int) (mTrimStart * 1000), (int) (mTrimEnd * 1000));
        }
        return this;
    }

    /**
     * 截取音乐片段的起始时间
     */
    public float getTrimStart() {
        return mTrimStart;
    }

    /**
     * 截取音乐片段的结束时间
     */
    public float getTrimEnd() {
        return mTrimEnd;
    }

    /**
     * 原音和音乐混合系数
     */
    public Music setMixFactor(int mixFactor) {
        mMixFactor = mixFactor;
        if (null != mAudioObject) {
            mAudioObject.setMixFactor(mMixFactor);
        }
        return this;
    }

    /**
     * 获取原音和音乐混合系数
     */
    public int getMixFactor() {
        // Once bound, the audio object's own value is returned, so it wins over the stored field.
        if (null != mAudioObject) {
            return mAudioObject.getMixFactor();
        }
        return mMixFactor;
    }


    /**
     * 设置配乐混合音量，数组元素格式：时间点/音量值
     */
    public Music setMixFactorPoints(List<MixFactorPoint> p) {
        if (null == p) {
            mMixFactorPoints = null;
        } else {
            // The list is copied, so later changes to the caller's list do not reach this track;
            // null clears the points.
            mMixFactorPoints = new ArrayList<MixFactorPoint>(p);
        }
        if (null != mAudioObject) {
            // The points are packed by PitchUtils into the form the audio object takes.
            mAudioObject.setMixFactorPointsData(PitchUtils
                    .marshallMixFactorPoints(mMixFactorPoints));
        }
        return this;
    }

    public List<MixFactorPoint> getMixFactorPoints() {
        return mMixFactorPoints;
    }

    /**
     * One volume key point: a time and a mix factor, parceled as a float followed by an int and
     * read back in that order.
     */
    public static class MixFactorPoint implements Parcelable {
        public final float time;
        public final int factor;

        public MixFactorPoint(float t, int f) {
            time = t;
            factor = f;
        }

        private MixFactorPoint(Parcel in) {
            time = in.readFloat();
            factor = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(time);
            dest.writeInt(factor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MixFactorPoint> CREATOR = new Creator<MixFactorPoint>() {
            @Override
            public MixFactorPoint createFromParcel(Parcel in) {
                return new MixFactorPoint(in);
            }

            @Override
            public MixFactorPoint[] newArray(int size) {
                return new MixFactorPoint[size];
            }
        };
    }

    /**
     * 音乐段在时间轴上的起止时间
     */
    public Music setTimelineRange(float start, float end) {
        // Only stored; nothing here forwards the timeline range to the bound audio object.
        mLineStart = start;
        mLineEnd = end;
        return this;
    }

    /**
     * 获取音乐段在时间轴上的结束时间
     */
    public float getTimelineEnd() {
        return mLineEnd;
    }

    public float getTimelineStart() {
        return mLineStart;
    }

    /**
     * 获取音乐的路径
     */
    public String getMusicPath() {
        return musicPath;
    }

    /**
     * 音乐播放速度
     */
    public void setSpeed(float speed) {
        setSpeed(speed, false);
    }

    /**
     * 音乐播放速度，以及是否保持变速保持音高不变，为false则变调变速.
     */
    public void setSpeed(float speed, boolean keepPitch) {
        // A constant speed replaces any speed curve: the points and their cached duration are
        // cleared, so getDuration divides by this speed.
        mSpeed = speed;
        mSpeedHoldPitch = keepPitch;
        mSpeedCurvePoints = null;
        mDurationCurveSpeed = 0;
        if (null != mAudioObject) {
            mAudioObject.setSpeed(speed, keepPitch);
        }
    }

    public float getSpeed() { return mSpeed; }

    public boolean getSpeedHoldPitch() {
        return mSpeedHoldPitch;
    }

    /**
     * 设置背景音乐变速曲线.
     * @param speedPoints 时间点：0~1
     */
    public Music setSpeed(List<SpeedCurvePoint> speedPoints) {
        // A null or empty list clears the curve, and the bound object is given null points.
        if (null == speedPoints || speedPoints.size() <= 0) {
            mSpeedCurvePoints = null;
            updateSpeedCurveData();
            if (mAudioObject != null) {
                mAudioObject.setSpeed(mSpeedCurvePoints);
            }
            return this;
        }
        // One point with timeFactor outside 0..1 rejects the whole list and clears the curve
        // instead.
        for (SpeedCurvePoint p : speedPoints) {
            if (p.timeFactor < 0 || p.timeFactor > 1) {
                //时间点必须在0~1之间
                mSpeedCurvePoints = null;
                updateSpeedCurveData();
                if (mAudioObject != null) {
                    mAudioObject.setSpeed(mSpeedCurvePoints);
                }
                return this;
            }
        }
        // The field must hold the new copy before updateSpeedCurveData runs, because that method
        // reads it to compute the cached duration.
        mSpeedCurvePoints = new ArrayList<SpeedCurvePoint>(speedPoints);
        updateSpeedCurveData();
        if (mAudioObject != null) {
            mAudioObject.setSpeed(mSpeedCurvePoints);
        }
        return this;
    }

    /**
     * 获取变速曲线点.
     */
    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        // Always returns a fresh list, empty when no curve is set, so callers can change it
        // without affecting this track.
        if (mSpeedCurvePoints != null) {
            return new ArrayList<SpeedCurvePoint>(mSpeedCurvePoints);
        }
        return new ArrayList<SpeedCurvePoint>();
    }

    private float getDurationNoneSpeed() {
        // A NaN or non-positive trim length, such as an unset 0..0 window, falls back to the
        // intrinsic duration.
        float duration = mTrimEnd - mTrimStart;
        if (Float.isNaN(duration) || duration <= 0) {
            duration = getIntrinsicDuration();
        }
        return duration;
    }

    public float getDuration() {
        // A speed curve takes priority over mSpeed; otherwise the unscaled length is divided by
        // the speed, e.g. trim 2..12 at speed 2 gives 10 / 2 = 5 s.
        if (null != mSpeedCurvePoints && mSpeedCurvePoints.size() > 0) {
            return mDurationCurveSpeed;
        }
        float speed = mSpeed;
        if (speed != 1) {
            return getDurationNoneSpeed() / speed;
        }
        return getDurationNoneSpeed();
    }

    public float getIntrinsicDuration() {
        return mIntrinsicDuration;
    }

    public void setFadeInOut(float fadein, float fadeout) {
        mFadeIn = fadein;
        mFadeOut = fadeout;
        if (null != mAudioObject) {
            // Fade times are truncated to milliseconds like the trim window, e.g. 0.5 s becomes
            // 500.
            mAudioObject.setFadeInOut((int) (mFadeIn * 1000), (int) (mFadeOut * 1000));
        }
    }

    public float getFadeInTime() {
        return mFadeIn;
    }

    public float getFadeOutTime() {
        return mFadeOut;
    }

    /**
     * Only stored and parceled; nothing here forwards the channel choice to the bound audio
     * object.
     */
    public Music selectChannel(int channel) {
        mChannelSelected = channel;
        return this;
    }

    public int getChannelSelected() {
        return mChannelSelected;
    }

    /**
     * 设置音频输出通道模式.
     * @param channelPlacement 输出模式：0默认; 1左; 2:右.
     */
    public Music setChannelPlacement(int channelPlacement) {
        mChannelPlacement = channelPlacement;
        return this;
    }

    public int getChannelPlacement() {
        return mChannelPlacement;
    }


    public void bindAudioObject(AudioObject a) {
        mAudioObject = a;
    }

    public AudioObject getAudio() {
        return mAudioObject;
    }

    protected Music(Parcel in) {
        // The start position is saved so the stream can be rewound when the marker string is
        // absent.
        int posHead = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            int ver = in.readInt();
            // Blocks are read newest version first, the same order writeToParcel writes them, so
            // each check must stay in step with that order.
            if (ver >= 8) {
                mSampleEQ = in.createIntArray();
                mGainEQ = in.createFloatArray();
            }
            if (ver >= 7) {
                mApulsatorDB = in.readFloat();
            }
            if (ver >= 6) {
                mMixFactorPoints = new ArrayList<MixFactorPoint>();
                in.readTypedList(mMixFactorPoints, MixFactorPoint.CREATOR);
            }
            if (ver >= 5) {
                mSpeedHoldPitch = (in.readInt() == 1);
                List<SpeedCurvePoint> pg = new ArrayList<SpeedCurvePoint>();
                in.readTypedList(pg, SpeedCurvePoint.CREATOR);
                mSpeedCurvePoints = pg;
                mDurationCurveSpeed = in.readFloat();
            }
            if (ver >= 4) {
                mMusicNsLevel = in.readByte();
            }
            if (ver >= 3) {
                mChannelSelected = in.readInt();
                mChannelPlacement = in.readInt();
            }
            if (ver >= 2) {
                // readParcelableArray returns a plain Parcelable[], so the elements are copied into a typed array
                Parcelable[] tmp = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (tmp != null) {
                    mEchoParam = new MusicFilterType.MusicReverbOption[tmp.length];
                    System.arraycopy(tmp, 0, mEchoParam, 0, tmp.length);
                }
                tmp = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (tmp != null) {
                    mReverbParam = new MusicFilterType.MusicReverbOption[tmp.length];
                    System.arraycopy(tmp, 0, mReverbParam, 0, tmp.length);
                }
            }
            if (ver >= 1) {
                mPitch = in.readFloat();
            }
        } else {
            // Rewinding makes the first string read below the path again.
            in.setDataPosition(posHead);
        }
        musicPath = in.readString();
        mTrimStart = in.readFloat();
        mTrimEnd = in.readFloat();
        mLineStart = in.readFloat();
        mLineEnd = in.readFloat();
        mMixFactor = in.readInt();
        mSpeed = in.readFloat();
        mFadeIn = in.readFloat();
        mFadeOut = in.readFloat();
        mIntrinsicDuration = in.readFloat();
        int filterOrdinal = in.readInt();
        // An ordinal of -1 is restored as a null filter type; any other value indexes the enum, so
        // the enum's order must match the one in use when the parcel was written.
        mMusicFilterType = filterOrdinal == -1 ? null : MusicFilterType.values()[filterOrdinal];
    }

    /**
     * 拷贝一份Music实例，请尽量使用此方法来代替普通的对象克隆.
     */
    public Music copy() {
        // Building through the path constructor re-reads the intrinsic duration from the file
        // instead of copying it, and the echo and reverb arrays are shared with this instance
        // rather than duplicated.
        Music music = new Music(musicPath);
        music.mTrimStart = mTrimStart;
        music.mTrimEnd = mTrimEnd;
        music.mLineStart = mLineStart;
        music.mLineEnd = mLineEnd;
        music.mMixFactor = mMixFactor;
        music.mSpeed = mSpeed;
        music.mFadeIn = mFadeIn;
        music.mFadeOut = mFadeOut;
        music.mMusicFilterType = mMusicFilterType;
        music.mPitch = mPitch;
        music.mEchoParam = mEchoParam;
        music.mReverbParam = mReverbParam;
        music.mChannelSelected = mChannelSelected;
        music.mChannelPlacement = mChannelPlacement;
        music.mApulsatorDB = mApulsatorDB;
        return music;
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker and version come first so the reader can tell this layout from the plain one
        // that starts with the path.
        dest.writeString(VER_TAG);
        dest.writeInt(PARCEL_VER);
        {
            dest.writeIntArray(mSampleEQ);
            dest.writeFloatArray(mGainEQ);
            dest.writeFloat(mApulsatorDB);
            dest.writeTypedList(mMixFactorPoints);
            dest.writeInt(mSpeedHoldPitch ? 1:0);
            dest.writeTypedList(mSpeedCurvePoints);
            dest.writeFloat(mDurationCurveSpeed);
            dest.writeByte(mMusicNsLevel);
            dest.writeInt(mChannelSelected);
            dest.writeInt(mChannelPlacement);
            dest.writeParcelableArray(mEchoParam, flags);
            dest.writeParcelableArray(mReverbParam, flags);
            dest.writeFloat(mPitch);
        }

        dest.writeString(musicPath);
        dest.writeFloat(mTrimStart);
        dest.writeFloat(mTrimEnd);
        dest.writeFloat(mLineStart);
        dest.writeFloat(mLineEnd);
        dest.writeInt(mMixFactor);
        dest.writeFloat(mSpeed);
        dest.writeFloat(mFadeIn);
        dest.writeFloat(mFadeOut);
        dest.writeFloat(mIntrinsicDuration);
        // A null filter type is written as -1, which the reader turns back into null.
        dest.writeInt(mMusicFilterType == null ? -1 : mMusicFilterType.ordinal());
    }

    @Override
    public String toString() {
        return "Music{" +
                "musicPath='" + musicPath + '\'' +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mLineStart=" + mLineStart +
                ", mLineEnd=" + mLineEnd +
                ", mMixFactor=" + mMixFactor +
                ", mSpeed=" + mSpeed +
                ", mFadeIn=" + mFadeIn +
                ", mFadeOut=" + mFadeOut +
                ", mIntrinsicDuration=" + mIntrinsicDuration +
                '}';
    }

    /**
     * Feeds the unscaled length in milliseconds to the curve calculation and converts the result
     * back to seconds, e.g. a 10 s window is passed as 10000 and a result of 7500 caches 7.5.
     */
    private void updateSpeedCurveData() {
        final List<SpeedCurvePoint> list = mSpeedCurvePoints;
        if (null != list && list.size() > 0) {
            long outDuration = EditorUtils.getDurationForSpeedCurve(
                    mSpeedCurvePoints, (long) (getDurationNoneSpeed() * 1000));
            mDurationCurveSpeed = (float)outDuration/1000;
        } else {
            mDurationCurveSpeed = 0;
        }
    }
}
