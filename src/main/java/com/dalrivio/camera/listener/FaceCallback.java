/*
 * Callback reporting the first detected face, or null when none.
 */
package com.dalrivio.camera.listener;

import com.dalrivio.camera.model.bean.BeautyFaceInfo;

public interface FaceCallback {
    void onFace(BeautyFaceInfo face);
}
