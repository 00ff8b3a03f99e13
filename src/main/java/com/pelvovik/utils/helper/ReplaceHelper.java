/*
 * Carries editing state from an older MediaObject over to its replacement. First the effects are
 * copied, and effects of the escaped-literal type are re-registered or dropped. Then come the
 * CopyHelper properties, speed, the animation list and a fresh VideoOb tag that keeps the old
 * tag's animation, segment, face and beauty settings. Trim values in the new VideoOb come from
 * curr itself.
 */
package com.pelvovik.utils.helper;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.List;

public class ReplaceHelper {

    /**
     * 两个VideoObject某些属性一致，将excd的某些标志复制到curr中,curr是最新的VideoObject
     *
     * @param curr 最新的状态
     * @param excd 被复制的状态
     */
    public static void replaceMedia(MediaObject curr, MediaObject excd) {
        // Nothing happens if either object is null.
        if (curr == null || excd == null) return;
        //复制这些
        curr.setEffectInfos(excd.getEffectInfos());
        ArrayList<EffectInfo> mEffectInfos = curr.getEffectInfos();
        if (mEffectInfos != null && mEffectInfos.size() > 0) { //定格标记
            for (int i = 0; i < mEffectInfos.size(); i++) {
                EffectInfo info = mEffectInfos.get(i);
                EffectsTag tag = (EffectsTag) info.getTag();
                // Only effects whose tag type equals this literal are re-registered from their
                // local path; a result of 0 removes the effect.
                if (tag != null && "\u5b9a\u683c".equals(tag.getEffectType())) {
                    int registered = TemplateUtils.registeredEffect(tag.getLocalPath());
                    if (registered != 0) {
                        info.setFilterId(registered);
                    } else {
                        mEffectInfos.remove(i);
                        // Stepping back checks the element that moved into slot i: removing A at
                        // i=0 from [A, B] moves B to index 0, and i returns to 0 on the next pass.
                        i--;
                    }
                }
            }
            curr.setEffectInfos(mEffectInfos); //重新设置
        }
        CopyHelper.copy(curr, excd);

        //复制速度
        curr.setSpeed(excd.getSpeed(), excd.getSpeedHoldPitch());
        // Curve points are set after the constant speed and pitch flag above.
        curr.setSpeed(excd.getSpeedCurvePoints());
        //复制动画
        List<AnimationGroup> animationGroupList = excd.getAnimGroupList();
        // Only the first animation group's list is copied.
        if (animationGroupList != null && animationGroupList.size() > 0) {
            curr.setAnimationList(animationGroupList.get(0).getAnimationObjectList());
        }
        VideoOb excdVideoOb = (VideoOb) excd.getTag();
        // If excd has no VideoOb, curr keeps its current tag and no animation is reapplied from a
        // VideoOb.
        if (excdVideoOb == null) return;
        //复制VideoOb
        VideoOb mVideoOb = new VideoOb(curr.getTrimStart(), curr.getTrimEnd(),
                curr.getTrimStart(), curr.getTrimEnd(), curr.getTrimStart(), curr.getTrimEnd(), 0, null, 1);

        // The tag is set first; the setters below fill in the same object that curr now holds.
        curr.setTag(mVideoOb);
        mVideoOb.setInAnimInfo(excdVideoOb.getInAnimInfo());
        mVideoOb.setOutAnimInfo(excdVideoOb.getOutAnimInfo());
        mVideoOb.setGroupAnimInfo(excdVideoOb.getGroupAnimInfo());
        mVideoOb.setSegment(excdVideoOb.getSegment());
        mVideoOb.setFaceAdjust(excdVideoOb.getBigEyes(), excdVideoOb.getFaceLift());
        mVideoOb.setBeautyFaceInfo(excdVideoOb.getBeautyFaceInfo());

        // A group animation is used if present; otherwise the entry (1) and exit (2) animations
        // are each applied when present.
        AnimInfo temp = mVideoOb.getGroupAnimInfo(); //整体动画
        if (temp != null)
            curr.setAnimation(1, temp.getAnimId(), temp.getAnimDuration());
        else {
            temp = mVideoOb.getInAnimInfo(); //入场动画
            if (temp != null)
                curr.setAnimation(1, temp.getAnimId(), temp.getAnimDuration());
            temp = mVideoOb.getOutAnimInfo(); //出场动画
            if (temp != null)
                curr.setAnimation(2, temp.getAnimId(), temp.getAnimDuration());
        }
    }
}
