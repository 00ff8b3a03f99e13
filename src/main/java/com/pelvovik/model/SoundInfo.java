/*
 * Holds one sound clip of the timeline and treats its own times as the state that counts: start,
 * end and trim are plain ms fields, and getMusic creates the Music from mPath when needed and
 * pushes those times into it on every call. Volume, fades, filter, pitch and speed live only in
 * the Music, so their setters go through getMusic, while beat points, wave points, the curve, the
 * equalizer and text-to-speech values live in fields. Changing the file, trim or speed clears
 * mInternalPath. writeToParcel and the Parcel constructor share one field order, led by a version
 * tag that reading may find absent.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.model.equalizer.Equalizer;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One sound on the timeline (配乐 32, 音效 33, 录音 34, 配音): a Music with its timeline and trim
 * (milliseconds), beat points (seconds in the file), wave points, speed curve, equalizer and the
 * text-to-speech settings it was made with. The times kept here are the truth: getMusic applies
 * them to the Music before handing it out, so they may be set before the path.
 */
public class SoundInfo implements Parcelable {

    /**
     * Written first in every parcel; a reader that finds some other string there rewinds and takes
     * the data as starting with the id.
     */
    private static final String VER_TAG = "230110SoundInfo";
    /**
     * Written after the tag; the reader skips it without checking its value.
     */
    private static final int VER = 1;

    private int mId;
    private String mName;
    private String mPath;
    private Music mMusic;
    private int mMode = EditStaticCode.MODE_MUSIC;
    /**
     * Timeline start and end in ms; getMusic converts them with Utils.ms2s for setTimelineRange,
     * and offset moves both together.
     */
    private int mStart, mEnd;
    /**
     * Trim within the source file in ms; each trim setter also clears mInternalPath because the
     * transcoded file no longer matches.
     */
    private int mTrimStart, mTrimEnd;
    private int mLevel = -1;
    /**
     * Non-zero makes isTheme true.
     */
    private int mThemeId;
    private String mIdentifier;
    //卡点
    private ArrayList<Float> mTimeList = new ArrayList<>();
    /**
     * Automatic beat points; getBeatList merges them in only while mIsAutoPlanting is set, so they
     * can be kept while switched off.
     */
    private ArrayList<Float> mAutoTimeList = new ArrayList<>();
    private float mBeat = 1f;
    private boolean mIsAutoPlanting = false;
    //转码后的文件 (卡点检测)
    private String mInternalPath;
    //波形
    private ArrayList<Float> mWavePoints;
    /**
     * Speed curve; setCurveInfo and setPath push its points into the Music, where they replace a
     * constant speed.
     */
    private CurveInfo mCurveInfo;
    /**
     * Equalizer whose sample and gain values setEqualizer and setPath hand to
     * Music.setMusicFilter.
     */
    private Equalizer mEqualizer;
    private float mTextToSpeechRate = 1f;
    private float mTextToSpeechPitch = 1f;

    public SoundInfo() {
        // A fresh sound gets a new id from Utils.getId; the copy constructor and the parcel keep
        // the existing one.
        mId = Utils.getId();
    }

    /**
     * Music, curve and equalizer are copied through their copy methods and the float lists are new
     * lists, so edits to the copy's lists or Music do not reach the source. The id is kept, so
     * copy and original share it.
     */
    public SoundInfo(SoundInfo info) {
        mId = info.mId;
        mName = info.mName;
        mPath = info.mPath;
        mMusic = info.mMusic != null ? info.mMusic.copy() : null;
        mMode = info.mMode;
        mStart = info.mStart;
        mEnd = info.mEnd;
        mTrimStart = info.mTrimStart;
        mTrimEnd = info.mTrimEnd;
        mLevel = info.mLevel;
        mThemeId = info.mThemeId;
        mIdentifier = info.mIdentifier;
        mTimeList = new ArrayList<>(info.mTimeList);
        mAutoTimeList = new ArrayList<>(info.mAutoTimeList);
        mBeat = info.mBeat;
        mIsAutoPlanting = info.mIsAutoPlanting;
        mInternalPath = info.mInternalPath;
        mWavePoints = info.mWavePoints != null ? new ArrayList<>(info.mWavePoints) : null;
        mCurveInfo = info.mCurveInfo != null ? info.mCurveInfo.copy() : null;
        mEqualizer = info.mEqualizer != null ? info.mEqualizer.copy() : null;
        mTextToSpeechRate = info.mTextToSpeechRate;
        mTextToSpeechPitch = info.mTextToSpeechPitch;
    }

