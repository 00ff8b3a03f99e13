/*
 * Pauses playback and reads the play position, then turns it into a time inside the chosen media.
 * On a ThreadPoolUtils pool thread, it renders only a copy of that media into a bitmap. The frame
 * reaches the OnCutoutListener in onEnd only if rendering succeeded and a listener is set at that
 * moment. One VirtualVideo is kept in mSnapshotVideo and reused across requests until release()
 * frees it; getFrame and release are synchronized on the handler, so they never touch it at the
 * same time.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * 抠图(色度抠像): takes the frame of a media at the play position, for the colour picker.
 */
public class MediaCutoutHandler {

    private final Context mContext;
    private final VideoHandlerListener mVideoListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCutoutListener mListener;
    private VirtualVideo mSnapshotVideo;

    public MediaCutoutHandler(Context context, VideoHandlerListener listener) {
        mContext = context;
        mVideoListener = listener;
    }

    public void setListener(OnCutoutListener listener) {
        mListener = listener;
    }

    /**
     * Pauses, and hands the frame of mediaObject at the play position to the listener.
     */
    public void onCutout(MediaObject mediaObject) {
        if (mediaObject == null) {
            return;
        }
        mVideoListener.onVideoPause();
        float position = Utils.ms2s(mVideoListener.getCurrentPosition());
        // The frame is taken of the media alone, without its filters and position.
        float time = Math.max(0, Math.min(position - mediaObject.getTimelineFrom(), mediaObject.getDuration()));
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private Bitmap mBitmap;

            @Override
            public void onBackground() {
                mBitmap = getFrame(mediaObject, time);
            }

            @Override
            public void onEnd() {
                // The listener is read here, not captured when the request starts, so clearing it
                // before the frame is ready drops the frame.
                if (mBitmap != null && mListener != null) {
                    mListener.onCutout(mBitmap);
                }
            }
        });
    }

    private synchronized Bitmap getFrame(MediaObject mediaObject, float time) {
        // Only the copy has its show rect cleared and its angle zeroed; the media passed in keeps
        // its own values.
        MediaObject media = mediaObject.copy();
        media.setShowRectF(null);
        media.setShowAngle(0);
        int width = Math.max(2, media.getWidth());
        int height = Math.max(2, media.getHeight());
        // Frames are at most 720 on the long side.
        float scale = Math.min(1f, 720f / Math.max(width, height));
        width = Math.max(2, (int) (width * scale));
        height = Math.max(2, (int) (height * scale));
        if (mSnapshotVideo == null) {
            mSnapshotVideo = new VirtualVideo();
        } else {
            // Reset empties the scenes of the previous request before the new one is added.
            mSnapshotVideo.reset();
        }
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(media);
        mSnapshotVideo.addScene(scene);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (mSnapshotVideo.getSnapshot(mContext, time, bitmap)) {
            return bitmap;
        }
        // On a failed snapshot the bitmap is freed and null is returned, so onEnd calls no
        // listener.
        bitmap.recycle();
        return null;
    }

    public synchronized void release() {
        mHandler.removeCallbacksAndMessages(null);
        if (mSnapshotVideo != null) {
            // After this a later getFrame builds a new VirtualVideo.
            mSnapshotVideo.release();
            mSnapshotVideo = null;
        }
    }

    public interface OnCutoutListener {
        /**
         * @param bitmap the frame to pick the colour from
         */
        void onCutout(Bitmap bitmap);
    }
}
