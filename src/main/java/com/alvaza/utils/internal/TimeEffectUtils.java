/*
 * Applies a time effect to a single video by replacing it, inside the caller's own list, with
 * consecutive copies that split its source and timeline ranges at the effect's start and end.
 * parseEffect checks its inputs, creates a generator for the effect type and hands it the list
 * with the effect's start and end seconds; an unknown type, a null effect or an empty list leaves
 * the list as it was. The reverse generator shown here works only on a list holding exactly one
 * VideoObject. It clears that list and refills it with up to three copies in play order: an
 * unchanged head, the effect segment with the reverse flag set, and an unchanged tail.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.EffectResource;

import java.util.List;

/**
 * 时间特效（慢动作、倒放、反复）：把一个视频拆成几段，特效段换速度、倒放或循环
 */
class TimeEffectUtils {

    /**
     * 时间特效的生成
     */
    interface TimeEffectGenerator {
        /**
         * @param mediaObject 媒体，非空时拆出的每段都绑定到它
         * @param atTime      绑定时的输出比例
         * @param visualList  输入只含一个视频；输出为拆分后的各段
         * @param from        特效开始（秒，相对媒体）
         * @param to          特效结束（秒）
         * @param obj         附加参数
         * @return visualList
         */
        List<VisualM> onGenerateEffect(MediaObject mediaObject, float atTime, List<VisualM> visualList,
                                       float from, float to, Object... obj);
    }

    /**
     * 按特效类型拆分 visualList 中的视频
     *
     * @param mediaObject    媒体，可为 null（整个虚拟视频的特效）
     * @param asp            输出比例
     * @param effectResource 特效
     * @param visualList     视频，就地替换为拆分后的各段
     * @param extraArgs      附加参数
     */
    static void parseEffect(MediaObject mediaObject, float asp, EffectResource effectResource,
                            List<VisualM> visualList, Object... extraArgs) {
        if (effectResource == null || visualList == null || visualList.isEmpty()) {
            return;
        }
        TimeEffectGenerator generator = getGenerator(effectResource.getEffectType());
        if (generator == null) {
            return;
        }
        // The asp ratio is passed on as atTime, which the reverse generator only forwards when it
        // binds each segment to the media object.
        generator.onGenerateEffect(mediaObject, asp, visualList, effectResource.getTimeStart(),
                effectResource.getTimeEnd(), extraArgs);
    }

    /**
     * A new generator is built on every call; any type other than the three listed gives null, and
     * parseEffect then does nothing.
     */
    private static TimeEffectGenerator getGenerator(EffectType type) {
        if (type == EffectType.SLOW) {
            return new SlowTimeEffectGenerator();
        } else if (type == EffectType.REPEAT) {
            return new RepeatTimeEffectGenerator();
        } else if (type == EffectType.REVERSE) {
            return new ReverseTimeEffectGenerator();
        }
        return null;
    }

    /**
     * 列表中唯一的视频；列表为空、不止一个或不是视频时返回 null
     */
    static VideoObject onMediaGroup2VideoObj(List<VisualM> visualList) {
        // Anything but exactly one entry makes the generator return the list untouched.
        if (visualList == null || visualList.size() != 1) {
            return null;
        }
        VisualM visualM = visualList.get(0);
        return visualM instanceof VideoObject ? (VideoObject) visualM : null;
    }

    static VideoObject copy(VideoObject src) {
        return new VideoObject(src);
    }

    /**
     * 倒放：特效段（from 到 to，都为0时整段）倒放，前后两段照常播放
     */
    private static class ReverseTimeEffectGenerator implements TimeEffectGenerator {

        @Override
        public List<VisualM> onGenerateEffect(MediaObject mediaObject, float atTime, List<VisualM> visualList,
                                              float from, float to, Object... obj) {
            VideoObject src = onMediaGroup2VideoObj(visualList);
            if (src == null) {
                return visualList;
            }
            final float speed = src.getSpeed();
            int duration = src.getDuration();
            // A negative start is treated as 0.
            int fromMs = Math.max(0, (int) (1000 * from));
            int toMs = (int) (1000 * to);
            // An end at or before the start, or past the clip, means the effect runs to the clip's
            // end, so from = to = 0 reverses the whole clip. Example: duration 10000 ms, from 2 s
            // and to 5 s gives fromMs 2000 and toMs 5000.
            if (toMs <= fromMs || toMs > duration) {
                toMs = duration;
            }
            // The list is reused as output, so src must be taken out before it is cleared; every
            // segment added below is a copy of src.
            visualList.clear();
            int srcTimelineFrom = src.getTimelineFrom();
            // A timeline end of 0 stands for the clip's own duration.
            int srcTimelineTo = src.getTimelineTo() == 0 ? duration : src.getTimelineTo();
            int timeStart = src.getTimeStart();
            int timeline = srcTimelineFrom;

            if (fromMs > 0) {
                VideoObject head = copy(src);
                // Source time advances by timeline milliseconds times speed: at speed 2 a 2000 ms
                // head spans 4000 ms of source while its timeline covers 2000 ms.
                int timeEnd = (int) (timeStart + fromMs * speed);
                head.setTimeRange(timeStart, timeEnd);
                int at = Math.min(srcTimelineFrom + fromMs, srcTimelineTo);
                head.setTimelineRange(timeline, at);
                add(mediaObject, atTime, visualList, head);
                timeStart = timeEnd;
                timeline = at;
            }

            VideoObject reverse = copy(src);
            // With speed 1 and the example above, the reversed copy covers source 2000 to 5000 and
            // timeline 2000 to 5000; a positive source end caps it.
            int reverseEnd = (int) (timeStart + (toMs - fromMs) * speed);
            if (reverseEnd > src.getTimeEnd() && src.getTimeEnd() > 0) {
                reverseEnd = src.getTimeEnd();
            }
            reverse.setTimeRange(timeStart, reverseEnd);
            int at = Math.min(srcTimelineFrom + toMs, srcTimelineTo);
            reverse.setTimelineRange(timeline, at);
            // Keeps the source speed; the true flag is set only on this middle copy.
            reverse.setSpeed(speed, true);
            add(mediaObject, atTime, visualList, reverse);

            // A tail is added only when the effect stops before the clip's end and source is left
            // after it; in the example it covers source 5000 to 10000 and timeline 5000 to the
            // timeline end.
            if (toMs < duration && reverseEnd < src.getTimeEnd()) {
                VideoObject tail = copy(src);
                tail.setTimeRange(reverseEnd, src.getTimeEnd());
                tail.setTimelineRange(at, srcTimelineTo);
                add(mediaObject, atTime, visualList, tail);
            }
            return visualList;
        }

        /**
         * Segments are added in play order, and each is also bound to the media object with atTime
         * when one is given.
         */
        private static void add(MediaObject mediaObject, float atTime, List<VisualM> list, VideoObject video) {
            if (mediaObject != null) {
                mediaObject.addBindedImageObjectInternal(video, atTime);
            }
            list.add(video);
        }
    }
}
