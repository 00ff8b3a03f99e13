/*
 * Builds a CaptionSeo from a CaptionExtObject for a given output size. The size is handed to the
 * ext object first. Each caption lite object is then converted to an SEO list that is also bound
 * back onto it, and labels are copied over. The optional mask is converted the same way. This
 * yields the mask, caption and label groups that ApplySceneSeo adds to a scene.
 */
package com.alvaza.utils.internal.seo;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.utils.internal.SEOUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadCaptionUtils {
    private static final String TAG = "LoadCaptionUtils";

    /**
     * 支持动画的集合方式,支持 mask、caption 和 label
     */
    public static CaptionSeo createCaptionSeo(CaptionExtObject seoExtObject, BaseVirtual.Size size, boolean checkValid) {
        CaptionSeo captionSeo = new CaptionSeo(seoExtObject.getId());
        // The parent size, with checkValid, is set before any lite or label list is read, so those
        // getters run after sizing.
        seoExtObject.setParentSize(size.width, size.height, checkValid);
        List<CaptionLiteObject> seoList = seoExtObject.getCaptionLiteList(true);
        for (CaptionLiteObject captionLiteObject : seoList) {
            List<SEO> list = SEOUtils.createSubtitleEffectsByAnimationObject(captionLiteObject, size);
            captionLiteObject.bindInternalObject(list);
            // setCaptionList is called once per lite object with that object's list.
            captionSeo.setCaptionList(list);
        }

        ArrayList<LabelObject> labelObjects = seoExtObject.getLabelObjectList(true);
        // A null or empty label list leaves the CaptionSeo's label list unset.
        if (labelObjects != null && labelObjects.size() > 0) {
            captionSeo.setLabelObjectList(labelObjects);
        }

        CaptionLiteObject captionLiteObject = seoExtObject.getMaskLiteObject(true);
        // Without a mask lite object the mask caption is never set.
        if (captionLiteObject != null) {
            List<SEO> list = SEOUtils.createSubtitleEffectsByAnimationObject(captionLiteObject, size);
            captionLiteObject.bindInternalObject(list);
            captionSeo.setMaskCaption(list);
        }

        return captionSeo;
    }
}
