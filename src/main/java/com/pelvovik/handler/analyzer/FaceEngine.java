package com.pelvovik.handler.analyzer;

import android.graphics.Bitmap;

import com.pelvovik.listener.OnEngineFaceListener;

/**
 * 人脸识别、取点引擎
 */
public abstract class FaceEngine {

    /**
     * 未初始化即使用
     */
    public static final String ERROR_INIT = "no_init";

    /**
     * 创建、初始化
     */
    public abstract void create();

    /**
     * 使用人脸识别处理当前bitmap, 无ui绑定的异步处理
     *
     * @param faceBitmap 待处理位图
     * @param faceListener 处理完成回调
     */
    public abstract void asyncProcess(Bitmap faceBitmap, OnEngineFaceListener faceListener);

    /**
     * 使用人脸识别处理当前 buffer
     *
     * @param data      图像数据
     * @param width     待处理图片宽
     * @param height    待处理图片高
     * @param rotation  待处理图片旋转度
     * @param listener  处理完成回调
     */
    public abstract void asyncProcess(byte[] data, int width, int height, int rotation, OnEngineFaceListener listener);

    /**
     * 使用人脸识别处理当前bitmap 同步阻塞
     *
     * @param faceBitmap 待处理位图
     * @param faceListener 处理完成回调
     */
    public abstract void syncProcess(Bitmap faceBitmap, OnEngineFaceListener faceListener);

    /**
     * 释放占用的各种资源
     */
    public abstract void release();

}
