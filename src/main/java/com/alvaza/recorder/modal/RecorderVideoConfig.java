/*
 * Holds video capture settings in one fixed 20-slot int array, with each setting at a constant
 * index; slot 0 and slots 12 to 19 are never read or written here. Setters write slots directly,
 * and setVideoSize also copies width and height into the Size object that getVideoSize returns;
 * the array constructor refreshes that copy after copying the array. Preview width and height fall
 * back to the video size while their slots are zero, so equals, equalsForFastJoin and the preview
 * getters see the video size until a preview size is set. getConfiguration hands out the live
 * array, so writes through it do not update the Size copy.
 */
package com.alvaza.recorder.modal;

import com.alvaza.recorder.RecorderManager;

import java.io.Serializable;

/**
 * 录制采集的配置内容
 */
public class RecorderVideoConfig implements Serializable {
    private static final long serialVersionUID = 238502678357446306L;

    public static final int PROFILE_LOW_QUALITY = 0;
    public static final int PROFILE_MEDIUM_QUALITY = 1;
    public static final int PROFILE_HIGH_QUALITY = 2;

    private RecorderManager.Size mVideoSize = new RecorderManager.Size(0, 0);

    /**
     * Length 20 is fixed. Slots 1 and 2 hold the surface size, 3 and 4 bitrate and frame rate, 5
     * and 6 video size, 7 and 8 preview size, 9 camera facing, 10 rotation and 11 key frame time.
     */
    private int[] configuration = new int[20];

    private static final int WIDTH_POSITION = 1;
    private static final int HEIGHT_POSITION = 2;
    private static final int VIDEO_BITRATE_POSITION = 3;
    private static final int VIDEO_FRAMERATE_POSITION = 4;
    private static final int VIDEO_WIDTH_POSITION = 5;
    private static final int VIDEO_HEIGHT_POSITION = 6;
    private static final int PREVIEW_WIDTH_POSITION = 7;
    private static final int PREVIEW_HEIGHT_POSITION = 8;
    private static final int VIDEO_ROTATE = 10;
    private static final int KEY_FRAME_TIME = 11;
    private static final int CAMERA_IS_FACING_FRONT = 9;
    private static final int SIZE = 20;

    public RecorderVideoConfig() {
    }

    /**
     * Copies the values slot by slot, so the input must use the same layout and have at most 20
     * elements or arraycopy throws; a shorter array leaves the remaining slots zero.
     */
    public RecorderVideoConfig(int[] configuration) {
        System.arraycopy(configuration, 0, this.configuration, 0,
                configuration.length);
        // The copy bypasses setVideoSize, so the Size copy has to be refreshed from the new slots
        // here.
        mVideoSize.width = getVideoWidth();
        mVideoSize.height = getVideoHeight();
    }


    @Override
    public boolean equals(Object o) {
        // Compares video size, effective preview size, frame rate, rotation and bitrate; key frame
        // time, surface size and camera facing do not affect the result.
        if (o instanceof RecorderVideoConfig) {
            RecorderVideoConfig rvOB = (RecorderVideoConfig) o;
            return getVideoWidth() == rvOB.getVideoWidth() && getVideoHeight() == rvOB.getVideoHeight()
                    && getPreviewWidth() == rvOB.getPreviewWidth()
                    && getPreviewHeight() == rvOB.getPreviewHeight()
                    && getVideoFrameRate() == rvOB.getVideoFrameRate()
                    && getVideoRotate() == rvOB.getVideoRotate()
                    && getVideoEncodingBitRate() == rvOB.getVideoEncodingBitRate();
        }
        return false;
    }

    /**
     * 与之前的配置进行对比，判断是否可以快速合成
     *
     * @param configuration 新的配制
     * @return 视频尺寸与预览尺寸一致时返回true
     */
    public boolean equalsForFastJoin(RecorderVideoConfig configuration) {

        // Compares sizes only, so bitrate or frame rate may differ. Because of the preview
        // fallback, a config with no preview set matches one whose preview was set equal to its
        // video size.
        return getVideoWidth() == configuration.getVideoWidth()
                && getVideoHeight() == configuration.getVideoHeight()
                && getPreviewWidth() == configuration.getPreviewWidth()
                && getPreviewHeight() == configuration.getPreviewHeight();
    }

    @Override
    public String toString() {
        // The id is the value of hashCode, which this class does not override.
        return String
                .format("vw:%d,vh:%d,pw:%d,ph:%d,bitrate:%d,frame rate:%d ,id:%d",
                        getVideoWidth(), getVideoHeight(), getPreviewWidth(),
                        getPreviewHeight(), getVideoEncodingBitRate(),
                        getVideoFrameRate(), hashCode());
    }

    public void setVideoEncodingBitRate(int videoEncodingBitRate) {
        configuration[VIDEO_BITRATE_POSITION] = videoEncodingBitRate;
    }

