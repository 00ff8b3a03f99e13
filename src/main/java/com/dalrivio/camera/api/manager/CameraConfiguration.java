/*
 * Immutable recording settings, made with Builder and passed between components as a Parcelable.
 * The private constructor copies every Builder field, and Builder.get() is the only way to make
 * one outside the Parcel path. writeToParcel and the Parcel constructor must handle the seven
 * fields in the same order and with the same widths, an int per number and a byte per boolean, or
 * values land in the wrong fields.
 */
package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 拍摄配置
 */
public class CameraConfiguration implements Parcelable {
    /**
     * 界面类型: 0 拍照+录像(有比例), 1/2 拍照+录像, 3 15s MV, 4/5 AE 模板
     */
    public final int cameraUIType;
    /**
     * 是否允许配乐
     */
    public final boolean enablePlayMusic;
    /**
     * 是否静音录制
     */
    public final boolean audioMute;
    /**
     * 默认后置摄像头
     */
    public final boolean dafaultRearCamera;
    /**
     * 录制最长时间(ms)，0 不限制
     */
    public final int recordVideoMaxTime;
    /**
     * 帧率
     */
    private final int recordVideoFrameRate;
    /**
     * 关键帧间隔(秒)
     */
    public final int recordVideoKeyFrameTime;

    /**
     * Fields are final, so settings cannot change after get().
     */
    private CameraConfiguration(Builder builder) {
        cameraUIType = builder.cameraUIType;
        enablePlayMusic = builder.enablePlayMusic;
        audioMute = builder.audioMute;
        dafaultRearCamera = builder.dafaultRearCamera;
        recordVideoMaxTime = builder.recordVideoMaxTime;
        recordVideoFrameRate = builder.recordVideoFrameRate;
        recordVideoKeyFrameTime = builder.recordVideoKeyFrameTime;
    }

    /**
     * Frame rate is the only private field; it is read through this getter.
     */
    public int getRecordVideoFrameRate() {
        return recordVideoFrameRate;
    }

    public static class Builder {
        /**
         * An untouched builder gives UI type 0, music allowed, sound recorded, no rear camera by
         * default, no time limit, 30 fps and a key frame every second.
         */
        private int cameraUIType = 0;
        private boolean enablePlayMusic = true;
        private boolean audioMute = false;
        private boolean dafaultRearCamera = false;
        private int recordVideoMaxTime = 0;
        private int recordVideoFrameRate = 30;
        private int recordVideoKeyFrameTime = 1;

        public Builder setCameraUIType(int type) {
            cameraUIType = type;
            return this;
        }

        public Builder enablePlayMusic(boolean enable) {
            enablePlayMusic = enable;
            return this;
        }

        public Builder setAudioMute(boolean mute) {
            audioMute = mute;
            return this;
        }

        public Builder setDefaultRearCamera(boolean rear) {
            dafaultRearCamera = rear;
            return this;
        }

        /**
         * Milliseconds; 0 means no limit. Like the other setters, it stores the value unchecked.
         */
        public Builder setVideoMaxTime(int maxTimeMs) {
            recordVideoMaxTime = maxTimeMs;
            return this;
        }

        public Builder setRecordVideoFrameRate(int frameRate) {
            recordVideoFrameRate = frameRate;
            return this;
        }

        public Builder setRecordVideoKeyFrameTime(int keyFrameTime) {
            recordVideoKeyFrameTime = keyFrameTime;
            return this;
        }

        /**
         * Each call builds a new instance from the current values, so later builder changes leave
         * earlier results untouched.
         */
        public CameraConfiguration get() {
            return new CameraConfiguration(this);
        }
    }

    /**
     * Each boolean comes back from one byte, and any non-zero byte means true.
     */
    protected CameraConfiguration(Parcel in) {
        cameraUIType = in.readInt();
        enablePlayMusic = in.readByte() != 0;
        audioMute = in.readByte() != 0;
        dafaultRearCamera = in.readByte() != 0;
        recordVideoMaxTime = in.readInt();
        recordVideoFrameRate = in.readInt();
        recordVideoKeyFrameTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cameraUIType);
        dest.writeByte((byte) (enablePlayMusic ? 1 : 0));
        dest.writeByte((byte) (audioMute ? 1 : 0));
        dest.writeByte((byte) (dafaultRearCamera ? 1 : 0));
        dest.writeInt(recordVideoMaxTime);
        dest.writeInt(recordVideoFrameRate);
        dest.writeInt(recordVideoKeyFrameTime);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<CameraConfiguration> CREATOR = new Creator<CameraConfiguration>() {
        @Override
        public CameraConfiguration createFromParcel(Parcel in) {
            return new CameraConfiguration(in);
        }

        @Override
        public CameraConfiguration[] newArray(int size) {
            return new CameraConfiguration[size];
        }
    };
}
