/*
 * Base contract for segmentation engines: create before processing, release afterwards, and
 * deliver masks through OnEngineSegmentationListener, directly or by callback, with a flags
 * bitfield choosing the result form.
 */
package com.dalrivio.camera.analyzer.engine;

import android.graphics.Bitmap;

import com.dalrivio.camera.analyzer.listener.OnEngineSegmentationListener;

/**
 * 分割引擎基类
 */
public abstract class SegmentationEngine {
    /**
     * Error string handed to onFail when processing is asked for before create.
     */
    public static final String ERROR_INIT = "no_init";
    /**
     * 回调原始缓存数据  {@link #asyncProcess(Bitmap, OnEngineSegmentationListener, int)}
     */
    public static final int FLAG_USE_RAW_BUFFER_RESULT = 0x01;

    /**
     * 创建
     */
    public abstract void create();

    /**
     * 移除
     */
    public abstract void release();

    /**
     * 同步处理 , 直接返回结果
     */
    public abstract void syncProcess(Bitmap srcBitmap, OnEngineSegmentationListener listener);

    /**
     * 异步处理 , 回调结果
     */
    public abstract void asyncProcess(Bitmap srcBitmap, OnEngineSegmentationListener listener, int flags);
}
