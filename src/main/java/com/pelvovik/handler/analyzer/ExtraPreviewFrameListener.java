/*
 * Processes each preview frame from the host renderer. When the media's VideoOb tag asks for face
 * adjustment or person segmentation, it scales the frame down to a bitmap. Face landmarks from
 * that bitmap rebuild the face filters on the media object, and a segmentation mask composites the
 * frame into this listener's own render target. onDrawFrame passes mask-object frames straight
 * through and sends every other frame through onDrawStandard, which sizes and allocates GL
 * resources in initDraw, then runs realTimeFace and realTimeSegmentation in that order. The mask
 * buffer and its matching source texture are shared with engine callbacks under mMaskLock, and the
 * first mask is obtained by blocking the draw thread in segmentationSync.
 */
package com.pelvovik.handler.analyzer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvovik.handler.analyzer.face.MLKitFaceEngine;
import com.dalrivio.camera.analyzer.engine.segmentation.MLKitSegmentationEngine;
import com.pelvovik.listener.OnEngineFaceListener;
import com.dalrivio.camera.analyzer.listener.OnEngineSegmentationListener;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.VideoOb;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.gles.BitmapTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VisualFilterConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ExtraPreviewFrameListener implements ExtraDrawFrameListener {
    /**
     * Longer side of the bitmap handed to the engines; a 1920x1080 frame becomes 256x144.
     */
    private static final int MAX_SIDE = 256;

    private final boolean mIsImage;
    private final int mId;
    /**
     * Starts at -1 so the first frame is not treated as a repeat unless its pts is -1.
     */
    private long mPts = -1L;

    /**
     * Default filter settings applied when the frame is drawn through a mask.
     */
    private final ExtraDrawMaskFilterConfig maskFilterConfig = new ExtraDrawMaskFilterConfig();
    private final MediaObject mMediaObject;

    private VideoOb mVideoOb;
    private GLES20Canvas mGLES20Canvas;
    private ExtTexture mExtTexture;
    private RawTexture mRawTexture;

    private boolean mIsInit = false;
    /**
     * Volatile because engine callbacks on other threads clear it while the draw thread reads it.
     */
    private volatile boolean mIsSegmentIng = false;
    private boolean mIsFaceIng = false;
    private boolean mIsSeek = false;
    private boolean mIsSync = false;

    /**
     * Frame size after rotation, fixed on the first call to initDraw and used for every render
     * target.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Paired with mOriginalTexture: the mask and the unmasked copy of the frame it was computed
     * from, swapped together so drawing never mixes a mask with another frame's pixels.
     */
    private ExtraDrawMaskFrame mMaskFrame;
    private RawTexture mOriginalTexture;
    private final Object mMaskLock = new Object();
    private int mMaskX;
    private int mMaskY;
    private int mMaskW;
    private int mMaskH;

    /**
     * Size of mFrameBitmap, derived once from mWidth and mHeight in initDraw.
     */
    private int mZoomWidth;
    private int mZoomHeight;

    private Bitmap mFrameBitmap;
    private final FaceEngine mFaceEngine = new MLKitFaceEngine();
    private final SegmentationEngine mSegmentationEngine = new MLKitSegmentationEngine();

    /**
     * Variant that takes the id from the caller instead of from the media object; both create the
     * two engines immediately.
     */
    public ExtraPreviewFrameListener(MediaObject mediaObject, int id) {
        mMediaObject = mediaObject;
        mId = id;
        mIsImage = mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        mFaceEngine.create();
        mSegmentationEngine.create();
    }

    public ExtraPreviewFrameListener(MediaObject mediaObject) {
        mMediaObject = mediaObject;
        mId = mMediaObject.getId();
        mIsImage = mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        mFaceEngine.create();
        mSegmentationEngine.create();
    }

    /**
     * Returns the texture id to display, or 0 for a null frame; the repeat check compares against
     * the previous pts before mPts is overwritten.
     */
    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long pts, Object param) {
        if (frame == null) return 0;
        boolean isSameFrame = mPts == pts;
        int textureId;
        if (frame.fromMaskObject()) {
            textureId = frame.textureId;
        } else {
            textureId = onDrawStandard(frame, isSameFrame);
        }
        mPts = pts;
        return textureId;
    }

    /**
     * The tag is re-read on every frame, so changes to face or segmentation settings apply from
     * the next draw; with no tag the input texture is returned unchanged.
     */
    private int onDrawStandard(ExtraDrawFrame frame, boolean isSameFrame) {
        initDraw(frame);
        mVideoOb = (VideoOb) mMediaObject.getTag();
        if (mVideoOb == null) {
            return frame.textureId;
        }
        // The bitmap is allocated once at the zoom size and refilled only when a feature needs it,
        // so both engines read the same downscaled pixels.
        if (mVideoOb.isFaceAdjust() || mVideoOb.getSegment() != 0) {
            if (mFrameBitmap == null)
                mFrameBitmap = Bitmap.createBitmap(mZoomWidth, mZoomHeight, Bitmap.Config.ARGB_8888);
            frame.asBitmap(mFrameBitmap);
        }

        //实时人脸处理与人像抠图
        realTimeFace(isSameFrame);
        // Face work runs first because it only schedules an async filter change, while
        // segmentation decides which texture this call returns.
        int textureId = realTimeSegmentation(frame, isSameFrame);

        return textureId;
    }

    /**
     * Segment mode 2 draws a stored image file, mode 1 runs live segmentation, and any other value
     * returns the input texture.
     */
    private int realTimeSegmentation(ExtraDrawFrame frame, boolean isSameFrame) {
        if (mVideoOb.getSegment() == 2) {
            String path = mVideoOb.getSegmentReversePath();
            // If the file is missing, control falls through and the unmodified input texture is
            // returned.
            if (FileUtils.isExist(path)) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);

                // The file is decoded again on every frame and drawn with the frame's rotation
                // into mRawTexture.
                mGLES20Canvas.beginRenderTarget(mRawTexture);
                GLES20Canvas.rotateTextureMatrix(frame.transforms, frame.degress);
                BitmapTexture texture = new BitmapTexture(bitmap);
                texture.setFlipperVertically(false);
                mGLES20Canvas.drawTexture(texture, frame.transforms, 0, 0, mWidth, mHeight);

                mGLES20Canvas.endRenderTarget();
                mGLES20Canvas.deleteRecycledResources();
                texture.recycle();

                return mRawTexture.getId();
            }

        } else if (mVideoOb.getSegment() == 1) {
            // A new segmentation pass starts on a new frame, during initialisation, when there is
            // no mask yet, when sync is requested, or when no pass is marked running.
            if (!isSameFrame || mIsInit || mMaskFrame == null || mOriginalTexture == null || mIsSync || !mIsSegmentIng) {
                mIsSegmentIng = true;

                // A private copy of the current frame is kept so the mask can later be composited
                // over exactly the pixels it was computed from, even after the input texture moves
                // on.
                final RawTexture originalTexture = new RawTexture(mWidth, mHeight, false);
                mGLES20Canvas.beginRenderTarget(originalTexture);
                // Overwrites the frame's transform with identity, so the copy is stored unrotated.
                Matrix.setIdentityM(frame.transforms, 0);
                mGLES20Canvas.drawTexture(mExtTexture, frame.transforms, 0, 0, mWidth, mHeight);

                mGLES20Canvas.endRenderTarget();
                mGLES20Canvas.deleteRecycledResources();

                // For a still image the first mask is kept for good, and later copies are
                // discarded.
                if (mIsImage) {
                    if (mMaskFrame == null || mOriginalTexture == null) {
                        // The first mask is fetched synchronously so this same draw can already
                        // return a masked result.
                        segmentationSync(originalTexture, mFrameBitmap, new MLKitSegmentSuccessListener() {
                            @Override
                            public void onSuccess(RawTexture originalTexture, Bitmap maskBitmap) {
                                mIsSegmentIng = false;
                                mIsInit = false;
                            }

                            @Override
                            public void onSuccess(RawTexture originalTexture, ByteBuffer buffer, int width, int height) {
                                // The old source texture is recycled unless the callback is
                                // handing back the same object.
                                if (mOriginalTexture != null && mOriginalTexture != originalTexture) mOriginalTexture.recycle();
                                mMaskFrame = new ExtraDrawMaskFrame(buffer, width, height);
                                mOriginalTexture = originalTexture;
                                mIsInit = false;
                                mIsSegmentIng = false;
                            }
                        });
                    } else {
                        originalTexture.recycle();
                        mIsSegmentIng = false;
                    }
                } else {
                    if (mMaskFrame == null || mOriginalTexture == null) {
                        segmentationSync(originalTexture, mFrameBitmap, new MLKitSegmentSuccessListener() {
                            @Override
                            public void onSuccess(RawTexture originalTexture, Bitmap maskBitmap) {
                                mIsSegmentIng = false;
                                mIsInit = false;
                            }

                            @Override
                            public void onSuccess(RawTexture originalTexture, ByteBuffer buffer, int width, int height) {
                                if (mOriginalTexture != null && mOriginalTexture != originalTexture) mOriginalTexture.recycle();
                                mMaskFrame = new ExtraDrawMaskFrame(buffer, width, height);
                                mOriginalTexture = originalTexture;
                                mIsInit = false;
                                mIsSegmentIng = false;
                            }
                        });
                    } else {
                        // Once a video has a mask, later passes run asynchronously; drawing keeps
                        // using the previous pair until the callback swaps in the new one.
                        mSegmentationEngine.asyncProcess(mFrameBitmap, new OnEngineSegmentationListener() {
                            @Override
                            public void onSuccess(Bitmap maskBitmap) {
                                originalTexture.recycle();
                                mIsSegmentIng = false;
                            }

                            @Override
                            public void onSuccess(ByteBuffer maskBuffer, int width, int height) {
                                // Swapped under the lock so the compositing block below never sees
                                // a mask from one frame with the source of another.
                                synchronized (mMaskLock) {
                                    if (mOriginalTexture != null) mOriginalTexture.recycle();
                                    mMaskFrame = new ExtraDrawMaskFrame(maskBuffer, width, height);
                                    mOriginalTexture = originalTexture;
                                }
                                mIsSegmentIng = false;
                            }

                            @Override
                            public void onFail(String error) {
                                originalTexture.recycle();
                                // On ERROR_INIT the busy flag stays set, so a repeated frame does
                                // not retry until another trigger in the start condition holds.
                                if (!SegmentationEngine.ERROR_INIT.equals(error))
                                    mIsSegmentIng = false;
                            }
                        }, SegmentationEngine.FLAG_USE_RAW_BUFFER_RESULT);
                    }
                }
            }

            // Composites the stored source through the mask into mRawTexture.
            synchronized (mMaskLock) {
                if (mMaskFrame != null && mOriginalTexture != null) {
                    // 使用已抠图结果绘制
                    mGLES20Canvas.beginRenderTarget(mRawTexture);

                    // The frame is pointed at the stored copy, and flags 0 marks it as a plain 2D
                    // texture, matching the flag-to-target mapping in initDraw.
                    frame.textureId = mOriginalTexture.getId();
                    //标记蒙版原始纹理与标准纹理一样即可
                    frame.flags = 0;
                    frame.drawFrameWithMask(mMaskFrame, maskFilterConfig);

                    mGLES20Canvas.endRenderTarget();
                    mGLES20Canvas.deleteRecycledResources();

                    return mRawTexture.getId();
                }
            }
        }
        // Reached when segmentation is off, the mode 2 file is missing, or no mask pair exists
        // yet.
        return frame.textureId;
    }

    private void realTimeFace(boolean isSameFrame) {
        // At most one face job is in flight; none start while seeking or on a repeated frame.
        if (!mIsFaceIng && !mIsSeek && mVideoOb.isFaceAdjust() && !isSameFrame) {
            mIsFaceIng = true;

            // 非人像的滤镜通道，必须保留
            final List<VisualFilterConfig> newConfig = new ArrayList<>();
            for (VisualFilterConfig config : mMediaObject.getFilterList()) {
                if (config instanceof VisualFilterConfig.FaceAdjustment || config instanceof VisualFilterConfig.FaceAdjustmentExtra) {
                    continue;
                }
                newConfig.add(config);
            }

            mFaceEngine.asyncProcess(mFrameBitmap, new OnEngineFaceListener() {
                @Override
                public void onSuccess(PointF[] facePoints, PointF[] skinPoints, float score) {
                    // Big eyes and face lift are added only if either strength is above zero and
                    // landmarks were found.
                    if ((mVideoOb.getBigEyes() > 0 || mVideoOb.getFaceLift() > 0) && facePoints != null) {
                        //大眼瘦脸滤镜
                        newConfig.add(new VisualFilterConfig.FaceAdjustment()
                                .setBigEyes(mVideoOb.getBigEyes())
                                .setFaceLift(mVideoOb.getFaceLift())
                                .setFacePoints(facePoints));
                    }

                    BeautyFaceInfo beautyFaceInfo = mVideoOb.getBeautyFaceInfo();
                    if (beautyFaceInfo != null && beautyFaceInfo.isAdjust() && skinPoints != null) {
                        newConfig.add(beautyFaceInfo.getFiveSensesConfig(score, skinPoints));
                    }

                    // A rejected list is only logged; the busy flag is cleared either way so the
                    // next frame can try again.
                    try {
                        mMediaObject.changeFilterList(newConfig);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                    mIsFaceIng = false;
                }

                @Override
                public void onFail(String error) {
                    mIsFaceIng = false;
                }
            });
        }
    }

    /**
     * 在线程池中抠图，并阻塞等待回调完成。
     */
    private void segmentationSync(final RawTexture originalTexture, Bitmap mask, final MLKitSegmentSuccessListener listener) {
        // The frame bitmap is the engine input even though the parameter is called mask. The loop
        // on done guards against spurious wakeups, and an interrupt stops the wait early.
        MLKitSegmentRunnable runnable = new MLKitSegmentRunnable(originalTexture, mask, SegmentationEngine.FLAG_USE_RAW_BUFFER_RESULT, listener);
        ThreadPoolUtils.execute(runnable);
        synchronized (runnable.lock) {
            try {
                while (!runnable.done) runnable.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The copy is recycled unless the listener adopted it as mOriginalTexture, for example
        // after a failure or a bitmap result.
        if (mOriginalTexture != originalTexture) originalTexture.recycle();
    }

    private void initDraw(ExtraDrawFrame frame) {
        // Sizes are fixed on the first frame. At 90 or 270 degrees width and height swap, so
        // 1080x1920 at 90 becomes 1920x1080, giving a zoom of 256x144 (fractions truncated).
        if (mZoomWidth <= 0 || mZoomHeight <= 0) {
            if (frame.degress % 180 == 90) {
                setSize(frame.height, frame.width);
            } else {
                setSize(frame.width, frame.height);
            }

            if (this.mWidth > this.mHeight) {
                this.mZoomWidth = MAX_SIDE;
                this.mZoomHeight = (int) (MAX_SIDE * mHeight * 1f / mWidth);
            } else {
                this.mZoomHeight = MAX_SIDE;
                this.mZoomWidth = (int) (MAX_SIDE * mWidth * 1f / mHeight);
            }

            // Frames smaller than the target keep full size: 200x100 first computes 256x128, then
            // falls back to 200x100.
            if (mWidth < mZoomWidth) {
                this.mZoomWidth = mWidth;
                this.mZoomHeight = this.mHeight;
            }
        }

        // Canvas and output texture are created once at the fixed size and reused for all frames.
        if (mGLES20Canvas == null) {
            mGLES20Canvas = new GLES20Canvas();
            mGLES20Canvas.setSize(this.mWidth, this.mHeight);
            mRawTexture = new RawTexture(this.mWidth, this.mHeight, false);
        }

        // The wrapper is rebuilt whenever the input texture id changes; flags 1 means an external
        // OES texture, anything else a 2D texture.
        if (mExtTexture == null || mExtTexture.getId() != frame.textureId) {
            int target = frame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            mExtTexture = new ExtTexture(mGLES20Canvas, target, frame.textureId);
            mExtTexture.setOpaque(false);
            mExtTexture.setFlipperVertically(false);
        }
    }

    private void setSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Frees the GL textures and the frame bitmap and drops the canvas. It sets both busy flags,
     * which stops new face jobs, while a segmentation pass can still start on a new frame.
     */
    public void release() {
        if (this.mExtTexture != null) {
            mExtTexture.recycle();
            this.mExtTexture = null;
        }

        if (this.mRawTexture != null) {
            mRawTexture.recycle();
            this.mRawTexture = null;
        }

        if (mFrameBitmap != null) {
            mFrameBitmap.recycle();
            mFrameBitmap = null;
        }

        synchronized (mMaskLock) {
            if (mOriginalTexture != null) {
                mOriginalTexture.recycle();
                mOriginalTexture = null;
            }
        }

        mGLES20Canvas = null;
        mIsSegmentIng = true;
        mIsFaceIng = true;
    }

    /**
     * Lets the caller control the repeat check on the next draw by choosing which pts it is
     * compared against.
     */
    public void setPts(long mPts) {
        this.mPts = mPts;
    }

    public int getId() {
        return mId;
    }

    /**
     * While seeking, no face jobs are started.
     */
    public void setSeek(boolean isSeek) {
        this.mIsSeek = isSeek;
    }

    /**
     * While set, live segmentation starts a new pass on every draw, including repeated frames.
     */
    public void setSync(boolean sync) {
        mIsSync = sync;
    }

    /**
     * Two result shapes from segmentation: a mask bitmap, or a raw mask buffer with its size; both
     * carry the source texture the mask belongs to.
     */
    public interface MLKitSegmentSuccessListener {
        void onSuccess(RawTexture originalTexture, Bitmap maskBitmap);

        void onSuccess(RawTexture originalTexture, ByteBuffer buffer, int width, int height);
    }

    /**
     * Runs on the thread pool, starts the engine call, and sets done under lock in every callback,
     * including failure, so segmentationSync always wakes.
     */
    public class MLKitSegmentRunnable implements Runnable {
        private final int flag;
        private final Bitmap mask;
        private final RawTexture originalTexture;
        private final MLKitSegmentSuccessListener listener;

        public final Object lock = new Object();
        public boolean done = false;

        public MLKitSegmentRunnable(RawTexture originalTexture, Bitmap mask, int flag, MLKitSegmentSuccessListener listener) {
            this.originalTexture = originalTexture;
            this.mask = mask;
            this.flag = flag;
            this.listener = listener;
        }

        @Override
        public void run() {
            mSegmentationEngine.asyncProcess(mask, new OnEngineSegmentationListener() {
                @Override
                public void onSuccess(Bitmap maskBitmap) {
                    if (listener != null)
                        listener.onSuccess(originalTexture, maskBitmap);

                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onSuccess(ByteBuffer maskBuffer, int width, int height) {
                    // The listener runs before done is set, so its updates to the mask fields
                    // happen before the waiting draw thread resumes.
                    if (listener != null)
                        listener.onSuccess(originalTexture, maskBuffer, width, height);

                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFail(String error) {
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }
            }, flag);
        }
    }
}
