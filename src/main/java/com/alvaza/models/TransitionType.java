package com.alvaza.models;

/**
 * 内置转场类型;注册转场返回的负值取其绝对值作为本枚举的下标
 */
public enum TransitionType {
    /**
     * 无转场
     */
    TRANSITION_NULL,
    /**
     * 向上推
     */
    TRANSITION_TO_UP,
    /**
     * 向下推
     */
    TRANSITION_TO_DOWN,
    /**
     * 向左推
     */
    TRANSITION_TO_LEFT,
    /**
     * 向右推
     */
    TRANSITION_TO_RIGHT,
    /**
     * 闪黑
     */
    TRANSITION_BLINK_BLACK,
    /**
     * 闪白
     */
    TRANSITION_BLINK_WHITE,
    /**
     * 叠化
     */
    TRANSITION_OVERLAP,
    /**
     * 灰度图(遮罩)转场
     */
    TRANSITION_GRAY,
    /**
     * 自定义滤镜转场(已注册的ID)
     */
    TRANSITION_CUSTOM_FILTER_ID
}
