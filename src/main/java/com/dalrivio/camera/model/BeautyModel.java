package com.dalrivio.camera.model;

import android.content.Context;

import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.listener.ExtraPreviewFrameListener;
import com.dalrivio.camera.listener.FaceCallback;
import com.dalrivio.camera.listener.HandListener;
import com.dalrivio.camera.model.bean.BeautyFaceInfo;

/**
 * Runs the recorder's frame analysis (face, hand, portrait segmentation) through one
 * ExtraPreviewFrameListener and applies the beauty panel's face adjustments to each detected face.
 * Face detection runs while a face adjustment is set or the particles ask for face points.
 */
public class BeautyModel {
    private static final int LISTENER_ID = 1;
    private final ExtraPreviewFrameListener mFrameListener;
    private BeautyFaceInfo mFaceParam = new BeautyFaceInfo(0, 1.0f, null, null);
    private boolean mFacePoint = false;
    private boolean mRegistered = false;

    public BeautyModel(Context context, FaceCallback faceCallback, HandListener handListener) {
        mFrameListener = new ExtraPreviewFrameListener(context, LISTENER_ID, faceCallback, false);
        mFrameListener.setHandListener(handListener);
    }

    /**
     * Hooks the analysis into the camera's drawing.
     */
    public void onResume() {
        if (!mRegistered) {
            mRegistered = true;
            RecorderCore.setCameraExtraDrawListener(mFrameListener, true);
        }
    }

    public void onPause() {
        if (mRegistered) {
            mRegistered = false;
            RecorderCore.setCameraExtraDrawListener(null, true);
        }
    }

    public BeautyFaceInfo getFaceParam() {
        return mFaceParam;
    }

    /**
     * 五官、大眼瘦脸参数
     */
    public void setFaceParam(BeautyFaceInfo info) {
        if (info != null) {
            mFaceParam = info;
        }
        if (!mFaceParam.isFace()) {
            RecorderCore.enableFaceAdjustment(null);
        }
        if (!mFaceParam.isAdjust()) {
            RecorderCore.enableFaceAdjustmentExtra(null);
        }
        updateFace();
    }

    /**
     * Face points wanted by the particles.
     */
    public void enableFacePoint(boolean enable) {
        mFacePoint = enable;
        updateFace();
    }

    public void enableHand(boolean enable) {
        mFrameListener.setEnableHandDetection(enable);
    }

    private void updateFace() {
        mFrameListener.setFace(mFacePoint || mFaceParam.isFace() || mFaceParam.isAdjust());
    }

    /**
     * A detected face (or null): the face adjustments are placed on it.
     */
    public void onFace(BeautyFaceInfo face) {
        if (face == null) {
            RecorderCore.enableFaceAdjustment(null);
            RecorderCore.enableFaceAdjustmentExtra(null);
            return;
        }
        RecorderCore.enableFaceAdjustment(mFaceParam.isFace() ? mFaceParam.getFaceConfig(face.getPoints()) : null);
        RecorderCore.enableFaceAdjustmentExtra(mFaceParam.isAdjust() ? mFaceParam.getFiveSensesConfig(face) : null);
    }

    /**
     * 人像分割
     */
    public void startSegmentation() {
        mFrameListener.setSegmentation(true);
    }

    public void stopSegmentation() {
        mFrameListener.setSegmentation(false);
    }

    /**
     * Frees the analysis textures, the hand detector and the segmentation engine as the screen
     * goes; the hook stays, and only the textures are made again on a next frame.
     */
    public void release() {
        mFrameListener.setSegmentation(false);
        mFrameListener.release();
    }
}
