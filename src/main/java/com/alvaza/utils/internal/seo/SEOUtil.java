/*
 * Static helpers that turn caption models into render objects when a project loads.
 * applySubtitleObject sends each caption through processItem, which picks a path by the caption's
 * type, binds the result to the caption and returns it; the results are then flattened into one
 * list. applyMaskSubtitleObject merges the mask lite objects that carry filters into one
 * non-repeating MGroup, wrapped in a BlendVisualM.
 */
package com.alvaza.utils.internal.seo;

import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.Caption;
import com.alvaza.utils.internal.CaptionSEOHandler;
import com.alvaza.utils.internal.SEOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SEOUtil {
    private static final String TAG = "SEOUtil";

    /**
     * Returns an empty list when no lite object has a filter. With three objects where only the
     * first and third have filters, the group gets two children, and the blend source comes from
     * the third object's first filter, the last one seen.
     */
    public static List<BlendVisualM> applyMaskSubtitleObject(List<CaptionLiteObject> listM,
                                                             final BaseVirtual.Size outputSize) {
        List<BlendVisualM> list = new ArrayList<>();
        if (listM.size() > 0) {
            MGroup maskCaption = new MGroup().enableRepeat(false);
            VisualFilterConfig sourceConfig = null;
            for (CaptionLiteObject captionLiteObject : listM) {
                if (captionLiteObject.getFilterList() == null || captionLiteObject.getFilterList().size() <= 0) {
                    continue;
                }
                // Assumes the first filter is a VisualFilterConfig; any other type fails this
                // cast.
                sourceConfig = (VisualFilterConfig) captionLiteObject.getFilterList().get(0);
                maskCaption.addChild(SEOUtils.createSubtitleEffectsObject(captionLiteObject,
                        outputSize));
            }
            if (sourceConfig != null && maskCaption.getChildCount() > 0) {
                BlendVisualM blendVisualM = new BlendVisualM(4, maskCaption);
                blendVisualM.setBlendSourceFilterType(sourceConfig.getId(), sourceConfig.build());
                list.add(blendVisualM);
            }
        }
        return list;

    }

    /**
     * The handler's size is set before any item is processed. Lists are appended as they are, id
     * maps contribute all their values, and a CaptionSeo is appended as one element. A null result
     * from an unknown caption type is only logged.
     */
    @SuppressWarnings("unchecked")
    public static List<Object> applySubtitleObject(List<Caption> listM,
                                                   final BaseVirtual.Size outputSize,
                                                   CaptionSEOHandler captionSEOHandler,
                                                   boolean isScene) {
        List<Object> seoList = new ArrayList<>();
        captionSEOHandler.initSize(outputSize);
        for (Caption caption : listM) {
            Object object = processItem(caption, outputSize, captionSEOHandler, isScene);
            if (object instanceof List) {
                seoList.addAll((List<SEO>) object);
            } else if (object instanceof HashMap) {
                HashMap<String, List<SEO>> animatedImageObjects = (HashMap<String, List<SEO>>) object;
                for (Map.Entry<String, List<SEO>> entry :
                        animatedImageObjects.entrySet()) {
                    seoList.addAll(entry.getValue());
                }
            } else if (object instanceof CaptionSeo) {
                seoList.add((CaptionSeo) object);
            } else {
                Log.e(TAG, "applySubtitleObject: " + object);
            }
        }
        return seoList;
    }

    /**
     * Returns a List for a lite object, an id map for a CaptionObject, a CaptionSeo for an ext
     * object, or null for other types. Each non-null result is also bound to its caption, so
     * SEOModel can later update or remove it.
     */
    public static Object processItem(Caption caption,
                                     final BaseVirtual.Size outputSize,
                                     CaptionSEOHandler captionSEOHandler,
                                     boolean isScene) {
        if (caption instanceof CaptionLiteObject) {
            CaptionLiteObject captionLiteObject = (CaptionLiteObject) caption;
            List<SEO> list = SEOUtils.createSubtitleEffectsByAnimationObject(
                    captionLiteObject, outputSize);
            captionLiteObject.bindInternalObject(list);
            return list;
        } else if (caption instanceof CaptionObject) {
            CaptionObject captionObject = (CaptionObject) caption;
            List<CaptionLiteObject> liteObjects = captionObject.getList();
            HashMap<String, List<SEO>> animatedImageObjects =
                    new HashMap<>();
            for (CaptionLiteObject captionLiteObject : liteObjects) {
                List<SEO> animatedImageObjectList;
                if (captionLiteObject.isAnimTypeByAnimationList()) {
                    animatedImageObjectList = SEOUtils.createSubtitleEffectsByAnimationObject(captionLiteObject,
                            outputSize);
                } else {
                    animatedImageObjectList = captionSEOHandler
                            .createSubtitleEffectsByCaptionAnimation(captionLiteObject);
                }
                final String id = SEOModel.uniqueId(captionLiteObject);
                animatedImageObjects.put(id, animatedImageObjectList);
            }
            captionObject.bindInternalObject(animatedImageObjects);
            return animatedImageObjects;
        } else if (caption instanceof CaptionExtObject) {
            CaptionExtObject captionExtObject = (CaptionExtObject) caption;
            CaptionSeo captionSeo = LoadCaptionUtils.createCaptionSeo(captionExtObject,
                    outputSize, isScene);
            // When a scene is applied, the scene's MGroup is handed to ApplySceneSeo together with
            // the new CaptionSeo.
            if (captionExtObject.getApplyScene() != null) {
                MGroup mGroup = captionExtObject.getApplyScene().getExtScene().getMGroup();
                ApplySceneSeo applySceneSeo = new ApplySceneSeo();
                applySceneSeo.doSceneCaptionList(mGroup, captionSeo);
            }
            captionExtObject.bindInternalObject(captionSeo);
            return captionSeo;
        }
        return null;
    }
}
