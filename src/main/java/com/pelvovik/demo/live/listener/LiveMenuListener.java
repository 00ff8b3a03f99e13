package com.pelvovik.demo.live.listener;

/**
 * 直播间主菜单的宿主
 */
public interface LiveMenuListener {

    /**
     * 退出
     */
    void onCancel();

    /**
     * 菜单已隐藏
     */
    void onHideMenu();

    /**
     * 抠图
     */
    void onSegment();

    /**
     * 切换前后摄像头
     */
    void onSwitchCamera();

    /**
     * 滤镜
     */
    void onFilter();

    /**
     * 美颜
     */
    void onBeauty();

    /**
     * 背景
     */
    void onBackground();

    /**
     * 贴纸与字幕
     */
    void onSubtitle();

    /**
     * 音乐
     */
    void onMusic();

    /**
     * 导出已录制的片段
     */
    void onExport();

    /**
     * 开始或停止录制
     */
    void onRecorder();
}
