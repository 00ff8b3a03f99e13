/*
 * Splits one video clip into up to three consecutive segments to build a repeat effect between the
 * from and to times in seconds. The first is an unchanged lead-in, the second a repeated section
 * played at twice the source speed with repeat enabled, and the third a tail stretched to fill the
 * rest of the source timeline. Each segment is a TimeEffectUtils copy of the source, added to the
 * caller's list after it is cleared, and bound to the MediaObject at atTime when one is given.
 */
package com.alvaza.utils.internal;

import android.util.Log;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.List;

class RepeatTimeEffectGenerator implements TimeEffectUtils.TimeEffectGenerator {
    String TAG = RepeatTimeEffectGenerator.class.getSimpleName();


    @Override
    public List<VisualM> onGenerateEffect(MediaObject mediaObject, float atTime, List<VisualM> visualList, float from, float to, Object... obj) {
        // Lists holding more than one visual are returned as they are.
        if (visualList.size() > 1)
            return visualList;

        // Seconds to milliseconds with truncation, e.g. from 1.25 gives 1250.
        int fromMs = (int) (1000 * from);
        int toMs = (int) (1000 * to);

        int effectDuration = toMs - fromMs;

        VideoObject src = TimeEffectUtils.onMediaGroup2VideoObj(visualList);
        if (src == null)
            return visualList;
        // Source time advances by scale per timeline millisecond, so a timeline span of fromMs
        // covers fromMs * scale of source.
        final float scale = src.getSpeed();

        int duration = src.getDuration();
        int originDuration = src.getIntrinsicDuration();

        visualList.clear();
        int srcTimelineFrom = src.getTimelineFrom();

        // A timeline end of 0 is treated as unset and replaced by the clip duration.
        int srcTimelineTo = src.getTimelineTo() == 0 ? duration : src.getTimelineTo();

        int timeAtMs = 0;

        int timelineLatest = srcTimelineFrom + timeAtMs;
        VideoObject video = TimeEffectUtils.copy(src);
        // source time where the repeated part begins
        int repeatStart = src.getTimeStart();
        //start
        if (fromMs > 0) {
            int timeStart = src.getTimeStart();
            // E.g. timeStart 0, fromMs 2000 and scale 1 give the source range 0..2000, and the
            // repeat segment then starts at source 2000.
            int timeEnd = (int) (timeStart + fromMs * scale);
            video.setTimeRange(timeStart, timeEnd);
            repeatStart = timeEnd;
            //timelineFrom
            timeAtMs = fromMs;
            // Clamped so the lead-in does not run past the source's timeline end.
            int fromAt = Math.min(timelineLatest + timeAtMs, srcTimelineTo);
            video.setTimelineRange(timelineLatest, fromAt);
            if (mediaObject != null) mediaObject.addBindedImageObjectInternal(video, atTime);
            visualList.add(video);

            timelineLatest = fromAt;
        }

        //repeat
        video = TimeEffectUtils.copy(src);
        // The repeat segment covers effectDuration * scale of source from where the lead-in
        // stopped; e.g. from 2 s, to 3 s and scale 1 give source 2000..3000.
        int timeStart = repeatStart;
        int timeEnd = (int) (timeStart + effectDuration * scale);
        video.setTimeRange(timeStart, timeEnd);

        //timelineFrom
        int fromAt = Math.min(srcTimelineTo, srcTimelineFrom + toMs);
        // The segment starts where the lead-in ended and ends at toMs measured from the clip's
        // timeline start, capped by the timeline end.
        video.setTimelineRange(timelineLatest, fromAt);


        // The repeated source plays at double the clip speed inside this timeline range, with
        // repeat switched on just below.
        video.setSpeed(scale * 2);
        //加载repeat 视频
        video.enableRepeat(true);
        if (mediaObject != null) mediaObject.addBindedImageObjectInternal(video, atTime);
        visualList.add(video);

        // The tail resumes from the source end stored on the repeat segment.
        timeEnd = video.getTimeEnd();
        // A tail is added only when toMs is before the clip duration; its speed is source span
        // over timeline span, e.g. 4000 ms of source over 2000 ms of timeline gives 2.
        if (toMs < duration) {
            video = TimeEffectUtils.copy(src);
            timeStart = timeEnd;
            video.setTimeRange(timeStart, src.getTimeEnd());
            video.setTimelineRange(fromAt, srcTimelineTo);
            float speed = video.getTimeEnd() - video.getTimeStart() + 0f;
            float timelineSpan = video.getTimelineTo() - video.getTimelineFrom();
            speed /= timelineSpan;
            video.setSpeed(speed);
            if (mediaObject != null) mediaObject.addBindedImageObjectInternal(video, atTime);
            visualList.add(video);
        }

        for (int i = 0; i < visualList.size(); i++) {
            Log.e(TAG, "onGenerateEffect: " + i + "/" + visualList.size() + " :" + visualList.get(i));
        }
        return visualList;
    }
}
