/*
 * Receives only whether a focus attempt succeeded.
 */
package com.alvaza.recorder.api;

/**
 * 对焦结果
 */
public interface AutoFocusCallback {
    void onAutoFocus(boolean success);
}
