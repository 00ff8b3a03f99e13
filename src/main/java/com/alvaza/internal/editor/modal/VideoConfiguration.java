/*
 * Stores encode and preview settings in a 25-slot int array, and getConfiguration returns that
 * array itself. Each getter and setter maps to one index, and slot 12 packs the encoder type above
 * a hardware-encode bit. Defaults come from setDefaultConfiguration and are raised when
 * EditorUtils.hasJellyBeanMR2 returns true. getProfileConfig applies preset sizes on top of them.
 * correctConfiguration limits the size to a long side of 480, the bitrate to 524288 and the frame
 * rate to 30.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;

import com.alvaza.base.lib.utils.DeviceSupportUtils;
import com.alvaza.internal.editor.utils.EditorUtils;

public class VideoConfiguration {
    public static final int PROFILE_LOW_QUALITY = 0;
    public static final int PROFILE_MEDIUM_QUALITY = 1;
    public static final int PROFILE_HIGH_QUALITY = 2;
    public static final int CODER_TYPE_H264_AVC = 0;
    public static final int CODER_TYPE_MPEG4_VISUAL = 1;
    public static final int CODER_TYPE_H265_HEVC = 2;
    /**
     * These limits are used only by correctConfiguration.
     */
    private final int maxDimension = 480;
    private final int maxBitRate = 512 * 1024;
    private final int maxFrameRate = 30;
    /**
     * Layout: 1-2 output size, 3 bitrate, 4 fps, 5-6 video size, 7-8 preview size, 9 rotate, 10
     * duration, 11 audio, 12 encoder, 13 hardware decoder, 14 input buffer, 15 gif repeat, 16 key
     * frame, 17 network, 18 quality, 19 background, 20 preprocess, 21-22 profile and level.
     */
    private int[] values = new int[25];

    public VideoConfiguration() {
        setDefaultConfiguration();
    }

    /**
     * Copies without applying defaults; a shorter array leaves the remaining slots at zero, and
     * one longer than 25 throws ArrayIndexOutOfBoundsException.
     */
    public VideoConfiguration(int[] values) {
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    private void setOutputSize(int w, int h) {
        values[1] = w;
        values[2] = h;
    }

    public static VideoConfiguration getProfileConfig(int profile, boolean landScape) {
        VideoConfiguration config = new VideoConfiguration();
        config.setDefaultConfiguration();
        // An unknown profile returns the defaults unchanged, and landScape affects only the medium
        // profile's height.
        if (profile == PROFILE_LOW_QUALITY) {
            config.setVideoEncodingBitRate(512 * 1024);
            config.setVideoFrameRate(24);
            config.setVideoSize(320, 240);
            config.setPreviewVideoSize(320, 240);
            config.setOutputSize(320, 240);
        } else if (profile == PROFILE_MEDIUM_QUALITY) {
            config.setVideoEncodingBitRate(512 * 1024);
            config.setVideoFrameRate(24);
            config.setVideoSize(480, landScape ? 320 : 360);
            config.setPreviewVideoSize(480, landScape ? 320 : 360);
            config.setOutputSize(480, landScape ? 320 : 360);
        } else if (profile == PROFILE_HIGH_QUALITY) {
            config.setVideoEncodingBitRate(2048 * 1024);
            config.setVideoFrameRate(30);
            config.setVideoSize(640, 480);
            config.setPreviewVideoSize(640, 480);
            config.setOutputSize(640, 480);
        }
        return config;
    }

    public boolean HWDecoderEnabled() {
        return values[13] == 1;
    }

    public boolean HWEncoderEnabled() {
        return (values[12] & 1) == 1;
    }

    public void calcMaxInputBufferSize(int defaultValue) {
        // For example, 640x360 = 230400 gives 172800; if either dimension is 0 or less,
        // defaultValue is used instead.
        int dimen = getVideoWidth() * getVideoHeight();
        if (dimen > 0)
            setVideoMaxInputBufferSize(dimen * 3 / 4);
        else
            setVideoMaxInputBufferSize(defaultValue);
    }

    public void correctConfiguration() {
        // The preview size is used when it is positive; otherwise the video size is used.
        int videoW = values[7] > 0 ? values[7]
                : values[5];
        int videoH = values[8] > 0 ? values[8]
                : values[6];
        int longSide = Math.max(videoW, videoH);
        if (longSide > maxDimension) {
            // For example, 700x500 has a ratio of 1.4, so h = round(342.86) = 343, which is odd
            // and rounds up to 344, giving 480x344.
            float aspectRatio = (float) videoW / videoH;
            int w = 0;
            int h = 0;
            if (videoW >= videoH) {
                w = maxDimension;
                h = Math.round(maxDimension / aspectRatio);
                if (h % 2 > 0)
                    h += 1;
            } else {
                h = maxDimension;
                w = Math.round(maxDimension * aspectRatio);
                if (w % 2 > 0)
                    w += 1;
            }
            // Sets both the video and preview sizes; the output size in slots 1-2 is left
            // unchanged.
            values[5] = w;
            values[7] = w;
            values[6] = h;
            values[8] = h;
        }
        int bitrate = getVideoEncodingBitRate();
        if (bitrate > maxBitRate)
            setVideoEncodingBitRate(maxBitRate);

        int frameRate = getVideoFrameRate();
        if (frameRate > maxFrameRate)
            setVideoFrameRate(maxFrameRate);
    }

    public void enableHWDecoder(boolean enable) {
        values[13] = enable ? 1 : 0;
    }

    public void enableHWEncoder(boolean enable) {
        // Keeps the encoder type in the upper bits; for example, type 2 with enable gives 5.
        int type = getEncoderType() << 1;
        values[12] = (enable ? 1 : 0) | type;
    }

    public void enablePreprocess(boolean enable) {
        values[20] = enable ? 1 : 0;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections still compare by
     * identity; only width, height, fps and rotation are compared.
     */
    public boolean equals(VideoConfiguration config) {
        if (this.getVideoWidth() == config.getVideoWidth()
                && this.getVideoHeight() == config.getVideoHeight()
                && this.getVideoFrameRate() == config.getVideoFrameRate()
                && this.getVideoRotate() ==  config.getVideoRotate())
            return true;
        return false;
    }

    public int getBackgroundColor() {
        return values[19];
    }

    public int[] getConfiguration() {
        // Returns the backing array, so any change the caller makes changes this configuration.
        return values;
    }

    public int getEncoderType() {
        // Shifting right drops the hardware bit.
        return values[12] >> 1;
    }

    public int getExportQuality() {
        return values[18];
    }

    public int getKeyFrameTime() {
        return values[16];
    }

    public boolean getPreprocessEnabled() {
        return values[20] == 1;
    }

    public float getPreviewAspectRatio() {
        int pw = values[7];
        int ph = values[8];
        // Returns 0 when the preview height is 0, avoiding a division by zero.
        return ph == 0 ? 0f : (float) pw / ph;
    }

    public int getVideoEncodingBitRate() {
        return values[3];
    }

    public int getVideoFrameRate() {
        return values[4];
    }

    public int getVideoHeight() {
        return values[6];
    }

    public int getVideoRotate() {
        return values[9];
    }

    public int getVideoWidth() {
        return values[5];
    }

    public boolean hasAudio() {
        return values[11] == 1;
    }

    public boolean isOptimizeForNet() {
        return values[17] == 1;
    }

    public void setBackgroundColor(int color) {
        values[19] = color;
    }

    public void setDefaultConfiguration() {
        // These are baseline values; when hasJellyBeanMR2 returns true they are raised to 30 fps,
        // hardware coding and a bitrate of 4,000,000.
        setVideoEncodingBitRate(1024 * 1024);
        setVideoFrameRate(15);
        setVideoSize(640, 360);
        setPreviewVideoSize(640, 360);
        setOutputSize(640, 360);
        setKeyFrameTime(1);

        if (EditorUtils.hasJellyBeanMR2()) {
            setVideoFrameRate(30);
            enableHWDecoder(true);
            // The encoder type is still 0 at this point, so slot 12 becomes 1.
            enableHWEncoder(true);
            setVideoEncodingBitRate(4 * 1000 * 1000);
        }

        setBackgroundColor(Color.BLACK);
        enablePreprocess(true);
    }

    public void setDuration(int duration) {
        values[10] = duration;
    }

    public void setEncoderProfileLevel(int profile, int level) {
        values[21] = profile;
        values[22] = level;
    }

    public boolean setEncoderType(int type) {
        if (type >= 0 && type <= 2) {
            // Keeps the hardware bit; a type outside 0-2 changes nothing and returns false.
            values[12] = (type << 1) | (HWEncoderEnabled() ? 1 : 0);
            return true;
        }
        return false;
    }

    /**
     * @param progress 0-100
     */
    public void setExportQuality(int progress) {
        // Clamped to 0-100; for example, 150 is stored as 100.
        progress = Math.max(0, Math.min(100, progress));
        values[18] = progress;
    }

    public void setGifAutoRepeat(boolean value) {
        values[15] = value ? 1 : 0;
    }

    public void setHasAudio(boolean value) {

        values[11] = value ? 1 : 0;
    }

    public void setKeyFrameTime(int seconds) {
        // Negative values are ignored; 0 is kept only when all-key-frame output is supported, and
        // otherwise becomes 1.
        if (seconds > 0)
            values[16] = seconds;
        else if (seconds == 0)
            values[16] = DeviceSupportUtils.checkSupportAllKeyFrame() ? seconds : 1;
    }

    public void setOptimizeForNet(boolean optimize) {
        values[17] = optimize ? 1 : 0;
    }

    public void setPreviewVideoSize(int w, int h) {
        values[7] = w;
        values[8] = h;
    }

    public void setVideoEncodingBitRate(int value) {
        values[3] = value;
    }

    public void setVideoFrameRate(int value) {
        values[4] = value;
    }

    public void setVideoMaxInputBufferSize(int value) {
        values[14] = value;
    }

    public void setVideoRotate(int value) {
        values[9] = value;
    }

    public void setVideoSize(int w, int h) {
        values[5] = w;
        values[6] = h;
    }

    @Override
    public String toString() {
        return String.format("vw:%d,vh:%d,bitrate:%d,frame rate:%d",
                getVideoWidth(),
                getVideoHeight(), getVideoEncodingBitRate(), getVideoFrameRate());
    }
}
