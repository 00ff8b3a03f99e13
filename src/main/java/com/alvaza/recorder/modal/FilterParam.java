package com.alvaza.recorder.modal;

import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the beauty, face, look-up and tone filter settings applied to the recording.
 * getVisualFilterList flattens the set fields into one list, and copy builds an independent
 * FilterParam by calling copy on each config. Any field may be null, and null fields are simply
 * left out.
 */
public class FilterParam {
    private static final String TAG = "FilterParam";
    VisualFilterConfig.SkinBeauty mSkinBeauty;
    VisualFilterConfig.FaceAdjustment mFaceAdjustment;
    VisualFilterConfig.FaceAdjustmentExtra mFaceAdjustmentExtra;
    VisualFilterConfig mLookUpFilterConfig;
    List<VisualFilterConfig> mToneList;

    List<VisualFilterConfig> mVisualFilterConfigs = new ArrayList<>();


    public VisualFilterConfig.FaceAdjustment getFaceAdjustment() {
        return mFaceAdjustment;
    }

    public VisualFilterConfig.FaceAdjustmentExtra getFaceAdjustmentExtra() {
        return mFaceAdjustmentExtra;
    }

    public FilterParam() {
    }

    public FilterParam(VisualFilterConfig.SkinBeauty skinBeauty, VisualFilterConfig.FaceAdjustment faceAdjustment,
                       VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra, VisualFilterConfig lookUpFilterConfig, List<VisualFilterConfig> toneList) {
        mSkinBeauty = skinBeauty;
        mFaceAdjustment = faceAdjustment;
        mFaceAdjustmentExtra = faceAdjustmentExtra;
        mLookUpFilterConfig = lookUpFilterConfig;
        mToneList = toneList;
    }

    public VisualFilterConfig.SkinBeauty getSkinBeauty() {
        return mSkinBeauty;
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        this.mSkinBeauty = skinBeauty;
    }

    /**
     * Clears both face settings together, so neither stays active alone.
     */
    public void clearFaceAdjust() {
        mFaceAdjustment = null;
        mFaceAdjustmentExtra = null;
    }

    /**
     * Builds a new list on each call in a fixed order: skin beauty, face adjustment, face extra,
     * look-up filter, then each tone. With only a look-up filter and two tones set, the list has
     * three entries.
     */
    public List<VisualFilterConfig> getVisualFilterList() {
        List<VisualFilterConfig> list = new ArrayList<>();
        if (mSkinBeauty != null) {
            list.add(mSkinBeauty);
        }

        if (mFaceAdjustment != null) {
            list.add(mFaceAdjustment);
        }

        if (mFaceAdjustmentExtra != null) {
            list.add(mFaceAdjustmentExtra);
        }
        if (mLookUpFilterConfig != null) {
            list.add(mLookUpFilterConfig);
        }
        if (mToneList != null) {
            list.addAll(mToneList);
        }
        return list;
    }

    public FilterParam copy() {
        List<VisualFilterConfig> list = new ArrayList<>();
        // A null tone list gives an empty list in the copy, not null.
        for (int i = 0, size = mToneList != null ? mToneList.size() : 0; i < size; i++) {
            list.add(mToneList.get(i).copy());
        }
        // Each non-null config is copied through its own copy method, and a null one stays null.
        return
                new FilterParam(mSkinBeauty != null ? mSkinBeauty.copy() : null,
                        mFaceAdjustment != null ? mFaceAdjustment.copy() : null,
                        mFaceAdjustmentExtra != null ? mFaceAdjustmentExtra.copy() : null,
                        mLookUpFilterConfig != null ? mLookUpFilterConfig.copy() : null,
                        list);
    }

    @Override
    public String toString() {
        return "FilterParam{" +
                "mSkinBeauty=" + mSkinBeauty +
                ", mFaceAdjustment=" + mFaceAdjustment +
                ", mFaceAdjustmentExtra=" + mFaceAdjustmentExtra +
                ", mLookUpFilterConfig=" + mLookUpFilterConfig +
                ", mToneList=" + mToneList +
                ", mVisualFilterConfigs=" + mVisualFilterConfigs +
                '}';
    }
}