    public int getVideoEncodingBitRate() {
        return configuration[VIDEO_BITRATE_POSITION];
    }

    public void setVideoFrameRate(int videoFRamerate) {
        configuration[VIDEO_FRAMERATE_POSITION] = videoFRamerate;
    }

    public int getVideoFrameRate() {
        return configuration[VIDEO_FRAMERATE_POSITION];
    }

    /**
     * Zero and positive values are stored; a negative value is ignored and the previous key frame
     * time is kept.
     */
    public void setKeyFrameTime(int second) {
        if (second > 0)
            configuration[KEY_FRAME_TIME] = second;
        else if (second == 0)
            configuration[KEY_FRAME_TIME] = second;
    }

    public int getKeyFrameTime() {
        return configuration[KEY_FRAME_TIME];
    }

    public void setSurefaceSize(int width, int height) {
        configuration[WIDTH_POSITION] = width;
        configuration[HEIGHT_POSITION] = height;
    }

    public void setPreviewVideoSize(int width, int height) {
        setPreviewVideoSize(width, height, false);
    }

    /**
     * With isTimelinePreview, a video whose long side exceeds the preview's long side is reduced
     * to the preview size. For example, video 720x960 with preview 540x720 gives 960 > 720, so the
     * video becomes 540x720; a smaller video is never enlarged.
     */
    public void setPreviewVideoSize(int width, int height, boolean isTimelinePreview) {
        configuration[PREVIEW_WIDTH_POSITION] = width;
        configuration[PREVIEW_HEIGHT_POSITION] = height;
        if (isTimelinePreview) { //视频尺寸大于预览尺寸时  切换视频尺寸同预览尺寸一致
            int videoMax = Math.max(getVideoWidth(), getVideoHeight());
            int previewMax = Math.max(getPreviewWidth(), getPreviewHeight());
            if (videoMax > previewMax)
                setVideoSize(width, height);
        }
    }

    /**
     * Writing both the slots and the Size copy keeps getVideoSize in step; setting video slots any
     * other way leaves it stale.
     */
    public void setVideoSize(int width, int height) {
        configuration[VIDEO_WIDTH_POSITION] = width;
        configuration[VIDEO_HEIGHT_POSITION] = height;
        mVideoSize.width = width;
        mVideoSize.height = height;
    }


    public int getVideoWidth() {
        return configuration[VIDEO_WIDTH_POSITION];
    }

    public int getVideoHeight() {
        return configuration[VIDEO_HEIGHT_POSITION];
    }

    /**
     * Width over height as a float, for example 720x960 gives 0.75.
     */
    public float getVideoAspectRatio() {
        return getVideoWidth() * 1.0f / getVideoHeight();
    }

    public int getVideoRotate() {
        return configuration[VIDEO_ROTATE];
    }

    /**
     * Sets bitrate, frame rate, video size and key frame time together. Low quality gives 524288,
     * 15, 480x640 and 5; otherwise 2097152, 30, 720x960 and 1. Preview size and rotation are left
     * as they were.
     */
    public void setDefaultConfiguration(boolean lowQuality) {

        if (lowQuality) {
            setVideoEncodingBitRate(512 * 1024);
            setVideoFrameRate(15);
            setVideoSize(480, 640);
            setKeyFrameTime(5);
        } else {
            setVideoEncodingBitRate(2 * 1024 * 1024);
            setVideoFrameRate(30);
            setVideoSize(720, 960);

            setKeyFrameTime(1);
        }
    }


    public int[] getConfiguration() {
        return configuration;
    }

    /**
     * Returns height over width, for example 540x720 gives 1.333. It returns 0 only when the
     * effective height is 0, which means both the preview and the video height slots are 0.
     */
    public float getPreviewAspectRatio() {
        int width = getPreviewWidth();
        int height = getPreviewHeight();
        if (height == 0)
            return 0;
        return height * 1.0f / width;
    }

    public int getPreviewWidth() {
        // A zero slot counts as unset, so the video width is used; a preview width of 0 can't be
        // stored distinctly.
        return configuration[PREVIEW_WIDTH_POSITION] == 0 ? getVideoWidth() : configuration[PREVIEW_WIDTH_POSITION];
    }

    public int getPreviewHeight() {
        return configuration[PREVIEW_HEIGHT_POSITION] == 0 ? getVideoHeight() : configuration[PREVIEW_HEIGHT_POSITION];
    }

    public void setCameraIsFacingFront(boolean cameraIsFacingFront) {
        configuration[CAMERA_IS_FACING_FRONT] = cameraIsFacingFront ? 1 : 0;
    }

    /**
     * Only the stored value 1 reads as front.
     */
    public boolean getCameraIsFacingFront() {
        return configuration[CAMERA_IS_FACING_FRONT] == 1;
    }

    public RecorderManager.Size getVideoSize() {
        return mVideoSize;
    }
}
