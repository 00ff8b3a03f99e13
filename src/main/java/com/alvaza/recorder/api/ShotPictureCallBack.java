package com.alvaza.recorder.api;

import android.graphics.Bitmap;

/**
 * 截图回调（在线程中）
 */
public interface ShotPictureCallBack {

    /**
     * @param bitmap 截图，由接收者负责回收
     */
    void onShotPicture(Bitmap bitmap);

    /**
     * @param result 错误码（-7 正在截图或截图失败）
     */
    void onShotFailed(int result, String msg);
}
