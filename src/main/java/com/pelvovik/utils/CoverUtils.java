/*
 * Renders one frame of a video timeline into a bitmap sized from an aspect ratio and saves it as a
 * JPEG in the temp folder. The listener fills a new VirtualVideo, then getSnapshot draws the frame
 * at the given time. The bitmap is recycled and the video released whether or not this succeeds.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.VirtualVideo;

/**
 * 封面: 截取视频某一时刻的画面存为图片
 */
public class CoverUtils {

    /**
     * 封面较短一边的像素
     */
    private static final int COVER_MIN_SIDE = 720;

    /**
     * 往截图用的视频里加入内容 (与预览相同)
     */
    public interface DataSourceListener {
        void addDataSource(VirtualVideo video);
    }

    /**
     * 不在主线程调用
     *
     * @param asp    宽高比
     * @param atTime 时刻 (秒)
     * @return 封面图片的路径, 截图失败时为 null
     */
    public static String getCover(Context context, float asp, float atTime, DataSourceListener listener) {
        // A zero, negative or NaN ratio falls back to a square.
        if (asp <= 0 || Float.isNaN(asp)) {
            asp = 1f;
        }
        int width;
        int height;
        // The shorter side is always 720: asp 0.5625 gives 720×1280, and asp 1.7778 gives
        // 1280×720.
        if (asp < 1) {
            width = COVER_MIN_SIDE;
            height = Math.round(COVER_MIN_SIDE / asp);
        } else {
            height = COVER_MIN_SIDE;
            width = Math.round(COVER_MIN_SIDE * asp);
        }
        VirtualVideo video = new VirtualVideo();
        listener.addDataSource(video);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        String path = null;
        try {
            if (video.getSnapshot(context, atTime, bitmap, true)) {
                String file = PathUtils.getTempFileNameForSdcard("cover", "jpg");
                if (BitmapUtils.saveBitmapToFile(bitmap, file)) {
                    path = file;
                }
            }
        } finally {
            // Runs on success, failure and exceptions alike. The JPEG is already on disk by then,
            // so the pixels are no longer needed.
            bitmap.recycle();
            video.release();
        }
        return path;
    }
}
