/*
 * Splits one video clip into up to three segments, so that a window starting at from (seconds)
 * plays slowed. The lead-in keeps the clip's own speed. The slowed section spends a whole effect
 * duration of timeline on half that much source. The tail resumes at the source point one full
 * window past the slowed start and is stretched over the remaining timeline. Segments are
 * TimeEffectUtils copies of the source, collected in the caller's cleared list and bound to the
 * MediaObject at atTime when one is given.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.List;

class SlowTimeEffectGenerator implements TimeEffectUtils.TimeEffectGenerator {
    String TAG = SlowTimeEffectGenerator.class.getSimpleName();

    private final int mEffectDuration;
    private final float mSpeed;

    /**
     * effectDuration is the minimum slowed window in milliseconds; the no-argument form uses 1000
     * and 0.5.
     */
    public SlowTimeEffectGenerator(int effectDuration, float speed) {
        mEffectDuration = effectDuration;
        mSpeed = speed;
    }

    public SlowTimeEffectGenerator() {
        this(1000,0.5f);
    }

    @Override
    public List<VisualM> onGenerateEffect(MediaObject mediaObject, float atTime, List<VisualM> visualList, float from, float to, Object... obj) {
        if (visualList.size() > 1)
            return visualList;
        VideoObject src = TimeEffectUtils.onMediaGroup2VideoObj(visualList);
        if (src == null)
            return visualList;

        int duration = src.getDuration();

        int fromMs = (int) (1000 * from);
        int toMs = (int) (1000 * to);

        // The window is the longer of the configured minimum and to - from; e.g. from 1 s and to
        // 1.5 s with the default give 1000 ms.
        int effectDuration = Math.max(mEffectDuration, toMs - fromMs);

        visualList.clear();
        int srcTimelineFrom = src.getTimelineFrom();

        // A timeline end of 0 is treated as unset and replaced by the clip duration.
        int srcTimelineTo = src.getTimelineTo() == 0 ? duration : src.getTimelineTo();

        int timeAtMs = 0;

        int timelineLatest = srcTimelineFrom + timeAtMs;
        VideoObject video = TimeEffectUtils.copy(src);
        // source time where the slowed part begins
        int slowStart = src.getTimeStart();
        //start
        if (fromMs > 0 && fromMs < srcTimelineTo) {
            // The lead-in runs only when from lies inside the timeline; it keeps the clip's speed,
            // so fromMs of timeline covers fromMs * speed of source.
            int timeStart = src.getTimeStart();
            int timeEnd = (int) (timeStart + fromMs * video.getSpeed());
            video.setTimeRange(timeStart, timeEnd);
            slowStart = timeEnd;
            //timelineFrom
            timeAtMs = fromMs;
            int fromAt = Math.min(timelineLatest + timeAtMs, srcTimelineTo);
            video.setTimelineRange(timelineLatest, fromAt);
            visualList.add(video);
            if (mediaObject != null) mediaObject.addBindedImageObjectInternal(video, atTime);
            timelineLatest = fromAt;

        }

        video = TimeEffectUtils.copy(src);
        int timeStart = slowStart;
        // Integer division happens before widening, so an odd window of 1001 gives 500.0.
        float halfDuration = effectDuration / 2;
        // The slowed segment takes half a window of source; e.g. speed 1, window 1000 and start
        // 2000 give source 2000..2500.
        int timeEnd = (int) (src.getSpeed() * halfDuration) + timeStart;
        video.setTimeRange(timeStart, timeEnd);

        //timelineFrom
        int fromAt = Math.min(srcTimelineTo, timelineLatest + effectDuration);
        // Its timeline runs a full window from where the lead-in ended, capped at the timeline
        // end. The speed below is source span over timeline span, 500 / 1000 = 0.5 in the example.
        video.setTimelineRange(timelineLatest, fromAt);

        float speed = video.getTimeEnd() - video.getTimeStart() + 0f;
        float timelineSpan = fromAt - timelineLatest;
        speed /= timelineSpan;
        video.setSpeed(speed);

        video.setAudioMute(false);

        if (mediaObject != null) mediaObject.addBindedImageObjectInternal(video, atTime);
        visualList.add(video);

        // Advances by the other half, so the tail starts one full window of source past slowStart
        // (2500 + 500 = 3000 in the example), keeping source and timeline offsets matched after
        // the effect.
        timeEnd += (int) (halfDuration * src.getSpeed());

        video = TimeEffectUtils.copy(src);
        // A tail is added only when toMs is before the clip duration, with speed set to source
        // span over timeline span; otherwise the spare copy is recycled.
        if (toMs < duration) {
            timeStart = timeEnd;
            video.setTimeRange(timeStart, src.getTimeEnd());
            video.setTimelineRange(fromAt, srcTimelineTo);
            speed = video.getTimeEnd() - video.getTimeStart() + 0f;
            timelineSpan = video.getTimelineTo() - video.getTimelineFrom();
            speed /= timelineSpan;
            video.setSpeed(speed);
            if (mediaObject != null) mediaObject.addBindedImageObjectInternal(video, atTime);
            visualList.add(video);
        } else {
            video.recycle();
        }

        return visualList;
    }
}
