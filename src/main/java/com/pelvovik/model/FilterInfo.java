/*
 * A filter starts either from a lookup config with its list index and id, or from a toning with a
 * span; a toning built without a span starts at 0..0. Setters adjust names, network ids and the
 * span, and getEffectInfo turns the current state into engine effects each time it is called.
 * mLookupEffect is shared state: setLineTime keeps its span in step, and both the parcel
 * constructor and copy point mLookupConfig at the effect's own config, so later calls reuse that
 * effect instead of building a new one.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜/调色 on a span of the timeline (ms): a lookup filter (with its network ids and list
 * position), a toning (IMediaParamImp) or both. The engine shows it as effects, one for the
 * lookup filter (kept, so its keyframes stay) and one per toning config (made from the current
 * toning values).
 */
public class FilterInfo implements Parcelable {

    private static final String VER_TAG = "230110FilterInfo";
    private static final int VER = 1;

    private int mId;
    private VisualFilterConfig mLookupConfig;
    private int mLookupIndex;
    private String mLookupID;
    private IMediaParamImp mMediaParamImp;
    private String mCategory;
    private String mResourceId;
    private String mName;
    private String mToningName;
    /**
     * Span on the timeline in ms; with the lookup constructor both stay 0 until setLineTime is
     * called.
     */
    private int mStartTime, mEndTime;
    private int mLevel = -1;
    private int mThemeId;
    /**
     * Made lazily by getEffectInfo and reused as long as its filter config is the same object as
     * mLookupConfig.
     */
    private EffectInfo mLookupEffect;

    public FilterInfo(VisualFilterConfig lookupConfig, int lookupIndex, String lookupID) {
        mId = Utils.getId();
        mLookupConfig = lookupConfig;
        mLookupIndex = lookupIndex;
        mLookupID = lookupID;
    }

