package com.alvaza;

import android.content.Context;
import android.util.Log;

import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MusicFilterType;
import com.alvaza.utils.internal.AppHandler;

/**
 * 音频播放器(没有视频画面)，用于音频的声音播放。
 */
public class MusicPlayer {
    private static final String TAG = "MusicPlayer";
    private Music mMusic;
    private VirtualAudio mEveEditor;
    private OnProgressListener mProgressListener;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnErrorListener mOnErrorListener;

    /**
     * If the core is not initialized yet, the constructor tries AppHandler.initializeAfterCrash. A
     * failure there is only logged, and the VirtualAudio is still created.
     */
    public MusicPlayer(Context context) {
        if (!CoreHelper.isInitialized()) {
            try {
                AppHandler.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
                Log.e(TAG, "MusicPlayer : AlvaZa  not be initialized....");
            }
        }
        mEveEditor = new VirtualAudio(context);
        // Each engine callback goes to whichever listener field is set when the callback fires, so
        // listeners may be set after construction. The callbacks pass this wrapper, not the
        // engine, and an event with no listener set is dropped.
        mEveEditor.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(MusicPlayer.this);
                }
            }

            @Override
            public void onPlayerCompletion() {
                if (mCompletionListener != null) {
                    mCompletionListener.onCompletion(MusicPlayer.this);
                }
            }

            @Override
            public void onGetCurrentPosition(float current) {
                if (mProgressListener != null) {
                    mProgressListener.onProgress(MusicPlayer.this, current);
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra, String msg) {
                if (mOnErrorListener != null) {
                    return mOnErrorListener.onError(MusicPlayer.this, what, extra, msg);
                }
                // With no error listener, the base three-argument onPlayerError decides the
                // result. It delegates to the two-argument form, which returns false unless
                // overridden.
                return super.onPlayerError(what, extra, msg);
            }
        });
    }

    /**
     * 设置待播放的音频路径。
     *
     * @param path 音频路径。
     */
    public void setDataSource(String path) {
        setDataSource(path, 0f);
    }

    /**
     * 设置待播放的音频路径。
     *
     * @param path     音频路径。
     * @param duration 指定音频的参与制作时长<br>
     *                 如果duration参数小于等于0，不指定时长<br>
     */
    public void setDataSource(final String path, final float duration) {
        // A duration of zero or less, including the 0 passed by the one-argument overload, means
        // no fixed duration, so the single-argument Music constructor is used.
        if (duration <= 0) {
            mMusic = new Music(path);
        } else {
            mMusic = new Music(path, duration);
        }
        // The engine is reset before adding, so it only ever holds the newest Music and any
        // previous source is dropped.
        mEveEditor.reset();
        try {
            mEveEditor.addMusic(mMusic);
        } catch (InvalidArgumentException e) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, -9, 0, e.getMessage());
            }
        }
    }

    /**
     * 设置声音滤镜(混音)
     *
     * @param type MusicFilterType
     */
    public void setMusicFilter(MusicFilterType type) {
        // Uses a default mix factor of 0.5.
        setMusicFilter(type, 0.5f);
    }

    /**
     * 设置声音滤镜(混音).
     *
     * @param type   MusicFilterType
     * @param factor 混音因子，范围为[0,1]
     */
    public void setMusicFilter(MusicFilterType type, float factor) {
        setMusicFilter(type, factor, null, null);
    }

    /**
     * 设置声音滤镜(混音)
     *
     * @param type                MusicFilterType 类型
     * @param factor              混音因子，范围为[0,1] 默认0.5
     * @param customReverbOptions Null for Default 参考系统变音参数
     * @param echoReverbOptions   Null for Default 参考系统回音参数
     */
    public void setMusicFilter(MusicFilterType type, float factor, MusicFilterType.MusicReverbOption[] customReverbOptions, MusicFilterType.MusicReverbOption[] echoReverbOptions) {
        // The filter is ignored for a null type, and before any setDataSource or after reset.
        if (mMusic != null && type != null) {
            mMusic.setMusicFilter(type, factor, customReverbOptions, echoReverbOptions);
        }
    }

    /**
     * 设置音量(混音因子)
     */
    public void setFactor(int factor) {
        // The int goes to setMixFactor unchanged. setVolume maps 0 to 1 onto this same integer
        // scale.
        if (mMusic != null) {
            mMusic.setMixFactor(factor);
        }
    }

    /**
     * 设置播放速度
     */
    public void setSpeed(float speed) {
        if (mMusic != null) {
            mMusic.setSpeed(speed);
        }
    }

    /**
     * 设置截取原始音乐文件时长 ，为true mMusic必须为不为空时有效 否则无效
     *
     * @return mMusic不为空设置成功则返回true 否则设置失败返回FALSE
     */
    public boolean setTimeRange(float startTime, float endTime) {
        // Returns false only when there is no data source. The range values themselves are not
        // checked here.
        if (mMusic != null) {
            mMusic.setTimeRange(startTime, endTime);
            return true;
        }
        return false;
    }

    /**
     * 立即跳转到播放进度指定位置。
     *
     * @param time 时间（秒）
     */
    public void seekTo(float time) {
        if (mEveEditor != null) {
            mEveEditor.seekTo(time);
        }
    }

    /**
     * 设置音量
     *
     * @param volume 该值为比例值，0-1 直接对音量进行，如果该值超出范围，则限制在0-1之间
     * @return 如果设置成功返回true 失败则返回false
     */
    public boolean setVolume(float volume) {
        if (mMusic != null) {
            // The volume is clamped to [0,1], then scaled to an integer with truncation. For
            // example, 0.755 becomes 75, 1.5 becomes 100 and -0.2 becomes 0.
            volume = Math.max(0.0f, (Math.min(1.0f, volume)));
            mMusic.setMixFactor((int) (volume * 100.0f));
            return true;
        }
        return false;
    }

    /**
     * 是否单首循环播放，如果为true，单首循环播放
     */
    public void setAutoRepeat(boolean autoRepeat) {
        mEveEditor.setAutoRepeat(autoRepeat);
    }

    public void start() {
        mEveEditor.start();
    }

    public void pause() {
        mEveEditor.pause();
    }

    public void stop() {
        mEveEditor.stop();
    }

    public boolean isPlaying() {
        return mEveEditor.isPlaying();
    }

    public float getCurrentPosition() {
        return mEveEditor.getCurrentPosition();
    }

    public float getDuration() {
        return mEveEditor.getDuration();
    }

    /**
     * 移除所有音乐和重置播放状态
     */
    public void reset() {
        // Clears the engine and drops the Music. Filter, volume, factor and range calls then
        // return without effect until the next setDataSource.
        mEveEditor.reset();
        if (mMusic != null)
            mMusic = null;
    }

    public void build() {
        mEveEditor.build();
    }

    /**
     * 释放资源，释放Music
     */
    public void release() {
        // A second release does nothing. Afterwards mEveEditor is null, and only seekTo and
        // release check for that.
        if (mEveEditor != null) {
            mEveEditor.cleanUp();
            mEveEditor = null;
        }
        if (mMusic != null) {
            mMusic = null;
        }
    }


    /**
     * Every call installs a new adapter that replaces the previous one. With a null listener the
     * adapter always returns false.
     */
    public void setOnInfoListener(final OnInfoListener listener) {
        mEveEditor.setOnInfoListener(new PlayerControl.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra, Object other) {
                if (listener != null) {
                    return listener.onInfo(MusicPlayer.this, what, extra, other);
                }
                return false;
            }
        });
    }

    /**
     * The engine's what and extra values arrive unchanged as error and time.
     */
    public interface OnInfoListener {
        /**
         * Called to indicate an info or a warning Error.
         *
         * @param player the MusicPlayer the warning Error concerns
         * @param error  the type of Error that has occurred
         * @param time   an extra code, specific to the Error. Typically
         *               implementation dependent.
         * @param other  the other
         */
        boolean onInfo(MusicPlayer player, int error, int time, Object other);
    }

    public void setOnPreparedListener(OnPreparedListener mOnPreparedListener) {
        this.mOnPreparedListener = mOnPreparedListener;
    }

    /**
     * 设置播放完成回调函数
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    /**
     * 设置错误回调函数
     */
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * 设置进度回调函数
     */
    public void setProgressListener(OnProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    /**
     * The interface On completion listener allows apps to receive notification of events
     * relating to completion.
     */
    public interface OnCompletionListener {
        /**
         * Called when meaningful work complete.
         */
        void onCompletion(MusicPlayer musicPlayer);
    }

    /**
     * The interface On prepared listener. Allows apps to receive messages
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         */
        void onPrepared(MusicPlayer mp);
    }

    /**
     * The interface On progress listener. Allows apps to receive messages
     */
    public interface OnProgressListener {
        void onProgress(MusicPlayer mp, float currentTime);
    }

    /**
     * The interface On error listener. Allows apps to receive messages
     */
    public interface OnErrorListener {
        /**
         * Every call from this class passes a String as msg: the engine's message, or the
         * exception message from setDataSource.
         */
        boolean onError(MusicPlayer mp, int what, int extra, Object msg);
    }

}
