/*
 * Preloads image assets for Lottie playback ahead of the current progress. setLottieThumbs stores
 * the time-ranged thumbs and registers background keys with the ImageAssetManager. setProgress
 * throttles calls and starts a pool-thread job that asks the manager to check each thumb
 * overlapping [progress, progress + delay]. When that window runs past the last thumb, the job
 * also checks the head. setImageAssetManager must be called before setProgress, because preLoad
 * uses the manager without a null check.
 */
package com.rd.lottie;

import com.rd.lottie.manager.ImageAssetManager;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.utils.internal.LottieThumb;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：lottie加载
 */
class LottiePreLoadHandler {
    private ImageAssetManager mImageAssetManager;

    /**
     * This list may be replaced from another thread while a preload job reads it, hence volatile.
     */
    private volatile List<LottieThumb> mMediaList;
    private String TAG = "LottiePreLoadHandler";
    private float mLastProgress = 0f;
    private volatile boolean isRunning = false;
    /**
     * Look-ahead length in the same units as progress and thumb start/end: 3000 normally, 2000
     * when exporting.
     */
    private int delay = 3000;

    void setUseByExporting(boolean ex) {
        if (ex) {
            delay = 2000;
        } else {
            delay = 3000;
        }
    }

    /**
     * When a manager is set, bg must not be null because its size is read. Thumbs are stored even
     * without a manager.
     */
    void setLottieThumbs(List<LottieThumb> thumbs, List<LottieThumb> bg, AEFragmentInfoImpl aeFragmentInfo) {
        this.mMediaList = thumbs;
        if (mImageAssetManager != null) {
            mImageAssetManager.setAEFragmentInfo(aeFragmentInfo);
            final int size = bg.size();
            if (size > 0) {
                ArrayList<String> bgKeys = new ArrayList<>();
                for (int i = 0; i < size; i++)
                    bgKeys.add(bg.get(i).getLottieKey());
                // The whole key list is registered first, and then each key is checked one by one.
                // An empty bg clears the manager's list with null.
                mImageAssetManager.setBgList(bgKeys);
                for (int i = 0; i < size; i++) {
                    mImageAssetManager.checkBg(bgKeys.get(i));
                }
            } else
                mImageAssetManager.setBgList(null);
        }
        LogUtil.i(TAG, "setLottieThumbs: " + thumbs + " \nbg:" + bg + " \nAE:" + aeFragmentInfo);
    }

    void setImageAssetManager(ImageAssetManager manager) {
        mImageAssetManager = manager;
    }

    /**
     * Resetting mLastProgress lets the next setProgress pass the throttle. With the flag, a
     * preload from 0 is started at once.
     */
    public void reset(boolean volatileClearCache) {
        mLastProgress = 0f;
        if (volatileClearCache)
            setProgress(0f);
    }

    public void clearCache() {
        if (mImageAssetManager != null)
            mImageAssetManager.clearCache();
    }

    /**
     * 进度
     *
     * @param progress 进度
     */
    void setProgress(final float progress) {
        // Throttle example with delay 3000: progress 1000 stores 4000, and a later call passes
        // only when 4000 < p + 1800, that is p > 2200. Moving backward skips preloading until
        // reset.
        final float nProgress = progress + delay;
        if (mLastProgress < progress + delay * 0.6) {
            mLastProgress = nProgress;
        } else
            return;
        // mLastProgress has already advanced, so a call rejected here because a job is running
        // does not get retried for this window.
        if (isRunning || mMediaList == null)
            return;
        // Marks a job in flight so later calls return early until the finally block clears the
        // flag.
        isRunning = true;

        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                try {
                    final float len = progress + delay;
                    preLoad(progress, len);

                    //尾部射出时,自动加载头部
                    final List<LottieThumb> list = mMediaList;
                    // If the window ends past the last thumb's end, the range [0, delay] is also
                    // preloaded, so the start is ready when playback loops.
                    if (list != null && list.size() - 1 >= 0 && len > list.get(list.size() - 1).getEnd()) {
                        preLoad(0, delay);
                    }
                } finally {
                    isRunning = false;
                }
            }
        });
    }

    /**
     * 加载位图，只判断时间
     *
     * @param start 开始
     * @param end   结束
     */
    private void preLoad(float start, float end) {
        List<LottieThumb> thumbs = getPreLoadList(start, end);
        final int length = thumbs.size();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                LottieThumb thumb = thumbs.get(i);

                mImageAssetManager.check(thumb.getLottieKey());
            }
            thumbs.clear();
        }
    }

    /**
     * The overlap test is inclusive at both ends. A thumb covering [1000, 2000] matches the window
     * [2000, 5000] because 1000 <= 5000 and 2000 >= 2000.
     */
    private List<LottieThumb> getPreLoadList(float start, float end) {
        List<LottieThumb> thumbs = new ArrayList<>();
        final int length = mMediaList.size();
        for (int i = 0; i < length; i++) {
            LottieThumb thumb = mMediaList.get(i);
            //与时间段有交集的元素
            if (thumb.getStart() <= end && thumb.getEnd() >= start) {
                thumbs.add(thumb);
            }
        }
        return thumbs;
    }

}
