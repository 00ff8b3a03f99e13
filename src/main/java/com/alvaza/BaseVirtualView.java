/*
 * Hosts a playback surface with a caption overlay layer stacked above it, and passes preview
 * sizing, zoom, z-order and source changes on to that surface or to the typed extension object in
 * mExtVirtualView. The constructor reads transparency and background from the XML attributes,
 * builds both child layers and registers a receiver that registers custom filters on request. For
 * VirtualVideoView instances it also wires frame snapshots: while nShotFrame is set under
 * mShotPictureSync, the renderer is told to capture, and the snapshot listener clears the flag and
 * hands the bitmap to onFrameShot on a pool thread. mExtVirtualView is not assigned in this class,
 * yet the source, clear and reset calls use it, so it must be set before they run.
 */
package com.alvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.IRefresh;
import com.alvaza.pkt.R;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.AppHandler;
import com.alvaza.utils.internal.BroadcastManager;
import com.alvaza.utils.internal.ext.BaseExtVirtualView;

import java.lang.ref.WeakReference;

public abstract class BaseVirtualView<T extends BaseExtVirtualView> extends FrameLayout implements IRefresh {

    public static final int SEEK_OPTION_CLOSEST_SYNC = 0;
    public static final int SEEK_OPTION_CLOSEST = 1;
    public static final int SEEK_OPTION_NONE_CHECK_DUPLICATE = 4;

    protected static final int SEEK_OPTION_CALLBACK_MSG_COMPLETE = 2;

    protected static final String TAG = "AlvaZa(BaseVirtualView)";
    /**
     * Namespace used to read the raw android:background attribute, which the styled array does not
     * cover.
     */
    private final String XMLNS = "http://schemas.android.com/apk/res/android";
    protected T mExtVirtualView;
    protected final EnhancePlaybackView mPlaybackPreview;
    protected AspectRatioFitMode mAspectRatioFitMode;

    protected PreviewFrameLayout mPreviewFrameLayout;
    private FrameLayout wordLayout;
    private float mAspectRatio = 0;
    /**
     * Sentinel meaning no background color could be read from the attributes.
     */
    private final int UNKNOWN_COLOR = Integer.MIN_VALUE;
    /**
     * Zero means no maximum was given; getPreviewMaxWH then reports 1080.
     */
    private int mPreviewMaxWH = 0;
    protected boolean enableViewBGHolder = false;
    private float mScale = 1.0f;
    private boolean mViewZoomEnabled = false;

    /**
     * Pending-snapshot flag; read by the renderer's frame callback and cleared by the snapshot
     * callback, always under mShotPictureSync.
     */
    boolean nShotFrame;

    public boolean isEnableViewBGHolder() {
        return enableViewBGHolder;
    }

    public boolean isBuilt() {
        return this.mPlaybackPreview.isPrepared();
    }

    public BaseVirtualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Initialization failure is only printed, and construction carries on.
        if (!CoreHelper.isInitialized()) {
            try {
                AppHandler.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        boolean transparent = false;
        int color = UNKNOWN_COLOR;
        if (attrs != null) {
            try {
                // The styled array is recycled before the raw attributes are read, so it is not
                // used after that point.
                TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.VEVirtualView);
                transparent = arr.getBoolean(R.styleable.VEVirtualView_transparent, false);
                arr.recycle();
                // The background is tried first as a resource reference and resolved to a color;
                // otherwise it is read as a literal int. Any runtime failure falls back to the
                // sentinel.
                int idx = attrs.getAttributeResourceValue(XMLNS, "background", UNKNOWN_COLOR);
                if (idx != UNKNOWN_COLOR) {
                    color = getResources().getColor(idx);
                } else {
                    color = attrs.getAttributeIntValue(XMLNS, "background", UNKNOWN_COLOR);
                }
            } catch (RuntimeException e) {
                color = UNKNOWN_COLOR;
            }
        }

        mPlaybackPreview = new EnhancePlaybackView(context, attrs, transparent);
        // In transparent mode the surface goes on top and the default view background is
        // transparent; otherwise it defaults to black. An explicit background color wins in both
        // cases.
        if (transparent) {
            mPlaybackPreview.setZOrderOnTop(true);
            setBackgroundColor(Color.TRANSPARENT);
            setViewBackgroundColor(color == UNKNOWN_COLOR ? Color.TRANSPARENT : color);
        } else {
            setViewBackgroundColor(color == UNKNOWN_COLOR ? Color.BLACK : color);
        }

        // Unregistered in cleanUp, which finalize also calls.
        BroadcastManager.getInstance().registerReceiver(mReceiver, mIntentFilter);

        if (this instanceof VirtualVideoView) {
            initExportFrame();
        }

        // The playback view is added first, so the preview frame layout added after it draws above
        // the video.
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mPlaybackPreview, layoutParams);

