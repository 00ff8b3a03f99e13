/*
 * Builds, refreshes and removes the SEO render objects behind captions, and keeps each caption's
 * list or map of them bound on the caption so later calls can find them again. Add methods create
 * SEO lists per caption lite object, bind them to the caption, optionally append them to a
 * caller's list, and register them with the view. Fast-update methods reuse the bound lists,
 * reapply effects and pass them to the CaptionSEOHandler. Remove methods unbind first, then
 * unregister and clear. Every SEOUtils create or fix call uses the output size from setOutputSize,
 * so it should be set before those calls.
 */
package com.alvaza.utils.internal.seo;

import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.utils.internal.CaptionSEOHandler;
import com.alvaza.utils.internal.SEOUtils;
import com.alvaza.utils.internal.ext.BaseExtVirtualView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SEOModel {
    private static final String TAG = "SEOModel";

    /**
     * Creates SEOs for lite objects not animated by an animation list, and performs the final fast
     * fix for bound lists.
     */
    private CaptionSEOHandler captionHandler;
    /**
     * Shared by every SEOUtils create and fix call in this class; it stays null until
     * setOutputSize is called.
     */
    private BaseVirtual.Size mOutputSize;

    public SEOModel(CaptionSEOHandler handler) {
        captionHandler = handler;
    }

    public void setOutputSize(BaseVirtual.Size outputSize) {
        mOutputSize = outputSize;
    }

    /**
     * Key for the id-to-list maps bound on a CaptionObject: byte content becomes its
     * Arrays.toString form (bytes {1, 2} give "[1, 2]"), otherwise the path is used. Two lite
     * objects with equal bytes or equal paths share a key.
     */
    public static String uniqueId(CaptionLiteObject caption) {
        byte[] bytes = caption.getBytes();
        if (bytes != null) {
            return Arrays.toString(bytes);
        }
        return caption.getPath();
    }

    /**
     * Fills a CaptionObject: one SEO list per lite object, all appended to seoList, then the id
     * map is bound to the caption, then the SEOs are registered with the view in list order.
     */
    public void addCapiton(BaseExtVirtualView virtualView, CaptionObject captionObject,
                           List<Object> seoList, VisualM visualM) {
        if (virtualView == null) {
            return;
        }

        List<CaptionLiteObject> list = captionObject.getList();
        // Insertion order keeps the registration loop below in the same order as the lite list.
        LinkedHashMap<String, List<SEO>> animatedImageObjects =
            new LinkedHashMap<>();
        for (CaptionLiteObject captionLiteObject : list) {
            List<SEO> animatedImageObjectList;
            // Animation-list captions are built by SEOUtils with the output size; the others are
            // built by the handler.
            if (isAnimTypeByAnimationList(captionLiteObject)) {
                animatedImageObjectList = SEOUtils.createSubtitleEffectsByAnimationObject(captionLiteObject,
                        mOutputSize);
            } else {
                animatedImageObjectList = captionHandler
                        .createSubtitleEffectsByCaptionAnimation(captionLiteObject);
            }
            final String id = uniqueId(captionLiteObject);
            // On a duplicate id, the later list replaces the earlier one in the map, so only the
            // later one is bound and registered, while seoList receives both.
            animatedImageObjects.put(id, animatedImageObjectList);
            seoList.addAll(animatedImageObjectList);
        }

        // The map is bound before registration so that fastUpdateCaption and removeCaptionSEO can
        // look it up from the caption.
        captionObject.bindInternalObject(animatedImageObjects);
        for (Map.Entry<String, List<SEO>> entry : animatedImageObjects.entrySet()) {
            if (entry == null) {
                continue;
            }
            List<SEO> entrySeos = entry.getValue();
            for (SEO animatedImageObject : entrySeos) {
                // SEOs with an empty time range stay in seoList but are skipped by addSEOImp.
                addSEOImp(virtualView, animatedImageObject, visualM);
            }
        }
    }

    private boolean isAnimTypeByAnimationList(CaptionLiteObject captionLiteObject) {
        return captionLiteObject.isAnimTypeByAnimationList();
    }

    /**
     * Refreshes SEOs previously bound as an id map by addCapiton or processItem, without
     * recreating them. Each key is matched back to a current lite object by uniqueId.
     */
    @SuppressWarnings("unchecked")
    public void fastUpdateCaption(CaptionObject object) {
        Object obj = object.getBindInternalObject();
        // A bound value that is not a Map, including null, leaves the caption untouched.
        if (obj instanceof Map) {
            Map<String, List<SEO>> map = (Map<String, List<SEO>>) obj;
            for (Map.Entry<String, List<SEO>> entry : map.entrySet()) {
                List<SEO> value = entry.getValue();
                final CaptionLiteObject liteObject = getLiteObjecet(object.getList(),
                        entry.getKey());
                // A key with no current lite object, for example after its bytes or path changed,
                // is skipped and its SEOs stay as they were.
                if (liteObject == null) {
                    continue;
                }
                if (isAnimTypeByAnimationList(liteObject)) {
                    for (SEO animatedImageObject : value) {
                        SEOUtils.fixSEOEffectsByAnimationObject(animatedImageObject, liteObject,
                                mOutputSize);
                        animatedImageObject.rebuild(false);
                    }
                } else {
                    // Here the handler fixes the whole list with rebuild false, whereas the branch
                    // above rebuilds each SEO itself.
                    captionHandler.fastFixCaptionLite(liteObject, entry.getValue(), false);
                }
            }
        }
    }

    /**
     * Full refresh: drops key frames and reapplies every effect before the handler fix.
     */
    public void fastCaptionLite(CaptionLiteObject captionLiteObject,
                                boolean rebuild) {
        fastCaptionLiteImp(captionLiteObject, rebuild, true);
    }

    /**
     * Lighter refresh that only reapplies the flip type before the handler fix.
     */
    public void fastCaptionLiteRect(CaptionLiteObject captionLiteObject,
                                    boolean rebuild) {
        fastCaptionLiteImp(captionLiteObject, rebuild, false);
    }

    /**
     * Needs a list bound by addCaptionLiteSEO; without one it returns without doing anything.
     */
    private void fastCaptionLiteImp(CaptionLiteObject captionLiteObject,
                                    boolean rebuild, boolean clearKeyframes) {
        if (captionLiteObject == null) {
            return;
        }
        List<SEO> list = captionLiteObject.getBindInternalObject();
        if (list == null) {
            return;
        }
        // Only the full variant drops key frames. The rect variant keeps them and touches only the
        // flip.
        if (clearKeyframes) {
            for (SEO animatedImageObject : list) {
                animatedImageObject.setKeyFrames(null);
                SEOUtils.fixSEOEffectsByAnimationObject(animatedImageObject, captionLiteObject,
                        mOutputSize);
            }
        } else {
            for (SEO animatedImageObject : list) {
                SEOUtils.applyFlip(captionLiteObject.getFlipType(), animatedImageObject);
            }
        }

        captionHandler.fastFixCaptionLite(captionLiteObject, list, rebuild);
    }

    /**
     * Undoes addCapiton. Each SEO is removed from the caller's list and the view and recycled,
     * then the inner lists and the map are cleared.
     */
    public void removeCaptionSEO(BaseExtVirtualView virtualView, CaptionObject object, List<Object> list) {
        if (virtualView == null) {
            return;
        }
        HashMap<String, List<SEO>> saveList = object.getBindInternalObject();
        if (saveList != null) {
            // Unbinding first makes a repeated call return early, because the bound value is then
            // null.
            object.bindInternalObject(null);
        } else {
            return;
        }
        for (Map.Entry<String, List<SEO>> entry : saveList.entrySet()) {
            if (entry == null) {
                continue;
            }
            List<SEO> value = entry.getValue();
            for (SEO animatedImageObject : value) {
                removeSeoImp(virtualView, list, animatedImageObject);
            }
            // Clearing the inner list after recycling leaves nothing in it that points to recycled
            // objects.
            value.clear();
        }
        saveList.clear();
    }


    /**
     * Linear scan that returns the first lite object whose uniqueId equals key, or null.
     */
    private CaptionLiteObject getLiteObjecet(List<CaptionLiteObject> list, String key) {
        for (CaptionLiteObject liteObject : list) {
            if (TextUtils.equals(uniqueId(liteObject), key)) {
                return liteObject;
            }
        }
        return null;
    }

    /**
     * Always builds through SEOUtils, even for lite objects that addCapiton would hand to the
     * handler. It also registers any audio bound to the lite object, then refreshes the view.
     */
    public void addCaptionLiteSEO(BaseExtVirtualView virtualView, CaptionLiteObject captionLiteObject,
                                  List<Object> seoList, VisualM visualM) {
        if (virtualView == null) {
            return;
        }
        List<SEO> list = SEOUtils.createSubtitleEffectsByAnimationObject(
                captionLiteObject, mOutputSize);
        // seoList is optional here, unlike in addCapiton.
        if (seoList != null) {
            seoList.addAll(list);
        }
        captionLiteObject.bindInternalObject(list);

        for (SEO animatedImageObject : list) {
            addSEOImp(virtualView, animatedImageObject, visualM);
        }

        List<AudioObject> audioObjects = captionLiteObject.getBindInternalAudioList();
        if (audioObjects != null) {
            final int size = audioObjects.size();
            for (int i = 0; i < size; i++) {
                virtualView.addAudio(audioObjects.get(i));
            }
        }

        virtualView.refresh();
    }

    /**
     * Creates SEOs for the mask lite object, binds them to it, registers them and stores them on
     * the given CaptionSeo. The call does nothing when no mask object is returned.
     */
    public void addCaptionMask(ISEOSource virtualView, CaptionExtObject captionExtObject, CaptionSeo seo, VisualM visualM) {
        if (virtualView == null || captionExtObject == null) {
            return;
        }
        CaptionLiteObject maskCaption = captionExtObject.getMaskLiteObject(true);
        if (maskCaption == null) {
            return;
        }
        List<SEO> list = SEOUtils.createSubtitleEffectsByAnimationObject(
                maskCaption, mOutputSize);
        maskCaption.bindInternalObject(list);
        for (SEO animatedImageObject : list) {
            addSEOImp(virtualView, animatedImageObject, visualM);
        }
        seo.setMaskCaption(list);
    }

    /**
     * Reverse of addCaptionMask. The mask SEOs are removed from the source without being recycled,
     * and the list is then cleared.
     */
    public void removeCaptionMask(ISEOSource virtualView, CaptionExtObject captionExtObject) {
        if (virtualView == null) {
            return;
        }
        CaptionLiteObject maskCaption = captionExtObject.getMaskLiteObject(false);
        if (maskCaption == null) {
            return;
        }
        List<SEO> list = maskCaption.getBindInternalObject();
        if (list != null) {
            maskCaption.bindInternalObject(null);
        } else {
            return;
        }
        for (SEO animatedImageObject : list) {
            virtualView.removePreparedSource(animatedImageObject, false);
        }
        list.clear();
    }

    /**
     * With isSceneCaption, no objects are created: the SEOs already bound to the mask and lite
     * objects get their key frames dropped and their effects reapplied, labels are rebuilt, and
     * the view refreshes. Otherwise a new CaptionSeo carrying the ext object's id collects the
     * mask, lite and label objects and is appended to seoList as one element.
     */
    public void addCaptionTemplateSEO(ISEOSource virtualView, CaptionExtObject captionExtObject,
                                      List<Object> seoList, VisualM visualM, boolean isSceneCaption) {
        if (virtualView == null) {
            return;
        }
        if (isSceneCaption) { //refresh
            // Rebuild is requested only when the source is a SceneCaptionHelper. The flag goes to
            // the handler fix and to each label's rebuild.
            boolean rebuild = virtualView instanceof SceneCaptionHelper;
            //mask caption
            CaptionLiteObject maskCaption = captionExtObject.getMaskLiteObject(false);
            if (maskCaption != null) {
                List<SEO> list = maskCaption.getBindInternalObject();
                if (list != null) {
                    for (SEO animatedImageObject : list) {
                        animatedImageObject.setKeyFrames(null);
                        SEOUtils.fixSEOEffectsByAnimationObject(animatedImageObject, maskCaption,
                                mOutputSize);
                    }
                    captionHandler.fastFixCaptionLite(maskCaption, list, rebuild);
                }
            }
            //caption list
            ArrayList<CaptionLiteObject> liteObjects = captionExtObject.getCaptionLiteList(false);
            if (liteObjects != null && liteObjects.size() > 0) {
                for (CaptionLiteObject captionLiteObject : liteObjects) {
                    List<SEO> objectList = captionLiteObject.getBindInternalObject();
                    // Lite objects with nothing bound are skipped, so this path refreshes only
                    // objects created earlier.
                    if (objectList != null) {
                        for (SEO animatedImageObject : objectList) {
                            animatedImageObject.setKeyFrames(null);
                            SEOUtils.fixSEOEffectsByAnimationObject(animatedImageObject, captionLiteObject,
                                    mOutputSize);
                        }
                        captionHandler.fastFixCaptionLite(captionLiteObject, objectList, rebuild);
                    }
                }
            }
            //label object
            ArrayList<LabelObject> labelObjects = captionExtObject.getLabelObjectList(false);
            if (labelObjects != null && labelObjects.size() > 0) {
                for (LabelObject labelObject : labelObjects) {
                    labelObject.rebuild(rebuild);
                }
            }
            virtualView.refresh();
            return;
        }

        CaptionSeo seo = new CaptionSeo(captionExtObject.getId());
        //mask caption
        CaptionLiteObject maskCaption = captionExtObject.getMaskLiteObject(false);
        if (maskCaption != null) {
            List<SEO> list = SEOUtils.createSubtitleEffectsByAnimationObject(
                    maskCaption, mOutputSize);
            maskCaption.bindInternalObject(list);
            for (SEO animatedImageObject : list) {
                addSEOImp(virtualView, animatedImageObject, visualM);
            }
            seo.setMaskCaption(list);
        }
        //caption list
        ArrayList<CaptionLiteObject> liteObjects = captionExtObject.getCaptionLiteList(false);
        if (liteObjects != null) {
            for (CaptionLiteObject captionLiteObject : liteObjects) {
                List<SEO> objectList = SEOUtils.createSubtitleEffectsByAnimationObject(
                        captionLiteObject, mOutputSize);
                captionLiteObject.bindInternalObject(objectList);
                for (SEO animatedImageObject : objectList) {
                    addSEOImp(virtualView, animatedImageObject, visualM);
                }
                // Called once per lite object, each time with that object's list.
                seo.setCaptionList(objectList);
            }
        }
        //label object
        ArrayList<LabelObject> labelObjects = captionExtObject.getLabelObjectList(false);
        if (labelObjects != null && labelObjects.size() > 0) {
            for (LabelObject labelObject : labelObjects) {
                // Labels are registered directly as sources, without SEO wrapping or a time-range
                // check.
                virtualView.addOrUpdateSource(labelObject, visualM, false, false);
            }
            seo.setLabelObjectList(labelObjects);
        }
        // seoList must be non-null on this path.
        seoList.add(seo);
        virtualView.refresh();
    }

    /**
     * Reverse of addCaptionTemplateSEO. Bound mask and lite lists are unbound, their SEOs removed
     * from the source and the lists cleared, with no recycling. Labels are removed, then the first
     * CaptionSeo in list with the same id is dropped.
     */
    public void removeCaptionTemplateSEO(ISEOSource virtualView, CaptionExtObject captionExtObject,
                                         List<Object> list) {
        if (virtualView == null) {
            return;
        }
        //mask caption
        CaptionLiteObject maskCaption = captionExtObject.getMaskLiteObject(false);
        if (maskCaption != null) {
            List<SEO> imageObjectList = maskCaption.getBindInternalObject();
            if (imageObjectList != null) {
                maskCaption.bindInternalObject(null);
                for (SEO animatedImageObject : imageObjectList) {
                    virtualView.removePreparedSource(animatedImageObject, false);
                }
                imageObjectList.clear();
            }
        }
        //caption list

        ArrayList<CaptionLiteObject> liteObjects = captionExtObject.getCaptionLiteList(false);
        if (liteObjects != null && liteObjects.size() > 0) {
            for (CaptionLiteObject captionLiteObject : liteObjects) {
                List<SEO> objectList = captionLiteObject.getBindInternalObject();
                if (objectList != null) {
                    captionLiteObject.bindInternalObject(null);
                    for (SEO animatedImageObject : objectList) {
                        virtualView.removePreparedSource(animatedImageObject, false);
                    }
                    objectList.clear();
                }
            }
        }
        //label object
        ArrayList<LabelObject> labelObjects = captionExtObject.getLabelObjectList(false);
        if (labelObjects != null && labelObjects.size() > 0) {
            for (LabelObject labelObject : labelObjects) {
                virtualView.removePreparedSource(labelObject, false);
            }
        }
        for (Object obj : list) {
            if (!(obj instanceof CaptionSeo)) {
                continue;
            }
            CaptionSeo captionSeo = (CaptionSeo) obj;
            if (captionSeo.getId().equals(captionExtObject.getId())) {
                // Leaving the loop right after the removal avoids continuing an iteration over a
                // list that was just modified.
                list.remove(captionSeo);
                break;
            }
        }
    }

    /**
     * Reverse of addCaptionLiteSEO, including removal of the lite object's bound audio. No refresh
     * is called here.
     */
    public void removeCaptionLiteSEO(BaseExtVirtualView virtualView,
                                     CaptionLiteObject captionLiteObject, List<Object> list) {
        if (virtualView == null) {
            return;
        }
        List<SEO> imageObjectList = captionLiteObject.getBindInternalObject();
        if (imageObjectList != null) {
            captionLiteObject.bindInternalObject(null);
            for (SEO animatedImageObject : imageObjectList) {
                removeSeoImp(virtualView, list, animatedImageObject);
            }
            if (list != null) {
                // Removes the list object itself in case it was added to the caller's list as one
                // element. Its SEOs were already removed one by one above.
                list.remove(imageObjectList);
            }
            imageObjectList.clear();
        }
        List<AudioObject> audioObjects = captionLiteObject.getBindInternalAudioList();

        if (audioObjects != null) {
            final int size = audioObjects.size();
            for (int i = 0; i < size; i++) {
                virtualView.clearAudioSource(audioObjects.get(i));
            }
        }

    }

    /**
     * Removes the SEO from the caller's list, and from the view only when its time range is
     * non-empty, which matches what addSEOImp registered. It recycles the SEO in every case.
     */
    private void removeSeoImp(BaseExtVirtualView virtualView,
                              List<Object> list, SEO animatedImageObject) {
        if (animatedImageObject != null) {
            if (list != null) {
                list.remove(animatedImageObject);
            }
            if (animatedImageObject.getTimelineFrom() < animatedImageObject.getTimelineTo()
                    && virtualView != null) {
                virtualView.removePreparedSource(animatedImageObject, false);
            }
            animatedImageObject.recycle();
        }
    }

    /**
     * Registers an SEO only if it is non-null and its range is non-empty: from 2000 to 2000 is
     * skipped, from 0 to 2000 is added.
     */
    private void addSEOImp(ISEOSource virtualView, SEO animatedImageObject, VisualM visualM) {
        if (virtualView == null) {
            return;
        }
        if (animatedImageObject == null
                || animatedImageObject.getTimelineFrom() >= animatedImageObject
                .getTimelineTo()) {
            return;
        }
        // visualM fills the second VisualM parameter, which SceneCaptionHelper ignores. Rebuild
        // and prepare are both false.
        virtualView.addOrUpdateSource(animatedImageObject, visualM, false, false);
    }
}
