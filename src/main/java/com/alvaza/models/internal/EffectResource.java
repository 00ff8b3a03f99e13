/*
 * Holds one effect's settings (effect type, filter id and config, duration, time range, apply
 * range, picture-in-picture media object and uniform parameters) and offers overlap, containment
 * and merge checks on its start and end times. Instances are built from an EffectInfo, from
 * explicit values plus varargs, or by copying another resource. Data calls are forwarded to an
 * EffectResourceStore taken from the first vararg; without one, setData does nothing and getData
 * returns null. The merge methods change mTimeStart and mTimeEnd in place, so every holder of the
 * instance sees the widened range.
 */
package com.alvaza.models.internal;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @hide
 * Effect resource description.
 * "mResourceStore" is provided by the caller (first extra argument) and cached here;
 * data access is delegated to it.
 */
public final class EffectResource implements EffectResourceStore {
    private EffectType mEffectType;
    private int nFilterId = -1;

    private int mDuration = 0;
    private float mTimeStart;
    private float mTimeEnd;

    /**
     * Set only by the varargs constructor or by copy; stays null unless the first extra argument
     * implements EffectResourceStore.
     */
    private EffectResourceStore mResourceStore;

    private Object[] extraArgs;
    private VisualFilterConfig mFilterConfig;
    private int nApplyRange = 1;
    private MediaObject mPIPMediaobject;
    private int mId;
    private ArrayList<UniformParam> mUniformParamList;

    private EffectResource() {
    }

    public EffectResource(EffectInfo info) {
        this.nFilterId = info.getFilterId();
        // Duration is the info's single duration passed through MiscUtils.s2ms; extraArgs and the
        // resource store stay null on this path, so the data calls become no-ops.
        this.mDuration = MiscUtils.s2ms(info.getSingleDuration());
        this.mFilterConfig = info.getFilterConfig();
        this.mEffectType = info.getEffectType();
        this.mTimeStart = info.getStartTime();
        this.mTimeEnd = info.getEndTime();
        this.nApplyRange = info.getApplyRange();
        this.mPIPMediaobject = info.getPIPMediaobject();
        this.mUniformParamList = info.getUniformParamList();
    }

    public EffectResource(VisualFilterConfig vfc, int filterId, int duration, EffectType effectType, float timeStart,
                          float timeEnd, MediaObject mediaObject, int applyType, Object... args) {
        this.mFilterConfig = vfc;
        this.nFilterId = filterId;
        this.mDuration = duration;
        this.mEffectType = effectType;
        this.mTimeStart = timeStart;
        this.mTimeEnd = timeEnd;
        this.extraArgs = args;
        this.nApplyRange = applyType;
        this.mPIPMediaobject = mediaObject;

        // Only args[0] is inspected; an object of another type there is kept in extraArgs but not
        // used as the store.
        if (args != null && args.length > 0 && args[0] != null) {
            if (args[0] instanceof EffectResourceStore) {
                mResourceStore = (EffectResourceStore) args[0];
            }
        }
    }

    public int getFilterId() {
        return nFilterId;
    }

    public VisualFilterConfig getFilterConfig() {
        return mFilterConfig;
    }

