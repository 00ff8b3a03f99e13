package com.alvaza.models;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.alvaza.CoreHelper;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.utils.internal.VideoConfigCompatibilityUtils;

/**
 * A Collection of config for VirtualVideo. Creates it like.
 * <pre class="prettyprint">
 * VirtualVideo virtualVideo = new VirtualVideo();
 * VideoConfig videoConfig = new VideoConfig();
 * videoConfig.setEncoderType(2);
 * videoConfig.setOptimizeForNet(true);
 * videoConfig.setVideoEncodingBitRate(8000000);
 * virtualVideo.build(videoConfig);
 * </pre>
 *
 * @see CoreConfig
 */
public class VideoConfig extends AudioConfig {

    /**
     * video encoder type:H264(AVC)
     */
    public static final int ENCODER_TYPE_H264_AVC = 0;
    /**
     * video encoder type:H265(HEVC)
     */
    public static final int ENCODER_TYPE_H265_HEVC = 2;
    /**
     * Baseline Encoder Profile
     */
    public static final int ENCODER_PROFILE_BASELINE = 1;
    /**
     * Main Encoder Profile
     */
    public static final int ENCODER_PROFILE_MAIN = 2;
    /**
     * High Encoder Profile
     */
    public static final int ENCODER_PROFILE_HIGH = 3;
    // video
    private float mAspectRatio = -1.0f;

    /**
     * Nearly every getter and setter here delegates to this object, and getVideoConfiguration
     * hands out this same instance, so changes made through it show up in this config too.
     */
    private VideoConfiguration mVideoConfiguration = new VideoConfiguration();

    /**
     * Shared by all instances. It stays null until checkEncoderProfile fills it on API 21 or
     * higher, and while it is null setEncoderProfile falls back to AVC baseline at level 1.
     */
    private static MediaCodecInfo.CodecProfileLevel[] mAVCProfileLevels;
    /**
     * Only stored and returned in this class.
     */
    private boolean mCalcSquareSize = false;//是否计算方形尺寸

    /**
     * Instantiates a new Video config.
     * <pre class="prettyprint">
     * VirtualVideo virtualVideo = new VirtualVideo();
     * VideoConfig videoConfig = new VideoConfig();
     * virtualVideo.build(videoConfig);
     * </pre>
     */
    public VideoConfig() {
        // The default for hardware decoding follows the global CoreHelper flag. Instances created
        // before that flag changes keep the old value.
        mVideoConfiguration.enableHWDecoder(!CoreHelper.isForceSWDecoder());
        // Ratio 0 stores 0 and sets the size to (640, 0). Because the height is 0, setVideoSize
        // does not reset the ratio, so the output follows the first clip.
        setAspectRatio(0.0f);
        // On API levels below 21 this returns false and leaves the encoder type and profile
        // untouched. The constructor ignores that result.
        setEncoderType(ENCODER_TYPE_H264_AVC);
        // This runs after setEncoderType, so it acts on the type and profile chosen above.
        VideoConfigCompatibilityUtils.fixProfileLevel(mVideoConfiguration);
    }

    /**
     * Instantiates a new Video config.
     *
     * @param isPreview whether preprocessing is enabled
     */
    public VideoConfig(boolean isPreview) {
        // The no-argument constructor must run first so the defaults are in place. Only the
        // preprocess flag differs.
        this();
        mVideoConfiguration.enablePreprocess(isPreview);
    }

    /**
     * Get the background color
     *
     * @return backgroundColor int
     */
    public int getBackgroundColor() {
        return mVideoConfiguration.getBackgroundColor();
    }

    /**
     * Set the background color.
     *
     * @param color backgroundColor(4 byte type aRGB color)
     */
    public void setBackgroundColor(int color) {
        mVideoConfiguration.setBackgroundColor(color);
    }

