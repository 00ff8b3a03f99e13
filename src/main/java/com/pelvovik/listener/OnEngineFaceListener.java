package com.pelvovik.listener;

import android.graphics.PointF;

/**
 * Result of one face engine request.
 */
public interface OnEngineFaceListener {

    /**
     * @param facePoints 人脸关键点 (null when no face was found)
     * @param skinPoints 五官轮廓点 (null when no face was found)
     * @param score      检测置信度
     */
    void onSuccess(PointF[] facePoints, PointF[] skinPoints, float score);

    void onFail(String error);
}
