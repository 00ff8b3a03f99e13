package com.pelvovik.handler.analyzer;

import android.graphics.Bitmap;

import com.dalrivio.camera.analyzer.listener.OnEngineSegmentationListener;

/**
 * 图片抠图引擎(人物)
 */
public abstract class SegmentationEngine {

    /**
     * 未初始化即使用
     */
    public static final String ERROR_INIT = "no_init";
    /**
     * 将导出结果存为buffer, 省去转位图的步骤.
     */
    public static final int FLAG_USE_RAW_BUFFER_RESULT = 1;

    /**
     * 创建、初始化
     */
    public abstract void create();

    /**
     * 使用人像抠图处理当前bitmap, 无ui绑定的异步处理
     * @param inputMask  待处理位图
     * @param listener   处理完成回回调
     * @param flag       参见：SegmentationEngine.FLAG_*
     */
    public abstract void asyncProcess(Bitmap inputMask, OnEngineSegmentationListener listener, int flag);

    /**
     * 使用人像抠图处理当前 buffer
     * @param data      图像数据
     * @param width     待处理图片宽
     * @param height    待处理图片高
     * @param rotation  待处理图片旋转度
     * @param listener  处理完成回调
     * @param flag      参见：SegmentationEngine.FLAG_*
     */
    public abstract void asyncProcess(byte[] data, int width, int height, int rotation, OnEngineSegmentationListener listener, int flag);

    /**
     * 使用人像抠图处理当前bitmap 此处是同步阻塞！
     * @param inputMask  待处理位图
     * @param listener   处理完成回回调
     */
    public abstract void syncProcess(Bitmap inputMask, OnEngineSegmentationListener listener);

    /**
     * 释放占用的各种资源
     */
    public abstract void release();

}
