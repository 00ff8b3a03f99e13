package com.dalrivio.camera.analyzer.listener;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * One successful request triggers one onSuccess overload, chosen by asyncProcess flags.
 */
public interface OnEngineSegmentationListener {
    /**
     * 分割结果
     *
     * @param maskBitmap 掩膜图片
     */
    void onSuccess(Bitmap maskBitmap);
    /**
     * 分割结果 (原始掩膜缓存)
     *
     * @param maskBuffer 掩膜缓存
     */
    void onSuccess(ByteBuffer maskBuffer,int width,int height);
    /**
     * 分割失败
     */
    void onFail(String error);
}
