/*
 * Wraps a MediaObject in a repeating MGroup holding one image or video object. The object is sized
 * to the scene, clipped and placed on the timeline. When the caller passes an audio list and the
 * media is not muted, a matching AudioObject is also appended to that list.
 */
package com.alvaza.utils.internal;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class CustomDrawUtils {
    private static final String TAG = "CustomDrawUtils";

    /**
     * Returns null for null media. Times are in the unit of the media object's getters and are
     * converted with MiscUtils.s2ms. The group window starts at the media's own start offset plus
     * timelineFrom, and ends at the earlier of the clip end and the end of the media's length.
     */
    public static MGroup addVideoObject(float timelineFrom, float clibTimelineTo, MediaObject customDraw, BaseVirtual.Size size, List<AudioObject> audios) {
        if (customDraw == null) {
            return null;
        }
        customDraw.getInternalObj().setSceneRect(new Rect(0, 0, size.width, size.height));
        MGroup group = new MGroup();
        group.enableRepeat(true);
        group.enableNoneDefaultOutput(true);
        group.setDisAspectRatio((float) size.width / (size.height + 0.F));
        float timeStartS = customDraw.getTimelineFrom() + timelineFrom;

        float timeEndS;
        if (customDraw.getLineDuration() > 0) {
            // For timelineFrom 10, clibTimelineTo 5, media start 1 and line duration 3: start 11,
            // end min(15, 14) = 14. A line duration of 0 or less falls back to getDuration.
            timeEndS = Math.min(clibTimelineTo + timelineFrom, customDraw.getLineDuration() + timeStartS);
        } else {
            timeEndS = Math.min(clibTimelineTo + timelineFrom, customDraw.getDuration() + timeStartS);
        }

        group.setTimelineRange(MiscUtils.s2ms(timeStartS), MiscUtils.s2ms(timeEndS));
        ImageObject imageObject = customDraw.getInternalObj().createImageObject();
        boolean isVideo = imageObject instanceof VideoObject;
        if (isVideo) {
            ((VideoObject) imageObject).enableForceSW(customDraw.isForceSWDecoder());
        } else {
            imageObject.setAnimationType(VisualM.AnimationType.STATIC);
        }
        // Source trimming applies only to video or motion images whose trim start is below the
        // trim end.
        if ((isVideo || customDraw.isMotionImage()) && customDraw.getTrimStart() < customDraw.getTrimEnd()) {
            imageObject.setTimeRange(MiscUtils.s2ms(customDraw.getTrimStart()), MiscUtils.s2ms(customDraw.getTrimEnd()));
        }
        RectF video = null;
        if (customDraw.isShowByRectF()) {
            video = customDraw.getShowRectF();
            // A missing or empty show rect defaults to the whole unit square before buildSize
            // sizes it against the scene rect.
            if (video == null || video.isEmpty()) {
                video = new RectF(0, 0, 1, 1);
            }
            AlvaZaUtils.buildSize(video, new Rect(0, 0, size.width, size.height));
            video = new RectF(video);
        }

        Rect rect;
        if (customDraw.getClipRectF() != null && !customDraw.getClipRectF().isEmpty()) {
            rect = new Rect((int) customDraw.getClipRectF().left, (int) customDraw.getClipRectF().top, (int) customDraw.getClipRectF().right, (int) customDraw.getClipRectF().bottom);
        } else {
            rect = new Rect();
            // Without an explicit clip rect, the rect is derived from the media size and the show
            // rect, which is null when isShowByRectF is false.
            MiscUtils.fixClipRect(video, customDraw.getWidth(), customDraw.getHeight(), rect);
        }
        imageObject.setClipRectangle(rect, rect);
        // The image's timeline is relative to the group and runs from 0 for the group's length.
        imageObject.setTimelineRange(0, MiscUtils.s2ms(timeEndS - timeStartS));
        AlvaZaUtils.setAlpha(customDraw, imageObject);
        imageObject.setAngle(customDraw.getOriginalAngle());

        // The ratio passed along is the clip rect's width over its height.
        customDraw.bindImageObjectInternal(imageObject, (float) rect.width() / (float) rect.height());
        imageObject.enableRepeat(true);
        // The video's own sound is muted here; its sound is instead added below as a separate
        // AudioObject when audios is given and the media is not muted.
        if (isVideo) {
            ((VideoObject) imageObject).setAudioMute(true);
        }
        imageObject.setLayoutMode(0);

        if (audios != null) {
            if (!customDraw.isAudioMute()) {
                MediaObject2 audio = EnhanceVideoEditor.createMediaObject(null, imageObject.getMediaFilePath(), true);
                if (audio instanceof AudioObject) {
                    AudioObject audioObject = (AudioObject) audio;
                    // The audio reads the source from the trim start onward and starts at the
                    // group start. It ends at the earlier of the group end and the start plus the
                    // source length left after the trim start.
                    int from = MiscUtils.s2ms(customDraw.getTrimStart()) + imageObject.getTimelineFrom();
                    audioObject.setTimeRange(from, imageObject.getTimeEnd());
                    audioObject.setTimelineRange(MiscUtils.s2ms(timeStartS),
                            Math.min(MiscUtils.s2ms(timeStartS) + imageObject.getTimeEnd() - from, MiscUtils.s2ms(timeEndS)));
                    audioObject.setAudioType(2);
                    audioObject.setMixFactor(customDraw.getMixFactor());
                    audioObject.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(customDraw.getMixFactorPoints()));
                    audios.add(audioObject);

                }
            }
        }
        // Stores the group as the media's root group; DataHelper.addPipMedia registers that root
        // group when the media has no bound scene.
        customDraw.getInternalObj().setRootMGroup(group);
        group.addChild(imageObject);

        return group;
    }
}
