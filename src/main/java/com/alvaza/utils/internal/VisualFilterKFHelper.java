/*
 * Turns filter keyframes into timed filter parameters. Each keyframe is paired with the next, and
 * frame.build(next) gives the parameters for the stretch between their times; the last keyframe is
 * paired with itself and runs to the duration. Example with keyframes at 0, 1, 1 and 2.5 s and a 4
 * s duration: 0–1000, 1000–2500 and 2500–4000 ms, while the pair at 1 and 1 s is dropped because
 * it has no length.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键帧滤镜：相邻两个关键帧之间生成一段由前一帧过渡到后一帧的滤镜参数，最后一帧保持到结束
 */
class VisualFilterKFHelper {

    /**
     * @param keyFrames 关键帧（时间为秒，相对开始）
     * @param duration  总时长（秒）
     * @param config    滤镜，关键帧没有滤镜id时用它的id
     * @return 各段参数，时间为毫秒
     */
    static List<VisualM.FilterParameters> init(List<VisualFilterConfigKeyFrame> keyFrames, float duration,
                                               VisualFilterConfig config) {
        List<VisualM.FilterParameters> list = new ArrayList<>();
        // A null list gives an empty result.
        if (keyFrames == null) {
            return list;
        }
        int end = MiscUtils.s2ms(duration);
        int size = keyFrames.size();
        for (int i = 0; i < size; i++) {
            VisualFilterConfigKeyFrame frame = keyFrames.get(i);
            boolean last = i + 1 >= size;
            VisualFilterConfigKeyFrame next = last ? frame : keyFrames.get(i + 1);
            int from = MiscUtils.s2ms(frame.getAtTime());
            // The last segment never ends before it starts, even when its keyframe lies past the
            // duration.
            int to = last ? Math.max(from, end) : MiscUtils.s2ms(next.getAtTime());
            if (to <= from && !last) {
                continue;
            }
            VisualM.FilterParameters parameters = frame.build(next);
            if (parameters.filterType == 0 && config != null) {
                parameters.filterType = config.getId();
            }
            parameters.setTimelineRange(from, to);
            list.add(parameters);
        }
        return list;
    }
}