    /**
     * Set the Video size. The output video size is shown as follows:
     * <p>
     * setVideoSize will clamp the width and the height to the range 2..3840
     *
     * @param videoWidth  the video width
     * @param videoHeight the video height
     * @return VideoConfig
     */
    public VideoConfig setVideoSize(int videoWidth, int videoHeight) {
        // Clamping, and resetting the ratio to -1, happen only when both sides are positive. For
        // example, (5000, 1) is stored as (3840, 2).
        if (videoWidth > 0 && videoHeight > 0) {
            videoWidth = Math.min(3840, videoWidth);
            videoWidth = Math.max(2, videoWidth);
            videoHeight = Math.min(3840, videoHeight);
            videoHeight = Math.max(2, videoHeight);
            mVideoConfiguration.setVideoSize(videoWidth, videoHeight);
            // A negative ratio makes getAspectRatio derive the ratio from the size. For example,
            // 1920x1080 gives about 1.778.
            mAspectRatio = -1.0f;
        } else {
            // Zero or negative sizes pass through unclamped and leave mAspectRatio alone.
            // setAspectRatio relies on this when it sets height 0.
            mVideoConfiguration.setVideoSize(videoWidth, videoHeight);
        }
        return this;
    }

    /**
     * @param quality the export quality
     * @return VideoConfig
     * @hide
     */
    public VideoConfig setExportQuality(int quality) {
        mVideoConfiguration.setExportQuality(quality);
        return this;
    }

    /**
     * Get the output video width(pixel)
     *
     * @return video width
     */
    public int getVideoWidth() {
        return mVideoConfiguration.getVideoWidth();
    }

    /**
     * Get the output video height(pixel)
     *
     * @return video height
     */
    public int getVideoHeight() {
        return mVideoConfiguration.getVideoHeight();
    }

    /**
     * Sets the aspect ratio. The default aspect ratio 0 (means the aspect ratio follows the first video clip).
     * <p>
     * A negative ratio is ignored; otherwise the video size is set to (max(defaultWidth, 2), 0).
     *
     * @param defaultWidth the default width
     * @param ratio        the aspect ratio. 0 means the aspect ratio follows the first video clip.default is 0.
     * @return VideoConfig
     */
    public VideoConfig setAspectRatio(int defaultWidth, float ratio) {
        // A negative ratio changes nothing, neither the ratio nor the size.
        if (ratio >= 0) {
            mAspectRatio = ratio;
            // Height 0 takes the unclamped branch of setVideoSize, so the stored ratio survives
            // and the width is only raised to at least 2, never capped at 3840.
            setVideoSize(Math.max(defaultWidth, 2), 0);
        }
        return this;
    }

    /**
     * Sets the aspect ratio.The default aspect ratio 0 (means the aspect ratio follows the first video clip).
     *
     * @param ratio the aspect ratio. 0 means the aspect ratio follows the first video clip.default is 0.
     * @return VideoConfig
     */
    public VideoConfig setAspectRatio(float ratio) {
        final int DEFAULT_WIDTH = 640;
        return setAspectRatio(DEFAULT_WIDTH, ratio);
    }

    /**
     * Get the aspect ratio. If aspectRatio is negative, the aspect value follows the set videoSize.
     *
     * @return the aspect ratio
     * @see #setAspectRatio(int, float)
     * @see #setAspectRatio(float)
     */
    public float getAspectRatio() {
        // With no usable size, a negative ratio is forced to 0 so the division below cannot divide
        // by zero. For example, setVideoSize(1920, 1080) followed by setVideoSize(0, 0) leaves -1,
        // and this turns it into 0. The getter therefore mutates state.
        if (mVideoConfiguration.getVideoWidth() <= 0 || mVideoConfiguration.getVideoHeight() <= 0) {
            if (mAspectRatio < 0) {
                mAspectRatio = 0.0f;
            }
        }
        // A ratio of 0 or more is returned as stored, where 0 means following the first clip.
        // Otherwise the ratio is width/height, for example 1280/720 = 1.778.
        return mAspectRatio >= 0 ? mAspectRatio : (float) mVideoConfiguration.getVideoWidth() / mVideoConfiguration.getVideoHeight();
    }

