/*
 * Makes picture-in-picture thumbnails for one source file at a time and stores them in
 * ThumbNailCache under keys the caller supplies. down selects the file through setMedia and
 * requests one image per time. downloadImage skips keys already cached or in progress and runs the
 * work on EditThreadPoolUtils. Still images are decoded from the file directly, while other media
 * are read through a VirtualVideo kept for the current path and released when the path changes.
 * The instance monitor guards mPath, mVirtualVideo and mLoading.
 */
package com.pelvovik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.utils.cache.ThumbNailCache;

import java.util.HashSet;
import java.util.Set;

/**
 * 画中画缩略图: 按素材里的时间取图, 存入 ThumbNailCache
 */
public class ThumbNailPIPDownUtils {

    /**
     * 缩略图的宽 (高按素材比例)
     */
    private static final int THUMB_WIDTH = 120;

    private static volatile ThumbNailPIPDownUtils sInstance;

    public static ThumbNailPIPDownUtils getInstance() {
        if (sInstance == null) {
            synchronized (ThumbNailPIPDownUtils.class) {
                if (sInstance == null) {
                    sInstance = new ThumbNailPIPDownUtils();
                }
            }
        }
        return sInstance;
    }

    private ThumbNailPIPDownUtils() {
    }

    /**
     * 当前取图的素材与为它建的视频
     */
    private String mPath;
    /**
     * Built lazily by snapshot for mPath and reused for later frames of that file; setMedia
     * releases it when the path changes.
     */
    private VirtualVideo mVirtualVideo;
    /**
     * Keys with a task queued or running; a key is added before its task is queued and removed
     * when the task ends, whatever the outcome.
     */
    private final Set<String> mLoading = new HashSet<>();

    /**
     * 取 info 的全部缩略图
     */
    public void down(CollageInfo info) {
        if (info == null || info.getMediaObject() == null) {
            return;
        }
        setMedia(info.getMediaObject().getMediaPath());
        for (Integer time : info.getTime()) {
            // getThumbTime maps each time to a position in the source and getKey maps it to the
            // cache key; all these requests use priority 0.
            downloadImage(info.getThumbTime(time), info.getKey(time), 0);
        }
    }

    private synchronized void setMedia(String path) {
        // A null path keeps the current media, and the same path keeps the cached video, so
        // repeated calls for one file reuse it.
        if (path != null && !path.equals(mPath)) {
            mPath = path;
            if (mVirtualVideo != null) {
                mVirtualVideo.release();
                mVirtualVideo = null;
            }
        }
    }

    /**
     * 取当前素材 time (ms, 素材里的位置) 处的图, 存到 key 下; 已有或正在取时不再取
     *
     * @param priority 越大越先取
     */
    public void downloadImage(int time, String key, int priority) {
        final String path;
        synchronized (this) {
            // The path is captured under the lock, so the task reads the file that was current
            // when it was requested, even if setMedia changes it before the task runs.
            path = mPath;
            // add returns false for a key already loading, so duplicate requests queue only one
            // task; a key already in the cache queues none.
            if (path == null || ThumbNailCache.getInstance().getCache(key) != null || !mLoading.add(key)) {
                return;
            }
        }
        EditThreadPoolUtils.getInstance().execute(new Task(priority) {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = snapshot(path, time);
                    if (bitmap != null) {
                        ThumbNailCache.getInstance().addCache(key, bitmap);
                    }
                } finally {
                    // Removing the key even on failure or exception lets a later request try
                    // again, since a failed snapshot leaves nothing in the cache.
                    synchronized (ThumbNailPIPDownUtils.this) {
                        mLoading.remove(key);
                    }
                }
            }
        });
    }

    private Bitmap snapshot(String path, int time) {
        try {
            MediaObject media = new MediaObject(path);
            int width = THUMB_WIDTH;
            // Height keeps the source's shape at width 120: 1920×1080 gives 120*1080/1920 = 67,
            // and an unknown width gives a 120×120 square.
            int height = media.getWidth() > 0 ? Math.max(1, width * media.getHeight() / media.getWidth()) : width;
            if (Utils.isImage(media) && !media.isMotionImage()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Still images skip the video path and are decoded subsampled: a 1920-wide image
                // gives 1920/120 = 16; motion images go through the video below.
                options.inSampleSize = Math.max(1, media.getWidth() / width);
                return BitmapFactory.decodeFile(path, options);
            }
            VirtualVideo video;
            synchronized (this) {
                // A video is built for this call when none is cached or the current media has
                // changed since the request; it is kept for reuse only if its path is still
                // current.
                if (mVirtualVideo == null || !path.equals(mPath)) {
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(media);
                    video = new VirtualVideo();
                    video.addScene(scene);
                    if (path.equals(mPath)) {
                        mVirtualVideo = video;
                    }
                } else {
                    video = mVirtualVideo;
                }
                // The whole snapshot runs under the instance lock, so snapshots happen one at a
                // time and setMedia cannot release the video while it is in use.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                boolean ok = video.getSnapshot(Utils.getContext(), Utils.ms2s(time), bitmap, true);
                // A video built for a path that is no longer current is released right after use,
                // while the cached one is kept.
                if (video != mVirtualVideo) {
                    video.release();
                }
                if (ok) {
                    return bitmap;
                }
                // On failure the bitmap is recycled and null is returned, so nothing goes into the
                // cache.
                bitmap.recycle();
            }
        } catch (InvalidArgumentException e) {
            // An unusable source is only logged, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Higher priority first; equal ones keep their order.
     */
    private abstract static class Task implements Runnable, Comparable<Task> {
        /**
         * Shared counter that gives each task its creation order; increments are guarded by the
         * Task class lock.
         */
        private static long sSequence;
        private final int mPriority;
        private final long mSequence;

        Task(int priority) {
            mPriority = priority;
            synchronized (Task.class) {
                mSequence = sSequence++;
            }
        }

        @Override
        public int compareTo(Task o) {
            // Arguments are swapped so a higher priority sorts first: 5 before 0. Equal priorities
            // fall through to the sequence, compared ascending, so the older task comes first.
            if (mPriority != o.mPriority) {
                return Integer.compare(o.mPriority, mPriority);
            }
            return Long.compare(mSequence, o.mSequence);
        }
    }
}
