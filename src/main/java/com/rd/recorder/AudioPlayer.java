/*
 * Java front end for a native media player. The constructor runs the static native_init, and
 * finalize calls native_finalize only when nativeContext is nonzero. Path, surface, playback,
 * seeking, snapshot and rate calls are all native methods that work through that handle.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.view.Surface;

public class AudioPlayer {
    /**
     * Zero means there is no native state, and finalize then skips native_finalize.
     */
    private int nativeContext; // accessed by native methods

    public AudioPlayer() {
        native_init();
    }

    @Override
    protected void finalize() {
        if (nativeContext != 0) {
            native_finalize();
        }
    }

    private native void native_stop();


    /**
     * 设置播放器路径
     *
     * @param path 路径
     */
    private native void native_setDataSource(String path);

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native void native_seekTo(int msec);

    private native void native_enableDropFrame(boolean isEnable);

    private native void native_prepareAsync();

    private native void native_start();

    private native void native_pause();

    private native boolean native_isPlaying();

    private native void native_reset();

    private native void native_release();


    /**
     * Because it is static synchronized, snapshot calls from every instance are serialized on the
     * class lock.
     */
    private static synchronized native boolean native_getSnapshot(long time, Bitmap obj, boolean clear);

    /**
     * 设置视频输出的surface
     *
     * @param surf 输出的surface
     */
    private native void native_setVideoSurface(Surface surf);


    public final static native void native_init();

    private final native void native_setup(Object mediaplayer_this, boolean enableVideo);

    private final native void native_finalize();

    private native void native_setRateRange(long start, long end, float rate);

}