    /**
     * Set the Video frame rate, at most 60
     *
     * @param frameRate the fps
     * @return VideoConfig
     */
    public VideoConfig setVideoFrameRate(int frameRate) {
        // Only an upper cap applies: 120 becomes 60. Zero and negative values pass through
        // unchanged.
        mVideoConfiguration.setVideoFrameRate(Math.min(60, frameRate));
        return this;
    }

    /**
     * Get the Video frame rate
     *
     * @return fps
     */
    public int getVideoFrameRate() {
        return mVideoConfiguration.getVideoFrameRate();
    }

    /**
     * Set the Video encoding rate(bps), at most 500000000
     *
     * @param videoEncodingBitRate video encoding bit rate
     * @return VideoConfig
     */
    public VideoConfig setVideoEncodingBitRate(int videoEncodingBitRate) {
        // Only an upper cap applies. Values of 500000000 or less, including zero or negative ones,
        // pass through unchanged.
        mVideoConfiguration.setVideoEncodingBitRate(Math.min(500000000, videoEncodingBitRate));
        return this;
    }

    /**
     * Get the Video encoding rate(bps)
     *
     * @return video encoding bit rate
     */
    public int getVideoEncodingBitRate() {
        return mVideoConfiguration.getVideoEncodingBitRate();
    }

    /**
     * Set the keyframe interval(second).
     *
     * @param keyFrameTime the interval keyframe
     * @return VideoConfig
     */
    public VideoConfig setKeyFrameTime(int keyFrameTime) {
        mVideoConfiguration.setKeyFrameTime(keyFrameTime);
        return this;
    }

    /**
     * Get the keyframe interval(second)
     *
     * @return interval keyframe
     */
    public int getKeyFrameTime() {
        return mVideoConfiguration.getKeyFrameTime();
    }

    /**
     * Enable hardware decoder.
     *
     * @param enable the enable
     * @return VideoConfig
     * @see #isEnableHWDecoder()
     */
    public VideoConfig enableHWDecoder(boolean enable) {
        mVideoConfiguration.enableHWDecoder(enable);
        return this;
    }

    /**
     * Is enable hardware decoder boolean.
     *
     * @return the boolean
     * @see #enableHWDecoder(boolean)
     */
    public boolean isEnableHWDecoder() {
        return mVideoConfiguration.HWDecoderEnabled();
    }

    /**
     * Enable hardware encoder.
     *
     * @param enable the enable
     * @return VideoConfig
     * @see #isEnableHWEncoder()
     */
    public VideoConfig enableHWEncoder(boolean enable) {
        mVideoConfiguration.enableHWEncoder(enable);
        return this;
    }

    /**
     * Is enable hardware encoder boolean.
     *
     * @return the boolean
     * @see #enableHWEncoder(boolean)
     */
    public boolean isEnableHWEncoder() {
        return mVideoConfiguration.HWEncoderEnabled();
    }

