/*
 * Wraps one internal drawing object (a VisualM) as a layer of the recorder preview and sends every
 * change to it through the preview handler's thread. The static factories choose the kind of
 * object: a plain image, a custom-draw image, a blend mask, a particle effect, or a decoded
 * watermark bitmap. The constructor gives any object without a show rectangle the full recorder
 * video size. Most setters wrap their change in run, which runs it at once on the handler's looper
 * and posts it otherwise, while getters read the object straight away. CameraFrame keeps an
 * ordered filter list and resubmits the whole chain after every change to it.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.LoadImageMsgListener;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.utils.internal.VirtualVideoBuildUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：录制模板绘图帧
 */
public class Frame {
    private static final String TAG = "Frame";
    /**
     * Format codes passed as the first constructor argument of ImageObject or BlendVisualM by the
     * factories below; the AUTO, CUSTOM_DRAW and NONE codes are private to this class.
     */
    public static final int FRAME_FORMAT_NV21 = 1001;
    public static final int FRAME_FORMAT_BGRA = 1005;
    public static final int FRAME_FORMAT_RGBA = 1004;
    public static final int FRAME_FORMAT_OES_TEXTURE = 1006;
    private static final int FRAME_FORMAT_AUTO = 0;
    private static final int FRAME_FORMAT_CUSTOM_DRAW = 2000;
    private static final int FRAME_FORMAT_NONE = -1;
    public static final int AF_MODE_NORMAL = 0;
    public static final int AF_MODE_UNDER_CUSTOM_DRAW = 1;
    public static final int AF_MODE_UNDER_CAMERA = 2;
    protected final RecorderPreviewUtil previewUtil;
    /**
     * Last value given to setProgress; previewUtil is asked to apply it as soon as it is stored.
     */
    private float mProgress;
    /**
     * Set only through setParent, which FrameGroup.create calls for each member; null for a frame
     * that is not in a group.
     */
    private FrameGroup mFrameParent;

    /**
     * The object that every setter and getter forwards to; for a FrameGroup this is the MGroup
     * holding the members' own internal objects.
     */
    protected final VisualM mInternalFrame;

    /**
     * The custom-draw format code marks the image as one whose content is drawn by the caller
     * rather than loaded from a source.
     */
    public static CustomDrawFrame createCustomDrawFrame(int width, int height, RecorderPreviewUtil recorderPreviewUtil) {
        return new CustomDrawFrame(new ImageObject(FRAME_FORMAT_CUSTOM_DRAW, width, height), recorderPreviewUtil);
    }

    /**
     * maskRes goes to the BlendVisualM constructor, and the mask type and chroma key colour are
     * set before the Frame wraps it, so the constructor's show-rectangle check sees an object that
     * is already configured.
     */
    public static Frame createBlendFrame(int maskRes, int maskType, int keyColor, RecorderPreviewUtil recorderPreviewUtil) {
        BlendVisualM blendFrame = new BlendVisualM(FRAME_FORMAT_AUTO, maskRes);
        blendFrame.setBlendMaskType(maskType);
        blendFrame.setChromaColor(keyColor);
        return new Frame(blendFrame, recorderPreviewUtil);
    }

    /**
     * Both createParticle overloads wrap the object unchanged; this one is chosen when the
     * argument's static type is ParticleEffect.
     */
    public static Frame createParticle(ParticleEffect particleEffect, RecorderPreviewUtil recorderPreviewUtil) {
        return new Frame(particleEffect, recorderPreviewUtil);
    }

    public static Frame createParticle(VisualM particleEffect, RecorderPreviewUtil recorderPreviewUtil) {
        return new Frame(particleEffect, recorderPreviewUtil);
    }

    /**
     * The AUTO format code is used with no pixel data; pixels or size can be supplied later, for
     * example through setFrameSize.
     */
    public static Frame createFrame(int width, int height, RecorderPreviewUtil recorderPreviewUtil) {
        ImageObject imageObject = new ImageObject(FRAME_FORMAT_AUTO, width, height);
        return new Frame(imageObject, recorderPreviewUtil);
    }

