/*
 * Adds a CaptionSeo's parts to a scene MGroup in a fixed order: mask caption entries first, then
 * caption entries, then labels. A null group or caption set does nothing, and a null list is
 * skipped. Labels are always added, while SEO entries need a non-empty timeline.
 */
package com.alvaza.utils.internal.seo;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionSeo;

import java.util.List;

public class ApplySceneSeo {
    private final static String TAG = "ApplySceneSeo";


    public void doSceneCaptionList(MGroup mGroup, CaptionSeo captionSeo) {
        if (mGroup == null || captionSeo == null) {
            return;
        }
        addSEOList(captionSeo.getMaskCaption(), mGroup);

        addSEOList(captionSeo.getCaptionList(), mGroup);

        addLabelList(captionSeo.getLabelObjectList(), mGroup);
    }

    private void addLabelList(List<LabelObject> list, MGroup mGroup) {
        if (list == null) {
            return;
        }
        for (LabelObject seo : list) {
            mGroup.addChild(seo);
        }
    }

    private void addSEOList(List<SEO> list, MGroup mGroup) {
        if (list == null) {
            return;
        }
        for (SEO seo : list) {
            // Entries whose range is empty or reversed, such as from 3 to 3, are not added.
            if (seo.getTimelineFrom() < seo.getTimelineTo()) {
                mGroup.addChild(seo);
            }
        }
    }
}
