package com.pelvovik.listener;

import com.pelvovik.model.CollageInfo;

/**
 * One callback per edit-menu action. Some comments share a label, such as onAdd3 and onNewPIP, or
 * onRole and onVoiceChanger, yet each is a separate entry point.
 */
public interface OnEditMenuListener {
    void setPopupHide();

    void onUnifiedSetting(int index); // 统一设置

    void onNewFilter(); // 滤镜

    void onNewEffect(); // 特效

    void onNewAdjust(); // 调节

    void onText();  //文字

    void onNewText();  //新文字

    void onNewSticker();  //新贴纸

    void onMask();  //蒙版

    void onAdd3();  //画中画2.0

    void onNewPIP();   //画中画2.0

    void onRecorder();  //多机位

    void onMirrorH(); // 左右镜像

    void onMirrorV(); // 上下镜像

    void onUpsideDown();

    void onRotate(); // 旋转

    void onCrop(); // 裁剪

    void onTrack();

    void onAntiShake(); // 防抖

    void onSpeedCurve(); // 变速曲线

    void onReplace(); // 替换

    void onSplit(); // 分割

    void onBeauty(boolean isFaceState);

    void onMixedMode();  //混合模式

    void onCopy();  //拷贝

    void onTransition(); // 转场

    void onCancel();

    void onBatchEdit();//批量编辑

    void offsetTime(float duration);

    void onGetCurrentPosition(float duration);

    void onWatermark();//水印

    void onWatermarkReplace();//更换水印

    void onDeleteWatermark();

    void onAddWatermark();

    void onWatermarkPosition();

    void onEqualizer(); // 均衡

    void onKadian(); // 卡点

    void onHideFragment(); // 关闭

    void onGroupAnim(); // 组合动画

    CollageInfo getCurrentCollage();

    void onProportion(float duration);

    void onInAnim(); // 入场动画

    void onOutAnim(); // 出场动画

    void onPictureDuration(); // 图片时长

    void onAlpha(); // 透明度

    void onVolume(); // 音量

    void onAudio(); // 音频

    void onCancelFour();

    void onAudioDilute(); // 音量渐变

    void onSpeedConventional();

    void onMusicMany(); // 音乐&音效

    void onSoundEffects();  //音效

    void onExtractMusic(); // 提取音乐

    void onCancelThree();

    void onEdit();

    void onAnim();

    void onDelete();

    void onMute(); // 原声

    void onAdjust();  // 调色

    void onRole();   //变声

    void onLevel();

    void onVoiceChanger();   //变声

    void onSubtitleTemplate();//字幕模版

    void onIdentifySubtitles();//识别字幕

    void onIdentifyLyrics(); //识别歌词

    void onCutout(); // 抠像

    void onMatting();

    void onMosaic();

    void onBlur(); // 虚化

    void onNoise(); // 消除噪音

    void onCanvasColor(); // 画布颜色

    void onCanvasBlurry(); // 画布模糊

    void onCanvasStyle(); // 画布样式

    void onAdjustParam();//自定义动态参数

    void onSegmentPerson(); //人体分割编辑

    /**
     * The callback goes to the implementer, who reports back through it instead of a return value.
     */
    void onSegmentReverse(SegmentReverseCallBack segmentReverseCallBack);//背景抠像编辑

    void onDoodle();//涂鸦

    void onNewDoodle();//新涂鸦

    void onFilter(); // 滤镜

    void onSwitchPIP();

    void onSwitchSpindle(); // 切换主轴

    void audioSeparate();// 音频分离

    void onFreeze();

    void onTextColor();

    void onTextStyle();

    void onTextFlower();

    void onTextAnim(boolean isAddTextAnim);
    void particle();
    void onTextToSpeech();

    void onTextAlign();

    void onTemplateTextToSpeech();
    /**
     * Query paired with onMorph. The state is an int, so the implementer defines which values it
     * accepts.
     */
    boolean isMorph();
    void onMorph(int state);

    void onPanorama();
    void onBlurry();

    /**
     * Declared as Object, so callers must check and cast to the concrete type of the current item.
     */
    Object getCurrent();

}
