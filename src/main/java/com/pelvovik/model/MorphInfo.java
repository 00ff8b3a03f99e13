/*
 * Turns recorded four-corner frames, stored in pixels, into a time-sorted keyframe list with
 * corners given as fractions of the stored size. Call setSize and setFrames first, because
 * getKeyframeList reads both when it runs. It drops incomplete frames, sorts the rest and pads the
 * list so it starts at 0 and reaches the requested end time.
 */
package com.pelvovik.model;

import android.graphics.PointF;

import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.Collections;

public class MorphInfo {

    public static class Point {
        float x;
        float y;

        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Uses float division, so x 540 over width 1080 gives 0.5; a zero width gives an infinite
         * or NaN value, not an exception.
         */
        public PointF getPointF(int width, int height) {
            return new PointF(x / width, y / height);
        }
    }

    public static class Frame {
        float time;
        /**
         * Corners are left-top, right-top, right-bottom and left-bottom; any of them may be null.
         */
        Point lt, rt, rb, lb;

        public Frame(float time, Point lt, Point rt, Point rb, Point lb) {
            this.time = time;
            this.lt = lt;
            this.rt = rt;
            this.rb = rb;
            this.lb = lb;
        }

        public Frame() {
        }
    }

    private String name;
    private int version;
    private float duration;
    private int width, height;
    private ArrayList<Frame> frames;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setFrames(ArrayList<Frame> frames) {
        this.frames = frames;
    }

    /**
     * @param factor    时长，列表末尾补点到此时刻
     * @param isNeedAll 是否需要全部数据，为false时跳过晚于factor的帧
     */
    public ArrayList<AnimationObject> getKeyframeList(float factor, boolean isNeedAll) {
        ArrayList<AnimationObject> objectList = new ArrayList<>();
        if (null == frames || frames.size() <= 0) {
            return objectList;
        }
        for (Frame frame : frames) {
            if (null == frame.lt || null == frame.rt || null == frame.rb || null == frame.lb)
                continue;
            float time = frame.time;
            // This ends the loop rather than skipping one frame, so it assumes the frames are
            // already in time order; a frame at 3 placed before one at 1, with factor 2, also
            // drops the frame at 1.
            if (!isNeedAll && time > factor) {
                break;
            }
            AnimationObject animationObject = new AnimationObject(time);
            //进行点转换
            animationObject.setShowPointFs(frame.lt.getPointF(width, height), frame.rt.getPointF(width, height),
                    frame.lb.getPointF(width, height), frame.rb.getPointF(width, height));
            objectList.add(animationObject);
        }
        // Padding needs two or more keyframes, so a single keyframe comes back without a 0-second
        // or end point.
        if (objectList.size() > 1) {//排序
            Collections.sort(objectList, (o1, o2) -> {
                if (null == o1 || null == o2)
                    return 0;
                return o1.getAtTime() < o2.getAtTime() ? -1 : (o1.getAtTime() > o2.getAtTime() ? 1 : 0);
            });
            //第一个点不在0秒处时，向前补一个0秒的点
            AnimationObject animationObjectStart = objectList.get(0);
            if (animationObjectStart.getAtTime() > 0) {
                AnimationObject animationObjectStart2 = animationObjectStart.copy();
                animationObjectStart2.setAtTime(0);
                objectList.add(0, animationObjectStart2);
            }
            //当记录的点已经小于持续时间  就后向后赋值
            AnimationObject animationObjectEnd = objectList.get(objectList.size() - 1);
            // Keyframes at 0.5 and 1.2 with factor 2 become 0, 0.5, 1.2 and 2; the added first and
            // last are copies of their neighbours.
            if (animationObjectEnd.getAtTime() < factor) {
                AnimationObject animationObjectEnd2 = animationObjectEnd.copy();
                animationObjectEnd2.setAtTime(factor);
                objectList.add(animationObjectEnd2);
            }
        }
        return objectList;
    }

    @Override
    public String toString() {
        return "MorphInfo{" +
                "name='" + name + '\'' +
                ", version=" + version +
                ", duration=" + duration +
                ", width=" + width +
                ", height=" + height +
                ", frames=" + frames +
                '}';
    }
}