    /**
     * Set video encoder type. whether is H264(AVC)or H265(HEVC). Only supported on API 21 or higher.
     * <p>
     * Supported encoder type options listed as below:
     * <li>{@link #ENCODER_TYPE_H264_AVC}</li>
     * <li>{@link #ENCODER_TYPE_H265_HEVC} falls back to H264 if the device has no H265 encoder</li>
     *
     * @param encoderType the encode type. Supported encoder type options please see description.
     * @return false:set encoderType failed
     * @see #ENCODER_TYPE_H264_AVC
     * @see #ENCODER_TYPE_H265_HEVC
     */
    public boolean setEncoderType(int encoderType) {
        boolean result = false;
        // Below API 21 the method returns false and nothing is stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the AVC and HEVC constants are accepted. Any other value returns false and
            // stores nothing.
            if (encoderType == ENCODER_TYPE_H264_AVC || encoderType == ENCODER_TYPE_H265_HEVC) {
                if (encoderType == ENCODER_TYPE_H265_HEVC) {
                    // A request for HEVC on a device without an HEVC encoder is stored as AVC and
                    // still returns true.
                    if (!isSupportH265()) {
                        encoderType = ENCODER_TYPE_H264_AVC;
                    }
                }
                mVideoConfiguration.setEncoderType(encoderType);
                result = true;
                // Each type resets the profile to its default, so call setEncoderProfile after
                // setEncoderType. Calling setEncoderType later overwrites a chosen profile.
                if (encoderType == ENCODER_TYPE_H264_AVC) {
                    setEncoderProfile(ENCODER_PROFILE_BASELINE);
                } else if (encoderType == ENCODER_TYPE_H265_HEVC) {
                    setEncoderProfile(ENCODER_PROFILE_MAIN);
                }
            }
        }
        return result;
    }

    /**
     * Only supported on API 16 or higher.
     * <p>
     * Set Encoder Profile. Only applied for h264(avc); otherwise the compatible profile level is used.
     * <p>
     * The Supported encoder profile as below:
     * <li>{@link #ENCODER_PROFILE_BASELINE} def h264(avc)</li>
     * <li>{@link #ENCODER_PROFILE_MAIN} h264（avc）</li>
     * <li>{@link #ENCODER_PROFILE_HIGH} h264（avc）</li>
     * If the device does not support the profile, baseline with level 1 is used.
     *
     * @param profile the profile
     * @see #ENCODER_PROFILE_BASELINE
     * @see #ENCODER_PROFILE_MAIN
     * @see #ENCODER_PROFILE_HIGH
     */
    public void setEncoderProfile(int profile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The profile is chosen for the type already stored, so the encoder type must be set
            // first.
            int type = mVideoConfiguration.getEncoderType();
            // Zero means "not chosen". For any type other than AVC both values stay 0, and the
            // compatibility helper picks the profile and level instead.
            int codecProfile = 0;
            int codecLevel = 0;
            if (type == ENCODER_TYPE_H264_AVC) {
                MediaCodecInfo.CodecProfileLevel aVCCodecProfileLevel;
                switch (profile) {
                    case ENCODER_PROFILE_MAIN:
                        codecProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
                        break;
                    case ENCODER_PROFILE_HIGH:
                        codecProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
                        break;
                    case ENCODER_PROFILE_BASELINE:
                    default:
                        codecProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                        break;
                }
                // The lookup uses the static table, which stays null until checkEncoderProfile has
                // run. An unknown profile constant is treated as baseline by the default case
                // above.
                aVCCodecProfileLevel = isSupportProfileLevel(mAVCProfileLevels, codecProfile);
                // If the table is missing or lacks the profile, the result is baseline at level 1,
                // whatever was requested.
                if (aVCCodecProfileLevel == null) {
                    codecProfile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
                    codecLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel1;
                } else {
                    codecLevel = aVCCodecProfileLevel.level;
                }
            }
            // Either value left at 0 sends the choice to the compatibility helper rather than
            // setting a zero profile or level.
            if (codecProfile == 0 || codecLevel == 0) {
                VideoConfigCompatibilityUtils.fixProfileLevel(mVideoConfiguration);
            } else
                mVideoConfiguration.setEncoderProfileLevel(codecProfile, codecLevel);
        }
    }

    /**
     * Returns the last entry whose profile matches, because the loop does not stop at the first
     * match. Returns null for a null array or no match.
     */
    private MediaCodecInfo.CodecProfileLevel isSupportProfileLevel(MediaCodecInfo.CodecProfileLevel[] aVCProfileLevels, int profile) {
        MediaCodecInfo.CodecProfileLevel aVCCodecProfileLevel = null;
        if (aVCProfileLevels == null) {
            return null;
        }
        for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : aVCProfileLevels) {
            if (codecProfileLevel.profile == profile) {
                aVCCodecProfileLevel = codecProfileLevel;
            }
        }
        return aVCCodecProfileLevel;
    }

    /**
     * Set the output video optimization, whether optimization is for the network or not
     *
     * @param isOptimizeForNet the is optimize for net
     * @return VideoConfig
     */
    public VideoConfig setOptimizeForNet(boolean isOptimizeForNet) {
        mVideoConfiguration.setOptimizeForNet(isOptimizeForNet);
        return this;
    }

    /**
     * Is optimize for net boolean.
     *
     * @return the boolean
     * @see #setOptimizeForNet(boolean)
     */
    public boolean isOptimizeForNet() {
        return mVideoConfiguration.isOptimizeForNet();
    }

    /**
     * Trim all video to square size.
     *
     * @return is trim black to square size
     */
    public boolean isCalcSquareSize() {
        return mCalcSquareSize;
    }

    /**
     * Set all video to square size before export or thumbnail.
     *
     * @param isCalcSquareSize whether to calculate the square size
     * @return VideoConfig
     * @hide
     */
    @Deprecated
    public VideoConfig setCalcSquareSize(boolean isCalcSquareSize) {
        mCalcSquareSize = isCalcSquareSize;
        return this;
    }

    /**
     * Get the VideoConfiguration
     *
     * @return VideoConfiguration function set the relative api of hardware encoding
     * @hide
     */
    public VideoConfiguration getVideoConfiguration() {
        return mVideoConfiguration;
    }

    /**
     * Whether the output has audio.
     */
    public boolean hasAudio() {
        return mVideoConfiguration.hasAudio();
    }

    @Override
    public String toString() {
        // The audio part is printed both through super.toString() and through
        // getAudioConfiguration().
        return super.toString() + " video:" + mAspectRatio + " vc:" + mVideoConfiguration + " ,audio:" + getAudioConfiguration();
    }

    private String mVideoDescription;

    /**
     * Get video description
     *
     * @return string video description
     */
    public String getVideoDescription() {
        return mVideoDescription;
    }

    /**
     * Set the video description.
     *
     * @param videoDescription the video description
     * @hide
     */
    public void setVideoDescription(String videoDescription) {
        mVideoDescription = videoDescription;
    }

    /**
     * Check supported by encoder profile.
     *
     * @hide
     */
    public static void checkEncoderProfile() {
        // The table is filled lazily. If the query returns null it stays null, and every later
        // call queries MediaCodecList again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mAVCProfileLevels == null) {
            mAVCProfileLevels = getEncoderProfileLevels("video/avc");
        }
    }

    /**
     * Gets encoder profile levels.
     *
     * @param mimeType mediaType
     * @return null:不支持profile.or unkonw;return :需做兼容处理
     */
    private static MediaCodecInfo.CodecProfileLevel[] getEncoderProfileLevels(String mimeType) {
        // Uses the first encoder in MediaCodecList order that lists the type, matched
        // case-insensitively. Levels from other encoders of the same type are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) {
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (mimeType.equalsIgnoreCase(type)) {
                        // The capabilities are fetched with the caller's string, not the codec's
                        // own spelling of the type.
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
                        return codecCapabilities.profileLevels;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get Encoder Video Capabilities
     *
     * @param mimeType encoder type
     * @return VideoCapabilities widthRange heightRang bitrateRang ...
     * @hide
     */
    public static MediaCodecInfo.VideoCapabilities getEncoderVideoCapabilities(String mimeType) {
        // getVideoCapabilities needs API 21. As above, only the first matching encoder is
        // consulted, and null means none was found or the API level is too low.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) {
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (mimeType.equalsIgnoreCase(type)) {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
                        return codecCapabilities.getVideoCapabilities();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Check whether the device has an H265(HEVC) encoder.
     *
     * @return true if an H265 encoder is available (API 21 or higher)
     */
    public static boolean isSupportH265() {
        // Returns true if any encoder lists video/hevc. The list is scanned on every call; nothing
        // is cached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder()) {
                    continue;
                }
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if ("video/hevc".equalsIgnoreCase(type))
                        return true;
                }
            }
        }
        return false;
    }
}
