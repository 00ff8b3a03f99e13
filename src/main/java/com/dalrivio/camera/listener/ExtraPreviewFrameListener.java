/*
 * Processes each camera preview frame on the thread that owns the GL context. When face, hand or
 * segmentation work is enabled, onDrawFrame first runs initDraw to size the canvas and wrap the
 * input texture. The hand, face and segmentation steps then share one downscaled bitmap read back
 * lazily per frame; face and hand inference run on pool threads and report through the callbacks.
 * Segmentation pairs a mask with a full-size copy of the frame it came from, swaps the pair under
 * mMaskLock, and reuses it for compositing until a newer pair arrives. Busy flags make face, hand
 * and asynchronous segmentation requests skip frames while a job runs.
 */
package com.dalrivio.camera.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.alibaba.android.mnnkit.actor.HandGestureDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;
import com.dalrivio.camera.analyzer.MNNKitFaceManager;
import com.pelvovik.handler.analyzer.SegmentationEngine;
import com.dalrivio.camera.analyzer.engine.segmentation.MLKitSegmentationEngine;
import com.dalrivio.camera.analyzer.listener.OnEngineSegmentationListener;
import com.dalrivio.camera.model.bean.BeautyFaceInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ExtraPreviewFrameListener implements ExtraDrawFrameListener {
    private static final String TAG = "ExtraPreviewFrameListen";
    private final int mId;
    /**
     * Longer side, in pixels, of the analysis bitmap: a 1280x720 frame is analysed at 256x144.
     */
    public static final int MAX_SIDE = 256;
    /**
     * Timestamp of the previous frame; starting at -1 makes the first frame compare as new unless
     * its pts is also -1.
     */
    private long mPts = -1L;
    private final ExtraDrawMaskFilterConfig maskFilterConfig = new ExtraDrawMaskFilterConfig();

    /**
     * mWidth and mHeight hold the upright frame size, swapped for 90 or 270 degree rotation; the
     * zoom pair is the analysis bitmap size. Both are computed once, on the first frame that needs
     * them.
     */
    private int mWidth, mHeight, mZoomWidth, mZoomHeight;
    private GLES20Canvas mGLES20Canvas;
    private ExtTexture mExtTexture;
    private RawTexture mRawTexture;
    private final SegmentationEngine mSegmentationEngine = new MLKitSegmentationEngine();
    /**
     * mIsInit is set when no mask pair could be composited, and forces the next segmentation to
     * run synchronously.
     */
    private boolean mIsFace = false, mIsImage = false, mIsSync = false, mIsInit = false;
    private Bitmap mFrameBitmap;
    private boolean mIsSegmentation;
    private ExtraDrawMaskFrame mMaskFrame;
    /**
     * Set while a segmentation or face job is running; they are cleared by the job's completion
     * callbacks.
     */
    private boolean mIsSegmentIng = false, mIsFaceIng = false;
    /**
     * Full-size copy of the frame that mMaskFrame was computed from; the two are always replaced
     * together under mMaskLock.
     */
    private RawTexture mOriginalTexture;
    /**
     * Guards mMaskFrame and mOriginalTexture, which segmentation callbacks replace while the
     * drawing thread composites them.
     */
    private final Object mMaskLock = new Object();
    private FaceCallback mFaceListener;
    private HandGestureDetector mHandGestureDetector;

    private boolean mEnableHandDetection = false;
    private HandListener mHandListener;
    private boolean isHandDetectionIng = false;

    public ExtraPreviewFrameListener(Context context, int id, FaceCallback listener, boolean isSegmentation) {
        // Filter setting passed to every drawFrameWithMask call; callers can change it later
        // through getConfig.
        maskFilterConfig.sigmaSpace = .5f;
        mId = id;
        mFaceListener = listener;
        mIsSegmentation = isSegmentation;
        // The face analyzer and segmentation engine are created at once, but the hand detector
        // arrives asynchronously, so hand detection is skipped until onSucceeded stores it.
        MNNKitFaceManager.getInstance().createFaceAnalyzer(context);
        mSegmentationEngine.create();

        HandGestureDetector.HandCreateConfig config = new HandGestureDetector.HandCreateConfig();
        config.mode = HandGestureDetector.HandDetectMode.HAND_DETECT_MODE_VIDEO;
        HandGestureDetector.createInstanceAsync(context, config, new InstanceCreatedListener<HandGestureDetector>() {
            @Override
            public void onSucceeded(HandGestureDetector instance) {
                mHandGestureDetector = instance;
            }

            @Override
            public void onFailed(int code, Error error) {
                // The detector field stays null on failure, so onDrawFrame never runs hand
                // detection.
                Log.e(TAG, "onFailed: create hand gesture detector failed: " + error);
            }
        });
    }

    /**
     * Returns the texture to show: mRawTexture's id when a mask was composited, otherwise the
     * input texture id, and 0 for a null frame.
     */
    @Override
    public long onDrawFrame(ExtraDrawFrame extraDrawFrame, long pts, Object param) {
        if (extraDrawFrame == null) return 0;
        if (mIsFace || mIsSegmentation || mEnableHandDetection) {
            initDraw(extraDrawFrame);
            // Drops the previous frame's bitmap so each frame is read back at most once, by
            // whichever step first needs it.
            if (mFrameBitmap != null && !mFrameBitmap.isRecycled()) mFrameBitmap.recycle();
            mFrameBitmap = null;
            // An unchanged timestamp marks a repeated frame: face detection skips it and
            // segmentation may reuse the stored mask.
            boolean isSamePts = mPts == pts;
            if (mEnableHandDetection && mHandGestureDetector != null) {
                realTimeHand(extraDrawFrame);
            }
            realTimeFace(isSamePts, extraDrawFrame);
            if (mIsSegmentation) {
                boolean success = realTimeSegmentation(extraDrawFrame, isSamePts);
                // mPts is updated only after segmentation, so the comparison inside it still sees
                // the previous timestamp.
                mPts = pts;
                if (success) return mRawTexture.getId();
                mPts = pts;
            } else {
                mPts = pts;
            }
            return extraDrawFrame.textureId;
        }
        return extraDrawFrame.textureId;
    }

    public void setHandListener(HandListener handListener) {
        mHandListener = handListener;
    }

    public void setEnableHandDetection(boolean enableHandDetection) {
        mEnableHandDetection = enableHandDetection;
    }

    /**
     * Skips the frame while a previous hand job is running or no listener is set. The report's
     * rectangle is normalised by the bitmap size, so left 64 on a 256-wide bitmap becomes 0.25;
     * the listener gets null when nothing was found.
     */
    private void realTimeHand(ExtraDrawFrame extraDrawFrame) {
        if (isHandDetectionIng || mHandListener == null) return;
        isHandDetectionIng = true;
        if (mFrameBitmap == null) mFrameBitmap = getBitmap(extraDrawFrame, mZoomWidth, mZoomHeight);
        // The job works on its own copy, which it recycles, because mFrameBitmap is recycled on
        // the next frame.
        Bitmap bitmap = mFrameBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Captured so the job keeps using the detector that existed when it started, even if
        // release nulls the field.
        final HandGestureDetector detector = mHandGestureDetector;
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            HandGestureDetectionReport report;
            @Override
            public void onBackground() {
                HandGestureDetectionReport[] result = detector.inference(bitmap, 0, 0, MNNFlipType.FLIP_NONE);
                if (result != null && result.length >= 1) {
                    report = result[0];
                    float w = bitmap.getWidth() * 1.f;
                    float h = bitmap.getHeight() * 1.f;
                    report.rect = new RectF(report.rect.left / w, report.rect.top / h, report.rect.right / w, report.rect.bottom / h);
                }
                bitmap.recycle();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                isHandDetectionIng = false;
                if (mHandListener != null) mHandListener.onResult(report);
            }
        });
    }

    /**
     * Starts a new segmentation when the frame is new, a synchronous pass is pending or no mask
     * pair exists, provided sync mode is on or no job is running. In every case it then composites
     * whatever pair is stored, which may belong to an earlier frame.
     */
    private boolean realTimeSegmentation(ExtraDrawFrame extraDrawFrame, boolean isSamePts) {
        if ((!isSamePts || mIsInit || mMaskFrame == null || mOriginalTexture == null) && (mIsSync || !mIsSegmentIng)) {
            mIsSegmentIng = true;
            if (mFrameBitmap == null)
                mFrameBitmap = getBitmap(extraDrawFrame, mZoomWidth, mZoomHeight);
            RawTexture rawTexture = new RawTexture(mWidth, mHeight, false);
            mGLES20Canvas.beginRenderTarget(rawTexture);
            // Overwrites the frame's transform with identity so the texture is copied unchanged;
            // the later mask draw also sees this identity matrix.
            Matrix.setIdentityM(extraDrawFrame.transforms, 0);
            mGLES20Canvas.drawTexture(mExtTexture, extraDrawFrame.transforms, 0, 0, mWidth, mHeight);
            mGLES20Canvas.endRenderTarget();
            mGLES20Canvas.deleteRecycledResources();
            // An image with no mask yet is segmented synchronously so its first output already has
            // a mask.
            boolean isStill = mIsImage && mMaskFrame == null && mOriginalTexture == null;
            if (mIsSync || isStill || mIsInit) {
                // Segment synchronously: block until the mask is ready
                MLKitSegmentRunnable runnable = new MLKitSegmentRunnable(mSegmentationEngine, rawTexture, mFrameBitmap, (original, mask, w, h) -> {
                    synchronized (mMaskLock) {
                        // The previous copy is recycled unless the new pair reuses the same
                        // texture.
                        if (mOriginalTexture != null && mOriginalTexture != original) mOriginalTexture.recycle();
                        mMaskFrame = new ExtraDrawMaskFrame(mask, w, h);
                        mOriginalTexture = original;
                    }
                    mIsInit = false;
                    mIsSegmentIng = false;
                });
                ThreadPoolUtils.executeEx(runnable);
                // Blocks the drawing thread until the runnable reports any outcome; the loop
                // guards against wake-ups before done is set.
                synchronized (runnable.lock) {
                    try {
                        while (!runnable.done) runnable.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (runnable.done) {
                        mIsSegmentIng = false;
                        // The copy is recycled when no mask adopted it, as after a failure or a
                        // bitmap-only result.
                        if (mOriginalTexture != rawTexture) rawTexture.recycle();
                    }
                }
            } else {
                // The asynchronous path uses its own bitmap copy, which its callbacks recycle
                // because mFrameBitmap is freed on the next frame.
                final Bitmap segBitmap = mFrameBitmap.copy(Bitmap.Config.ARGB_8888, true);
                mSegmentationEngine.asyncProcess(segBitmap, new OnEngineSegmentationListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {

                    }

                    @Override
                    public void onSuccess(ByteBuffer buffer, int width, int height) {
                        synchronized (mMaskLock) {
                            if (mOriginalTexture != null && mOriginalTexture != rawTexture) mOriginalTexture.recycle();
                            mMaskFrame = new ExtraDrawMaskFrame(buffer, width, height);
                            mOriginalTexture = rawTexture;
                        }
                        segBitmap.recycle();
                        mIsSegmentIng = false;
                    }

                    @Override
                    public void onFail(String err) {
                        // On failure this frame's copy is discarded and the stored pair stays in
                        // use.
                        rawTexture.recycle();
                        segBitmap.recycle();
                        mIsSegmentIng = false;
                    }
                }, 1);
            }
        }
        synchronized (mMaskLock) {
            if (mMaskFrame != null && mOriginalTexture != null) {
                mGLES20Canvas.beginRenderTarget(mRawTexture);
                // Points the frame at the stored copy with flags 0, which initDraw treats as a
                // GL_TEXTURE_2D source rather than external OES.
                extraDrawFrame.textureId = mOriginalTexture.getId();
                extraDrawFrame.flags = 0;
                extraDrawFrame.drawFrameWithMask(mMaskFrame, maskFilterConfig);
                mGLES20Canvas.endRenderTarget();
                mGLES20Canvas.deleteRecycledResources();
                return true;
            }
        }
        // No mask pair existed, so the next call segments synchronously and the caller shows the
        // unmasked frame.
        mIsInit = true;
        return false;
    }

    private void realTimeFace(boolean isSamePts, ExtraDrawFrame extraDrawFrame) {
        // Runs only on new frames, when no face job is running, face detection is on and a
        // listener exists.
        if (!mIsFaceIng && !isSamePts && mIsFace && mFaceListener != null) {
            mIsFaceIng = true;
            if (mFrameBitmap == null) {
                mFrameBitmap = getBitmap(extraDrawFrame, mZoomWidth, mZoomHeight);
            }
            final Bitmap bitmap = mFrameBitmap.copy(Bitmap.Config.ARGB_8888, true);
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                private ArrayList<BeautyFaceInfo> mFaceList;

                @Override
                public void onBackground() {
                    mFaceList = new ArrayList<>();
                    FaceDetectionReport[] result = MNNKitFaceManager.getInstance().inference(bitmap);
                    if (result != null && result.length > 0) {
                        for (FaceDetectionReport report : result) {
                            // Faces whose landmark list is null are left out of the results.
                            PointF[] list = MNNKitFaceManager.getInstance().getPointFList(report, bitmap.getWidth(), bitmap.getHeight());
                            if (list != null) {
                                // Normalised to the bitmap size so results do not depend on the
                                // analysis resolution.
                                RectF rect = new RectF(
                                        report.rect.left * 1.f / bitmap.getWidth(),
                                        report.rect.top * 1.f / bitmap.getHeight(),
                                        report.rect.right * 1.f / bitmap.getWidth(),
                                        report.rect.bottom * 1.f / bitmap.getHeight()
                                );
                                // Width over height of the analysed bitmap, e.g. 256 / 144 ≈ 1.78.
                                float ratio = bitmap.getWidth() * 1.f / bitmap.getHeight();
                                mFaceList.add(new BeautyFaceInfo(report.faceID, ratio, rect, list));
                            }
                        }
                    }
                    bitmap.recycle();
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    mIsFaceIng = false;
                    // Only the first detected face is reported, or null when none was found.
                    mFaceListener.onFace(mFaceList.size() > 0 ? mFaceList.get(0) : null);
                }
            });
        }
    }

    /**
     * Allocates a w by h ARGB bitmap and lets the frame fill it with its pixels.
     */
    private Bitmap getBitmap(ExtraDrawFrame extraDrawFrame, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        extraDrawFrame.asBitmap(bitmap);
        return bitmap;
    }

    private void initDraw(ExtraDrawFrame extraDrawFrame) {
        if (mZoomWidth <= 0 || mZoomHeight <= 0) {
            // Rotated frames swap sides: 1280x720 at 90 degrees gives 720x1280, then zoom 144x256
            // because 256 * 720 / 1280 = 144.
            if (extraDrawFrame.degress % 180 == 90) {
                setSize(extraDrawFrame.height, extraDrawFrame.width);
            } else {
                setSize(extraDrawFrame.width, extraDrawFrame.height);
            }
            if (mWidth > mHeight) {
                mZoomWidth = MAX_SIDE;
                mZoomHeight = (int) (MAX_SIDE * mHeight * 1.f / mWidth);
            } else {
                mZoomHeight = MAX_SIDE;
                mZoomWidth = (int) (MAX_SIDE * mWidth * 1.f / mHeight);
            }
            // Frames narrower than the analysis size are analysed at full size, e.g. 200x100 stays
            // 200x100 instead of 256x128.
            if (mWidth < mZoomWidth) {
                mZoomWidth = mWidth;
                mZoomHeight = mHeight;
            }
        }
        // The canvas and output texture take the first frame's size and are not resized later;
        // after release they are rebuilt here on the next call.
        if (mGLES20Canvas == null) {
            mGLES20Canvas = new GLES20Canvas();
            mGLES20Canvas.setSize(mWidth, mHeight);

            mRawTexture = new RawTexture(mWidth, mHeight, false);
        }
        // The input texture is wrapped again whenever its id changes; flags 1 selects an external
        // OES texture.
        if (mExtTexture == null || mExtTexture.getId() != extraDrawFrame.textureId) {
            mExtTexture = new ExtTexture(
                    mGLES20Canvas,
                    extraDrawFrame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
                    extraDrawFrame.textureId
            );
            GLES20.glFinish();
            mExtTexture.setOpaque(false);
            mExtTexture.setFlipperVertically(false);
        }
    }

    private void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setFace(boolean face) {
        mIsFace = face;
    }

    public void setSegmentation(boolean segmentation) {
        mIsSegmentation = segmentation;
    }

    public void release() {
        if (mExtTexture != null) {
            mExtTexture.recycle();
            mExtTexture = null;
        }
        if (mRawTexture != null) {
            mRawTexture.recycle();
            mRawTexture = null;
        }
        // Taken under the lock because segmentation callbacks may be replacing this texture.
        synchronized (mMaskLock) {
            if (mOriginalTexture != null) {
                mOriginalTexture.recycle();
                mOriginalTexture = null;
            }
        }
        if (mFrameBitmap != null && !mFrameBitmap.isRecycled()) mFrameBitmap.recycle();
        mFrameBitmap = null;
        mGLES20Canvas = null;
        if (mHandGestureDetector != null) {
            mHandGestureDetector.release();
            mHandGestureDetector = null;
        }
        mSegmentationEngine.release();
        // Leaving the busy flag set stops new asynchronous segmentation from starting after
        // release, unless sync mode is on.
        mIsSegmentIng = true;
    }

    public int getId() {
        return mId;
    }

    public void setSync(boolean isSync) {
        mIsSync = isSync;
    }

    public ExtraDrawMaskFilterConfig getConfig() {
        return maskFilterConfig;
    }

    /**
     * Hands back the mask together with the frame copy it belongs to, so both can be stored as one
     * pair.
     */
    private interface MLKitSegmentSuccessListener {
        void onSuccess(RawTexture original, ByteBuffer buffer, int w, int h);
    }

    /**
     * Starts segmentation on a pool thread and signals completion through lock and done on every
     * outcome, so a blocked caller always wakes. The bitmap passed in as mask is the input to
     * segmentation, not its result.
     */
    private static class MLKitSegmentRunnable implements Runnable {
        private final SegmentationEngine mSegmentationEngine;
        private final RawTexture original;
        private final Bitmap mask;
        private final MLKitSegmentSuccessListener listener;
        public final Object lock = new Object();
        /**
         * Written and read only while holding lock.
         */
        public boolean done = false;

        public MLKitSegmentRunnable(SegmentationEngine engine, RawTexture original, Bitmap mask, MLKitSegmentSuccessListener listener) {
            this.mSegmentationEngine = engine;
            this.original = original;
            this.mask = mask;
            this.listener = listener;
        }

        @Override
        public void run() {
            mSegmentationEngine.asyncProcess(mask, new OnEngineSegmentationListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onSuccess(ByteBuffer buffer, int w, int h) {
                    // The listener runs before done is set, so the waiting thread finds the new
                    // pair already stored when it wakes.
                    if (listener != null) listener.onSuccess(original, buffer, w, h);
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFail(String err) {
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }
            }, 1);
        }
    }
}
