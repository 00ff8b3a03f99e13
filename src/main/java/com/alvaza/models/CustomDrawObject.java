package com.alvaza.models;

import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.utils.internal.CustomDrawUtils;
import com.alvaza.utils.internal.ext.ExtVirtualVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义绘制对象
 */
public abstract class CustomDrawObject {
    private final float duration;
    private final float mTimelineFrom;

    private BaseVirtual.Size mSize;
    private CanvasObject mCanvasObject;
    private ExtVirtualVideo mExtVirtualVideo;

    private List<MediaObject> mMediaList;//需要绘制的图片列表
    private List<MGroup> mMediaGroupList;
    private List<MediaObject> mMediaPreviewList;
    /**
     * Filled by CustomDrawUtils.addVideoObject, which receives this list in createMGroup, and
     * trimmed again in remove.
     */
    private List<AudioObject> mOriginalAudioObjects;//从图片列表上获取到视频中音频
    private String TAG = "CustomDrawObject";

    public CustomDrawObject(float duration) {
        this(0, duration);
    }

    public CustomDrawObject(float timelineFrom, float duration) {
        this.duration = duration;
        mTimelineFrom = timelineFrom;
        mMediaList = new ArrayList<>();
        mOriginalAudioObjects = new ArrayList<>();
        mMediaGroupList = new ArrayList<>();
        mMediaPreviewList = new ArrayList<>();
    }

    public abstract void draw(CanvasObject to, float timeMs);

    public abstract CustomDrawObject copy();

    public void recycle() {
        if (null != mMediaGroupList) {
            mMediaGroupList.clear();
            mMediaGroupList = null;
        }
        if (null != mOriginalAudioObjects) {
            mOriginalAudioObjects.clear();
            mOriginalAudioObjects = null;
        }
        if (null != mMediaList) {
            mMediaList.clear();
            mMediaList = null;
        }
        if (null != mMediaPreviewList) {
            mMediaPreviewList.clear();
            mMediaPreviewList = null;
        }
        mExtVirtualVideo = null;
    }

    /**
     * 设置绘制的图片列表
     */
    public void setMediaList(List<MediaObject> list) {
        // Copies the entries into the list this object owns; null or empty input just clears it.
        mMediaList.clear();
        if (null != list && list.size() > 0) {
            mMediaList.addAll(list);
        }
    }

    /**
     * 从绘制列表中移除
     */
    public void remove(final MediaObject removeObject) {
        if (removeObject != null) {
            MGroup group = removeObject.getInternalObj().getRootMGroup();
            // Needs a prior bindCanvasObjectInternal, or mExtVirtualVideo is null here.
            mExtVirtualVideo.removeMGroup(group);
            mMediaPreviewList.remove(removeObject);
            // The sound createMGroup took from it (its file, from its group's start) goes too.
            for (int i = mOriginalAudioObjects.size() - 1; group != null && i >= 0; i--) {
                AudioObject audio = mOriginalAudioObjects.get(i);
                if (audio.getTimelineFrom() == group.getTimelineFrom()
                        && TextUtils.equals(audio.getMediaFilePath(), removeObject.getMediaPath())) {
                    // Removing by index inside a backward loop keeps the remaining indices valid.
                    mOriginalAudioObjects.remove(i);
                }
            }
        }
    }

    /**
     * 新增 图片对象
     *
     * @param addObject add 到绘制列表中
     */
    public void addMediaObject(final MediaObject addObject) {
        if (addObject != null) {
            MGroup group = createMGroup(addObject);
            mExtVirtualVideo.addMGroup(group);
            mMediaPreviewList.add(addObject);
        }
    }

    /**
     * 更新对象 位置
     */
    public void update(final MediaObject object) {
        if (object != null) {
            // Rebuilds the object's group from its current state by removing it and then adding it
            // again.
            remove(object);
            addMediaObject(object);
        }
    }


    public void fixMediaList(BaseVirtual.Size videoSize) {
        mSize = videoSize;
        // Rebuilds the groups and their audio from mMediaList, so calling it again does not leave
        // stale or duplicate entries.
        mMediaGroupList.clear();
        mOriginalAudioObjects.clear();
        int size = mMediaList.size();
        for (int i = 0; i < size; i++) {
            MediaObject mediaObject = mMediaList.get(i);
            addVideoObject(mediaObject);
        }
    }


    /**
     * @param mediaObject 添加到mgroup 并切绘制
     */
    private void addVideoObject(MediaObject mediaObject) {
        MGroup mediaGroup = createMGroup(mediaObject);
        // Skips media for which no group could be built.
        if (mediaGroup != null) {
            mMediaGroupList.add(mediaGroup);
        }
    }


    private MGroup createMGroup(MediaObject mediaObject) {
        // Gives each group this object's start and duration, plus the stored video size. It also
        // passes the audio list so that list can gain entries.
        return CustomDrawUtils.addVideoObject(mTimelineFrom, duration, mediaObject, mSize, mOriginalAudioObjects);
    }


    /**
     * @param canvasObject 自定义绘制对象 不在 recycle 中 释放
     */
    public void bindCanvasObjectInternal(CanvasObject canvasObject, Object extVirtualVideo) {
        mCanvasObject = canvasObject;
        // The cast throws ClassCastException if the argument is not an ExtVirtualVideo.
        mExtVirtualVideo = (ExtVirtualVideo) extVirtualVideo;
    }


    public List<MGroup> getMGroupList() {
        return mMediaGroupList;
    }

    public List<AudioObject> getOriginalAudios() {
        return mOriginalAudioObjects;
    }

    /**
     * 持续时间
     */
    public float getDuration() {
        return duration;
    }

    /**
     * 开始时间
     */
    public float getTimelineFrom() {
        return mTimelineFrom;
    }

    /**
     * 结束时间
     */
    public float getTimelineTo() {
        // For example, a start of 1000 and a duration of 3000 end at 4000.
        return mTimelineFrom + duration;
    }


    public CanvasObject getCanvasObject() {
        return mCanvasObject;
    }

}
