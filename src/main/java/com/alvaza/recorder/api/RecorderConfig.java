/*
 * Holds recorder settings: flags for camera, preview, focus, beautify and buffering, plus a
 * RecorderAudioConfig and a RecorderVideoConfig that most video accessors delegate to. Every
 * constructor runs setDefault, which builds fresh audio and video objects and resets most flags.
 * applyChange copies another instance's settings into this one, rebuilding the audio and video
 * objects from the source's configurations. Most setters return this for chaining;
 * setEnableAudioRecorder, setWhiteBalance and setBufferTime return void.
 */
package com.alvaza.recorder.api;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.recorder.modal.RecorderAudioConfig;
import com.alvaza.recorder.modal.RecorderVideoConfig;

import java.io.Serializable;

/**
 * 录制配置类
 */
public class RecorderConfig implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable; changing it makes them
     * fail to deserialize.
     */
    private static final long serialVersionUID = -8076618406615613608L;

    private boolean isEnableBeautify = true;
    private boolean isEnableLowPreview = false;
    private boolean enableFrontMirror = true;
    /**
     * The initializer is overwritten in every constructor, because setDefault sets this from
     * CoreUtils.hasJELLY_BEAN_MR2().
     */
    private boolean enableHW = true;
    /**
     * The field starts false, but setDefault sets it to true, so a newly built instance reports
     * stabilization on.
     */
    private boolean mToggleVideoStabilization;

    /**
     * Milliseconds, going by setBufferTime's parameter; only positive values are ever stored, and
     * setDefault resets it to 3000.
     */
    private int mBufferTime = 3000;
    private boolean isEnableFront = true;
    private int beautifyLevel = 3;
    private boolean enableAutoFocus = false;
    private boolean enableAutoFocusRecording = false;
    private boolean zOrderOnTop = true;
    private boolean zOrderMediaOverlay = true;
    //相机白平衡
    private String mWhiteBalance;
    /**
     * 曝光补偿值，默认为Integer.MAX_VALUE。
     */
    private int mExposureCompensation = Integer.MAX_VALUE;

    /**
     * Enable camera auto clip. 启用摄像机自动裁切
     */
    private boolean mEnableCameraAutoClip = true;

    /**
     * 是否模拟录制
     */
    private boolean mEnableSimulateRecord = false;

    /**
     * setDefault does not reset this, and applyChange copies it directly rather than through
     * setPreviewFrameRate.
     */
    private int mPreviewFrameRate = 30;

    /**
     * 原视频，与编码视频比例适配
     */
    private AspectRatioFitMode mAspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING;

    /**
     * 是否开启音频录制
     */
    private boolean mEnableAudioRecorder = true;

    /**
     * setDefault resets this to false.
     */
    private boolean enableRecordingHint;

    /**
     * Both sub-configs are created in setDefault, so they are non-null after construction; the
     * delegating getters and setters rely on that.
     */
    private RecorderVideoConfig videoConfig;
    private RecorderAudioConfig mAudioConfig;

    /**
     * Returns the held object itself, so changes made through it alter this config; setDefault and
     * applyChange replace it with a new object.
     */
    protected RecorderAudioConfig getAudioConfig() {
        return mAudioConfig;
    }

    /**
     * Same as getAudioConfig: the live object, replaced by setDefault and, when the source has
     * one, by applyChange.
     */
    protected RecorderVideoConfig getVideoConfiguration() {
        return videoConfig;
    }

    /**
     * 构造函数
     */
    public RecorderConfig() {
        // Equivalent to setDefault(false), which passes false to
        // RecorderVideoConfig.setDefaultConfiguration.
        this(false);
    }

    /**
     * 构造函数
     *
     * @param generateSpecialAudioConfig 传递给视频默认配置的标志
     */
    public RecorderConfig(boolean generateSpecialAudioConfig) {
        setDefault(generateSpecialAudioConfig);
    }

    /**
     * Copies the source's settings into this instance. The audio and video objects are rebuilt
     * from the source's getConfiguration() only when the source has them, otherwise the current
     * ones stay. Fields not listed here, such as beautifyLevel and mEnableAudioRecorder, keep this
     * instance's values.
     */
    protected void applyChange(RecorderConfig config) {
        if (config.mAudioConfig != null) {
            mAudioConfig = new RecorderAudioConfig(config.mAudioConfig.getConfiguration());
        }
        if (config.videoConfig != null) {
            videoConfig = new RecorderVideoConfig(config.videoConfig.getConfiguration());
        }
        // Assigned directly; setEnableHW would do the same.
        enableHW = config.isEnableHW();
        // setBufferTime ignores non-positive values, but the source's value can only come from
        // setBufferTime or setDefault, so it is always positive and always taken.
        setBufferTime(config.mBufferTime);
        setEnableBeautify(config.isEnableBeautify());
        setEnableFront(config.isEnableFront());
        // Runs after the video object was replaced, so the front-camera flag lands on the new
        // object and stays consistent with isEnableFront.
        getVideoConfiguration().setCameraIsFacingFront(config.isEnableFront());
        setEnableFrontMirror(config.enableFrontMirror);
        setEnableLowPreview(config.isEnableLowPreview);
        setEnableRecordingHint(config.enableRecordingHint);
        setEnableAutoFocus(config.enableAutoFocus);
        setEnableAutoFocusRecording(config.enableAutoFocusRecording);
        setZOrderOnTop(config.zOrderOnTop);
        setZOrderMediaOverlay(config.zOrderMediaOverlay);
        setToggleVideoStabilization(config.mToggleVideoStabilization);
        setExposureCompensation(config.mExposureCompensation);
        setEnableCameraAutoClip(config.mEnableCameraAutoClip);
        setEnableSimulateRecord(config.mEnableSimulateRecord);
        // Preview frame rate and fit mode bypass their setters; neither setter validates, so the
        // result is the same.
        mPreviewFrameRate = config.mPreviewFrameRate;
        mAspectRatioFitMode = config.getAspectRatioFitMode();
        // A null white balance is copied as null.
        setWhiteBalance(config.getWhiteBalance());
    }

    /**
     * Stored as given, null included; setDefault does not reset it.
     */
    public RecorderConfig setAspectRatioFitMode(AspectRatioFitMode mode) {
        mAspectRatioFitMode = mode;
        return this;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return mAspectRatioFitMode;
    }

    /**
     * 获取曝光补偿值
     *
     * @return a compensation step
     */
    public int getExposureCompensation() {
        // Integer.MAX_VALUE until a value is set, and setDefault does not reset it.
        return mExposureCompensation;
    }

    /**
     * Sets the exposure compensation index. <br>
     * 设置曝光补偿值
     *
     * @param exposureCompensation a compensation step
     */
    public RecorderConfig setExposureCompensation(int exposureCompensation) {
        // Stored without a range check.
        this.mExposureCompensation = exposureCompensation;
        return this;
    }

    /**
     * 视频稳定
     *
     * @return true : Toggle Video Stabilization.
     */
    public boolean isToggleVideoStabilization() {
        return mToggleVideoStabilization;
    }

    /**
     * Sets the video stabilization. By default, true.
     * 设置视频稳定，默认情况下为true
     *
     * @param toggleVideoStabilization Toggle Video Stabilization.
     */
    public RecorderConfig setToggleVideoStabilization(boolean toggleVideoStabilization) {
        this.mToggleVideoStabilization = toggleVideoStabilization;
        return this;
    }

    /**
     * 设置录制音频参数配置
     *
     * @param numChannels 音频的通道数
     * @param samplerate  音频的采样率
     * @return
     */
    public RecorderConfig setAudioEncodingParameters(int numChannels, int samplerate) {
        // Uses a bitrate of 64 * 1024 = 65536, the same value setDefault gives the audio config.
        return setAudioEncodingParameters(numChannels, samplerate, 64 * 1024);
    }

    /**
     * 设置录制音频参数配置
     *
     * @param numChannels 音频的通道数
     * @param samplerate  音频的采样率
     * @param bitrate     音频的比特率
     * @return
     */
    public RecorderConfig setAudioEncodingParameters(int numChannels, int samplerate, int bitrate) {

        // mAudioConfig is non-null after construction, so this normally runs; the values go to the
        // audio object without validation here.
        if (null != mAudioConfig) {
            mAudioConfig.setNumChannels(numChannels);
            mAudioConfig.setSamplerate(samplerate);
            mAudioConfig.setBitrate(bitrate);
        }
        return this;
    }

    /**
     * If enable {@link RecorderAudioConfig}
     *
     * @return true : enable audio recorder.
     */
    public boolean isEnableAudioRecorder() {
        // Only a flag; setAudioEncodingParameters still edits the audio config whatever its value.
        return mEnableAudioRecorder;
    }

    /**
     * If true will enable audio recorder. </br>
     * 如果true 开启音频录制
     *
     * @param enableAudioRecorder
     */
    public void setEnableAudioRecorder(boolean enableAudioRecorder) {
        // Returns void, so it cannot be chained like most setters here.
        this.mEnableAudioRecorder = enableAudioRecorder;
    }

    public boolean getZOrderOnTop() {
        return zOrderOnTop;
    }

    /**
     * @param zOrderOnTop
     */
    public RecorderConfig setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }

    public boolean getZOrderMediaOverlay() {
        return zOrderMediaOverlay;
    }

    public String getWhiteBalance() {
        return mWhiteBalance;
    }

    /**
     * 设置白平衡
     *
     * @param whiteBalance the White Balance.
     */
    public void setWhiteBalance(String whiteBalance) {
        // Accepts null; setDefault does not reset it.
        this.mWhiteBalance = whiteBalance;
    }

    /**
     * @param zOrderMediaOverlay
     */
    public RecorderConfig setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        this.zOrderMediaOverlay = zOrderMediaOverlay;
        return this;
    }

    /**
     * 是否当设备聚焦时，尝试自动聚焦。
     *
     * @param enableAutoFocus true 尝试自动聚焦
     * @see #setEnableAutoFocusRecording(boolean)
     */
    @Deprecated
    public RecorderConfig setEnableAutoFocus(boolean enableAutoFocus) {
        // applyChange still calls this to copy the flag.
        this.enableAutoFocus = enableAutoFocus;
        return this;
    }

    /**
     * 是否录制的时候，尝试自动聚焦。
     *
     * @param autoFocusRecording
     * @return
     */
    @Deprecated
    public RecorderConfig setEnableAutoFocusRecording(boolean autoFocusRecording) {
        this.enableAutoFocusRecording = autoFocusRecording;
        return this;
    }

    /**
     * 是否当设备聚焦时，尝试自动聚焦
     *
     * @return true 尝试自动聚焦
     */
    public boolean isEnableAutoFocus() {
        return enableAutoFocus;
    }

    /**
     * 录制的时候，是否开启自动聚焦
     *
     * @return true 开启自动聚焦
     */
    public boolean isEnableAutoFocusRecording() {
        return enableAutoFocusRecording;
    }

    /**
     * 设置输出的宽高，可以不设置，会使用默认值
     *
     * @param width  预览画面的宽度
     * @param height 预览画面的高度
     * @return
     */
    public RecorderConfig setVideoSize(int width, int height) {
        // Writes into the current video object; setDefault or applyChange may later replace that
        // object and discard the size.
        videoConfig.setVideoSize(width, height);
        return this;
    }

    /**
     * 获取输出的宽
     *
     * @return
     */
    public int getVideoWidth() {
        // Read from the video object, so the value reflects whichever object setDefault or
        // applyChange installed last.
        return videoConfig.getVideoWidth();
    }

    /**
     * 获取输出的高度
     *
     * @return
     */
    public int getVideoHeight() {
        return videoConfig.getVideoHeight();
    }

    /**
     * 设置帧数
     *
     * @param frame 帧数
     * @return
     */
    public RecorderConfig setVideoFrameRate(int frame) {
        // The encoding frame rate is kept in the video object, separately from the preview frame
        // rate held on this class.
        videoConfig.setVideoFrameRate(frame);
        return this;
    }

    /**
     * 获取帧率
     *
     * @return
     */
    public int getVideoFrameRate() {
        return videoConfig.getVideoFrameRate();
    }

    /**
     * 设置预览帧率，一般使用默认配置
     *
     * @param frameRate 帧率
     */
    public RecorderConfig setPreviewFrameRate(int frameRate) {
        // Stored on this class, not in the video object, with no range check; starts at 30.
        this.mPreviewFrameRate = frameRate;
        return this;
    }

    /**
     * 获取预览帧率
     *
     * @return
     */
    public int getPreviewFrameRate() {
        return mPreviewFrameRate;
    }

    /**
     * 设置码率
     *
     * @param bitrate 码率
     * @return
     */
    public RecorderConfig setVideoBitrate(int bitrate) {
        // Forwards to setVideoEncodingBitRate on the video object.
        videoConfig.setVideoEncodingBitRate(bitrate);
        return this;
    }

    /**
     * 获取码率
     *
     * @return
     */
    public int getVideoBitrate() {
        return videoConfig.getVideoEncodingBitRate();
    }

    /**
     * getBeautify level
     *
     * @return
     */
    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    /**
     * setBeautifyMode level
     *
     * @param beautifyLevel 美颜级别
     * @return
     */
    public RecorderConfig setBeauitifyLevel(int beautifyLevel) {
        // No range check; setDefault resets the level to 3.
        this.beautifyLevel = beautifyLevel;
        return this;
    }

    public boolean isEnableRecordingHint() {
        return enableRecordingHint;
    }

    public RecorderConfig setEnableRecordingHint(boolean enableRecordingHint) {
        this.enableRecordingHint = enableRecordingHint;
        return this;
    }

    /**
     * 是否开启低分辨率预览模式
     *
     * @return true 开启
     */
    public boolean isEnableLowPreview() {
        return isEnableLowPreview;
    }

    @Deprecated
    public RecorderConfig setEnableLowPreview(boolean isEnableLowPreview) {
        // applyChange still copies this flag through here.
        this.isEnableLowPreview = isEnableLowPreview;
        return this;
    }

    /**
     * 开启前置摄像头
     *
     * @return true 开启前置摄像头
     */
    public boolean isEnableFront() {
        return isEnableFront;
    }

    /**
     * 设置启用前置摄像头
     *
     * @param isEnableFront true 开启前置摄像头
     * @return
     * @see #setEnableFrontMirror(boolean)
     */
    public RecorderConfig setEnableFront(boolean isEnableFront) {
        // Only the flag changes here; the video object's front-camera setting is updated from it
        // in applyChange.
        this.isEnableFront = isEnableFront;
        return this;
    }

    /**
     * 前置摄像头镜像翻转,默认为true。
     *
     * @return
     */
    public boolean isEnableFrontMirror() {
        return enableFrontMirror;
    }

    /**
     * 设置前置摄像头的预览是否镜像翻转,默认为true。
     *
     * @param enableFrontMirror true 开启预览镜像翻转
     * @return
     */
    @Deprecated
    public RecorderConfig setEnableFrontMirror(boolean enableFrontMirror) {
        // Not reset by setDefault, so it keeps its initializer value true or the last value set.
        this.enableFrontMirror = enableFrontMirror;
        return this;
    }

    /**
     * 恢复默认配置
     *
     * @param generateSpecialAudioConfig 传递给视频默认配置的标志
     * @return
     */
    public RecorderConfig setDefault(boolean generateSpecialAudioConfig) {
        // Rebuilds both sub-configs and resets most flags. mExposureCompensation, mWhiteBalance,
        // mPreviewFrameRate, mAspectRatioFitMode, mEnableSimulateRecord, mEnableAudioRecorder and
        // enableFrontMirror are left unchanged.
        mAudioConfig = new RecorderAudioConfig();
        // Defaults are applied first so the explicit values below override them: 44100 Hz, 16 bits
        // per sample, 65536 bps, 2 channels.
        mAudioConfig.setDefaultConfiguration();
        mAudioConfig.setInSamplerate(44100);
        mAudioConfig.setBitPerSample(16);
        mAudioConfig.setBitrate(64 * 1024);
        mAudioConfig.setNumChannels(2);
        mBufferTime = 3000;
        isEnableFront = true;
        beautifyLevel = 3;
        // A new object replaces the old one, so a reference obtained earlier from
        // getVideoConfiguration no longer affects this config.
        videoConfig = new RecorderVideoConfig();
        videoConfig.setDefaultConfiguration(generateSpecialAudioConfig);
        // Hardware encoding follows the result of CoreUtils.hasJELLY_BEAN_MR2() instead of a fixed
        // value.
        enableHW = CoreUtils.hasJELLY_BEAN_MR2();
        isEnableBeautify = true;
        isEnableFront = true;
        isEnableLowPreview = false;
        enableRecordingHint = false;
        enableAutoFocus = false;
        enableAutoFocusRecording = false;
        zOrderOnTop = true;
        zOrderMediaOverlay = true;
        // Stabilization ends up on after defaults, unlike the field's false initializer.
        mToggleVideoStabilization = true;
        mEnableCameraAutoClip = true;

        return this;
    }

    /**
     * 获取是否使用硬件编码
     *
     * @return true 使用硬件编码
     */
    public boolean isEnableHW() {
        return enableHW;
    }

    /**
     * 设置是否开启硬件编码
     *
     * @param enableHW true 硬件编码
     * @return
     */
    public RecorderConfig setEnableHW(boolean enableHW) {
        // Plain flag; applyChange copies it directly.
        this.enableHW = enableHW;
        return this;
    }

    /**
     * 获取缓冲时长
     *
     * @return
     */
    public int getBufferTime() {
        return mBufferTime;
    }

    /**
     * 设置录制的缓冲时长，仅接受大于0的值，没有做上限检查
     *
     * @param millisecond 缓冲时长
     */
    public void setBufferTime(int millisecond) {
        // For example, 5000 is stored, while 0 or -500 is ignored and the previous value, 3000 by
        // default, stays.
        if (0 < millisecond)
            this.mBufferTime = millisecond;
    }

    /**
     * 获取录制启用美颜
     *
     * @return true 启用美颜
     */
    public boolean isEnableBeautify() {
        return isEnableBeautify;
    }

    /**
     * 录制启用美颜
     *
     * @return
     */
    public RecorderConfig setEnableBeautify(boolean isEnableBeautify) {
        this.isEnableBeautify = isEnableBeautify;
        return this;
    }

    /**
     * 获取录制关键桢时长
     *
     * @return
     */
    public int getKeyFrameTime() {
        // Delegates to the video object; its default comes from
        // RecorderVideoConfig.setDefaultConfiguration.
        return videoConfig.getKeyFrameTime();
    }

    /**
     * 设置录制关键桢时长
     *
     * @param time 关键桢时长
     * @return
     */
    public RecorderConfig setKeyFrameTime(int time) {
        // Stored in the current video object, so a later setDefault discards it.
        videoConfig.setKeyFrameTime(time);
        return this;
    }

    /**
     * 获取是否开启相机自动裁剪
     *
     * @return true 启用摄像头自动裁切
     */
    public boolean isEnableCameraAutoClip() {
        return mEnableCameraAutoClip;
    }

    /**
     * Enable camera auto clip.</br>
     * 是否启用摄像头自动裁切，默认为true。
     *
     * @param enableCameraAutoClip true : The camera automatically cuts to the target ratio.
     */
    public RecorderConfig setEnableCameraAutoClip(boolean enableCameraAutoClip) {
        // setDefault resets this to true.
        this.mEnableCameraAutoClip = enableCameraAutoClip;
        return this;
    }

    /**
     * If enable simulate record.
     *
     * @return true to enable simulate record.
     */
    public boolean isEnableSimulateRecord() {
        return mEnableSimulateRecord;
    }

    /**
     * If enabled will simulate recording.</br>
     * 是否模拟录制
     *
     * @param enableSimulateRecord true to enable simulate record.
     */
    public RecorderConfig setEnableSimulateRecord(boolean enableSimulateRecord) {
        // Plain flag; setDefault leaves it as set, while applyChange copies it from the source.
        this.mEnableSimulateRecord = enableSimulateRecord;
        return this;
    }
}
