/*
 * Lazily created singleton that owns one face engine and a map from media id to its per-frame
 * listener. init creates the engine, asyncFace sends single bitmaps to it, and the extra* methods
 * attach listeners to main-track and picture-in-picture media. keyingSegment toggles portrait
 * keying and reattaches. release frees every listener and the engine. Only media tagged with a
 * VideoOb are handled. The methods that touch the map are synchronized on the manager.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.handler.analyzer.ExtraPreviewFrameListener;
import com.pelvovik.handler.analyzer.FaceEngine;
import com.pelvovik.handler.analyzer.face.MLKitFaceEngine;
import com.pelvovik.listener.OnEngineFaceListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脸与人像分割: 给媒体挂上逐帧处理的监听 (美颜美型、抠像按媒体的 VideoOb 设置), 以及单张图的人脸检测
 */
public class AnalyzerManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile AnalyzerManager instance;

    public static AnalyzerManager getInstance() {
        if (instance == null) {
            synchronized (AnalyzerManager.class) {
                if (instance == null) {
                    instance = new AnalyzerManager();
                }
            }
        }
        return instance;
    }

    private AnalyzerManager() {
    }

    private Context mContext;
    private FaceEngine mFaceEngine;
    /**
     * 媒体 id -> 它的逐帧监听
     */
    private final Map<Integer, ExtraPreviewFrameListener> mListeners = new HashMap<>();

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // A repeat init only refreshes the context; the engine is created once and kept until
        // release.
        if (mFaceEngine == null) {
            mFaceEngine = new MLKitFaceEngine();
            mFaceEngine.create();
        }
    }

    /**
     * 检测一张图的人脸; 未 init 时回调 onFail(FaceEngine.ERROR_INIT)
     */
    public void asyncFace(Bitmap bitmap, OnEngineFaceListener listener) {
        // After release, or before the first init, requests fail at once instead of being queued.
        if (mFaceEngine == null) {
            listener.onFail(FaceEngine.ERROR_INIT);
            return;
        }
        mFaceEngine.asyncProcess(bitmap, listener);
    }

    /**
     * 主轴的媒体
     *
     * @param reset 重新建立监听 (媒体重新加载后), 否则沿用已有的
     */
    public synchronized void extraMedia(List<Scene> scenes, boolean reset) {
        if (scenes == null) {
            return;
        }
        for (Scene scene : scenes) {
            for (MediaObject mediaObject : scene.getAllMedia()) {
                attach(mediaObject, reset);
            }
        }
    }

    /**
     * 画中画的媒体
     */
    public synchronized void extraCollage(List<CollageInfo> collageInfos, boolean reset) {
        if (collageInfos == null) {
            return;
        }
        for (CollageInfo info : collageInfos) {
            attach(info.getMediaObject(), reset);
        }
    }

    public synchronized void extraCollageInsert(CollageInfo info) {
        if (info != null) {
            attach(info.getMediaObject(), false);
        }
    }

    public synchronized void extraCollageRemove(CollageInfo info) {
        if (info == null || info.getMediaObject() == null) {
            return;
        }
        MediaObject mediaObject = info.getMediaObject();
        mediaObject.setExtraDrawListener(null);
        // Clearing the media's draw listener before releasing the listener stops the media from
        // calling into a released listener.
        ExtraPreviewFrameListener listener = mListeners.remove(mediaObject.getId());
        if (listener != null) {
            listener.release();
        }
    }

    /**
     * 人像抠图: 开 (或再点一次关) 这个媒体的抠像
     */
    public synchronized void keyingSegment(Context context, MediaObject mediaObject) {
        if (mediaObject == null || !(mediaObject.getTag() instanceof VideoOb)) {
            return;
        }
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        // The toggle maps 1 to 0 and every other value to 1, so 0 becomes 1 and 2 also becomes 1.
        videoOb.setSegment(videoOb.getSegment() == 1 ? 0 : 1);
        attach(mediaObject, false);
    }

    /**
     * Only media carrying a VideoOb are processed, as the listener reads its settings there.
     */
    private void attach(MediaObject mediaObject, boolean reset) {
        if (mediaObject == null || !(mediaObject.getTag() instanceof VideoOb)) {
            return;
        }
        ExtraPreviewFrameListener listener = mListeners.get(mediaObject.getId());
        // With reset the old listener is released and a fresh one built for this media; otherwise
        // the listener already stored under the id is reused, even if it was built for another
        // MediaObject with the same id.
        if (listener != null && reset) {
            listener.release();
            listener = null;
        }
        if (listener == null) {
            listener = new ExtraPreviewFrameListener(mediaObject);
            mListeners.put(mediaObject.getId(), listener);
        }
        // The listener is set again even when it is reused, so a media object that was rebuilt
        // picks it up.
        mediaObject.setExtraDrawListener(listener);
    }

    /**
     * 退出编辑: 释放全部监听与人脸检测
     */
    public synchronized void release() {
        for (ExtraPreviewFrameListener listener : mListeners.values()) {
            listener.release();
        }
        // Clearing the map after the loop means the next attach builds new listeners.
        mListeners.clear();
        if (mFaceEngine != null) {
            mFaceEngine.release();
            mFaceEngine = null;
        }
    }
}
