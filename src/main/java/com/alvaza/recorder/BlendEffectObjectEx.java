/*
 * Wraps a copied BlendEffectObject for use while recording, building a blend Frame and a
 * PlayerObjectExImpl that plays the effect's media into it. The effect type picks the Frame's mask
 * and clip codes, and timeline, flexible-time and visibility calls are forwarded to the player so
 * it follows the model's settings.
 */
package com.alvaza.recorder;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class BlendEffectObjectEx extends BlendEffectObject implements RecorderBlendEffectCtrl, PlayerObjectEx.Getter {
    private static final String TAG = "RecorderCore(blend)";
    private final PlayerObjectExImpl mPlayerObjectEx;

    public BlendEffectObjectEx(RecorderPreviewUtil recorderPreviewUtil, BlendEffectObject blendEffectObject) throws IOException {
        super(blendEffectObject.getMediaPath(), blendEffectObject.getEffectObjectType(), blendEffectObject.getMaskClipType());
        setChromaColor(blendEffectObject.getChromaColor());
        int maskType = 0;
        int clipType = 1;
        // MASK gives mask 4 with clip 1, or clip 2 for MASK_CLIP_TB; CHROMA gives 8/0, SCREEN
        // gives 2/0, and any other type gives 0/0.
        switch (blendEffectObject.getEffectObjectType()) {
            case MASK:
                maskType = 4;
                if (getMaskClipType() == BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB) {
                    clipType = 2;
                }
                break;
            case CHROMA:
                clipType = 0;
                maskType = 8;
                break;
            case SCREEN:
                clipType = 0;
                maskType = 2;
                break;
            default:
                clipType = 0;
                break;
        }
        Frame frame = Frame.createBlendFrame(maskType, clipType, getChromaColor(), recorderPreviewUtil);
        // Frame type 0 is passed for a blend effect, where MediaObjectEx passes 1 or 2.
        mPlayerObjectEx = new PlayerObjectExImpl(TAG, recorderPreviewUtil, getMediaPath(), frame, 0, blendEffectObject.isForceSWDecoder());
        // Must run after mPlayerObjectEx is assigned, because the override forwards to the player.
        setTimelineRange(blendEffectObject.getTimelineFrom(), blendEffectObject.getTimelineTo());
    }

    @Override
    public void setTimelineRange(float startTime, float endTime) {
        super.setTimelineRange(startTime, endTime);
        mPlayerObjectEx.setTimelineRange(startTime, endTime);
        // Duration is read after the superclass has stored the new range, so the player gets the
        // value for that range.
        mPlayerObjectEx.setDuration(getDuration());
    }

    @Override
    public void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam flexibleTimeParam) {
        // The flexible-time parameters go only to the player, not to the superclass.
        mPlayerObjectEx.setFlexibleParam(flexibleTimeParam);
    }

    @Override
    public PlayerObjectEx get() {
        return mPlayerObjectEx;
    }

    @Override
    public void setVisibility(boolean visibility) {
        mPlayerObjectEx.setVisibility(visibility);
    }

    @Override
    public boolean isVisibility() {
        return mPlayerObjectEx.isVisibility();
    }

    @Override
    public BlendEffectObject getBlendEffect() {
        return this;
    }
}