    public Object[] getExtraArgs() {
        return extraArgs;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    /**
     * Shallow copy that shares the config, media object, extra-args array, uniform list and store
     * references and keeps mId, unlike the copy constructor below.
     */
    public EffectResource copy() {
        EffectResource object = new EffectResource();
        object.mId = mId;
        object.mEffectType = mEffectType;
        object.mFilterConfig = mFilterConfig;
        object.nFilterId = nFilterId;
        object.mDuration = mDuration;
        object.mTimeStart = mTimeStart;
        object.mTimeEnd = mTimeEnd;
        object.mResourceStore = mResourceStore;

        object.extraArgs = extraArgs;
        object.nApplyRange = nApplyRange;
        object.mPIPMediaobject = mPIPMediaobject;
        object.mUniformParamList = mUniformParamList;
        return object;
    }

    @Override
    public String toString() {
        return "EffectResource{" +
                "mEffectType=" + mEffectType +
                ", nFilterId=" + nFilterId +
                ", mTimeStart=" + mTimeStart +
                ", mTimeEnd=" + mTimeEnd +
                ", mResourceStore=" + mResourceStore +
                ", extraArgs=" + Arrays.toString(extraArgs) +
                '}';
    }

    /**
     * Passes no extra arguments, so the new instance gets an empty extraArgs array, no resource
     * store, id 0 and a null uniform parameter list.
     */
    public EffectResource(final EffectResource effectResource) {
        this(effectResource.getFilterConfig(), effectResource.getFilterId(), effectResource.getDuration(), effectResource.getEffectType(),
                effectResource.getTimeStart(), effectResource.getTimeEnd(), effectResource.getPIPMediaobject(), effectResource.getApplyRange());
    }

    /**
     * True only when this range is non-empty and covers r2 with shared endpoints allowed: 1..5
     * contains 1..5 and 2..4 but not 0..3. The order of r2's own start and end is not checked.
     */
    public boolean contains(EffectResource r2) {
        return mTimeStart < mTimeEnd && mTimeStart <=
                r2.getTimeStart() &&
                mTimeEnd >= r2.getTimeEnd();
    }

    /**
     * 是否重叠
     */
    public boolean intersects(EffectResource r2) {
        // Strict comparisons, so ranges that only touch do not overlap: 0..2 against 2..4 gives 2
        // > 2, which is false.
        return mTimeStart < r2.getTimeEnd() &&
                mTimeEnd > r2.getTimeStart();
    }

    /**
     * Stops at the first overlapping entry; an empty list yields false.
     */
    public boolean intersects(List<EffectResource> effectResources) {
        for (EffectResource value : effectResources) {
            if (intersects(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every entry is tried with no early exit. The single-entry union returns true for a mismatch,
     * so this returns true when at least one entry was skipped. It returns false for an empty list
     * or when every entry matched and was merged.
     */
    public boolean union(List<EffectResource> effectResources) {
        boolean isUnion = false;
        for (EffectResource value : effectResources) {
            if (union(value)) {
                isUnion = true;
            }
        }
        return isUnion;
    }

    /**
     * 合并同类型、同滤镜的时间范围
     *
     * @return if not union return true, else false
     */
    public boolean union(EffectResource r2) {
        // Entries with a different effect type or filter id are left alone. Matching ones widen
        // this range to the outer bounds whether or not they overlap, so 2..4 merged with 6..8
        // becomes 2..8.
        if (r2.getEffectType() != getEffectType() ||
                r2.getFilterId() != getFilterId()) {
            return true;
        }
        if (r2.getTimeStart() < mTimeStart) {
            mTimeStart = r2.getTimeStart();
        }
        if (r2.getTimeEnd() > mTimeEnd) {
            mTimeEnd = r2.getTimeEnd();
        }
        return false;
    }

    public int getDuration() {
        return mDuration;
    }

    public EffectType getEffectType() {
        return mEffectType;
    }

    public void setEffectType(EffectType effectType) {
        this.mEffectType = effectType;
    }

    public MediaObject getPIPMediaobject() {
        return mPIPMediaobject;
    }

    public int getApplyRange() {
        return nApplyRange;
    }

    public ArrayList<UniformParam> getUniformParamList() {
        return mUniformParamList;
    }

    public float getTimeStart() {
        return mTimeStart;
    }

    public void setTimeStart(float timeStart) {
        this.mTimeStart = timeStart;
    }

    public float getTimeEnd() {
        return mTimeEnd;
    }

    public void setTimeEnd(float timeEnd) {
        this.mTimeEnd = timeEnd;
    }

    public EffectResourceStore getResourceStore() {
        return mResourceStore;
    }

    @Override
    public void setData(Object data) {
        // The data is dropped when no store was supplied.
        if (mResourceStore != null) {
            mResourceStore.setData(data);
        }

    }

    @Override
    public Object getData() {
        if (mResourceStore != null) {
            return mResourceStore.getData();
        }
        return null;
    }
}
