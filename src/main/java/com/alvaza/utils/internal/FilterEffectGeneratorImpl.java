/*
 * Turns one filter description into a single AnimationEffects over a time span, built in one of
 * three forms: from a VisualFilterConfig (static or keyframed), from a bare filter id, or from a
 * filter id with a duration and uniform parameters. The constructor captures the settings, and
 * onGenerateEffect builds the effect. It then marks the effect as applying to the main video or to
 * a picture-in-picture object, and in the second case registers it on that object.
 */
package com.alvaza.utils.internal;

import android.util.Log;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.MediaObject;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;

import java.util.ArrayList;
import java.util.List;

class FilterEffectGeneratorImpl implements FilterEffectUtils.FilterEffectGenerator {
    private final static String TAG = "FilterEffectGeneratorIm";
    private int filterId;
    private int mDuration = 0;
    private VisualFilterConfig mFilterConfig;
    /**
     * A value of 1 targets the main video; any other value targets mPIPMediaObject.
     */
    private int nApplyRange = 1;
    private MediaObject mPIPMediaObject;
    private ArrayList<UniformParam> mUniformParamList;

    public FilterEffectGeneratorImpl(int filterId, int duration, VisualFilterConfig filterConfig, int applyRange, MediaObject objectx, ArrayList<UniformParam> uniformParamList) {
        this.filterId = filterId;
        this.mDuration = duration;
        this.mFilterConfig = filterConfig;
        this.nApplyRange = applyRange;
        this.mPIPMediaObject = objectx;
        this.mUniformParamList = uniformParamList;
    }

    /**
     * Start and end times are multiplied by 1000 and truncated, so 1.25 and 3.0 become 1250 and
     * 3000. The resource argument is not read, and the returned list holds exactly one effect.
     */
    @Override
    public List<AnimationEffects> onGenerateEffect(float startTime, float endTime, EffectResourceStore resource) {
        AnimationEffects effects;
        List<AnimationEffects> effectList = new ArrayList<>();
        if (null != mFilterConfig) {
            List<VisualFilterConfigKeyFrame> filterConfigKeyFrameList = mFilterConfig.getKeyFrames();
            // A config without keyframes yields one fixed effect built from the config's id and
            // its build() result.
            if (null == filterConfigKeyFrameList || filterConfigKeyFrameList.size() == 0) {
                effects = new AnimationEffects(mFilterConfig.getId(), mFilterConfig.build(), (int) (startTime * 1000), (int) (endTime * 1000));
            } else {
                // Keyframes are expanded into a parameter list over the span length endTime -
                // startTime, before the times are scaled.
                List<VisualM.FilterParameters> list = VisualFilterKFHelper.init(filterConfigKeyFrameList, endTime - startTime, mFilterConfig);
                effects = new AnimationEffects(list, (int) (startTime * 1000), (int) (endTime * 1000));
            }
        } else if (mDuration <= 0 && (mUniformParamList == null || mUniformParamList.size() <= 0)) {
            effects = new AnimationEffects(filterId, (int) (startTime * 1000), (int) (endTime * 1000));
        } else {
            VisualM.FilterParameters parameters = new VisualM.FilterParameters();
            parameters.setDuration(mDuration);
            Log.e(TAG, "onGenerateEffect: " + mDuration);
            if (mUniformParamList != null && mUniformParamList.size() > 0) {
                for (UniformParam uniformParam : mUniformParamList) {
                    uniformParam.build(parameters);
                }
            }
            effects = new AnimationEffects(filterId, parameters, (int) (startTime * 1000), (int) (endTime * 1000));
        }
        if (this.nApplyRange == 1) {
            effects.setAppliedByMainVideo(true);
        } else {
            effects.setAppliedByMainVideo(false);
            // The effect is registered on the picture-in-picture object only when that object has
            // a child group; otherwise it stays marked as not applied by the main video, with no
            // target set.
            if (null != mPIPMediaObject && mPIPMediaObject.getInternalObj().getChildGroup() != null) {
                effects.setAppliedByVisualM(mPIPMediaObject.getInternalObj().getChildGroup());
                mPIPMediaObject.getInternalObj().addAnimationEffectByVirtual(effects);
            }
        }
        effectList.add(effects);
        return effectList;
    }
}
