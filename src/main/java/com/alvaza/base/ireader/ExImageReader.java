package com.alvaza.base.ireader;

/**
 * 图像读取（ImageReader）的原生部分；录制和编辑引擎在加载原生库后调用 {@link #native_init()} 注册。
 */
public class ExImageReader {

    /**
     * 初始化原生 ImageReader 接口（需 KitKat 及以上）
     */
    public static native void native_init();
}
