/*
 * Keeps one VirtualVideo built from copies of the timeline's scenes, so thumbnails can be taken
 * apart from the editing video. addScene builds a new video on a worker thread and swaps it in
 * under mLock. getSnapshot reads frames from whichever video is current under the same lock. A
 * generation counter makes only the newest rebuild take effect.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.Scene;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主轴缩略图: 用全部 scene 的副本建一个 VirtualVideo, 按时间取图
 */
public class ThumbNailDownUtils {

    private static volatile ThumbNailDownUtils sInstance;

    public static ThumbNailDownUtils getInstance() {
        if (sInstance == null) {
            synchronized (ThumbNailDownUtils.class) {
                if (sInstance == null) {
                    sInstance = new ThumbNailDownUtils();
                }
            }
        }
        return sInstance;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mLock = new Object();
    private VirtualVideo mVirtualVideo;
    /**
     * Incremented by each addScene call; a build that finishes after a newer call has started is
     * thrown away.
     */
    private final AtomicInteger mGeneration = new AtomicInteger();

    private ThumbNailDownUtils() {
    }

    /**
     * 用 sceneList 的副本重建取图的视频 (后台), 完成后在主线程调用 prepared
     */
    public void addScene(Context context, List<Scene> sceneList, Runnable prepared) {
        // The list is turned into an array on the calling thread, so later changes to sceneList do
        // not reach the build; null gives a video with no scenes.
        final Scene[] scenes = sceneList == null ? new Scene[0] : sceneList.toArray(new Scene[0]);
        final int generation = mGeneration.incrementAndGet();
        ThreadPoolUtils.execute(() -> {
            VirtualVideo video = new VirtualVideo();
            for (Scene scene : scenes) {
                video.addScene(scene.copy());
            }
            synchronized (mLock) {
                // A newer addScene has started, so this video is released instead of replacing a
                // fresher one, and prepared is not run.
                if (generation != mGeneration.get()) {
                    video.release();
                    return;
                }
                if (mVirtualVideo != null) {
                    mVirtualVideo.release();
                }
                mVirtualVideo = video;
            }
            if (prepared != null) {
                // prepared runs on the main thread, and only after the new video has been swapped
                // in.
                mHandler.post(prepared);
            }
        });
    }

    /**
     * 取 time (ms) 处的画面 (不在主线程调用)
     *
     * @param accurate 精确到帧
     * @return 是否取到
     */
    public boolean getSnapshot(Context context, int time, Bitmap bitmap, boolean accurate) {
        // Holding mLock while reading keeps addScene from releasing the video mid-snapshot; a swap
        // waits for the frame to finish.
        synchronized (mLock) {
            if (mVirtualVideo == null) {
                // Returns false until the first addScene build has completed.
                return false;
            }
            return mVirtualVideo.getSnapshot(context, Utils.ms2s(time), bitmap, accurate);
        }
    }
}
