/*
 * Adds, refreshes and removes picture-in-picture media in the preview, on top of the tree built by
 * PIPHelper. An unbound object's root is registered as its own source on the ext virtual view. A
 * scene-bound object is put into or taken out of the scene's group, which is then rebuilt. Doodles
 * and animation effects on a media object are registered as separate sources. updateMedia runs in
 * order: build, then doodle, then effects, then mask caption refresh.
 */
package com.alvaza.utils.internal.pip;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.utils.internal.ext.BaseExtVirtual;

import java.util.List;

public class PipUpdateHelper {

    /**
     * Source removal needs the view, but the internal animation effect record is cleared even when
     * there is no view.
     */
    public static void removeMediaObjectImp(BaseExtVirtual baseVirtual, MediaObject mediaObject, boolean seek) {
        if (baseVirtual.getExtVirtualView() != null) {
            Scene scene = mediaObject.getInternalObj().getBindScene();
            if (scene == null) {
                // Unbound: the root leaves the view and is recycled after the media object drops
                // its references to it; with no stored root nothing is removed.
                MGroup root = mediaObject.getInternalObj().getRootMGroup();
                if (root != null) {
                    baseVirtual.getExtVirtualView().removePreparedSource(root, seek);
                    mediaObject.getInternalObj().setRootMGroup(null);
                    mediaObject.setChildGroup(null);
                    mediaObject.cleanBindImageObjectInternal();
                    root.recycle();
                }
            } else {
                // Bound: only the object's child group leaves the scene group, which is rebuilt
                // but not recycled.
                MGroup mGroup = scene.getExtScene().getMGroup();
                if (mGroup != null) {
                    mGroup.removeChild(mediaObject.getInternalObj().getChildGroup());
                    mediaObject.cleanBindImageObjectInternal();
                    mediaObject.getInternalObj().setRootMGroup(null);
                    mediaObject.setChildGroup(null);
                    mGroup.rebuild(seek);
                }
            }
            removeDoodle(baseVirtual, mediaObject, seek);
        }
        mediaObject.getInternalObj().clearAnimationEffectByVirtual();
    }

    public static void addPipMGroup(MediaObject mediaObject, BaseExtVirtual baseExtVirtual, EnhanceVideoEditor.Size size, AudioEffectConfig effectConfig, VisualM insertAt, boolean andPlay, boolean addToTop) {
        // Unmuted video objects built here are appended to the view's original audio list.
        MGroup lastRoot = PIPHelper.mediaObjectToMGroup(mediaObject, baseExtVirtual.getOriginalAudioList(), size, effectConfig);
        // Unbound roots become view sources; a bound root is the scene group, which already holds
        // the compound and is rebuilt only when addToTop is set.
        if (mediaObject.getInternalObj().getBindScene() == null) {
            baseExtVirtual.getExtVirtualView().addOrUpdateSource(lastRoot, insertAt, andPlay, addToTop);
        } else {
            if (addToTop) {
                lastRoot.rebuild(true);
            }
        }
    }

    public static void updateMedia(BaseExtVirtual baseVirtual, MediaObject mediaObject, EnhanceVideoEditor.Size size, AudioEffectConfig effectConfig, VisualM insertAt, boolean andPlay, boolean addToTop, List<AnimationEffects> animationEffectsList) {
        // Building comes first so the child group exists before the effects below are applied to
        // it.
        addPipMGroup(mediaObject, baseVirtual, size, effectConfig, insertAt, andPlay, addToTop);
        Doodle doodle = mediaObject.getDoodle();
        if (doodle != null) {
            // The doodle is sized to the output and refreshed, then its object is registered on
            // the view at the same insert position as the media.
            doodle.setPreviewSize(size.width, size.height);
            doodle.refreshConfig(false);
            doodle.refresh(true, true);
            //涂鸦全局绑定
            baseVirtual.getExtVirtualView().addOrUpdateSource(doodle.getDoodleObject(), insertAt, andPlay, addToTop);
        }
        updateEffectGlobal(baseVirtual, animationEffectsList, mediaObject, andPlay, addToTop);

        MaskObject maskObject = mediaObject.getMaskObject();
        // The mask is refreshed only when both the mask and its caption exist.
        if (maskObject != null && maskObject.getCaption() != null) {
            mediaObject.refreshMask();
            maskObject.getCaption().refresh(false, false);
        }
    }

    public static void removeDoodle(BaseExtVirtual baseVirtual, MediaObject mediaObject, boolean seek) {
        Doodle doodle = mediaObject.getDoodle();
        if (doodle != null) {
            VisualM visualM = doodle.getVisualM();
            if (visualM != null) {
                baseVirtual.getExtVirtualView().removePreparedSource(visualM, seek);
            }
        }
    }

    /**
     * Unlike updateMedia, this registers the doodle before refreshing it and forwards addToTop to
     * the refresh.
     */
    public static void updateDoodle(BaseExtVirtual baseVirtual, MediaObject mediaObject, EnhanceVideoEditor.Size size, VisualM insertAt, boolean andPlay, boolean addToTop) {
        Doodle doodle = mediaObject.getDoodle();
        if (doodle == null) {
            return;
        }
        doodle.setPreviewSize(size.width, size.height);
        baseVirtual.getExtVirtualView().addOrUpdateSource(doodle.getDoodleObject(), insertAt, andPlay, addToTop);
        doodle.refreshConfig(false);
        doodle.refresh(true, addToTop);
    }

    public static void updateEffectGlobal(BaseExtVirtual baseVirtual, List<AnimationEffects> effects, MediaObject mediaObject, boolean andPlay, boolean addToTop) {
        int size = 0;
        // A null effect list is treated as empty.
        if (effects != null) {
            size = effects.size();
        }
        AnimationEffects animationEffects;
        for (int i = 0; i < size; i++) {
            animationEffects = effects.get(i);
            // Each effect is applied to the current child group and recorded on the internal
            // object so clearAnimationEffectByVirtual can drop it later. It is registered at
            // getInsertAt(3) regardless of the caller's insert position.
            animationEffects.setAppliedByVisualM(mediaObject.getInternalObj().getChildGroup());
            mediaObject.getInternalObj().addAnimationEffectByVirtual(animationEffects);
            baseVirtual.getExtVirtualView().addOrUpdateSource(animationEffects, baseVirtual.getBaseVirtual().getInsertAt(3), andPlay, addToTop);
        }
    }
}
