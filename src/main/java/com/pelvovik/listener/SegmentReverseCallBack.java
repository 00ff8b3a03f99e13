/*
 * Hands the resulting MediaObject back in a single call.
 */
package com.pelvovik.listener;

import com.alvaza.models.MediaObject;

/**
 * 背景抠像(反转)完成
 */
public interface SegmentReverseCallBack {
    void onResult(MediaObject mediaObject);
}