    public FilterInfo(IMediaParamImp mediaParamImp, int startTime, int endTime) {
        mId = Utils.getId();
        mMediaParamImp = mediaParamImp;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public FilterInfo(IMediaParamImp mediaParamImp) {
        this(mediaParamImp, 0, 0);
    }

    protected FilterInfo(Parcel in) {
        // The parcel may begin with the version tag and number. If the first string is not the
        // tag, the position is rewound so the same bytes are read again as the id, which lets
        // parcels written without the tag still load.
        int lastPos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            in.readInt();
        } else {
            in.setDataPosition(lastPos);
        }
        mId = in.readInt();
        mLookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
        mLookupIndex = in.readInt();
        mLookupID = in.readString();
        mMediaParamImp = in.readParcelable(IMediaParamImp.class.getClassLoader());
        mCategory = in.readString();
        mResourceId = in.readString();
        mName = in.readString();
        mToningName = in.readString();
        mStartTime = in.readInt();
        mEndTime = in.readInt();
        mLevel = in.readInt();
        mThemeId = in.readInt();
        mLookupEffect = in.readParcelable(EffectInfo.class.getClassLoader());
        // The config read earlier is replaced by the effect's own config, so the identity check in
        // getEffectInfo matches and the restored effect, with its keyframes, is kept rather than
        // rebuilt.
        if (mLookupEffect != null) {
            mLookupConfig = mLookupEffect.getFilterConfig();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match FilterInfo(Parcel) field for field.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mId);
        dest.writeParcelable(mLookupConfig, flags);
        dest.writeInt(mLookupIndex);
        dest.writeString(mLookupID);
        dest.writeParcelable(mMediaParamImp, flags);
        dest.writeString(mCategory);
        dest.writeString(mResourceId);
        dest.writeString(mName);
        dest.writeString(mToningName);
        dest.writeInt(mStartTime);
        dest.writeInt(mEndTime);
        dest.writeInt(mLevel);
        dest.writeInt(mThemeId);
        dest.writeParcelable(mLookupEffect, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel in) {
            return new FilterInfo(in);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };

    /**
     * The copy keeps the id; configs and effects are copied.
     */
    public FilterInfo copy() {
        FilterInfo info = new FilterInfo(mLookupConfig != null ? mLookupConfig.copy() : null, mLookupIndex, mLookupID);
        info.mId = mId;
        info.mMediaParamImp = mMediaParamImp != null ? mMediaParamImp.copy() : null;
        info.mCategory = mCategory;
        info.mResourceId = mResourceId;
        info.mName = mName;
        info.mToningName = mToningName;
        info.mStartTime = mStartTime;
        info.mEndTime = mEndTime;
        info.mLevel = mLevel;
        info.mThemeId = mThemeId;
        if (mLookupEffect != null) {
            info.mLookupEffect = mLookupEffect.copy();
            // The lookup config copied above is dropped in favour of the copied effect's config,
            // so the copy keeps its own effect on its next getEffectInfo call.
            info.mLookupConfig = info.mLookupEffect.getFilterConfig();
        }
        return info;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public VisualFilterConfig getLookupConfig() {
        return mLookupConfig;
    }

    public int getLookupIndex() {
        return mLookupIndex;
    }

    public void setLookupIndex(int lookupIndex) {
        mLookupIndex = lookupIndex;
    }

    public String getLookupID() {
        return mLookupID;
    }

    public void setLookupID(String lookupID) {
        mLookupID = lookupID;
    }

    public IMediaParamImp getMediaParamImp() {
        return mMediaParamImp;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        mMediaParamImp = mediaParamImp;
    }

    /**
     * The toning as filter configs, from the current values; empty without toning.
     */
    public ArrayList<VisualFilterConfig> getToning() {
        ArrayList<VisualFilterConfig> list = new ArrayList<>();
        if (mMediaParamImp != null) {
            // A null from Utils.getFilterList is treated like no toning; a new list is returned
            // each call, so callers may change it freely.
            List<VisualFilterConfig> configs = Utils.getFilterList(mMediaParamImp);
            if (configs != null) {
                list.addAll(configs);
            }
        }
        return list;
    }

    public void setNetworkId(String category, String resourceId) {
        mCategory = category;
        mResourceId = resourceId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getToningNmae() {
        return mToningName;
    }

    public void setToningNmae(String toningName) {
        mToningName = toningName;
    }

    public int getStartTime() {
        return mStartTime;
    }

    public int getEndTime() {
        return mEndTime;
    }

    public void setLineTime(int start, int end) {
        mStartTime = start;
        mEndTime = end;
        // Only the lookup effect needs its span pushed here; toning effects are rebuilt from
        // mStartTime and mEndTime on every getEffectInfo call.
        if (mLookupEffect != null) {
            mLookupEffect.setTimelineRange(Utils.ms2s(start), Utils.ms2s(end));
        }
    }

    /**
     * Seconds.
     */
    public float getDuration() {
        // The span's length converted to seconds: start 1500 and end 4000 convert the 2500 ms
        // between them; a span set backwards gives a negative value.
        return Utils.ms2s(mEndTime - mStartTime);
    }

    /**
     * Moves the filter on the timeline (ms); the start stops at 0.
     */
    public void offset(int value) {
        // Clamping the move at -mStartTime keeps the length: start 300, end 900 and value -500
        // give a move of -300 and a span of 0..600.
        int move = Math.max(-mStartTime, value);
        setLineTime(mStartTime + move, mEndTime + move);
    }

    /**
     * The effects showing this filter over its span: the lookup filter's (one kept instance),
     * then the toning ones.
     */
    public ArrayList<EffectInfo> getEffectInfo() {
        ArrayList<EffectInfo> list = new ArrayList<>();
        float start = Utils.ms2s(mStartTime);
        float end = Utils.ms2s(mEndTime);
        if (mLookupConfig != null) {
            // Compared by reference: the effect is rebuilt only when it is missing or holds a
            // different config object, and a rebuilt effect starts without the old one's
            // keyframes.
            if (mLookupEffect == null || mLookupEffect.getFilterConfig() != mLookupConfig) {
                mLookupEffect = new EffectInfo(mLookupConfig);
            }
            mLookupEffect.setTimelineRange(start, end);
            list.add(mLookupEffect);
        }
        for (VisualFilterConfig config : getToning()) {
            // Toning effects are new objects on each call, so state set on a returned one is not
            // kept here.
            EffectInfo effectInfo = new EffectInfo(config);
            effectInfo.setTimelineRange(start, end);
            list.add(effectInfo);
        }
        return list;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    /**
     * A theme id of 0 means the filter did not come from a theme.
     */
    public boolean isTheme() {
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }
}
