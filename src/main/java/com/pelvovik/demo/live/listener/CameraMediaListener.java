/*
 * Feeds camera preview frames into an external draw pipeline and returns, for each frame, the id
 * of a texture holding the rotated camera image. The frame can instead hold a composite built from
 * a segmentation mask. onDrawFrame sets up a GL canvas and output textures the first time it runs,
 * and opens the camera onto an external OES texture whenever that texture is missing. Face and
 * segmentation engines run asynchronously on the camera's preview buffer, and busy flags keep a
 * new request from starting while one is marked pending. The isBlock flag, set by refresh and
 * cleared by activation or onResume, makes onDrawFrame return 0, and release tears down the
 * engines and every texture.
 */
package com.pelvovik.demo.live.listener;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES11Ext;

import com.pelvovik.demo.live.CameraHelper;
import com.pelvovik.handler.analyzer.face.MLKitFaceEngine;
import com.dalrivio.camera.analyzer.engine.segmentation.MLKitSegmentationEngine;
import com.pelvovik.listener.OnEngineFaceListener;
import com.dalrivio.camera.analyzer.listener.OnEngineSegmentationListener;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;

import java.nio.ByteBuffer;

public class CameraMediaListener implements ExtraDrawFrameListener {
    private final CameraHelper mCameraHelper = new CameraHelper();

    private MLKitFaceEngine mFaceEngine = new MLKitFaceEngine();
    private MLKitSegmentationEngine mSegmentationEngine = new MLKitSegmentationEngine();
    /**
     * Set before a segmentation request starts and cleared by each of its callbacks; while true,
     * segmentation keeps drawing with the last mask it has.
     */
    private volatile boolean mIsSegmentIng = false;
    /**
     * Set before a face request starts and cleared in either callback after the outer listener has
     * been told.
     */
    private volatile boolean mIsFaceIng = false;
    private final OnEngineFaceListener mFaceListener;
    /**
     * Filter settings passed to drawFrameWithMask: the constructor starts them at sigmaSpace 0.1
     * and lightWrapping 0, and the two update methods change them between frames.
     */
    private final ExtraDrawMaskFilterConfig mConfig = new ExtraDrawMaskFilterConfig();
    /**
     * Latest mask, replaced only in the ByteBuffer success callback together with
     * mOriginalTexture, so a mask is always paired with the frame snapshot it was computed for.
     */
    private ExtraDrawMaskFrame mMaskFrame;
    /**
     * Longest side of the zoom size: a 1280x720 frame gives mZoomWidth 256 and mZoomHeight
     * 256*720/1280 = 144.
     */
    private static final int MAX_SIDE = 256;
    /**
     * Written by the public toggles and read in onDrawFrame; isBlock makes every frame return 0
     * until it is cleared.
     */
    private volatile boolean isBlock = false, isSegment = false, isBeauty = false;

    public CameraMediaListener(OnEngineFaceListener mFaceListener) {
        this.mFaceListener = mFaceListener;
        // Both engines are created once here, and release nulls them, so an instance is not
        // rebuilt after release.
        mFaceEngine.create();
        mSegmentationEngine.create();
        mConfig.sigmaSpace = 0.1f;
        mConfig.lightWrapping = 0;
    }

    public void updateLightWrapping(float val) {
        mConfig.lightWrapping = val;
    }

    public void updateSigmaSpace(float val) {
        mConfig.sigmaSpace = val;
    }

    private ExtTexture mCameraExtTexture;
    private int mZoomWidth;
    private int mZoomHeight;
    private GLES20Canvas mGLES20Canvas;
    /**
     * mResultRawTexture is the texture whose id is returned; mFlipRawTexture receives the masked
     * composite before its final mirrored copy; mOriginalTexture is the frame snapshot matching
     * mMaskFrame.
     */
    private RawTexture mResultRawTexture, mOriginalTexture, mFlipRawTexture;

