package com.alvaza.models;

/**
 * 场景中多个媒体的排列方式
 */
public enum PermutationMode {
    /**
     * 线性排列,依次播放
     */
    LINEAR_MODE,
    /**
     * 组合排列,同时显示
     */
    COMBINATION_MODE
}