    /**
     * Decodes the image at the watermark's path, copies its pixels into an RGBA ImageObject, and
     * positions it with watermark2ImageObject against the recorder's configured video width and
     * height. Returns null when decoding gives no bitmap or an IOException is thrown.
     */
    public static Frame createWatermarkFrame(Context context, Watermark watermark, RecorderPreviewUtil recorderPreviewUtil) {
        try {
            InputStream inputStream = LoadImageMsgListener.getImageStream(context, watermark.getPath());
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                try {
                    // The buffer is sized by getByteCount so copyPixelsToBuffer has room for every
                    // pixel; a 100x50 bitmap at 4 bytes per pixel needs 20000 bytes.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
                    bitmap.copyPixelsToBuffer(byteBuffer);
                    ImageObject object = new ImageObject(FRAME_FORMAT_RGBA, byteBuffer.array(), bitmap.getWidth(), bitmap.getHeight());
                    VirtualVideoBuildUtils.watermark2ImageObject(watermark, new BaseVirtual.Size(RecorderManager.get().getRecorderConfig().getVideoWidth(), RecorderManager.get().getRecorderConfig().getVideoHeight()),
                            bitmap.getWidth(), bitmap.getHeight(), object);
                    return new Frame(object, recorderPreviewUtil);
                } finally {
                    bitmap.recycle();
                    inputStream.close();
                }
            }
            // Reached only when decoding returned null; the stream is closed here because the
            // finally block above belongs to the non-null branch.
            inputStream.close();
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * When the object has no show rectangle yet, it fills the whole video frame; a 720x1280 config
     * gives Rect(0, 0, 720, 1280). That call goes through run, so off the handler thread it is
     * posted and applied later.
     */
    protected Frame(VisualM internalFrame, RecorderPreviewUtil recorderPreviewUtil) {
        this.previewUtil = recorderPreviewUtil;
        mInternalFrame = internalFrame;
        if (mInternalFrame.getShowRectangleStart().isEmpty())
            setShowRectangle(new Rect(0, 0, getConfig().getVideoWidth(), getConfig().getVideoHeight()));
    }

    /**
     * Only FrameGroup.create calls this, once the group has been built around the members'
     * internal objects.
     */
    protected void setParent(FrameGroup parent) {
        mFrameParent = parent;
    }

    public FrameGroup getParent() {
        return mFrameParent;
    }

    /**
     * Reads the RecorderManager singleton on every call, so it returns whatever config is current
     * at that moment.
     */
    private RecorderConfig getConfig() {
        return RecorderManager.get().getRecorderConfig();
    }

    public VisualM getInternalObject() {
        return mInternalFrame;
    }

    /**
     * Unlike the other setters, this one is not routed through run, so it reaches the internal
     * object on the calling thread.
     */
    public void setAlpha(int alpha) {
        mInternalFrame.setAlpha(alpha);
    }

    /**
     * Only ImageObject supports flipping, and other object kinds ignore the call; true maps to
     * flip type 1 and false to 0.
     */
    public Frame setFlipX(final boolean flip) {
        run(new Runnable() {
            @Override
            public void run() {
                if (mInternalFrame instanceof ImageObject) {
                    ((ImageObject) mInternalFrame).setFlipType(flip ? 1 : 0);
                }
            }
        });
        return this;
    }

    /**
     * Width and height are read on the calling thread, so a setFrameSize posted from another
     * thread may not be reflected yet.
     */
    public int getWidth() {
        return mInternalFrame.getIntrinsicWidth();
    }

    public int getHeight() {
        return mInternalFrame.getIntrinsicHeight();
    }

    /**
     * The Rect is captured by reference, so if the caller changes it before a posted task runs,
     * the changed values are the ones applied.
     */
    public Frame setShowRectangle(final Rect rect) {
        run(new Runnable() {
            @Override
            public void run() {
                mInternalFrame.setShowRectangle(rect, null);
            }
        });
        return this;
    }

    public Frame setClipRectangle(final Rect rect) {
        run(new Runnable() {
            @Override
            public void run() {
                mInternalFrame.setClipRectangle(rect, null);
            }
        });
        return this;
    }

    /**
     * The angle is passed through unchanged; getAngle reads it back at once, so it too can lag
     * behind a posted set.
     */
    public Frame setAngle(final int angle) {
        run(new Runnable() {
            @Override
            public void run() {
                mInternalFrame.setAngle(angle);
            }
        });
        return this;
    }

    public int getAngle() {
        return mInternalFrame.getAngle();
    }

    /**
     * Changes the object's intrinsic size, which getWidth and getHeight report.
     */
    public Frame setFrameSize(final int width, final int height) {
        run(new Runnable() {
            @Override
            public void run() {
                mInternalFrame.setIntrinsicSize(width, height);
            }
        });
        return this;
    }

    /**
     * isVisibility reads the flag directly, so right after a posted call it can still return the
     * old value.
     */
    public Frame setVisibility(final boolean visibility) {
        run(new Runnable() {
            @Override
            public void run() {
                mInternalFrame.setVisibility(visibility);
            }
        });
        return this;
    }

    public boolean isVisibility() {
        return mInternalFrame.isVisibility();
    }

    /**
     * Wraps the single config in a one-element list, so it replaces the whole chain rather than
     * adding to it.
     */
    protected Frame setFilterConfig(final VisualFilterConfig filterList) {
        return setFilterConfig(Arrays.asList(filterList));
    }

    /**
     * Rebuilds the whole filter chain in list order. The first entry is added with the extra true
     * argument, the rest are appended, and addFilterTypeFinished closes the set. A null or empty
     * list sets filter type 0 instead. The list is copied when this is called, so later edits to
     * it do not affect this call.
     */
    protected Frame setFilterConfig(final List<VisualFilterConfig> filterList) {
        // The copy is shallow: the config objects are shared, so the build calls that run on the
        // handler thread use whatever values those objects hold at that time.
        final List<VisualFilterConfig> filters = filterList == null ? null : new ArrayList<VisualFilterConfig>(filterList);
        run(new Runnable() {
            @Override
            public void run() {
                if (filters != null && filters.size() > 0) {
                    mInternalFrame.addFilterType(filters.get(0).getId(), filters.get(0).build(), true);
                    for (int i = 1; i < filters.size(); i++) {
                        mInternalFrame.addFilterType(filters.get(i).getId(), filters.get(i).build());
                    }
                    mInternalFrame.addFilterTypeFinished();
                } else {
                    mInternalFrame.setFilterType(0);
                }
            }
        });
        return this;
    }

    /**
     * @param progress 过渡动画效果范围范围【0～1】，0 表示效果不显示，1 表示显示完整的效果
     */
    public void setProgress(float progress) {
        // Stored before applyFrameProgress is called, so the preview sees the new value when it
        // reads this frame. This is not routed through run and happens on the caller's thread.
        mProgress = progress;
        previewUtil.applyFrameProgress(Frame.this);
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * On the handler's own looper, tasks run at once and in call order. From any other thread they
     * are posted, and they run later in the order they were posted, so a sequence of setters is
     * never reordered.
     */
    protected void run(Runnable task) {
        if (previewUtil.getHandler().getLooper() == Looper.myLooper())
            task.run();
        else
            previewUtil.getHandler().post(task);
    }

    public void removeAndRecycle() {
        // The frame is taken out of the preview before its object is recycled, so the preview does
        // not draw a released object.
        previewUtil.removeFrameItem(this);
        recycle();
    }

    public void remove() {
        previewUtil.removeFrameItem(this);
    }

    /**
     * Releases the internal object's resources without removing the frame from the preview.
     */
    public void recycle() {
        if (mInternalFrame != null)
            mInternalFrame.recycle();
    }

    /**
     * super.finalize runs even if recycling the internal object throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            mInternalFrame.recycle();
        } finally {
            super.finalize();
        }
    }

    @Override
    public String toString() {
        return "Frame{" +
                "mProgress=" + mProgress +
                ", previewUtil=" + previewUtil +
                ", mFrameParent=" + mFrameParent +
                ", mInternalFrame=" + mInternalFrame +
                '}';
    }

    /**
     * A camera-preview layer that uses the OES texture format with blending enabled. It keeps its
     * filter chain in mFilterParam: beauty and face entries are inserted at the front, and lookup
     * and tone entries are appended. Each filter method edits that list and then passes the whole
     * list to setFilterConfig.
     */
    public static class CameraFrame extends Frame {
        /**
         * The order of mVisualFilterConfigs is the order in which the filter chain is rebuilt.
         */
        private FilterParam mFilterParam = new FilterParam();

        public FilterParam getFilterParam() {
            return mFilterParam;
        }

        /**
         * Extra drawing starts from RecorderManager's two flags. setBlendEnabled is called
         * directly, not through run, so it takes effect before the frame is handed out.
         */
        CameraFrame(VisualM object, RecorderPreviewUtil recorderPreviewUtil) {
            super(object, recorderPreviewUtil);
            enableExtraDraw(RecorderManager.get().isExtraDrawEnabled(), RecorderManager.get().isExtraDrawEnabledIncludeFilter());
            mInternalFrame.setBlendEnabled(true);
        }

        public static CameraFrame create(int width, int height, RecorderPreviewUtil recorderPreviewUtil) {
            ImageObject imageObject = new ImageObject(FRAME_FORMAT_OES_TEXTURE, width, height);
            return new CameraFrame(imageObject, recorderPreviewUtil);
        }

        /**
         * 调用enableBeauty后，需要调用setBeautyValue等一系列方法
         */
        public CameraFrame enableBeauty(boolean enableBeauty) {
            // Enabling when beauty is already on only resubmits the chain, and disabling when it
            // is off returns without resubmitting. A new beauty entry goes to the front: with
            // [lookup], enabling gives [beauty, lookup].
            if (enableBeauty) {
                if (mFilterParam.mSkinBeauty == null) {
                    mFilterParam.mSkinBeauty = new VisualFilterConfig.SkinBeauty();
                    mFilterParam.mVisualFilterConfigs.add(0, mFilterParam.mSkinBeauty);
                }
            } else {
                if (mFilterParam.mSkinBeauty != null) {
                    mFilterParam.mVisualFilterConfigs.remove(mFilterParam.mSkinBeauty);
                    mFilterParam.mSkinBeauty = null;
                } else {
                    return this;
                }
            }
            setFilterConfig(mFilterParam.mVisualFilterConfigs);
            return this;
        }

        /**
         * 具体参数参考
         *
         * @link SkinBeauty
         */

        public CameraFrame setBeautyValue(VisualFilterConfig.SkinBeauty skinBeauty) {
            // This does nothing unless beauty is enabled. Values are copied into the existing
            // entry, so its position in the chain does not change.
            if (mFilterParam.mSkinBeauty != null) {
                mFilterParam.mSkinBeauty.copyValue(skinBeauty);
                setFilterConfig(mFilterParam.mVisualFilterConfigs);
            }
            return this;
        }

        /**
         * A null argument removes the entry. A non-null one is copied, so the caller's object is
         * never held. Entries are added at the front, so the later call wins the front slot:
         * enableBeauty then setFaceAdjustment gives [face, beauty], and the reverse order gives
         * [beauty, face].
         */
        public CameraFrame setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
            if (faceAdjustment != null) {
                if (mFilterParam.mFaceAdjustment != null) {
                    mFilterParam.mFaceAdjustment.copyValue(faceAdjustment);
                    // Re-adds the held entry only if it is not already in the chain, so the list
                    // never holds it twice.
                    if (mFilterParam.mVisualFilterConfigs.indexOf(mFilterParam.mFaceAdjustment) == -1) {
                        mFilterParam.mVisualFilterConfigs.add(0, mFilterParam.mFaceAdjustment);
                    }
                } else {
                    mFilterParam.mFaceAdjustment = faceAdjustment.copy();
                    mFilterParam.mVisualFilterConfigs.add(0, mFilterParam.mFaceAdjustment);
                }
                setFilterConfig(mFilterParam.mVisualFilterConfigs);
            } else if (mFilterParam.mFaceAdjustment != null) {
                mFilterParam.mVisualFilterConfigs.remove(mFilterParam.mFaceAdjustment);
                mFilterParam.mFaceAdjustment = null;
                setFilterConfig(mFilterParam.mVisualFilterConfigs);
            }
            return this;
        }

        /**
         * This follows the same rules as setFaceAdjustment: a null argument removes the entry,
         * values are copied, and a new entry goes to the front ahead of everything already in the
         * chain.
         */
        public CameraFrame setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra faceAdjustment) {
            if (faceAdjustment != null) {
                if (mFilterParam.mFaceAdjustmentExtra != null) {
                    mFilterParam.mFaceAdjustmentExtra.copyValue(faceAdjustment);
                    if (mFilterParam.mVisualFilterConfigs.indexOf(mFilterParam.mFaceAdjustmentExtra) == -1) {
                        mFilterParam.mVisualFilterConfigs.add(0, mFilterParam.mFaceAdjustmentExtra);
                    }
                } else {
                    mFilterParam.mFaceAdjustmentExtra = faceAdjustment.copy();
                    mFilterParam.mVisualFilterConfigs.add(0, mFilterParam.mFaceAdjustmentExtra);
                }
                setFilterConfig(mFilterParam.mVisualFilterConfigs);
            } else if (mFilterParam.mFaceAdjustmentExtra != null) {
                mFilterParam.mVisualFilterConfigs.remove(mFilterParam.mFaceAdjustmentExtra);
                mFilterParam.mFaceAdjustmentExtra = null;
                setFilterConfig(mFilterParam.mVisualFilterConfigs);
            }
            return this;
        }

        /**
         * Any old lookup entry is always removed. A new one is appended only when
         * FileUtils.isExist finds the path, so a missing path leaves the chain with no lookup, and
         * the chain is resubmitted either way.
         */
        public void setLookUpFilter(Context context, String lookUpFilter) {
            if (mFilterParam.mLookUpFilterConfig != null) {
                mFilterParam.mVisualFilterConfigs.remove(mFilterParam.mLookUpFilterConfig);
                mFilterParam.mLookUpFilterConfig = null;
            }

            if (FileUtils.isExist(context, lookUpFilter)) {
                mFilterParam.mLookUpFilterConfig = new VisualFilterConfig(lookUpFilter);
                mFilterParam.mVisualFilterConfigs.add(mFilterParam.mLookUpFilterConfig);
            }
            setFilterConfig(mFilterParam.mVisualFilterConfigs);
        }

        /**
         * Unlike setLookUpFilter, the caller's config object itself is kept and appended, so later
         * changes to it show up at the next rebuild. Passing null just clears the lookup.
         */
        public void setFilter(Context context, VisualFilterConfig lookUpFilter) {
            if (mFilterParam.mLookUpFilterConfig != null) {
                mFilterParam.mVisualFilterConfigs.remove(mFilterParam.mLookUpFilterConfig);
                mFilterParam.mLookUpFilterConfig = null;
            }
            mFilterParam.mLookUpFilterConfig = lookUpFilter;
            if (lookUpFilter != null) {
                mFilterParam.mVisualFilterConfigs.add(mFilterParam.mLookUpFilterConfig);
            }
            setFilterConfig(mFilterParam.mVisualFilterConfigs);
        }

        /**
         * Old tone entries are removed from the chain and the previously passed list is emptied in
         * place unless the same list is passed again. The new list is kept by reference and
         * appended at the end.
         */
        public void setToneList(Context context, List<VisualFilterConfig> toneList) {
            if (mFilterParam.mToneList != null) {
                for (VisualFilterConfig visualFilterConfig : mFilterParam.mToneList) {
                    mFilterParam.mVisualFilterConfigs.remove(visualFilterConfig);
                }
                // When the same list instance is passed again, its current contents are removed
                // and then appended again, so edits made to that list in place are picked up.
                // Passing null removes and clears the old list.
                if (mFilterParam.mToneList != toneList)
                    mFilterParam.mToneList.clear();
            }
            mFilterParam.mToneList = toneList;

            if (mFilterParam.mToneList != null && mFilterParam.mToneList.size() > 0) {
                mFilterParam.mVisualFilterConfigs.addAll(mFilterParam.mToneList);
            }
            setFilterConfig(mFilterParam.mVisualFilterConfigs);
        }

        /**
         * 0～1
         *
         * @param value
         *         0～1
         */
        public void setLookUpFilterValue(float value) {
            // This is ignored when no lookup filter is set. Otherwise the value is stored on the
            // lookup config and the whole chain is rebuilt.
            if (mFilterParam.mLookUpFilterConfig != null) {
                mFilterParam.mLookUpFilterConfig.setDefaultValue(value);
                setFilterConfig(mFilterParam.mVisualFilterConfigs);
            }
        }

        /**
         * includeFilter is passed on to the internal object together with the enable flag. The
         * constructor calls this with RecorderManager's current settings.
         */
        public CameraFrame enableExtraDraw(final boolean enable, final boolean includeFilter) {
            run(new Runnable() {
                @Override
                public void run() {
                    mInternalFrame.enableExtraDraw(enable, includeFilter);
                }
            });
            return this;
        }

    }

}
