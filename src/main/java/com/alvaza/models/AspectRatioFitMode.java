package com.alvaza.models;

/**
 * 媒体在显示区域中的宽高比适配方式
 */
public enum AspectRatioFitMode {
    /**
     * 忽略宽高比,拉伸填满
     */
    IGNORE_ASPECTRATIO,
    /**
     * 保持宽高比,完整显示
     */
    KEEP_ASPECTRATIO,
    /**
     * 保持宽高比,放大填满并裁切超出部分
     */
    KEEP_ASPECTRATIO_EXPANDING
}