    /**
     * Returns the output texture id, or 0 when blocked, when the camera texture could not be set
     * up, or when segmentation has no mask yet. It is synchronized with refresh, switchCamera,
     * release and the mask callback, so textures are not recycled or swapped mid-draw.
     */
    @Override
    public synchronized long onDrawFrame(ExtraDrawFrame frame, long currentFrame, Object param) {
        // The busy flags are cleared while blocked so analysis can start again as soon as drawing
        // resumes.
        if (isBlock) {
            mIsSegmentIng = false;
            mIsFaceIng = false;
            return 0;
        }
        initDraw(frame);
        // Built on the first frame and again after refresh or switchCamera null it: mirroring
        // comes from the current camera, then the camera is opened at the frame size with its
        // preview bound to this texture's id.
        if (mCameraExtTexture == null) {
            try {
                mCameraExtTexture = new ExtTexture(mGLES20Canvas, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                mCameraExtTexture.setOpaque(false);
                mCameraExtTexture.setFlipperVertically(false);
                mCameraExtTexture.setFlipperHorizontally(mCameraHelper.isFrontCamera());
                mCameraHelper.openCamera(true, frame.width, frame.height);
                mCameraHelper.startPreview(mCameraExtTexture.getId());
            } catch (Exception ignore) {
                mCameraExtTexture.recycle();
                mCameraExtTexture = null;
            }
        }
        int result = 0;
        if (mCameraExtTexture == null) {
            return result;
        }
        // Latches the newest camera image into the external texture before any draw samples it.
        mCameraHelper.updateTexImage();

        try {
            // Beauty only starts face analysis whose points go to mFaceListener, so the frame
            // takes the plain path below unless segmentation is on, which returns its own result,
            // possibly 0.
            if (isBeauty || isSegment) {
                if (isBeauty)
                    beauty();
                if (isSegment) {
                    result = segmentation(frame);
                    return result;
                }
            }
            // Rotates the transforms by 90 degrees for the front camera or 270 for the back
            // camera, then copies the camera image into mResultRawTexture at full frame size.
            GLES20Canvas.rotateTextureMatrix(frame.transforms, getRotationDegrees());
            mGLES20Canvas.beginRenderTarget(mResultRawTexture);
            mGLES20Canvas.drawTexture(mCameraExtTexture, frame.transforms, 0, 0, frame.width, frame.height);
            mGLES20Canvas.endRenderTarget();
            mGLES20Canvas.deleteRecycledResources();

            result = mResultRawTexture.getId();

            return result;
        } finally {
            // Runs on every exit, including the early segmentation return.
            mGLES20Canvas.deleteRecycledResources();
        }
    }

    /**
     * 初始化
     */
    private void initDraw(ExtraDrawFrame frame) {
        int width = frame.width;
        int height = frame.height;

        // Only the first call sizes the canvas and textures; later frames of another size keep the
        // first sizes until release nulls the canvas.
        if (mGLES20Canvas == null) {
            if (width > height) {
                mZoomWidth = MAX_SIDE;
                mZoomHeight = (int) (MAX_SIDE * height * 1.0f / width);
            } else {
                mZoomHeight = MAX_SIDE;
                mZoomWidth = (int) (MAX_SIDE * width * 1.0f / height);
            }

            mGLES20Canvas = new GLES20Canvas();
            mGLES20Canvas.setSize(width, height);
            mResultRawTexture = new RawTexture(width, height, false);
            mFlipRawTexture = new RawTexture(width, height, false);
        }
    }

    /**
     * 获取旋转角度
     */
    private int getRotationDegrees() {
        // Both the draw rotation and the engines' (value + 180) % 360 come from here, which gives
        // the engines 270 for the front camera and 90 for the back camera.
        if (mCameraHelper.isFrontCamera())
            return 90;
        return 270;
    }

    private int segmentation(ExtraDrawFrame frame) {
        if (mGLES20Canvas == null)
            return 0;
        // A snapshot and a new request are made only when none is pending and the camera has a
        // preview buffer.
        if (!mIsSegmentIng && mCameraHelper.getPreviewBuffer() != null) {
            mIsSegmentIng = true;

            // Snapshot of this frame drawn unmirrored, so it lines up with the mask computed from
            // the same preview buffer; the camera texture's mirroring is restored right after, and
            // the output is mirrored only at the end.
            final RawTexture originalTexture = new RawTexture(frame.width, frame.height, false);
            originalTexture.setFlippedVertically(true);
            GLES20Canvas.rotateTextureMatrix(frame.transforms, getRotationDegrees());
            mGLES20Canvas.beginRenderTarget(originalTexture);
            boolean fliperHorizontally = mCameraExtTexture.isFlippedHorizontally();
            mCameraExtTexture.setFlipperHorizontally(false);
            mGLES20Canvas.drawTexture(mCameraExtTexture, frame.transforms, 0, 0, frame.width, frame.height);
            mCameraExtTexture.setFlipperHorizontally(fliperHorizontally);
            mGLES20Canvas.endRenderTarget();

            mSegmentationEngine.asyncProcess(mCameraHelper.getPreviewBuffer(),
                    mCameraHelper.getPreviewSize().width,
                    mCameraHelper.getPreviewSize().height,
                    (getRotationDegrees() + 180) % 360,
                    new OnEngineSegmentationListener() {
                        @Override
                        public void onSuccess(Bitmap mask) {
                            // Bitmap results are not drawn; the snapshot is dropped and the next
                            // frame may start a new request.
                            originalTexture.recycle();
                            mIsSegmentIng = false;
                        }

                        @Override
                        public void onSuccess(ByteBuffer mask, int width, int height) {
                            // Locks the outer instance so the mask and snapshot change between
                            // frames; the previous snapshot is recycled because this one takes its
                            // place.
                            synchronized (CameraMediaListener.this) {
                                if (mOriginalTexture != null) {
                                    mOriginalTexture.recycle();
                                }
                                mMaskFrame = new ExtraDrawMaskFrame(mask, width, height);
                                mOriginalTexture = originalTexture;
                            }
                            mIsSegmentIng = false;
                        }

                        @Override
                        public void onFail(String error) {
                            originalTexture.recycle();
                            mIsSegmentIng = false;
                        }
                    }, 1);
        }
        // Until the first mask arrives this returns 0, and onDrawFrame passes that 0 on.
        if (mMaskFrame == null || mOriginalTexture == null) {
            return 0;
        }
        // The snapshot is already rotated, so the transforms are reset to 0 degrees.
        GLES20Canvas.rotateTextureMatrix(frame.transforms, 0);

        // The external frame composites the snapshot with the mask into mFlipRawTexture using
        // mConfig.
        mGLES20Canvas.beginRenderTarget(mFlipRawTexture);
        frame.textureId = mOriginalTexture.getId();
        frame.flags = 0;
        frame.drawFrameWithMask(mMaskFrame, mConfig);
        mGLES20Canvas.endRenderTarget();

        // The front camera's mirroring is applied only in this final copy, matching the plain
        // path's output.
        mFlipRawTexture.setFlipperHorizontally(mCameraHelper.isFrontCamera());
        mGLES20Canvas.beginRenderTarget(mResultRawTexture);
        mGLES20Canvas.drawTexture(mFlipRawTexture, frame.transforms, 0, 0, frame.width, frame.height);
        mGLES20Canvas.endRenderTarget();
        return mResultRawTexture.getId();
    }

    /**
     * Starts face detection on the preview buffer unless one is pending. On the front camera,
     * every non-null point's x is mirrored as 1 - x, so 0.3 becomes 0.7, before the points are
     * forwarded.
     */
    private void beauty() {
        if (!mIsFaceIng) {
            mIsFaceIng = true;
            mFaceEngine.asyncProcess(mCameraHelper.getPreviewBuffer(),
                    mCameraHelper.getPreviewSize().width,
                    mCameraHelper.getPreviewSize().height,
                    (getRotationDegrees() + 180) % 360,
                    new OnEngineFaceListener() {
                        @Override
                        public void onSuccess(PointF[] facePoints, PointF[] extraPoints, float unitRatio) {
                            if (mCameraHelper.isFrontCamera()) {
                                if (facePoints != null) {
                                    for (PointF facePoint : facePoints) {
                                        if (facePoint != null) {
                                            facePoint.x = 1.0f - facePoint.x;
                                        }
                                    }
                                }
                                if (extraPoints != null) {
                                    for (PointF extraPoint : extraPoints) {
                                        if (extraPoint != null) {
                                            extraPoint.x = 1.0f - extraPoint.x;
                                        }
                                    }
                                }
                            }
                            // Points are changed in place before forwarding, and the busy flag
                            // clears only after the listener returns.
                            mFaceListener.onSuccess(facePoints, extraPoints, unitRatio);
                            mIsFaceIng = false;
                        }

                        @Override
                        public void onFail(String error) {
                            mFaceListener.onFail(error);
                            mIsFaceIng = false;
                        }
                    });
        }
    }

    /**
     * 清除
     */
    public synchronized void refresh() {
        // The flag stays set until activation or onResume clears it, so drawing stays off after a
        // plain refresh.
        isBlock = true;

        if (mCameraExtTexture != null) {
            mCameraExtTexture.recycle();
            mCameraExtTexture = null;
        }
        mIsFaceIng = false;
        mIsSegmentIng = false;
    }

    /**
     * 激活
     */
    public void activation() {
        isBlock = false;
    }

    /**
     * 切换camera
     */
    public synchronized void switchCamera() {
        // Does nothing before the camera texture exists; otherwise the next onDrawFrame builds a
        // new texture, mirrors it for the new camera and calls openCamera again.
        if (mCameraExtTexture != null) {
            isBlock = true;
            mCameraExtTexture.recycle();
            mCameraExtTexture = null;
            mCameraHelper.switchCamera();
            mIsFaceIng = false;
            mIsSegmentIng = false;
            isBlock = false;
        }
    }

    public void onSegment(boolean isOpen) {
        isSegment = isOpen;
    }

    public void onBeauty(boolean isOpen) {
        isBeauty = isOpen;
    }

    /**
     * Leaves isBlock set, so frames return 0 until activation or onResume.
     */
    public void closeCamera() {
        refresh();
        mCameraHelper.closeCamera();
    }

    /**
     * Drops the camera texture and unblocks, so the next frame recreates the texture and reopens
     * the camera.
     */
    public void onResume() {
        refresh();
        isBlock = false;
    }

    /**
     * Unlike closeCamera, this neither blocks drawing nor drops the camera texture.
     */
    public void onStop() {
        mCameraHelper.closeCamera();
    }

    /**
     * 释放
     */
    public synchronized void release() {
        mCameraHelper.releaseCamera();
        isSegment = false;
        isBeauty = false;
        // The busy flags are left true, so beauty and segmentation never start another request on
        // the released engines.
        mIsSegmentIng = true;
        mIsFaceIng = true;
        mFaceEngine.release();
        mSegmentationEngine.release();
        mFaceEngine = null;
        mSegmentationEngine = null;
        if (mResultRawTexture != null) {
            mResultRawTexture.recycle();
            mResultRawTexture = null;
        }
        if (mFlipRawTexture != null) {
            mFlipRawTexture.recycle();
            mFlipRawTexture = null;
        }
        if (mOriginalTexture != null) {
            mOriginalTexture.recycle();
            mOriginalTexture = null;
        }
        if (mCameraExtTexture != null) {
            mCameraExtTexture.recycle();
            mCameraExtTexture = null;
        }
        mGLES20Canvas = null;
    }

}
