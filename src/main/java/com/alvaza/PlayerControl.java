package com.alvaza;

import android.graphics.Bitmap;

/**
 * The Interface Video PlayerControl.
 */
public interface PlayerControl {
    /**
     * The listener interface for receiving onPlayer events.
     */
    abstract class PlayerListener {
        /**
         * Only the prepared, completion and position callbacks must be implemented. onFrame and
         * both error callbacks have defaults.
         */
        public abstract void onPlayerPrepared();

        public abstract void onPlayerCompletion();

        public void onFrame(Bitmap bmp) {
        }

        public abstract void onGetCurrentPosition(float current);

        /**
         * This form drops the info string and delegates to the two-argument form. Overriding
         * either one is enough to handle errors.
         */
        public boolean onPlayerError(int error, int extra, String info) {
            return onPlayerError(error, extra);
        }

        /**
         * On player error.
         *
         * @param what the what
         * @param time the time
         * @return true, if successful
         */
        public boolean onPlayerError(int what, int time) {
            // With neither error method overridden, every error is reported as not handled.
            return false;
        }
    }

    /**
     * The Interface On seek complete listener.
     */
    interface OnSeekCompleteListener {

        /**
         * On seek complete.
         *
         * @param seekPosition the seek position
         */
        void onSeekComplete(float seekPosition);
    }


    /**
     * 设置预览监听
     *
     * @param listener 该监听
     */
    void setOnPlaybackListener(PlayerListener listener);

    /**
     * 从参数seekTime时间点开始播放。
     *
     * @param seekTime 开始播放的时间
     */
    void start(float seekTime);

    /**
     * 从当前位置开始播放。
     */
    void start();

    /**
     * 暂停预览
     */
    void pause();

    /**
     * 停止预览
     */
    void stop();

    /**
     * 检测是否正在预览。
     */
    boolean isPlaying();

    /**
     * 获取当前播放时间.
     *
     * @return 正在执行中播放的时间 该时间以秒为单位。
     */
    float getCurrentPosition();

    /**
     * 获取全部时间。
     *
     * @return the duration
     */
    float getDuration();

    /**
     * 播放停止，删除全部任务，并置空所有数据(慎用)。
     */
    void reset();

    /**
     * 将Editor的状态切换到BUILD状态，该状态下，Editor开始处理数据，可以看做一种加载数据的状态
     */
    void build();

    /**
     * 切换到播放器的指定时间点
     *
     * @param seekTime 开始播放的时间
     */
    void seekTo(float seekTime);

    /**
     * The interface On info listener. Allows apps to receive messages
     */
    interface OnInfoListener {
        /**
         * Called to indicate an info or a warning Error.
         *
         * @param what  the error Error
         * @param extra an extra code, specific to the Error. Typically
         *              implementation dependent.
         * @param other the other
         * @return True if the method handled the Error, false if it didn't.
         */
        boolean onInfo(int what, int extra, Object other);
    }

    /**
     * Sets the on info listener.
     *
     * @param listener the listener
     */
    void setOnInfoListener(OnInfoListener listener);

    /**
     * Sets the on seek complete listener.
     *
     * @param seekCompleteListener the seek complete listener
     */
    void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener);

}