        mPreviewFrameLayout = new PreviewFrameLayout(context, null);
        wordLayout = new FrameLayout(context);
        // The overlay is centered and as tall as its content, while the caption layer inside it
        // fills the overlay.
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER;
        LayoutParams lpw = new LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        mPreviewFrameLayout.addView(wordLayout, lpw);

        addView(mPreviewFrameLayout, lps);
        mPlaybackPreview.setSWDecoderSize(CoreHelper.getSWDecoderArea());
    }

    private void initExportFrame() {
        mPlaybackPreview.setRendererStateListener(new SurfaceRenderer.RendererStateListener() {

            @Override
            public void onInitialized(SurfaceRenderer renderer) {
                renderer.setSnapshotListener(mSnapshotListener);
            }

            @Override
            public void onDestroyed(SurfaceRenderer renderer) {

            }

            @Override
            public void onDrawFrameEnd(SurfaceRenderer renderer, long timestamp) {

            }

            @Override
            public int onDrawFrameBegin(SurfaceRenderer renderer) {
                // Returns 0x1 to ask the renderer for a capture while a shot is pending, and 0
                // otherwise. The lock is needed because onSnapshot writes the flag from the
                // renderer side.
                synchronized (mShotPictureSync) {
                    if (nShotFrame) {
                        return 0x1;
                    }
                }
                return 0;
            }

            @Override
            public void onInitializing(SurfaceRenderer renderer, int width, int height) {

            }
        });
    }

    /**
     * Empty hook for subclasses; it is invoked on a pool thread, not on the UI thread.
     */
    public void onFrameShot(Bitmap bmp) {
    }

    public FrameLayout getWordLayout() {
        return wordLayout;
    }

    /**
     * Views tagged with a CaptionObject are kept, but they leave edit mode when curTimeMs lies
     * outside their inclusive timeline range; all other views are removed. For a caption spanning
     * 1000–3000, 3500 triggers quitEditCaptionMode(false, false), while 3000 leaves it untouched.
     */
    protected void clearWordView(final float curTimeMs) {
        final int childCount = wordLayout.getChildCount();
        // From the last child down, so a removal shifts no child that is still to be visited.
        for (int i = childCount - 1; i >= 0; i--) {
            final View view = wordLayout.getChildAt(i);
            if (view != null) {
                Object tag = view.getTag();
                if (tag instanceof CaptionObject) {
                    CaptionObject obj = (CaptionObject) tag;
                    if (!(obj.getTimelineStart() <= curTimeMs && curTimeMs <= obj.getTimelineEnd())) {
                        obj.quitEditCaptionMode(false, false);
                    }
                } else {
                    wordLayout.removeView(view);
                }
            }
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        mPlaybackPreview.setZOrderOnTop(onTop);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        mPlaybackPreview.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * Sets on-top first and then media-overlay, both on the playback surface.
     */
    public void setZOrder(boolean onTop, boolean overlay) {
        setZOrderOnTop(onTop);
        setZOrderMediaOverlay(overlay);
    }

    @Override
    public void refresh() {
        mPlaybackPreview.refresh();
    }

    public final EnhancePlaybackView getInternalView() {
        return mPlaybackPreview;
    }

    /**
     * These package methods only delegate to mExtVirtualView and return its result.
     */
    void addDataSourceFinished() {
        mExtVirtualView.addDataSourceFinished();
    }

    boolean removePreparedSource(VisualM trackObj, boolean fastRemove) {
        return mExtVirtualView.removePreparedSource(trackObj, fastRemove);
    }

    boolean addOrUpdateSource(VisualM data, boolean instantUpdate) {
        return mExtVirtualView.addOrUpdateSource(data, instantUpdate);
    }

    boolean addOrUpdateSource(VisualM data, VisualM prev, boolean updateClip, boolean instantUpdate) {
        return mExtVirtualView.addOrUpdateSource(data, prev, updateClip, instantUpdate);
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return mAspectRatioFitMode;
    }

    /**
     * Maps IGNORE to layout mode 0, KEEP to 1 and KEEP_EXPANDING to 2. A null or other mode is
     * stored but leaves the layout mode unchanged.
     */
    public void setAspectRatioFitMode(AspectRatioFitMode fitMode) {
        Log.i(TAG, "AspectRatioFitMode :" + (fitMode != null ? fitMode : "null"));
        mAspectRatioFitMode = fitMode;
        if (fitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            mPlaybackPreview.setLayoutMode(0);
        } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            mPlaybackPreview.setLayoutMode(1);

        } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            mPlaybackPreview.setLayoutMode(2);
        }
    }

    public void setPreviewAspectRatio(float aspectRatio) {
        setPreviewAspectRatio(0, aspectRatio);
    }

    /**
     * maxWH is capped at 4096, and a value of zero or less leaves the surface's maximum alone. For
     * example, 5000 becomes 4096, while 0 applies only the ratio, and getPreviewMaxWH then reports
     * 1080.
     */
    public void setPreviewAspectRatio(int maxWH, float aspectRatio) {
        LogUtil.i(TAG, "setPreviewAspectRatio:" + aspectRatio + " " + maxWH);
        mPreviewMaxWH = Math.min(maxWH, 4096);
        mPlaybackPreview.setFixedAspectRatio(aspectRatio);
        if (mPreviewMaxWH > 0) {
            mPlaybackPreview.setMaximumWH(mPreviewMaxWH);
        }
        mAspectRatio = aspectRatio;
    }

    /**
     * Unlike setPreviewAspectRatio, this always applies maxWH, also sets square calculation, and
     * records neither mPreviewMaxWH nor mAspectRatio.
     */
    void setPreviewSize(int maxWH, float aspectRatio, boolean calSquare) {
        mPlaybackPreview.setMaximumWH(maxWH);
        mPlaybackPreview.setFixedAspectRatio(aspectRatio);
        mPlaybackPreview.setCalcSquare(calSquare);
    }

    public int getPreviewMaxWH() {
        return mPreviewMaxWH > 0 ? mPreviewMaxWH : 1080;
    }

    public float getPreviewAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Clamped to 0..30, so 60 becomes 30 and -5 becomes 0.
     */
    public void setPreviewFrameRate(int frameRate) {
        frameRate = Math.min(30, Math.max(0, frameRate));
        mPlaybackPreview.setPreviewFrameRate(frameRate);
    }

    /**
     * The adapter drops the editor argument, and a null listener clears the one on the surface.
     */
    public void setOnInfoListener(final PlayerControl.OnInfoListener listener) {
        if (listener == null) {
            mPlaybackPreview.setOnInfoListener(null);
        } else {
            mPlaybackPreview.setOnInfoListener(new EnhanceVideoEditor.OnInfoListener() {
                @Override
                public boolean onInfo(EnhanceVideoEditor mp, int what, int extension, Object obj) {
                    return listener.onInfo(what, extension, obj);
                }
            });
        }
    }

    /**
     * The fit mode field is reset to KEEP_ASPECTRATIO directly, without setAspectRatioFitMode, so
     * the surface's layout mode is not changed here.
     */
    public void cleanUp() {
        Log.i(TAG, "cleanUp ");
        BroadcastManager.getInstance().unregisterReceiver(mReceiver);
        mExtVirtualView.clear();
        mPlaybackPreview.cleanUp();
        mAspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    }

    /**
     * Unlike cleanUp, this keeps the broadcast receiver registered and leaves the fit mode as it
     * was.
     */
    public void reset() {
        mPlaybackPreview.reset();
        mExtVirtualView.clear();
    }

    /**
     * Does not call the FrameLayout implementation. The color is stored for getBackgroundColor and
     * applied to the playback surface, so the frame's own background drawable stays unchanged.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        mPlaybackPreview.setBackgroundColor(color);
    }

    /**
     * Not stored, so getBackgroundColor does not reflect it.
     */
    public void setViewBackgroundColor(int color) {
        mPlaybackPreview.setViewBackgroundColor(color);
    }

    private int backgroundColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Returns whatever the surface returns for the filter's internal form.
     */
    public int registerCustomFilter(VisualCustomFilter filter) {
        return mPlaybackPreview.registerCustomFilter(filter.getFilterInternl());
    }

    public T getExtVirtualView() {
        return mExtVirtualView;
    }

    public int getPreviewWidth() {
        return mPlaybackPreview.getVideoWidth();
    }

    public int getPreviewHeight() {
        return mPlaybackPreview.getVideoHeight();
    }

    /**
     * The flag is mirrored here so isViewZoomEnabled can answer without asking the surface.
     */
    public void enableViewZoom(boolean enable) {
        mViewZoomEnabled = enable;
        mPlaybackPreview.enableViewZoom(enable);
    }

    public boolean isViewZoomEnabled() {
        return mViewZoomEnabled;
    }

    /**
     * Only the scale is remembered locally; the position is read back from the surface in
     * getPosition.
     */
    public void setPositionAndScale(final int x, final int y, final float scale) {
        mScale = scale;
        mPlaybackPreview.setPositionAndScale(x, y, scale);
    }

    public void resetPositionAndScale() {
        mScale = 1.0f;
        mPlaybackPreview.resetPositionAndScale();
    }

    /**
     * Wraps the editor view size reported by the surface in a new Size object on each call.
     */
    public BaseVirtual.Size getVirtualViewSize() {
        return new BaseVirtual.Size(mPlaybackPreview.getEditorViewSize());
    }

    public float getScale() {
        return mScale;
    }

    public Point getPosition() {
        return mPlaybackPreview.getPosition();
    }

    /**
     * The action string must match the one checked in onReceive.
     */
    private IntentFilter mIntentFilter = new IntentFilter("action_register_custom_filter");
    // The BroadcastManager singleton holds the receiver, so the receiver holds the view weakly: a
    // view dropped without cleanUp is still collected, and its finalize unregisters the receiver.
    private BroadcastReceiver mReceiver = new CustomFilterReceiver(this);

    private static class CustomFilterReceiver extends BroadcastReceiver {
        private final WeakReference<BaseVirtualView<?>> mView;

        CustomFilterReceiver(BaseVirtualView<?> view) {
            mView = new WeakReference<BaseVirtualView<?>>(view);
        }

        /**
         * Ignores the broadcast when the view has been collected or the action differs. Otherwise
         * it registers the serialized filter from the "_custom_filter" extra, if one is present.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseVirtualView<?> view = mView.get();
            if (view != null && TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
                VisualCustomFilter filter = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                if (filter != null) {
                    view.registerCustomFilter(filter);
                }
            }
        }
    }

    private final Object mShotPictureSync = new Object();
    /**
     * The flag is cleared before dispatch, so a new shot can be requested while onFrameShot is
     * still running on the pool thread.
     */
    private SurfaceRenderer.SnapshotListener mSnapshotListener = new SurfaceRenderer.SnapshotListener() {

        @Override
        public void onSnapshot(SurfaceRenderer renderer, final Bitmap bmp) {
            synchronized (mShotPictureSync) {
                nShotFrame = false;
            }
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    onFrameShot(bmp);
                }
            });
        }
    };

    /**
     * super.finalize runs in finally, so it still runs if cleanUp throws.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }
}
