/*
 * String keys for the custom filter registration action and its parameter.
 */
package com.alvaza.utils.internal;

public class IntentConstant {
    /**
     * 注册自定义滤镜
     */
    public static final String ACTION_REGISTER_CUSTOM_FILTER = "action_register_custom_filter";
    /**
     * 注册自定义滤镜参数
     */
    public static final String PARAM_CUSTOM_FILTER = "_custom_filter";
}
