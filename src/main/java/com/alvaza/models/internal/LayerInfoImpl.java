/*
 * Models one layer of an AE fragment: its name, reference id, media, file path, aspect ratio and a
 * list of time lines, each a start/end progress pair in 0..1. The layer's start and end times come
 * from the smallest start progress and the largest end progress over all its time lines, scaled by
 * the layer duration. Layers are ordered by their earliest time line through compareTo and
 * getMinTimeLine. copy() builds a new list that holds the same time line objects. The nested
 * TimeLineImpl clamps progress and compares time lines by their times within a small tolerance.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AEFragmentInfo.LayerCallBack;
import com.alvaza.models.AEFragmentInfo.LayerInfo;
import com.alvaza.models.AEFragmentInfo.LayerType;
import com.alvaza.models.AEFragmentInfo.TimeLine;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LayerInfoImpl implements LayerInfo,Comparable<LayerInfoImpl> {
    private static final String TAG = "LayerInfoImp";
    /**
     * Orders time lines by start time only. getSortedTimeLine applies it to a copy, so the stored
     * order is kept.
     */
    private static final Comparator<TimeLine> mTimeLineComparator = new Comparator<TimeLine>() {
        @Override
        public int compare(TimeLine first, TimeLine second) {
            return Float.compare(first.getStartTime(), second.getStartTime());
        }
    };
    private String name, refId, path;
    private AEFragmentInfo.LayerType mLayerType = AEFragmentInfo.LayerType.UNKNOWN;
    private float mDuration;
    /**
     * Keeps insertion order; addTimeLine appends without sorting or checking for duplicates.
     */
    private List<TimeLine> mListTimeLine;
    private LayerCallBack mLayerCallBack;
    private MediaObject mMediaObject;
    /**
     * Width over height of the last rect given to setShowRectF; it stays 1 until then.
     */
    private float mAspectRatio = 1.0f;

    public LayerInfoImpl(String name, String refId, float duration) {
        this.name = name;
        this.refId = refId;
        mDuration = duration;
        mListTimeLine = new ArrayList<>();
    }

    /**
     * Used by copy(). Fields are copied one by one, and the time line list is a new list holding
     * the same elements. The callback is not carried over, so the copy starts with none.
     */
    private LayerInfoImpl(LayerInfoImpl from) {
        name = from.name;
        refId = from.refId;
        mDuration = from.mDuration;
        mLayerType = from.mLayerType;
        path = from.path;

        if (from.mMediaObject != null) {
            // The media object is taken through its own copy(), and a null one stays null.
            mMediaObject = from.mMediaObject.copy();
        }
        mListTimeLine = new ArrayList<>();
        if (from.mListTimeLine != null) {
            mListTimeLine.addAll(from.mListTimeLine);
        }
        mAspectRatio = from.mAspectRatio;
    }

    @Override
    public int compareTo(LayerInfoImpl o) {
        // Orders layers by the start of their earliest time line. If either layer has no time
        // lines the result is 0, so such a layer compares equal to every layer. Example: earliest
        // starts of 0.5 and 2.0 give -1.
        TimeLine myMinTimeLine = getMinTimeLine();
        TimeLine otherMinTimeLine = o.getMinTimeLine();
        if (myMinTimeLine == null || otherMinTimeLine == null)
            return 0;
        if (myMinTimeLine.getStartTime() < otherMinTimeLine.getStartTime())
            return -1;
        else if (myMinTimeLine.getStartTime() == otherMinTimeLine.getStartTime()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public LayerType getLayerType() {
        return mLayerType;
    }

    @Override
    public LayerInfo setLayerType(LayerType type) {
        mLayerType = type;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getRefId() {
        return refId;
    }

    @Override
    public void setMediaObject(MediaObject obj) {
        mMediaObject = obj;
    }

    @Override
    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    /**
     * Smallest start progress over all time lines, seeded with 1.0, so an empty list yields 1.0.
     * Every element must be a TimeLineImpl or the cast throws ClassCastException.
     */
    public float getStartProgress() {
        float min = 1.0f;
        List<TimeLine> list = getTimeLine();
        TimeLineImpl timeLine;
        for (TimeLine timeline : list) {
            timeLine = (TimeLineImpl) timeline;
            if (timeLine.getStartProgress() < min) {
                min = timeLine.getStartProgress();
            }
        }
        return min;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * Null resets the ratio to 1. Example: a rect 1920 wide and 1080 high gives about 1.778.
     */
    public void setShowRectF(RectF showRectF) {
        if (showRectF != null) {
            mAspectRatio = showRectF.width() / showRectF.height();
        } else {
            mAspectRatio = 1;
        }
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Mirrors getStartProgress: it takes the largest end progress, gives 0.0 for an empty list and
     * has the same cast requirement.
     */
    public float getEndProgress() {
        float max = 0.0f;
        List<TimeLine> list = getTimeLine();
        TimeLineImpl timeLine;
        for (TimeLine timeline : list) {
            timeLine = (TimeLineImpl) timeline;
            if (timeLine.getEndProgress() > max) {
                max = timeLine.getEndProgress();
            }
        }
        return max;
    }

    public float getDuration() {
        return mDuration;
    }

    public void setDuration(float duration) {
        this.mDuration = duration;
    }

    @Override
    public float getEndTime() {
        // Example: an end progress of 0.5 with a layer duration of 10 gives 5, in the units of
        // mDuration.
        return getEndProgress() * mDuration;
    }

    @Override
    public float getStartTime() {
        return getStartProgress() * mDuration;
    }

    @Override
    public List<TimeLine> getTimeLine() {
        return mListTimeLine;
    }

    @Override
    public void setCallBack(LayerCallBack layerCallBack) {
        mLayerCallBack = layerCallBack;
    }

    @Override
    public LayerInfoImpl copy() {
        return new LayerInfoImpl(this);
    }

    public LayerCallBack getCallBack() {
        return mLayerCallBack;
    }

    /**
     * true 为重叠
     */
    public boolean isOverlappedTimeline() {
        boolean result = false;
        for (TimeLine timeLine : mListTimeLine) {
            for (TimeLine lineCompare : mListTimeLine) {
                if (!lineCompare.equals(timeLine)) {
                    // Tests every ordered pair for strict interval overlap. Pairs that are equal
                    // under TimeLineImpl.equals (both times within 1e-4) are skipped, so two
                    // identical time lines do not count. Example: [0,2] and [1,3] overlap because
                    // 0<3 and 2>1, while [0,1] and [1,2] only touch and do not.
                    if (timeLine.getStartTime() < lineCompare.getEndTime()
                            && timeLine.getEndTime() > lineCompare.getStartTime()) {
                        result = true;
                        break;
                    }
                }
            }
            if (result)
                break;
        }
        return result;
    }

    public List<TimeLine> getSortedTimeLine() {
        List<TimeLine> timeLines = new ArrayList<>(mListTimeLine);
        Collections.sort(timeLines, mTimeLineComparator);
        return timeLines;
    }

    /**
     * Linear scan for the earliest start, with ties broken by the earlier end. On a full tie the
     * first one in the list is kept, and an empty list gives null.
     */
    public TimeLine getMinTimeLine() {
        if (mListTimeLine != null && mListTimeLine.size() > 0) {
            TimeLine min = mListTimeLine.get(0);
            int size = mListTimeLine.size();
            int index = 1;
            while (index < size) {
                TimeLine current = mListTimeLine.get(index);
                if (current.getStartTime()<min.getStartTime()
                        ||( current.getStartTime()==min.getStartTime() &&current.getEndTime()<min.getEndTime())) {
                    min = current;
                }
                index++;
            }
            return min;
        }
        return null;
    }

    public void addTimeLine(TimeLine timeLine) {
        mListTimeLine.add(timeLine);
    }

    /**
     * A time line stored as start and end progress clamped to 0..1, with its own duration for
     * turning progress into time.
     */
    public static class TimeLineImpl implements TimeLine {
        private float startProgress, endProgress;
        private float mDuration;

        public TimeLineImpl(float startProgress, float endProgress, float duration) {
            // Example: -0.2 becomes 0 and 1.3 becomes 1. Start is not forced to stay below end.
            this.startProgress = Math.min(1.0f, Math.max(0.0f, startProgress));
            this.endProgress = Math.min(1.0f, Math.max(0.0f, endProgress));
            this.mDuration = duration;
        }

        public float getStartProgress() {
            return startProgress;
        }

        public float getEndProgress() {
            return endProgress;
        }

        /**
         * The 1e-4 tolerance absorbs float rounding from multiplying progress by duration.
         */
        boolean FloatEquals(float left, float right) {
            return Math.abs(left - right) < 1e-4;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj instanceof TimeLine) {
                TimeLine timeline = (TimeLine) obj;
                // Any TimeLine counts as equal when both its start and end times match within the
                // tolerance, even if progress and duration differ. For example, start 0.5 of 4 and
                // start 0.25 of 8 both give 2.
                return FloatEquals(this.getStartTime(), timeline.getStartTime()) && FloatEquals(this.getEndTime(), timeline.getEndTime());
            }

            // Object.equals is identity, which was already ruled out above, so a non-TimeLine
            // argument gives false here.
            return super.equals(obj);
        }

        @Override
        public String toString() {
            return "Timeline{" + "start:" + startProgress + "end:" + endProgress + "}";
        }

        @Override
        public float getStartTime() {
            // Uses this time line's own duration, whereas LayerInfoImpl.getStartTime scales by the
            // layer duration.
            return startProgress * mDuration;
        }

        @Override
        public float getEndTime() {
            return endProgress * mDuration;
        }
    }

    @Override
    public String toString() {
        // Includes the computed start and end times, so it goes through the TimeLineImpl cast in
        // getStartProgress.
        return "LayerInfoImpl{" + "hash='" + hashCode() + '\'' + ", name='" + name + '\'' + ", refId='" + refId + '\'' + ", mDuration=" + mDuration + ", path='" + path + '\'' + ", mLayerType=" + mLayerType + ", mMediaObject=" + mMediaObject + ", mAspectRatio=" + mAspectRatio + " ,line=" + this.getStartTime() + " <>" + this.getEndTime() + '}';
    }
}
