/*
 * Decides whether a project is nothing but one unaltered video clip, and returns that clip's
 * MediaObject if so or null if not. A single static method runs a chain of early-exit checks. Any
 * extra layer (single-scope effects, custom draws, music, watermark, trailer, captions,
 * dewatermarks, blends, effects, resources, timelines), a rotation, the background flag, or a
 * mismatch in size, aspect ratio or preview duration makes it return null.
 */
package com.alvaza.utils.internal;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.AEFragTimeLineInfo;
import com.alvaza.models.internal.Caption;
import com.alvaza.models.internal.EffectResource;

import java.util.List;

public class ExportHandler {
    /**
     * Null lists count as empty, but scenes must be non-null because its size is read directly.
     * The project-level checks run first, and the clip-level ones run only after the single clip
     * has been found.
     */
    public static MediaObject isNeedExport(float aspectRatio, int size,
                                           int rotation, boolean bg,
                                           List<Music> musicList,
                                           WatermarkBuilder watermark,
                                           Trailer trailer,
                                           List<Scene> scenes,
                                           int previewduration,
                                           List<Caption> captions,
                                           List<CaptionLiteObject> captionLiteObjects,
                                           List<DewatermarkObject> deWatermarkObjects,
                                           List<BlendEffectObject> blendEffectObjects,
                                           List<AnimationEffects> effects, List<EffectResource> resources,
                                           List<AEFragTimeLineInfo> timeslines,
                                           List<CustomDrawObject> customDraws,
                                           List<EffectResource> singleScope) {
        if (singleScope != null && singleScope.size() > 0)
            return null;
        if (customDraws != null && customDraws.size() > 0)
            return null;
        if (rotation != 0)
            return null;
        if (bg)
            return null;
        if (musicList != null && musicList.size() > 0)
            return null;
        if (watermark != null)
            return null;
        if (trailer != null)
            return null;
        MediaObject mediaObject = null;
        // A project qualifies only if it has one scene holding exactly one media object whose
        // internal object reports isOnlyThisVideo; any other shape leaves mediaObject null.
        if (scenes.size() == 1) {
            List<MediaObject> mediaObjects = scenes.get(0).getAllMedia();
            if (null != mediaObjects && mediaObjects.size() == 1) {
                MediaObject onlyMedia = mediaObjects.get(0);
                if (onlyMedia.getInternalObj().isOnlyThisVideo()) {
                    mediaObject = onlyMedia;
                }
            }
        }
        // This returns null, since mediaObject is null on this path.
        if (null == mediaObject)
            return mediaObject;
        // Width must equal size, and width/height must equal aspectRatio exactly as floats. For
        // example, a 1280x720 clip passes only with size 1280 and an aspectRatio computed the same
        // way, as 1280f/720.
        if (mediaObject.getWidth() != size || (float) mediaObject.getWidth() / mediaObject.getHeight() != aspectRatio)
            return null;
        // A previewduration of 0 means no limit; any other value must match the clip's intrinsic
        // duration exactly.
        if (previewduration != 0 && previewduration != mediaObject.getIntrinsicDuration())
            return null;
        if (captions != null && captions.size() > 0)
            return null;
        if (captionLiteObjects != null && captionLiteObjects.size() > 0)
            return null;
        if (deWatermarkObjects != null && deWatermarkObjects.size() > 0)
            return null;
        if (blendEffectObjects != null && blendEffectObjects.size() > 0)
            return null;
        if (effects != null && effects.size() > 0)
            return null;
        if (resources != null && resources.size() > 0)
            return null;
        if (timeslines != null && timeslines.size() > 0)
            return null;
        return mediaObject;
    }
}
