/*
 * Static helpers for the editor's playback model. search maps a playback time onto one entry of an
 * evenly spaced frame list, which TimeArray spans may split into a lead segment, a looped segment
 * and a tail. applyTransitionParam and feedFilterParameters copy a loosely typed parameter map
 * into VisualM.FilterParameters by checking each value's runtime type. applyTransition picks a
 * transition object from a Transition's type. The methods share no state besides the log tag and
 * can be called in any order.
 */
package com.alvaza.utils.internal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.transition.TBlinkBlack;
import com.alvaza.internal.editor.transition.TBlinkWhite;
import com.alvaza.internal.editor.transition.TCustomShaderBase;
import com.alvaza.internal.editor.transition.TDown;
import com.alvaza.internal.editor.transition.TGray;
import com.alvaza.internal.editor.transition.TLeft;
import com.alvaza.internal.editor.transition.TOverlap;
import com.alvaza.internal.editor.transition.TRight;
import com.alvaza.internal.editor.transition.TUp;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Common {
    private static String TAG = Common.class.getName();

    /**
     * Returns the chosen FrameInfo, or null when frameInfos is null or empty or no branch picks
     * one. Frame spacing is taken as even, so most branches compute an index from a time divided
     * by the spacing instead of searching. The number of TimeArray entries selects the mode: two
     * means a lead segment followed by a loop, three adds a tail, and any other count falls back
     * to a nearest-time scan of every frame.
     */
    public static FrameInfo search(int time, List<FrameInfo> frameInfos, ArrayList<TimeArray> timeArrays, boolean isReverse, int duration) {
        FrameInfo frameInfo = null;
        if (frameInfos == null) {
            return null;
        }
        int len = frameInfos.size();
        if (len > 0) {
            // Spacing stays at 100 when there are fewer than two frames, because get(1) then
            // throws and the catch keeps the default. Otherwise it is the gap between the first
            // two frame times, so times 0 and 40 give 40.
            int inc = 100;
            try {
                inc = frameInfos.get(1).time - frameInfos.get(0).time;
            } catch (Exception ignored) {

            }

            int timeArrLen = timeArrays.size();
            if (timeArrLen == 2) {
                int startP = timeArrays.get(0).getDuration();
                // Number of frames inside the lead segment; a lead of 1000 with spacing 40 gives
                // 25. Only these frames are scanned below, so a count of 0 leaves the result null.
                int endP = startP / inc;
                if (time <= startP) {
                    int t = Math.abs(frameInfos.get(0).time - time);
                    for (int i = 0; i < endP; i++) {
                        FrameInfo f = frameInfos.get(i);
                        int tn = Math.abs(f.time - time);
                        // With <=, a tie goes to the later frame, and the first iteration always
                        // takes frame 0 because t starts as frame 0's own distance.
                        if (tn <= t) {
                            t = tn;
                            frameInfo = f;
                        }
                    }

                } else if (isReverse) {
                    TimeArray timeArray = timeArrays.get(1);
                    // Time past the lead is wrapped into the loop and turned into a frame offset
                    // from the loop's first frame. For lead 1000, loop begin 1000, loop length
                    // 2000, spacing 100 and time 3500: (2500 % 2000) / 100 = 5, giving index 10 +
                    // 5 = 15, then clamped into the list.
                    startP = (time - startP) % timeArray.getDuration() / inc;
                    frameInfo = frameInfos.get(Math.max(0, Math.min(timeArray.getBegin() / inc + startP, frameInfos.size() - 1)));
                } else {
                    TimeArray timeArray = timeArrays.get(1);
                    // Without reverse the loop only plays before duration; at or past duration,
                    // frameInfo stays null.
                    if (time < duration) {
                        startP = (time - startP) % timeArray.getDuration() / inc;
                        frameInfo = frameInfos.get(Math.max(0, Math.min(timeArray.getBegin() / inc + startP, frameInfos.size() - 1)));
                    }
                }

            } else if (timeArrLen == 3) {
                int startP = timeArrays.get(0).getDuration();
                int endP = startP / inc;
                if (time <= startP) {
                    int t = Math.abs(frameInfos.get(0).time - time);
                    for (int i = 0; i < endP; i++) {
                        FrameInfo f = frameInfos.get(i);
                        int tn = Math.abs(f.time - time);
                        if (tn <= t) {
                            t = tn;
                            frameInfo = f;
                        }
                    }

                } else if (isReverse) {
                    TimeArray timeArray = timeArrays.get(1);
                    startP = (time - startP) % timeArray.getDuration() / inc;
                    // Unlike the two-segment case this index is not clamped, so the loop span must
                    // map inside the frame list.
                    frameInfo = frameInfos.get(timeArray.getBegin() / inc + startP);
                } else {
                    TimeArray timeArray = timeArrays.get(2);
                    // The loop covers all time up to the start of the tail, which takes the last
                    // timeArrays.get(2).getDuration() of duration.
                    if (time < duration - timeArray.getDuration()) {
                        timeArray = timeArrays.get(1);
                        startP = (time - startP) % timeArray.getDuration() / inc;
                        frameInfo = frameInfos.get(timeArray.getBegin() / inc + startP);
                    } else {
                        if (time <= duration) {
                            // Inside the tail, frames are counted back from the tail's end.
                            // Duration 10000, time 9800 and spacing 100 give tail 2; a tail end of
                            // 5000 gives endP 50, so the index is 50 - 1 - 2 = 47, then clamped to
                            // the list.
                            int tail = (duration - time) / inc;
                            endP = timeArray.getEnd() / inc;
                            int rd = endP - 1 - tail;
                            rd = Math.min(len - 1, Math.max(0, rd));
                            frameInfo = frameInfos.get(rd);
                        } else {
                            // Any time past duration holds on the last frame.
                            frameInfo = frameInfos.get(len - 1);
                        }
                    }
                }
            } else {
                // Nearest-time scan over every frame, with the same tie rule as the lead scans.
                int t = Math.abs(frameInfos.get(0).time - time);
                for (int i = 0; i < len; i++) {
                    FrameInfo f = frameInfos.get(i);
                    int tn = Math.abs(f.time - time);
                    if (tn <= t) {
                        t = tn;
                        frameInfo = f;
                    }
                }
            }

        }
        return frameInfo;
    }

    /**
     * Returns null when the transition is not reverse and has no parameters, so callers must
     * handle null. A reverse flag alone yields parameters with only reverse set. Map entries are
     * then copied with the same type dispatch as feedFilterParameters.
     */
    public static VisualM.FilterParameters applyTransitionParam(Transition transition) {
        VisualM.FilterParameters baseFilterParameter = null;
        HashMap<String, Object> transitionParamMaps = transition.getParameter();
        if (transition.isReverse()) {
            baseFilterParameter = new VisualM.FilterParameters().setReverse(true);
        }
        if (transitionParamMaps != null && transitionParamMaps.size() > 0) {
            if (baseFilterParameter == null) {
                baseFilterParameter = new VisualM.FilterParameters();
            }
            for (Map.Entry<String, Object> entry : transitionParamMaps.entrySet()) {
                Object object = entry.getValue();
                if (object instanceof Integer) {
                    baseFilterParameter.put(entry.getKey(), (int) object);
                } else if (object instanceof String) {
                    baseFilterParameter.put(entry.getKey(), (String) object);
                } else if (object instanceof Float) {
                    baseFilterParameter.put(entry.getKey(), (float) object);
                } else if (object instanceof Rect) {
                    baseFilterParameter.put(entry.getKey(), (Rect) object);
                } else if (object instanceof Point) {
                    baseFilterParameter.put(entry.getKey(), (Point) object);
                } else if (object instanceof RectF) {
                    baseFilterParameter.put(entry.getKey(), (RectF) object);
                } else if (object instanceof PointF) {
                    baseFilterParameter.put(entry.getKey(), (PointF) object);
                } else {
                    // Values of any other type, null included, are logged and skipped instead of
                    // failing the copy.
                    Log.e(TAG, "fixTransitionParam: unknown type:" + object);
                }
            }
        }
        return baseFilterParameter;
    }

    /**
     * Builds the transition object between the two groups for the transition's type, applying the
     * given duration and overlap flag. Returns null for any type not listed here, and for the gray
     * type when no gray alpha path is set.
     */
    public static T applyTransition(Transition transition, MGroup groupFrom, MGroup groupTo, int progress_duration, boolean overlap) {
        TCustomShaderBase base = null;
        if (transition.getType() == TransitionType.TRANSITION_OVERLAP) {
            TOverlap tOverlap = new TOverlap(groupFrom, groupTo, progress_duration);
            tOverlap.setOverlap(overlap);
            base = tOverlap;
        } else if (transition.getType() == TransitionType.TRANSITION_BLINK_BLACK) {
            TBlinkBlack tOverlap = new TBlinkBlack(groupFrom, groupTo, progress_duration);
            tOverlap.setOverlap(overlap);
            base = tOverlap;
        } else if (transition.getType() == TransitionType.TRANSITION_BLINK_WHITE) {
            TBlinkWhite tOverlap = new TBlinkWhite(groupFrom, groupTo, progress_duration);
            tOverlap.setOverlap(overlap);
            base = tOverlap;
        } else if (transition.getType() == TransitionType.TRANSITION_TO_DOWN) {
            TDown tOverlap = new TDown(groupFrom, groupTo, progress_duration);
            tOverlap.setOverlap(overlap);
            base = tOverlap;
        } else if (transition.getType() == TransitionType.TRANSITION_TO_UP) {
            TUp tOverlap = new TUp(groupFrom, groupTo, progress_duration);
            tOverlap.setOverlap(overlap);
            base = tOverlap;
        } else if (transition.getType() == TransitionType.TRANSITION_TO_LEFT) {
            TLeft tOverlap = new TLeft(groupFrom, groupTo, progress_duration);
            tOverlap.setOverlap(overlap);
            base = tOverlap;
        } else if (transition.getType() == TransitionType.TRANSITION_TO_RIGHT) {
            TRight tOverlap = new TRight(groupFrom, groupTo, progress_duration);
            tOverlap.setOverlap(overlap);
            base = tOverlap;
        } else if (transition.getType() == TransitionType.TRANSITION_GRAY && transition.getGrayAlphaPath() != null) {
            TGray tOverlap = new TGray(groupFrom, groupTo, transition.getGrayAlphaPath(), progress_duration);
            tOverlap.setOverlap(overlap);
            base = tOverlap;
        }
        return base;
    }

    /**
     * Copies each entry into the existing parameter object under the same key, narrowed to int,
     * String, float, Rect, Point, RectF or PointF. A null or empty map leaves filterParameters
     * untouched, and other value types are only logged.
     */
    public static void feedFilterParameters(VisualM.FilterParameters filterParameters, HashMap<String, Object> paramMap) {
        if (paramMap != null && paramMap.size() > 0) {
            for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                Object object = entry.getValue();
                if (object instanceof Integer) {
                    filterParameters.put(entry.getKey(), (int) object);
                } else if (object instanceof String) {
                    filterParameters.put(entry.getKey(), (String) object);
                } else if (object instanceof Float) {
                    filterParameters.put(entry.getKey(), (float) object);
                } else if (object instanceof Rect) {
                    filterParameters.put(entry.getKey(), (Rect) object);
                } else if (object instanceof Point) {
                    filterParameters.put(entry.getKey(), (Point) object);
                } else if (object instanceof RectF) {
                    filterParameters.put(entry.getKey(), (RectF) object);
                } else if (object instanceof PointF) {
                    filterParameters.put(entry.getKey(), (PointF) object);
                } else {
                    Log.e(TAG, "fixTransitionParam: unknown type:" + object);
                }
            }
        }
    }
}
