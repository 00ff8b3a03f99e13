package com.alvaza.recorder.api;

import android.graphics.Bitmap;

/**
 * 系统拍照回调（在线程中）：拍照解码后、保存之前
 */
public interface Callback {

    /**
     * @param bitmap 拍得的图片，回调返回后保存到预设路径并回收
     */
    void onPictureTaken(Bitmap bitmap);
}
