/*
 * Single-method callback that receives a FaceBean through onFace.
 */
package com.dalrivio.camera.listener;

import com.dalrivio.camera.model.bean.FaceBean;

public interface FaceListener {
    void onFace(FaceBean bean);
}
