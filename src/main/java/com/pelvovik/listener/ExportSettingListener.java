package com.pelvovik.listener;

import com.pelvovik.model.ExportInfo;

/**
 * Export settings panel callbacks.
 */
public interface ExportSettingListener {

    /**
     * The settings changed; exportInfo holds all of them.
     */
    void onChange(ExportInfo exportInfo);

    /**
     * 视频时长(毫秒), used to estimate the output size
     */
    int getDuration();

    /**
     * 关闭设置面板
     */
    void onHide();
}