    protected SoundInfo(Parcel in) {
        // Remembers where this object starts so a missing tag can be undone by rewinding.
        int lastPos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            in.readInt();
        } else {
            // No tag: rewinds so the string just read is read again as field data, starting with
            // mId.
            in.setDataPosition(lastPos);
        }
        mId = in.readInt();
        mName = in.readString();
        mPath = in.readString();
        mMusic = in.readParcelable(Music.class.getClassLoader());
        mMode = in.readInt();
        mStart = in.readInt();
        mEnd = in.readInt();
        mTrimStart = in.readInt();
        mTrimEnd = in.readInt();
        mLevel = in.readInt();
        mThemeId = in.readInt();
        mIdentifier = in.readString();
        // Both beat lists come back non-null even if written as null, since writeFloatList writes
        // size 0 for null.
        mTimeList = readFloatList(in);
        mAutoTimeList = readFloatList(in);
        mBeat = in.readFloat();
        mIsAutoPlanting = in.readByte() != 0;
        mInternalPath = in.readString();
        // A presence byte lets a null wave list survive the round trip, unlike the two beat lists.
        mWavePoints = in.readByte() != 0 ? readFloatList(in) : null;
        mCurveInfo = in.readParcelable(CurveInfo.class.getClassLoader());
        mEqualizer = in.readParcelable(Equalizer.class.getClassLoader());
        mTextToSpeechRate = in.readFloat();
        mTextToSpeechPitch = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match SoundInfo(Parcel) field for field.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mPath);
        // Writes getMusic rather than mMusic, so the parcelled Music carries the current timeline
        // and trim and is created from mPath if it did not exist yet.
        dest.writeParcelable(getMusic(), flags);
        dest.writeInt(mMode);
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeInt(mTrimStart);
        dest.writeInt(mTrimEnd);
        dest.writeInt(mLevel);
        dest.writeInt(mThemeId);
        dest.writeString(mIdentifier);
        writeFloatList(dest, mTimeList);
        writeFloatList(dest, mAutoTimeList);
        dest.writeFloat(mBeat);
        dest.writeByte((byte) (mIsAutoPlanting ? 1 : 0));
        dest.writeString(mInternalPath);
        dest.writeByte((byte) (mWavePoints != null ? 1 : 0));
        if (mWavePoints != null) {
            writeFloatList(dest, mWavePoints);
        }
        dest.writeParcelable(mCurveInfo, flags);
        dest.writeParcelable(mEqualizer, flags);
        dest.writeFloat(mTextToSpeechRate);
        dest.writeFloat(mTextToSpeechPitch);
    }

    /**
     * Writes the size, then each value; a null list is written as size 0.
     */
    private static void writeFloatList(Parcel dest, List<Float> list) {
        int size = list == null ? 0 : list.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeFloat(list.get(i));
        }
    }

    private static ArrayList<Float> readFloatList(Parcel in) {
        int size = in.readInt();
        // Math.max keeps a negative size from throwing in the ArrayList constructor; the loop then
        // adds nothing, giving an empty list.
        ArrayList<Float> list = new ArrayList<>(Math.max(size, 0));
        for (int i = 0; i < size; i++) {
            list.add(in.readFloat());
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SoundInfo> CREATOR = new Creator<SoundInfo>() {
        @Override
        public SoundInfo createFromParcel(Parcel in) {
            return new SoundInfo(in);
        }

        @Override
        public SoundInfo[] newArray(int size) {
            return new SoundInfo[size];
        }
    };

    public SoundInfo copy() {
        return new SoundInfo(this);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * A new path makes a new Music; volume, fades and voice settings of the old one are kept.
     */
    public void setPath(String path) {
        mPath = path;
        // An empty or null path drops the Music; getMusic then returns null until a path is set
        // again.
        if (TextUtils.isEmpty(path)) {
            mMusic = null;
            return;
        }
        Music old = mMusic;
        // The old Music is kept aside so its mix, fades, filter and speed can be copied onto the
        // new one.
        mMusic = VirtualVideo.createMusic(path);
        if (old != null) {
            mMusic.setMixFactor(old.getMixFactor());
            mMusic.setMixFactorPoints(old.getMixFactorPoints());
            mMusic.setFadeInOut(old.getFadeInTime(), old.getFadeOutTime());
            // Filter and pitch are copied only when the old Music had a filter.
            if (old.getMusicFilter() != null) {
                mMusic.setMusicFilter(old.getMusicFilter(), old.getPitch());
            }
            mMusic.setSpeed(old.getSpeed(), old.getSpeedHoldPitch());
        }
        // Runs after the constant speed so a curve wins over it; the equalizer below likewise
        // replaces any copied filter.
        if (mCurveInfo != null) {
            mMusic.setSpeed(mCurveInfo.getSpeedPoint());
        }
        if (mEqualizer != null) {
            mMusic.setMusicFilter(mEqualizer.getSampleEQ(), mEqualizer.getGainEQ());
        }
        // The transcoded file and the waveform belong to the old file, so both are dropped.
        mInternalPath = null;
        mWavePoints = null;
    }

    /**
     * Takes the music with its timeline and trim.
     */
    public void setMusic(Music music) {
        // A null music clears mMusic but leaves path and times as they were, so getMusic may
        // recreate it from mPath.
        mMusic = music;
        if (music != null) {
            mPath = music.getMusicPath();
            // Times are read back from the Music and converted with Utils.s2ms into the ms fields,
            // so later getMusic calls reapply the same ranges.
            mStart = Utils.s2ms(music.getTimelineStart());
            mEnd = Utils.s2ms(music.getTimelineEnd());
            mTrimStart = Utils.s2ms(music.getTrimStart());
            mTrimEnd = Utils.s2ms(music.getTrimEnd());
        }
    }

    /**
     * The music with this sound's timeline and trim applied. With no end set, the music keeps
     * its own timeline end (0 lets it run to its trimmed length).
     */
    public Music getMusic() {
        // Lazily creates the Music from mPath, so setters that go through getMusic work even when
        // only a path was set.
        if (mMusic == null && !TextUtils.isEmpty(mPath)) {
            mMusic = VirtualVideo.createMusic(mPath);
        }
        if (mMusic != null) {
            // Every call overwrites the Music's trim and timeline from the fields; a range set
            // directly on the returned Music lasts only until the next call.
            mMusic.setTimeRange(Utils.ms2s(mTrimStart), Utils.ms2s(mTrimEnd));
            mMusic.setTimelineRange(Utils.ms2s(mStart), Utils.ms2s(mEnd));
        }
        return mMusic;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public int getStart() {
        return mStart;
    }

    public void setStart(int start) {
        mStart = start;
    }

    public int getEnd() {
        return mEnd;
    }

    public void setEnd(int end) {
        mEnd = end;
    }

    public void setLineTime(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    /**
     * Moves the sound on the timeline (ms); the start stops at 0.
     */
    public void offset(int value) {
        int start = Math.max(0, mStart + value);
        mEnd = mEnd + (start - mStart);
        mStart = start;
    }

    public int getTrimStart() {
        return mTrimStart;
    }

    public void setTrimStart(int trimStart) {
        mTrimStart = trimStart;
        mInternalPath = null;
    }

    public int getTrimEnd() {
        return mTrimEnd;
    }

    public void setTrimEnd(int trimEnd) {
        mTrimEnd = trimEnd;
        mInternalPath = null;
    }

    public void setTrimTime(int start, int end) {
        mTrimStart = start;
        mTrimEnd = end;
        mInternalPath = null;
    }

    /**
     * Length on the timeline in seconds, speed (or curve) applied.
     */
    public float getDuration() {
        // Goes through getMusic so the length reflects current trim and speed; without a file it
        // falls back to the trim span, e.g. trim 1000 to 4000 ms gives 3 s.
        Music music = getMusic();
        if (music != null) {
            return music.getDuration();
        }
        return Utils.ms2s(mTrimEnd - mTrimStart);
    }

    /**
     * Length of the trimmed file in seconds, no speed applied.
     */
    public float getDurationNoneSpeed() {
        Music music = getMusic();
        if (music == null) {
            return Utils.ms2s(mTrimEnd - mTrimStart);
        }
        float duration = music.getTrimEnd() - music.getTrimStart();
        // A non-positive or NaN span falls back to the file's whole intrinsic length, e.g. trim 0
        // to 0 gives 0 here and so the full file.
        if (Float.isNaN(duration) || duration <= 0) {
            duration = music.getIntrinsicDuration();
        }
        return duration;
    }

    public float getSpeed() {
        // Reads mMusic without creating it, so with only a path set it reports 1 until something
        // calls getMusic; the other plain getters below behave the same way.
        return mMusic != null ? mMusic.getSpeed() : 1f;
    }

    public void setSpeed(float speed) {
        Music music = getMusic();
        if (music != null) {
            music.setSpeed(speed);
        }
        // The transcoded beat-detection file depends on speed, so it is cleared whether or not a
        // Music exists.
        mInternalPath = null;
    }

    public void setSpeed(float speed, boolean keepPitch) {
        Music music = getMusic();
        if (music != null) {
            music.setSpeed(speed, keepPitch);
        }
        mInternalPath = null;
    }

    public CurveInfo getCurveInfo() {
        return mCurveInfo;
    }

    /**
     * A curve drives the music's speed; null goes back to the constant speed.
     */
    public void setCurveInfo(CurveInfo curveInfo) {
        mCurveInfo = curveInfo;
        // The curve is stored even without a Music; setPath applies it once a Music is made.
        Music music = getMusic();
        if (music != null) {
            List<SpeedCurvePoint> points = curveInfo != null ? curveInfo.getSpeedPoint() : null;
            music.setSpeed(points);
        }
    }

    public int getMixFactor() {
        Music music = getMusic();
        // Without a Music, 100 is reported and setMixFactor does nothing, so volume is not kept
        // for a sound with no path.
        return music != null ? music.getMixFactor() : 100;
    }

    public void setMixFactor(int mixFactor) {
        Music music = getMusic();
        if (music != null) {
            music.setMixFactor(mixFactor);
        }
    }

    public List<Music.MixFactorPoint> getMixFactorPoints() {
        Music music = getMusic();
        return music != null ? music.getMixFactorPoints() : null;
    }

    public void setMixFactorPoints(List<Music.MixFactorPoint> points) {
        Music music = getMusic();
        if (music != null) {
            music.setMixFactorPoints(points);
        }
    }

    public float getAudioFadeIn() {
        return mMusic != null ? mMusic.getFadeInTime() : 0;
    }

    public void setAudioFadeIn(float fadeIn) {
        Music music = getMusic();
        if (music != null) {
            // Passes the current fade-out back so only the fade-in changes.
            music.setFadeInOut(fadeIn, music.getFadeOutTime());
        }
    }

    public float getAudioFadeOut() {
        return mMusic != null ? mMusic.getFadeOutTime() : 0;
    }

    public void setAudioFadeOut(float fadeOut) {
        Music music = getMusic();
        if (music != null) {
            music.setFadeInOut(music.getFadeInTime(), fadeOut);
        }
    }

    public MusicFilterType getMusicFilterType() {
        return mMusic != null ? mMusic.getMusicFilter() : null;
    }

    public void setMusicFilterType(MusicFilterType type) {
        Music music = getMusic();
        if (music != null) {
            music.setMusicFilter(type);
        }
    }

    public void setMusicFilterType(MusicFilterType type, float pitch) {
        Music music = getMusic();
        if (music != null) {
            music.setMusicFilter(type, pitch);
        }
    }

    public float getPitch() {
        return mMusic != null ? mMusic.getPitch() : 1f;
    }

    public void setPitch(float pitch) {
        Music music = getMusic();
        if (music != null) {
            // Pitch is set through the music filter, so the current filter is kept, or custom is
            // chosen when none is set.
            music.setMusicFilter(music.getMusicFilter() != null ? music.getMusicFilter() : MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
        }
    }

    public int getMusicNsLevel() {
        return mMusic != null ? mMusic.getMusicNsLevel() : 0;
    }

    public void setMusicNsLevel(int level) {
        Music music = getMusic();
        if (music != null) {
            music.setMusicNsLevel(level);
        }
    }

    public Equalizer getEqualizer() {
        return mEqualizer;
    }

    public void setEqualizer(Equalizer equalizer) {
        mEqualizer = equalizer;
        Music music = getMusic();
        // A null equalizer is stored but leaves the Music's current filter in place.
        if (music != null && equalizer != null) {
            music.setMusicFilter(equalizer.getSampleEQ(), equalizer.getGainEQ());
        }
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    /**
     * 卡点: the manual and the automatic points, the latter only while auto planting is on,
     * sorted, each time once. A new list each call, so callers may edit it.
     */
    public ArrayList<Float> getBeatList() {
        ArrayList<Float> list = new ArrayList<>();
        // Starts from all manual points, duplicates among them included; only automatic points are
        // checked against the list before being added. Example: manual [2.0, 1.0], automatic [1.0,
        // 3.0], auto planting on gives [1.0, 2.0, 3.0].
        if (mTimeList != null) {
            list.addAll(mTimeList);
        }
        if (mIsAutoPlanting && mAutoTimeList != null) {
            for (Float time : mAutoTimeList) {
                if (!list.contains(time)) {
                    list.add(time);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    public ArrayList<Float> getTimeList() {
        // Returns the stored list itself, so edits change the sound's manual points.
        return mTimeList;
    }

    public ArrayList<Float> getAutoTimeList() {
        return mAutoTimeList;
    }

    public void setAutoTimeList(List<Float> autoTimeList) {
        // Copies the input; null becomes an empty list so mAutoTimeList stays non-null. Auto
        // planting is not switched here.
        mAutoTimeList = autoTimeList != null ? new ArrayList<>(autoTimeList) : new ArrayList<Float>();
    }

    /**
     * Sets both lists (null clears one) and the beat step they were made with. Auto planting is
     * on when automatic points are given.
     */
    public void setTimeList(ArrayList<Float> timeList, ArrayList<Float> autoTimeList, float beat) {
        mTimeList = timeList != null ? new ArrayList<>(timeList) : new ArrayList<Float>();
        mAutoTimeList = autoTimeList != null ? new ArrayList<>(autoTimeList) : new ArrayList<Float>();
        // Auto planting follows the new automatic list, so an empty or null list turns it off.
        mIsAutoPlanting = mAutoTimeList.size() > 0;
        mBeat = beat;
    }

    public void setBeat(float beat) {
        mBeat = beat;
    }

    public boolean isAutoPlanting() {
        return mIsAutoPlanting;
    }

    public void setIsAutoPlanting(boolean autoPlanting) {
        mIsAutoPlanting = autoPlanting;
    }

    public String getInternalPath() {
        return mInternalPath;
    }

    public void setInternalPath(String internalPath) {
        mInternalPath = internalPath;
    }

    public ArrayList<Float> getWavePoints() {
        return mWavePoints;
    }

    public void setWavePoints(ArrayList<Float> wavePoints) {
        mWavePoints = wavePoints;
    }

    public float getTextToSpeechRate() {
        return mTextToSpeechRate;
    }

    public void setTextToSpeechRate(float rate) {
        mTextToSpeechRate = rate;
    }

    public float getTextToSpeechPitch() {
        return mTextToSpeechPitch;
    }

    public void setTextToSpeechPitch(float pitch) {
        mTextToSpeechPitch = pitch;
    }
}
