package com.alvaza.recorder.api;

/**
 * 摄像头纹理回调（GL 线程），可返回处理后的新纹理
 */
public interface IRecorderTextureCallBack {

    /**
     * @param textureId   摄像头纹理
     * @param matrix      纹理变换矩阵
     * @param textureType 纹理类型
     * @return 处理后的纹理id；返回0 或原纹理表示不替换
     */
    int onDrawFrame(int textureId, float[] matrix, int textureType);
}
