package com.pelvovik.listener;

/**
 * Soft keyboard state, reported by OnSubGlobalLayoutListener.
 */
public interface KeyboardListener {

    /**
     * 键盘高度变化
     */
    void onChange();

    /**
     * 键盘弹出
     */
    void onShow();

    /**
     * 键盘隐藏
     */
    void onHide();
}
