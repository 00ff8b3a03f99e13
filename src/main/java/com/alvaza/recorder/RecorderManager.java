/*
 * A single shared manager holds recording settings and routes camera, filter, effect, audio and
 * recording calls either to a camera preview view or to a custom video source. The setup order is
 * initialize, which sets up the work directory, native libraries and authorisation, then prepare,
 * which attaches a new preview view to the parent ViewGroup and records the source type from the
 * listener's kind; setCustomSourceAndPrepare is the alternative to prepare. Most public methods
 * forward to mRecorderPreView when it exists and otherwise return a fallback such as false, null,
 * 0 or -1. Filter path, strength and tone list are cached in fields and pushed again into the view
 * by onPrepared. The package-private on* methods are called from inside the package and hand
 * results to the app listener, mostly by posting onto the main-thread handler.
 */
package com.alvaza.recorder;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.DeviceSupportUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.IRecorderEncodeDataCallBack;
import com.alvaza.recorder.api.IRecorderExtSourceCallBack;
import com.alvaza.recorder.api.IRecorderInfoCallBack;
import com.alvaza.recorder.api.IRecorderPreivewCallBack;
import com.alvaza.recorder.api.IRecorderSourceCustom;
import com.alvaza.recorder.api.IRecorderTextureCallBack;
import com.alvaza.recorder.api.OSDBuilder;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.RecorderVideoConfig;
import com.alvaza.recorder.utils.FileLog;
import com.alvaza.recorder.utils.Utils;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.LibsUtils;
import com.alvaza.utils.internal.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides many APIs such as beauty, lookup filter, music filter, watermark, etc.
 */
public class RecorderManager {
    /**
     * Log tag for the error messages this class writes; package-private, so other classes in the
     * package can read it.
     */
    static final String TAG = "RecorderCore";
    /**
     * The message code used by onGetRecordStatus. The status goes in arg1 and the duration in
     * arg2, and mMainHandler unpacks them on the main thread.
     */
    private static final int MSG_WHAT_GET_RECORD_STATUS = 1;
    /**
     * The speed that startPeekRecord passes on. startRecord clamps any speed it receives to
     * 0.1..10 before use.
     */
    public static final double DEFAULT_RECORD_SPEED = 1.0;
    /**
     * The merge-audio path that startPeekRecord hands to startRecord.
     */
    public static final String DEFAULT_AUDIO_PATH = "";
    /**
     * These values are kept in mRecorderSourceType. prepare sets INTERNAL or EXTERNAL depending on
     * the listener type, and setCustomSourceAndPrepare sets CUSTOM. The value is UNKNOWN before
     * any prepare and again after resetPrepared or onDestroy.
     */
    private static final int RECORDER_SOURCE_TYPE_INTERNAL = 0;
    private static final int RECORDER_SOURCE_TYPE_CUSTOM = 2;
    static final int RECORDER_SOURCE_TYPE_EXTERNAL = 3;
    private static final int RECORDER_SOURCE_TYPE_UNKNOWN = -1;
    /**
     * get() creates this on first use. onDestroy resets the instance's state but keeps this
     * reference, so later get() calls return the same object.
     */
    private static RecorderManager sInstance;
    /**
     * setDebuggable writes this and also switches LogUtil debug output.
     */
    private boolean m_bDebugable;
    /**
     * The application context, set by initialize. checkAuth passes it to AlvaZaAuth.init, so
     * initialize must run before authorisation.
     */
    private Context mContext;
    /**
     * The camera preview. It stays null until prepare builds it (on Android M and later only once
     * CAMERA is granted) and becomes null again after resetPrepared or onDestroy. Nearly every
     * forwarding method checks it for null first.
     */
    private RecorderPreviewView mRecorderPreView;
    /**
     * getRecorderMusicUtil creates this lazily and rebinds it on each call. onDestroy drops it.
     */
    private RecorderMusicUtil mRecorderMusicUtil;
    /**
     * getWholeRecorderConfig recreates this if it is null. Settings written here before prepare,
     * such as beauty and exposure, are kept for later use.
     */
    private RecorderConfigImpl m_crcConfig = new RecorderConfigImpl();
    /**
     * setCustomSourceAndPrepare creates this. It is used when mRecorderSourceType is CUSTOM.
     */
    private SourceCustomRecorder mCustomSource;
    /**
     * The app listener. Its runtime type also chooses behaviour: an IRecorderExtSourceCallBack
     * makes prepare pick EXTERNAL and receives the SurfaceTexture in onPrepared, and only an
     * IRecorderCallBackShot receives onShotCallback results.
     */
    private IRecorderCallBack mListener;
    /**
     * Read back through the package-private getters below. This class stores the callbacks but
     * does not invoke them.
     */
    private IRecorderPreivewCallBack mCameraFrameDataCallBack;
    private IRecorderTextureCallBack mCameraTextureCallBack;
    private ExtraDrawFrameListener mExtraDrawFrameListener;
    /**
     * A copy of the extra-draw flags, so getCoderView can push them into a newly created preview
     * view.
     */
    private boolean mExtraDrawEnabled;
    private boolean mExtraDrawEnabledIncludeFilter;
    private IRecorderInfoCallBack mInfoCallback;
    /**
     * Chooses whether startRecord, stopRecord and isRecording go to the preview view or to the
     * custom source.
     */
    private int mRecorderSourceType = RECORDER_SOURCE_TYPE_UNKNOWN;
    /**
     * Cached filter state. onPrepared feeds these three values back through the setters so a
     * freshly prepared view gets the last choices.
     */
    private List<VisualFilterConfig> mToneList;
    private String mLookUpFilterPath;
    private float mFilterValue = 1f;
    /**
     * Only stored and read in this class. setBeautifyLevel keeps it within 1..5.
     */
    private int mBeautifyLevel = 3;
    /**
     * Stored by enableMixAudio. startRecord passes it through enableMixAudio again before each
     * recording begins.
     */
    private boolean mEnableMixAudio = true;
    /**
     * The recording length in milliseconds, set from seconds by setRecordTime. resetRecordResource
     * and onDestroy set it to 0.
     */
    private long mRecordTime;
    /**
     * Set when resetRecordResource is called during recording. onRecordEnd checks it and runs the
     * deferred reset.
     */
    private boolean mPendingRecordReset;
    /**
     * Only stored and returned by the orientation accessors here.
     */
    private boolean enableOrientation = true;
    /**
     * Read by the package through getMusicFilterType after setMusicFilterType asks the active
     * source to reapply its audio filter.
     */
    private MusicFilterType mMusicFilterType = null;

    /**
     * Noise suppression level, -1 by default.
     */
    private int mAudioNsLevel = -1;
    /**
     * range:0~1000 default:100
     */
    private int mMicFactor = 100;

    /**
     * Maps each registered effect index string to its effect path. Insertion order is kept, and
     * the current size seeds the next index.
     */
    private final LinkedHashMap<String, String> mCustomColorEffects = new LinkedHashMap<String, String>();
    /**
     * The reverse lookup for the map above, keyed by effectPath.hashCode() and holding the index
     * string. registerColorEffect uses it to return an existing index without reading the file
     * again.
     */
    private final SparseArray<String> mCheckCustomColorEffects = new SparseArray<String>();
    /**
     * Only stored and returned here. setWatermark also asks the view to refresh.
     */
    private Watermark mWatermark;
    /**
     * Set or cleared by registerOSD. onDestroy clears it.
     */
    private OSDBuilder mOSD;
    /**
     * Set by startPeekRecord and read by the package through getPeekRecordCallBack.
     */
    private IRecorderEncodeDataCallBack mPeekRecordCallBack;
    /**
     * The ViewGroup given to prepare. resetPrepared removes the preview from it, and onDestroy
     * empties it and drops the reference.
     */
    private ViewGroup mParentGroup;

    /**
     * This handler runs on the main looper, so anything posted or sent to it reaches the listener
     * on the UI thread. Messages carry record status, and the Runnables posted by the on* methods
     * carry the other callbacks. onDestroy removes anything still queued.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The listener is checked when the message is handled, not when it is sent, so a
            // status queued before onDestroy cleared mListener is dropped.
            if (msg.what == MSG_WHAT_GET_RECORD_STATUS && mListener != null) {
                mListener.onGetRecordStatus(msg.arg1, msg.arg2, 0);
            }
            // Returning false lets Handler.handleMessage run as well; for a plain Handler that
            // method does nothing.
            return false;
        }

    });

    /**
     * Private, so get() is the only way to obtain an instance.
     */
    private RecorderManager() {
    }

    /**
     * Singleton pattern
     */
    public static RecorderManager get() {
        // Lazy creation with no locking. The instance is built on the first call to get().
        if (sInstance == null) {
            sInstance = new RecorderManager();
        }
        return sInstance;
    }

    /**
     * Call to initialize the manager.
     *
     * @param context   android context.
     * @param appKey    obtain from alvaza.
     * @param appSecret obtain from alvaza.
     * @param sdWorkDir sd directory.
     * @return true if initialize success.
     */
    public boolean initialize(Context context, String appKey,
                              String appSecret, String sdWorkDir, boolean excludeOpenGLIntercept) {
        // Passes a null cryptKey, so checkAuth goes to AlvaZaAuth.init rather than initOther.
        return initialize(context, appKey, appSecret, sdWorkDir, null, excludeOpenGLIntercept);
    }

    /**
     * Call to initialize the manager.
     *
     * @param context   android context.
     * @param appKey    obtain from alvaza.
     * @param appSecret obtain from alvaza.
     * @param sdWorkDir sd directory.
     * @return true if initialize success.
     */
    public boolean initialize(Context context, String appKey,
                              String appSecret, String sdWorkDir, String cryptKey, boolean excludeOpenGLIntercept) {
        try {
            // Done first. If the work directory cannot be set up, initialize returns false before
            // the context, native code or authorisation is touched.
            PathUtils.initialize(context, new File(sdWorkDir));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        // Both CoreUtils and mContext get the application context, so holding them does not keep
        // an Activity alive.
        CoreUtils.init(context.getApplicationContext());
        mContext = context.getApplicationContext();
        CpuInfoReader.readCpuAllInfo();
        // The GL-related library is loaded only on Jelly Bean or later and only if the caller did
        // not set excludeOpenGLIntercept. The ExImageReader init below has the same opt-out but
        // requires KitKat.
        if (CoreUtils.hasJellyBean() && !excludeOpenGLIntercept) {
            LibsUtils.loadLibrary(context, null);
        }
        if (CoreUtils.hasKitKat() && !excludeOpenGLIntercept)
            ExImageReader.native_init();
        // These three native inits run in every successful path, whatever the OS level or opt-out
        // flag.
        RecorderPreviewUtil.native_init();
        Recorder.native_init();
        RecordMediaPlayer.native_init();

        // The return value depends on authorisation alone. Native setup has already happened even
        // when checkAuth returns false.
        return checkAuth(appKey, appSecret, cryptKey);
    }

    /**
     * Set whether you are debugging or not.
     *
     * @param debug true if you are debugging.
     */
    public void setDebuggable(boolean debug) {
        m_bDebugable = debug;
        // Debug output in LogUtil follows this flag, so the two stay in step.
        LogUtil.enableDebug(debug);
    }

    /**
     * Returns true if you are debugging.
     */
    public boolean isDebugable() {
        return m_bDebugable;
    }

    int getRecorderSourceType() {
        return mRecorderSourceType;
    }

    /**
     * Builds the preview view. On Android M and later it first checks CAMERA; if that is denied,
     * it reports onPermissionFailed(-101, "Request permission android.permission.CAMERA") and
     * leaves mRecorderPreView as it was. Before M the view is built directly.
     */
    private void getCoderView(Context context, int[] defaultScreenRatio) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean grantFail = false;
            StringBuilder permissionErrorStr = new StringBuilder();
            permissionErrorStr.append("Request permission ");
            // Only the CAMERA permission is checked here, so grantFail can be true for that reason
            // alone.
            if (MiscUtils.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                grantFail = true;
                permissionErrorStr.append(Manifest.permission.CAMERA);
            }
            if (grantFail) {
                if (mListener != null) {
                    mListener.onPermissionFailed(-101,
                            permissionErrorStr.toString());
                }
            } else {
                mRecorderPreView = new RecorderPreviewView(context, defaultScreenRatio);
            }
        } else
            mRecorderPreView = new RecorderPreviewView(context, defaultScreenRatio);
        // Pushes the stored extra-draw flags into the new view. enableExtraDraw checks for null
        // itself, so this is harmless when no view was created.
        enableExtraDraw(mExtraDrawEnabled, mExtraDrawEnabledIncludeFilter);
    }

    /**
     * Set the backwards compatible {@link IRecorderCallBack IRecorderCallBack}
     *
     * @param parent   android ViewGroup.
     * @param listener recorder listener
     */
    public void prepare(ViewGroup parent, IRecorderCallBack listener) {
        // A null parent fails here before any state changes. A null listener is accepted.
        if (parent == null)
            throw new NullPointerException("Invalid parent.");
        mListener = listener;
        mParentGroup = parent;
        // Clears everything in the parent, including a preview left from an earlier prepare,
        // before the new one is added.
        mParentGroup.removeAllViews();
        Context context = mParentGroup.getContext();
        // The parent's current size becomes the default screen ratio. Before the parent has been
        // laid out, ViewGroup reports 0 for both.
        getCoderView(context, new int[]{mParentGroup.getWidth(),
                mParentGroup.getHeight()});
        // The view is added only when getCoderView created it. A denied camera permission leaves
        // the parent empty.
        if (mRecorderPreView != null) {
            mParentGroup.addView(mRecorderPreView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // An IRecorderExtSourceCallBack listener selects EXTERNAL, and any other listener selects
        // INTERNAL. This is set even when no view could be created.
        if (listener instanceof IRecorderExtSourceCallBack) {
            mRecorderSourceType = RECORDER_SOURCE_TYPE_EXTERNAL;
        } else {
            mRecorderSourceType = RECORDER_SOURCE_TYPE_INTERNAL;
        }
    }

    /**
     * Resource cleaning is done when the camera starts to preview or re-obtain the screen
     */
    public void resetPrepared() {
        // Removes and destroys the preview, then clears core, music and custom-source resources,
        // and marks the source UNKNOWN so that either prepare or setCustomSourceAndPrepare can be
        // used next.
        if (mRecorderPreView != null) {
            mParentGroup.removeView(mRecorderPreView);
            mRecorderPreView.onDestroy();
            mRecorderPreView = null;
        }
        // Runs whether or not a view existed. The false argument is passed through to RecorderCore
        // unchanged.
        RecorderCore.clearAllResource(false);
        if (mRecorderMusicUtil != null) {
            mRecorderMusicUtil.resetAll();
        }
        // The custom source is recycled but the reference is kept. onDestroy is what sets it to
        // null.
        if (mCustomSource != null)
            mCustomSource.recycle();
        mRecorderSourceType = RECORDER_SOURCE_TYPE_UNKNOWN;
    }

    /**
     * Add operations to the queue.
     *
     * @param r Your code
     * @return true if the runnable placed into the queue successfully.
     */
    public boolean queueEvent(Runnable r) {
        // The runnable goes to the preview view's queue. Without a view it is not run, and false
        // tells the caller so.
        if (mRecorderPreView != null) {
            mRecorderPreView.queueEvent(r);
            return true;
        }
        return false;
    }

    /**
     * Set the callback of the information during recording.
     *
     * @param callback A callback to notify the application of information.
     */
    public void setInfoCallback(IRecorderInfoCallBack callback) {
        mInfoCallback = callback;
    }

    /**
     * Called inside the package and forwarded on the calling thread, not posted to the main thread
     * like most other callbacks.
     */
    void onRecorderInfo(int what, int extra, Object obj) {
        if (mInfoCallback != null) {
            mInfoCallback.onInfo(what, extra, obj);
        }
    }

    /**
     * @param orientation Set screen orientation
     */
    public void setOrientation(int orientation) {
        if (mRecorderPreView != null)
            mRecorderPreView.setOrientation(orientation);
    }

    /**
     * @return true if onpen the back and front camera normally.
     */
    public boolean switchCamera() {
        // Returns false when no preview view exists, since there is no camera to switch.
        if (mRecorderPreView != null)
            return mRecorderPreView.switchCamera();
        return false;
    }

    /**
     * Set the center cut screen value.
     *
     * @return true if success.
     */
    public boolean setClipRectF(RectF rectF) {
        if (mRecorderPreView != null)
            return mRecorderPreView.setClipRectF(rectF);
        return false;
    }

    /**
     * Gets the current orientation of the camera drawing.
     */
    public int getCameraOrientation() {
        // Returns -1 as the "no preview" value.
        if (mRecorderPreView != null)
            return mRecorderPreView.getCameraOrientation();
        return -1;
    }

    /**
     * Whether to enable beauty.
     */
    public void enableBeauty(boolean enable) {
        // Stored in the config as well as applied to the view, so isBeautyEnabled reports the
        // choice even before prepare.
        getWholeRecorderConfig().setEnableBeautify(enable);
        if (mRecorderPreView != null)
            mRecorderPreView.enableBeautify(enable);
    }

    /**
     * @return true if beauty skin is enabled.
     */
    public boolean isBeautyEnabled() {
        return getWholeRecorderConfig().isEnableBeautify();
    }

    /**
     * @param beauty set Beauty value.
     */
    public void enableBeauty(VisualFilterConfig.SkinBeauty beauty) {
        // Unlike the boolean overload, this one is applied only to a live view and is not stored.
        if (mRecorderPreView != null)
            mRecorderPreView.enableBeautify(beauty);
    }

    /**
     * @return true if SDK version is at least {@link android.os.Build.VERSION_CODES#JELLY_BEAN_MR2}.
     */
    public boolean isSupportBeautify() {
        return CoreUtils.hasJELLY_BEAN_MR2();
    }

    /**
     * @param adjustment see {@link com.alvaza.models.VisualFilterConfig.FaceAdjustment}
     */
    public void enableFaceAdjustment(VisualFilterConfig.FaceAdjustment adjustment) {
        if (mRecorderPreView != null)
            mRecorderPreView.enableFaceAdjustment(adjustment);
    }

    /**
     * @param adjustmentExtra see {@link com.alvaza.models.VisualFilterConfig.FaceAdjustmentExtra}
     */
    public void enableFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra adjustmentExtra) {
        if (mRecorderPreView != null)
            mRecorderPreView.enableFaceAdjustmentExtra(adjustmentExtra);
    }

    /**
     * @param zoomHandler zoom the current camera if not null.
     */
    public void setCameraZoomHandler(ICameraZoomHandler zoomHandler) {
        if (mRecorderPreView != null)
            mRecorderPreView.setCameraZoomHandler(zoomHandler);
    }

    /**
     * @return true if switch to front camera.
     */
    public boolean isFacingFront() {
        if (mRecorderPreView != null)
            return mRecorderPreView.isFacingFront();
        return false;
    }

    /**
     * @return true if turn flash on.
     */
    public boolean getFlashMode() {
        if (mRecorderPreView != null)
            return mRecorderPreView.getFlashMode();
        return false;
    }

    /**
     * @param on whether to open flash.
     *           <p>Before calling this function, you should make sure that
     *           the current camera source is the rear camera.</p>
     */
    public boolean setFlashMode(boolean on) {
        if (mRecorderPreView != null)
            return mRecorderPreView.setFlashMode(on);
        return false;
    }

    /**
     * @return supported color effects.
     */
    public List<String> getSupportedColorEffects() {
        // Returns null in every case, so callers must handle a null list.
        return null;
    }

    /**
     * @param colorEffect set color effect.
     */
    public void setColorEffect(String colorEffect) {
        // Only "none", in any letter case, has an effect: it clears the view's lookup filter.
        // Other strings are ignored. mLookUpFilterPath is left as it is, so the next onPrepared
        // applies the stored path again.
        if (mRecorderPreView != null) {
            if ("none".equalsIgnoreCase(colorEffect))
                mRecorderPreView.setLookupFilter(null);
        }

    }

    /**
     * @param scale The value ranges from 0.0 to 1.0
     */
    public void setFilterValue(float scale) {
        // Clamped to 0..1; for example 1.4 becomes 1 and -0.2 becomes 0. The clamped value is
        // cached so that onPrepared can restore it.
        scale = Math.max(0, Math.min(scale, 1));
        mFilterValue = scale;
        if (mRecorderPreView != null)
            mRecorderPreView.setFilterValue(scale);
    }

    /**
     * @return The value ranges from 0.0 to 1.0
     */
    public float getFilterValue() {
        return mFilterValue;
    }

    /**
     * Set lookup filter effect for camera image
     *
     * @param path lookup filter path.
     */
    public void setLookupFilter(String path) {
        // The path is cached before it is applied, so a later onPrepared sets it again. A null
        // path is cached too and clears the filter on the next prepare.
        mLookUpFilterPath = path;
        if (mRecorderPreView != null)
            mRecorderPreView.setLookupFilter(mLookUpFilterPath);
    }

    /**
     * Set lookup filter effect for camera image
     *
     * @param filter VisualFilterConfig
     */
    public void setFilter(VisualFilterConfig filter) {
        // Clears the cached path, so onPrepared will pass null to setLookupFilter. The
        // VisualFilterConfig itself is not cached and is not reapplied after a new prepare.
        mLookUpFilterPath = null;
        if (mRecorderPreView != null)
            mRecorderPreView.setFilter(filter);
    }

    /**
     * Set VisualFilterConfig list for camera image
     *
     * @param toneList VisualFilterConfig list
     */
    public void setToneList(List<VisualFilterConfig> toneList) {
        // The list is kept by reference and reapplied in onPrepared. onDestroy calls clear() on
        // this same list object.
        mToneList = toneList;

        if (mRecorderPreView != null)
            mRecorderPreView.setToneList(mToneList);
    }

    /**
     * @param path     lookup filter path.
     * @param index    builtin or registered index.
     * @param strength filter strength
     */
    public void setLookupFilter(String path, String index, double strength) {
        // Neither this overload nor the int-based setColorEffect below is cached; they affect only
        // the current view.
        if (mRecorderPreView != null)
            mRecorderPreView.setLookupFilter(path, index, strength);
    }

    /**
     * @param type      color effect type
     * @param index     color effect index
     * @param intensity color effect intensity
     */
    public void setColorEffect(int type, int index, double intensity) {
        if (mRecorderPreView != null)
            mRecorderPreView.setColorFilter(type, index, intensity);
    }

    /**
     * @return the camera media object, or null if the preview view is not created.
     */
    public MediaObject getCameraMedia() {
        if (mRecorderPreView != null)
            return mRecorderPreView.getCameraMedia();
        return null;
    }

    /**
     * key verification
     *
     * @param appKey
     * @param appSecret
     * @return true if key is correct
     */
    private boolean checkAuth(String appKey, String appSecret, String cryptKey) {
        // Only appKey is tested for emptiness; appSecret may be empty or null and still reach
        // AlvaZaAuth.init.
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "appkey or appSecret is null");
            return false;
        }
        // If a cryptKey is given and the main authorisation is already done, only the extra key is
        // registered. Otherwise a full init runs with all keys.
        if (!TextUtils.isEmpty(cryptKey) &&
                AlvaZaAuth.isMainIsInited()) {
            AlvaZaAuth.initOther(cryptKey);
        } else {
            AlvaZaAuth.init(mContext, appKey, appSecret, cryptKey);
        }
        // Once appKey is non-empty, the result is true whatever AlvaZaAuth reports.
        return true;
    }

    /**
     * Register OSD draw callback.
     * cancel registration when parameter is null.
     *
     * @param osd OSDBuilder
     */
    public void registerOSD(OSDBuilder osd) {
        // Passing null unregisters, which makes isRegistedOsd return false.
        mOSD = osd;
    }

    /**
     * Returns true if there is an OSD draw callback.
     */
    public boolean isRegistedOsd() {
        return mOSD != null;
    }

    /**
     * By default, no watermark is set.
     *
     * @return Current watermark.
     */
    public Watermark getWatermark() {
        return mWatermark;
    }

    /**
     * Set the watermark.
     */
    public void setWatermark(Watermark watermark) {
        // The new value is stored before the refresh, so the view sees it when it redraws.
        mWatermark = watermark;
        if (mRecorderPreView != null)
            mRecorderPreView.refreshWatermark();
    }

    /**
     * Set the configuration.
     */
    public void setRecorderConfig(RecorderConfig crcConfig) {
        // A null config is ignored. Otherwise all fields are copied in, and then frame rate, sizes
        // and hardware encoding are overridden by the rules below.
        if (crcConfig != null) {
            getWholeRecorderConfig().applyChange(crcConfig);
            // Frame rate is capped at 30; for example a requested 60 becomes 30 and 25 stays 25.
            getWholeRecorderConfig().setVideoFrameRate(Math.min(30, crcConfig.getVideoFrameRate()));
            int vWidth = crcConfig.getVideoWidth();
            int vHeight = crcConfig.getVideoHeight();
            RecorderVideoConfig videoConfiguration = getWholeRecorderConfig().getVideoConfiguration();
            // Preview size depends on the OS level and the output shape. From Jelly Bean MR2
            // onward, a non-square output gets a 1280x720 preview on KitKat or later and 640x480
            // before, while a square output gets 1280x960. The output keeps the requested size, so
            // a 720x1280 request on KitKat gives a 1280x720 preview and a 720x1280 video.
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                if (vHeight != vWidth) {
                    if (CoreUtils.hasKitKat()) {
                        videoConfiguration.setPreviewVideoSize(1280, 720);
                    } else {
                        videoConfiguration.setPreviewVideoSize(640, 480);
                    }
                } else {
                    videoConfiguration.setPreviewVideoSize(1280, 960);
                }
                videoConfiguration.setVideoSize(vWidth, vHeight);
            } else {
                // Below Jelly Bean MR2 the requested size is ignored, and the output is set to the
                // 1280x960 preview size.
                videoConfiguration.setPreviewVideoSize(1280, 960);
                videoConfiguration.setVideoSize(videoConfiguration.getPreviewWidth(),
                        videoConfiguration.getPreviewHeight());
            }
            /**
             * disable hardware encode if IDR frame is not supported
             */
            if (m_crcConfig.getKeyFrameTime() == 0 && !(DeviceSupportUtils.checkSupportAllKeyFrame())) {
                m_crcConfig.setEnableHW(false);
            } else
                m_crcConfig.setEnableHW(CoreUtils.hasJELLY_BEAN_MR2()
                        && crcConfig.isEnableHW());
        }
    }

    /**
     * Pause recording.
     */
    public int pauseRecord() {
        // Works only while recording and not already paused. In any other state it returns -28
        // without calling the view.
        if (mRecorderPreView != null && mRecorderPreView.isRecording()
                && !mRecorderPreView.isPausing()) {
            return mRecorderPreView.pauseRecord();
        }
        return -28;
    }

    /**
     * Continue recording.
     */
    public int continueRecord() {
        // The mirror check of pauseRecord: the recording must exist and be paused. Any other state
        // returns -1.
        if (mRecorderPreView != null && mRecorderPreView.isRecording()
                && mRecorderPreView.isPausing()) {
            return mRecorderPreView.continueRecord();
        }
        return -1;
    }

    /**
     * Posts the failure to the main thread. The listener is checked again inside the Runnable
     * because onDestroy may clear it before the post runs.
     */
    void sendRecordingFailed(final int error, final String msg) {
        if (mListener != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mListener != null)
                        mListener.onRecordFailed(error, msg);
                }
            });
        }
    }

    /**
     * Clear record resource
     */
    public void resetRecordResource() {
        // A reset requested during recording is deferred. onRecordEnd sees mPendingRecordReset and
        // calls this method again once the recording has ended.
        if (isRecording()) {
            mPendingRecordReset = true;
        } else {
            mRecordTime = 0;
            if (mRecorderPreView != null) {
                mRecorderPreView.resetRecord();
            }
        }
    }

    /**
     * set record time
     * @param time seconds
     * @return record
     */
    public RecorderManager setRecordTime(float time) {
        // Seconds become whole milliseconds by truncation; for example 2.5 gives 2500 and 0.0004
        // gives 0. A result of 0 triggers a full reset, and any other value asks the view to sync.
        mRecordTime = (long) (time * 1000);
        if (mRecordTime == 0) {
            resetRecordResource();
        } else if (mRecorderPreView != null) {
            mRecorderPreView.syncRecord();
        }
        return this;
    }

    /**
     * get record time
     * @return record time,millisecond
     */
    public long getRecordTime() {
        return mRecordTime;
    }

    /**
     * peek audio data
     */
    public void startPeekRecord(IRecorderEncodeDataCallBack callBack) {
        // Turns off hardware encoding in the shared config before starting, so the setting stays
        // off for later recordings until setRecorderConfig changes it.
        getWholeRecorderConfig().setEnableHW(false);
        mPeekRecordCallBack = callBack;
        // Passes a fixed path string, the default merge path and speed 1.0. The callback stored
        // above is read by the package through getPeekRecordCallBack.
        startRecord("PATH_FUN_MIXAUDIO", DEFAULT_AUDIO_PATH, DEFAULT_RECORD_SPEED);
    }

    IRecorderEncodeDataCallBack getPeekRecordCallBack() {
        return mPeekRecordCallBack;
    }

    /**
     * Begin recording video.
     *
     * @param path  Requires read and write permissions.
     * @param speed {@link #DEFAULT_RECORD_SPEED}, clamped to 0.1~10
     *              <br/>If record failed, using {@link #resetRecordResource()} to reset RecorderCore.<br/>
     */
    public void startRecord(String path, String mergeAudioPath, double speed) {
        // Clamped to 0.1..10; for example 20 becomes 10 and 0.05 becomes 0.1.
        speed = Math.max(0.1, Math.min(10, speed));
        // INTERNAL and EXTERNAL sources record through the preview view; for EXTERNAL the view
        // must exist. CUSTOM goes to mCustomSource instead. UNKNOWN does nothing and reports
        // nothing.
        if (mRecorderSourceType == RECORDER_SOURCE_TYPE_INTERNAL
                || (mRecorderSourceType == RECORDER_SOURCE_TYPE_EXTERNAL
                && mRecorderPreView != null)) {
            try {
                // A null merge path becomes an empty string for the preview path only. The
                // custom-source branch passes it through unchanged.
                if (mergeAudioPath == null) {
                    mergeAudioPath = "";
                }
                // Reapplies the mix-audio setting so the music util is bound to the current view's
                // recorder before recording starts.
                enableMixAudio(mEnableMixAudio);
                mRecorderPreView.startRecord(path, mergeAudioPath, speed);
            } catch (RecorderStateException e) {
                sendRecordingFailed(e.getResult(), e.getMessage());
                FileLog.writeThrowable(e);
            } catch (Exception e) {
                FileLog.writeThrowable(e);
            }
        } else if (mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM && mCustomSource != null) {
            try {
                mCustomSource.startRecord(path, mergeAudioPath, speed);
            } catch (RecorderStateException e) {
                if (mListener != null)
                    sendRecordingFailed(e.getResult(), e.getMessage());
            }
        }
    }

    /**
     * Stop recording video.
     *
     * @return true if recorder core was started.
     */
    public boolean stopRecord() {
        // Routed by source type as in startRecord. The preview branch returns false when nothing
        // is recording, without calling the view.
        if (mRecorderSourceType == RECORDER_SOURCE_TYPE_INTERNAL
                || (mRecorderSourceType == RECORDER_SOURCE_TYPE_EXTERNAL
                && mRecorderPreView != null)) {
            if (isRecording())
                return mRecorderPreView.stopRecord();
        } else if (mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM && mCustomSource != null) {
            return mCustomSource.stopRecord();
        }
        return false;
    }

    /**
     * Set whether the audio is mute or not.
     *
     * @param mute true if you want to mute.
     */
    public void setMute(boolean mute) {
        // The preview view takes priority whenever it exists, whatever the source type. The custom
        // source is used only when there is no view.
        if (mRecorderPreView != null) {
            mRecorderPreView.setMute(mute);
        } else if (mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM && mCustomSource != null) {
            mCustomSource.setMute(mute);
        }
    }

    /**
     * @return true if audio is mute.
     */
    public boolean isMute() {
        if (mRecorderPreView != null) {
            return mRecorderPreView.isMute();
        } else if (mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM && mCustomSource != null) {
            return mCustomSource.isMute();
        }
        return false;
    }

    /**
     * Lazily recreates the config if it is null, so callers in the package get a non-null object.
     */
    RecorderConfigImpl getWholeRecorderConfig() {
        if (m_crcConfig == null) {
            m_crcConfig = new RecorderConfigImpl();
        }
        return m_crcConfig;
    }

    /**
     * get recorder configuration
     *
     * @return recorder configuration
     */
    public RecorderConfig getRecorderConfig() {
        return getWholeRecorderConfig();
    }

    /**
     * @return true if recording.
     */
    public boolean isRecording() {
        // Same routing as startRecord. It returns false for UNKNOWN, and also for INTERNAL when no
        // view exists.
        if (mRecorderSourceType == RECORDER_SOURCE_TYPE_INTERNAL
                || (mRecorderSourceType == RECORDER_SOURCE_TYPE_EXTERNAL
                && mRecorderPreView != null)) {
            if (mRecorderPreView != null)
                return mRecorderPreView.isRecording();
        } else if (mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM && mCustomSource != null) {
            return mCustomSource.isRecording();
        }
        return false;
    }

    /**
     * @return ture if camera source is preparing.
     */
    public boolean isPreparing() {
        if (mRecorderPreView != null)
            return mRecorderPreView.isPreparing();
        return false;
    }

    /**
     * camera auto focus start
     */
    public void cameraAutoFocus() {
        if (mRecorderPreView != null)
            mRecorderPreView.cameraAutoFocus();
    }

    /**
     * camera auto focus and auto exposure start
     *
     * @param x            Auto focus and auto exposure area.X-coordinates
     * @param y            Auto focus and auto exposure area.Y-coordinates
     * @param callback     callback after auto focus end
     * @param isFocusArea  whether to use the focus area
     */
    public void cameraFocus(int x, int y, AutoFocusCallback callback, boolean isFocusArea) {
        // Passes false as the first argument to the view, together with the caller's point,
        // callback and area flag.
        if (mRecorderPreView != null)
            mRecorderPreView.cameraFocus(false, x, y, callback, isFocusArea);
    }

    /**
     * Don't call this function unless you are sure you want to destroy the RecorderCore foever.
     */
    public void onDestroy() {
        // Marks the source UNKNOWN and removes queued main-thread messages first, so no pending
        // callback reaches the listener that is cleared below.
        try {
            mRecorderSourceType = RECORDER_SOURCE_TYPE_UNKNOWN;
            mMainHandler.removeCallbacksAndMessages(null);
            mRecorderMusicUtil = null;
            mRecordTime = 0;
            mPendingRecordReset = false;
            mLookUpFilterPath = null;
            if (mToneList != null)
                mToneList.clear();
            mFilterValue = 1f;
            mCameraFrameDataCallBack = null;

            // Clearing the texture callback this way also turns extra draw off on the still-live
            // view before that view is destroyed.
            seCameraTextureCallBack(null, false);
            mInfoCallback = null;
            mListener = null;

            if (mCustomSource != null) {
                mCustomSource.recycle();
                mCustomSource = null;
            }

            // The view's own handler queue is emptied before onDestroy, so no queued view work
            // runs against a destroyed view.
            if (mRecorderPreView != null) {
                if (mRecorderPreView.getHandler() != null) {
                    mRecorderPreView.getHandler().removeCallbacksAndMessages(null);
                }
                mRecorderPreView.onDestroy();
                mRecorderPreView = null;
            }
            // Left untouched: the config, watermark, extra-draw listener and registered colour
            // effects. They carry over into the next prepare on the same singleton.
            mOSD = null;

            if (mParentGroup != null) {
                mParentGroup.removeAllViews();
                mParentGroup = null;
            }
        } catch (Exception e) {
        }

    }

    /**
     * @param bfullScreen   if true take fullscreen, if false videoResolution.
     * @param path          保存结果
     * @param originalPath  原图路径
     * @param maxWidth      最大宽度
     * @param maxHeight     最大高度
     * @param quality       20~100
     * @return true 如果成功传递参数
     */
    public boolean shotPicture(boolean bfullScreen, String path, String originalPath, int maxWidth, int maxHeight, int quality, Callback callback) {
        // A view is required, and at least one of path and originalPath must be non-empty. A shot
        // already in progress makes this return false.
        if (mRecorderPreView != null) {
            if (TextUtils.isEmpty(path) && TextUtils.isEmpty(originalPath))
            {
                Log.e(TAG, "shotPicture: path is null" + " && " + "originalPath is null");
                return false;
            }
            if (mRecorderPreView.isShooting())
                return false;
            // Quality is clamped to 20..100; for example 10 becomes 20 and 150 becomes 100.
            quality = Math.min(100, Math.max(20, quality));
            return mRecorderPreView.shotPicture(bfullScreen, path, originalPath, maxWidth, maxHeight, quality, callback);
        }
        return false;
    }

    /**
     * Shot Screen
     *
     * @param bfullScreen if true take fullscreen, if false videoResolution.
     * @return true if the shot was started; the result is reported to the callback.
     */
    public boolean shotPicture(boolean bfullScreen, ShotPictureCallBack callBack) {
        // Needs both a view and a callback. A shot in progress is reported at once on the calling
        // thread as onShotFailed(-7, "shooting...").
        if (mRecorderPreView != null && callBack != null) {
            if (mRecorderPreView.isShooting()) {
                callBack.onShotFailed(-7, "shooting...");
                return false;
            }
            // Returns true once the request is passed on. The outcome arrives later through the
            // callback.
            mRecorderPreView.shotPicture(bfullScreen, callBack);
            return true;
        }
        return false;
    }


    /**
     * Posted to the main thread. It is delivered only if the listener implements
     * IRecorderCallBackShot; otherwise the result is dropped.
     */
    void onShotCallback(final int result, final String shotMessageOrPath) {
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mListener != null && mListener instanceof IRecorderCallBackShot) {
                    ((IRecorderCallBackShot) mListener).onScreenShot(result, shotMessageOrPath);
                }
            }
        });
    }

    /**
     * Checks two feature licences in turn: 0 from either means allowed, 1 means expired, -1 means
     * unavailable, and any other code is treated as allowed. For example, editor 1 then PE 0 gives
     * true, while editor 1 then PE 1 logs the expiry message and gives false.
     */
    static boolean checkAppKey() {
        int result = AlvaZaAuth.enableEditorBase();
        if (result != 0)
            result = AlvaZaAuth.enablePEBase();
        if (result == 0) {
            return true;
        } else if (result == 1) {
            Log.e(TAG, "This feature has expired, please contact us!");
            return false;
        } else if (result == -1) {
            Log.e(TAG, "This feature is not yet available!");
            return false;
        }
        return true;
    }

    /**
     * The overload for sources without a texture; the SurfaceTexture is passed on as null.
     */
    void onPrepared(int nResult, String strResultInfo) {
        onPrepared(nResult, strResultInfo, null);
    }

    /**
     * Restores the cached filter path, strength and tone list onto the view on the calling thread,
     * then posts the result. An IRecorderExtSourceCallBack listener also receives the
     * SurfaceTexture.
     */
    void onPrepared(final int nResult, final String strResultInfo, final SurfaceTexture surfaceTexture) {
        setLookupFilter(mLookUpFilterPath);
        setFilterValue(mFilterValue);
        setToneList(mToneList);
        if (mListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        if (mListener instanceof IRecorderExtSourceCallBack) {
                            ((IRecorderExtSourceCallBack) mListener).onPrepared(nResult, strResultInfo, surfaceTexture);
                        } else {
                            mListener.onPrepared(nResult, strResultInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards camera status to the main thread. The listener is checked both before posting and
     * when the Runnable runs.
     */
    void onCameraStatus(final int result, final String resultInfo) {
        if (mListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null)
                        mListener.onCamera(result, resultInfo);
                }
            });
        }
    }

    /**
     * Returns false when there is no view.
     */
    public boolean isPausing() {
        return mRecorderPreView != null && mRecorderPreView.isPausing();
    }

    /**
     * Packs status and duration into the message. mMainHandler delivers them as
     * onGetRecordStatus(status, duration, 0) on the UI thread.
     */
    void onGetRecordStatus(int status, int duration) {
        mMainHandler.obtainMessage(MSG_WHAT_GET_RECORD_STATUS, status, duration).sendToTarget();
    }

    /**
     * Set the beautify value.
     * Valid value range: 1-5 ;default value: 3
     * @see #isSupportBeautify()
     */
    public void setBeautifyLevel(int level) {
        // Ignored below Jelly Bean MR2. Otherwise clamped to 1..5, so 0 becomes 1 and 9 becomes 5.
        // The level is only stored here.
        if (isSupportBeautify())
            mBeautifyLevel = Math.min(5, Math.max(1, level));
    }

    /**
     * @return beautify value
     */
    public int getBeautifyLevel() {
        return mBeautifyLevel;
    }

    /**
     * @return true if sdk suppport FaceUnity.
     */
    public boolean isSupportFaceUnity() {
        return CoreUtils.hasJELLY_BEAN_MR2();
    }

    /**
     * @param bEnable true to mix audio while recording
     */
    public void enableMixAudio(boolean bEnable) {
        // The flag is stored first. With a live view, getRecorderMusicUtil rebinds to the view's
        // preview util, and then mix settings are applied to its recorder.
        mEnableMixAudio = bEnable;
        if (mRecorderPreView != null)
            getRecorderMusicUtil().applyMixAudio(mRecorderPreView.getRecorder());
    }

    /**
     * @return true is MixAudio.
     */
    public boolean isEnableMixAudio() {
        return mEnableMixAudio;
    }

    IRecorderTextureCallBack getTextureCallBack() {
        return mCameraTextureCallBack;
    }

    IRecorderPreivewCallBack getCameraFrameDataCallBack() {
        return mCameraFrameDataCallBack;
    }

    ExtraDrawFrameListener getExtraDrawListener() {
        return mExtraDrawFrameListener;
    }

    /**
     * Set the camera frame data callback.
     *
     * @param listener IRecorderPreivewCallBack
     */
    public void setCameraFrameDataCallBack(IRecorderPreivewCallBack listener) {
        mCameraFrameDataCallBack = listener;
    }

    /**
     * Set the camera texture callback method.
     *
     * @param listener      IRecorderTextureCallBack.
     * @param includeFilter if true the listener includes the filter.
     */
    public void seCameraTextureCallBack(IRecorderTextureCallBack listener, boolean includeFilter) {
        // A null listener turns extra draw off. includeFilter is stored and forwarded either way.
        mCameraTextureCallBack = listener;
        enableExtraDraw(listener != null, includeFilter);
    }

    /**
     * Set the camera texture extra draw callback method.
     *
     * @param listener      ExtraDrawFrameListener
     * @param includeFilter if true the listener includes the filter.
     */
    public void setCameraExtraDrawListener(ExtraDrawFrameListener listener, boolean includeFilter) {
        // This writes the same two flags as seCameraTextureCallBack, so the later call wins. For
        // example, setting a texture callback and then calling this with null turns extra draw
        // off.
        mExtraDrawFrameListener = listener;
        enableExtraDraw(listener != null, includeFilter);
    }

    /**
     * @return true if extra draw enabled.
     */
    public boolean isExtraDrawEnabled() {
        // Also requires a texture callback. An extra-draw listener on its own leaves this false.
        return mCameraTextureCallBack != null && mExtraDrawEnabled;
    }

    /**
     * @return true if listener includes the filter.
     */
    public boolean isExtraDrawEnabledIncludeFilter() {
        return mExtraDrawEnabledIncludeFilter;
    }

    /**
     * The flags are always stored so that getCoderView can apply them to a later view. They are
     * pushed now only if a view exists.
     */
    private void enableExtraDraw(boolean isEnable, boolean includeFilter) {
        mExtraDrawEnabled = isEnable;
        mExtraDrawEnabledIncludeFilter = includeFilter;
        if (mRecorderPreView != null) {
            mRecorderPreView.enableExtraDraw(isEnable, includeFilter);
        }
    }

    /**
     * Encrypts the video at the given path.
     *
     * @return result code
     */
    public int apiRDVideoEncypt(String srcPath) {
        // Delegates to the static Recorder call and returns its result code unchanged.
        return Recorder.apiRDVideoEncypt(srcPath);
    }

    /**
     * Checks whether the video at the given path is encrypted.
     */
    public int apiIsRDEncyptVideo(String destPath) {
        return Recorder.apiIsRDEncyptVideo(destPath);
    }

    /**
     * The synchronous variant: the listener is called on the current thread, not posted.
     */
    void onSyncRecordBegin(int result, String message) {
        if (mListener != null)
            mListener.onRecordBegin(result, message);
    }

    /**
     * The listener call is posted to the main thread. The view is notified on the current thread,
     * only for results of 1 or more, and only while a listener is set.
     */
    void onRecordBegin(final int result, final String message) {
        if (mListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null)
                        mListener.onRecordBegin(result, message);
                }
            });
            if (result >= 1 && mRecorderPreView != null)
                mRecorderPreView.onRecordBegin();
        }
    }

    /**
     * The end event is posted to the main thread first. A reset deferred during recording is then
     * carried out.
     */
    void onRecordEnd(final int result, final String message) {
        if (mListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null)
                        mListener.onRecordEnd(result, message);
                }
            });
        }
        if (mPendingRecordReset) {
            // The flag is cleared before resetRecordResource runs; that method sets it again if
            // isRecording still reports true.
            mPendingRecordReset = false;
            resetRecordResource();
        }
    }

    /**
     * Mobile screen orientation sensor
     */

    public void enableOrientation(boolean enable) {
        // Only stored here; other code reads it through isEnableOrientation.
        enableOrientation = enable;
    }

    public boolean isEnableOrientation() {
        return enableOrientation;
    }

    /**
     * @return Min exposure compensation index of the current camera.
     */
    public int getMinExposureCompensation() {
        // Returns 0 when there is no view or camera parameter. The max variant below does the
        // same.
        if (mRecorderPreView != null && mRecorderPreView.getCameraParameter() != null) {
            return mRecorderPreView.getCameraParameter().getMinExposureCompensation();
        }
        return 0;
    }

    /**
     * @return Max exposure compensation index of the current camera.
     */
    public int getMaxExposureCompensation() {
        if (mRecorderPreView != null && mRecorderPreView.getCameraParameter() != null) {
            return mRecorderPreView.getCameraParameter().getMaxExposureCompensation();
        }
        return 0;
    }

    /**
     * Stored in the config even with no view, and true is returned in that case. The value is not
     * range-checked here.
     */
    public boolean setExposureCompensation(int exposureCompensation) {
        getWholeRecorderConfig().setExposureCompensation(exposureCompensation);
        if (mRecorderPreView != null) {
            return Utils.setExposureCompensation(mRecorderPreView.getCamera(), exposureCompensation);
        }
        return true;
    }

    public boolean isAutoExposureLockSupported() {
        if (mRecorderPreView != null && mRecorderPreView.getCameraParameter() != null) {
            return mRecorderPreView.getCameraParameter().isAutoExposureLockSupported();
        }
        return false;
    }

    public boolean setAutoExposureLock(boolean lock) {
        if (mRecorderPreView != null) {
            return mRecorderPreView.setAutoExposureLock(lock);
        }
        return false;
    }

    public boolean getAutoExposureLock() {
        if (mRecorderPreView != null) {
            return mRecorderPreView.getAutoExposureLock();
        }
        return false;
    }

    /**
     * Returns the stored value, which may differ from what the camera accepted.
     */
    public int getExposureCompensation() {
        return getWholeRecorderConfig().getExposureCompensation();
    }

    /**
     * Returns null without a view. The white-balance setters below return false in that case.
     */
    public List<String> getSupportedWhiteBalance() {
        if (mRecorderPreView != null) {
            return mRecorderPreView.getSupportedWhiteBalance();
        }
        return null;
    }

    public boolean setAutoWhiteBalanceLock(boolean lock) {
        if (mRecorderPreView != null) {
            return mRecorderPreView.setAutoWhiteBalanceLock(lock);
        }
        return false;
    }

    public boolean getAutoWhiteBalanceLock() {
        if (mRecorderPreView != null) {
            return mRecorderPreView.getAutoWhiteBalanceLock();
        }
        return false;
    }

    public boolean setWhiteBalance(String value) {
        if (mRecorderPreView != null) {
            return mRecorderPreView.setWhiteBalance(value);
        }
        return false;
    }

    public String getWhiteBalance() {
        if (mRecorderPreView != null) {
            return mRecorderPreView.getWhiteBalance();
        }
        return null;
    }

    /**
     * The listener is replaced before the source-type check, even when the request is refused.
     */
    public IRecorderSourceCustom setCustomSourceAndPrepare(Context context, VirtualVideoView vv, IRecorderCallBack cb) {
        mListener = cb;
        // A custom source is allowed only when no source is set or a custom one already is. Each
        // allowed call builds a new SourceCustomRecorder.
        if (mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_UNKNOWN
                || mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM) {
            mRecorderSourceType = RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM;
            mCustomSource = new SourceCustomRecorder(vv);
            return mCustomSource;
        }
        // a camera source is already prepared
        onPrepared(-202,
                "Camera source prepared.");
        return null;
    }

    public boolean setVirtualVideoAndPrepare(VirtualVideoView vv, IRecorderCallBack cb) {
        // Returns false for a null view and for a refused request; the view's own context is
        // passed.
        return vv != null && setCustomSourceAndPrepare(vv.getContext(), vv, cb) != null;
    }

    MusicFilterType getMusicFilterType() {
        return mMusicFilterType;
    }

    public void setMusicFilterType(MusicFilterType musicFilterType) {
        // Stored so that getMusicFilterType returns it. The preview view takes priority over the
        // custom source when both exist.
        this.mMusicFilterType = musicFilterType;
        if (mRecorderPreView != null)
            mRecorderPreView.applyAudioFilterConfig();
        else if (mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM && mCustomSource != null) {
            mCustomSource.applyAudioFilterConfig();
        }
    }

    int getAudioNsLevel() {
        return mAudioNsLevel;
    }

    /**
     * @param level noise suppression level
     * @return true if applied
     */
    public boolean setAudioNsLevel(int level) {
        // The level is kept even when neither target exists, but false is returned then. Otherwise
        // it is applied through the view, or the custom source if there is no view.
        mAudioNsLevel = level;
        if (mRecorderPreView == null)
            if (mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM && mCustomSource != null) {
                mCustomSource.applyAudioFilterConfig();
                return true;
            } else
                return false;
        mRecorderPreView.applyAudioFilterConfig();
        return true;
    }

    public int getMicFactor() {
        return mMicFactor;
    }

    /**
     * @param factor range:0~1000 default:100
     * @return true if success
     */
    public boolean setMicFactor(int factor) {
        // Clamped to 0..1000, so 1500 becomes 1000 and -5 becomes 0. It is stored before the
        // check, and applied the same way as setAudioNsLevel.
        mMicFactor = Math.max(0, Math.min(factor, 1000));
        if (mRecorderPreView == null)
            if (mRecorderSourceType == RecorderManager.RECORDER_SOURCE_TYPE_CUSTOM && mCustomSource != null) {
                mCustomSource.applyMicFactorConfig();
                return true;
            } else
                return false;
        mRecorderPreView.applyMicFactorConfig();
        return true;
    }

    /**
     * Registered effects: effect index -> effect file path
     */
    Map<String, String> getCustomColorEffects() {
        return mCustomColorEffects;
    }

    /**
     * @param effectPath support asset:// assets/
     * @return effect index
     */
    public String registerColorEffect(Context context, String effectPath) {
        // An empty path returns null. A path seen before returns its stored index without opening
        // the file.
        if (TextUtils.isEmpty(effectPath))
            return null;
        if (!TextUtils.isEmpty(mCheckCustomColorEffects.get(effectPath.hashCode())))
            return mCheckCustomColorEffects.get(effectPath.hashCode());
        InputStream is = null;
        try {
            if (effectPath.startsWith("asset://") && context != null) {
                String assetPath;
                if (effectPath.startsWith("asset:///"))
                    assetPath = effectPath.replace("asset:///", "");
                else
                    assetPath = effectPath.replace("asset://", "");
                is = context.getAssets().open(assetPath);
            } else {
                is = new FileInputStream(effectPath);
            }
            // available() > 0 is used as the non-empty test. An empty file, a missing file or an
            // IO error leaves nothing registered and returns null.
            if (is.available() > 0) {
                // Indexes are handed out from the current map size plus 111, so the first
                // registration yields "111" and the third yields "113"; an index still in use after
                // an unregister is skipped. A path that was already registered is answered by the
                // hash lookup above and does not use up an index.
                int index = mCustomColorEffects.size() + 111;
                while (mCustomColorEffects.containsKey(String.valueOf(index)))
                    index++;
                String value = String.valueOf(index);
                mCustomColorEffects.put(value, effectPath);
                mCheckCustomColorEffects.put(effectPath.hashCode(), value);
                return value;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // The stream is closed on every path. A failure to close is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * @param effectPath effect file path.
     * @return true if already unregistered.
     */
    public boolean unregisterColorEffect(String effectPath) {
        // Returns false if the path is not a registered value. Otherwise both maps drop the entry,
        // and the freed index can be handed out again.
        if (TextUtils.isEmpty(effectPath) || !mCustomColorEffects.containsValue(effectPath))
            return false;
        String value = mCheckCustomColorEffects.get(effectPath.hashCode());
        mCustomColorEffects.remove(value);
        if (value != null && !TextUtils.isEmpty(value))
            mCheckCustomColorEffects.remove(effectPath.hashCode());
        return true;
    }

    /**
     * @return true if already unregistered all.
     */
    public boolean unregisterAllColorEffect() {
        // Clears both maps, so the next registration starts again from index 111.
        mCustomColorEffects.clear();
        mCheckCustomColorEffects.clear();
        return true;
    }

    /**
     * This method and the add/remove/clear methods below forward to the preview view. Without a
     * view, add returns null and remove or clear return false.
     */
    public RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo info,
                                                RecorderAEFragmentCtrl.Parameters parameters) {
        if (mRecorderPreView != null) {
            return mRecorderPreView.addAEFragment(info,
                    parameters);
        }
        return null;
    }

    public boolean removeAEFragment(AEFragmentInfo info) {
        if (mRecorderPreView != null)
            return mRecorderPreView.removeAEFragment(info);
        return false;
    }

    public boolean clearAEFragments(boolean onlyClient) {
        if (mRecorderPreView != null)
            return mRecorderPreView.clearAEFragments(onlyClient);
        return false;
    }

    public RecorderMediaObjectCtrl addMediaObject(MediaObject media, boolean mute) {
        if (mRecorderPreView != null)
            return mRecorderPreView.addMediaObject(media, mute);
        return null;
    }

    public boolean removeMediaObject(MediaObject media) {
        if (mRecorderPreView != null)
            return mRecorderPreView.removeMediaObject(media);
        return false;
    }

    public boolean clearMediaObjects() {
        if (mRecorderPreView != null)
            return mRecorderPreView.clearMediaObjects();
        return false;
    }

    public RecorderBlendEffectCtrl addBlendEffect(final BlendEffectObject effectObject) {
        if (mRecorderPreView != null)
            return mRecorderPreView.addBlendEffect(effectObject);
        return null;
    }

    public boolean removeBlendEffect(BlendEffectObject effectObject) {
        if (mRecorderPreView != null)
            return mRecorderPreView.removeBlendEffect(effectObject);
        return false;
    }

    public boolean clearBlendEffects() {
        if (mRecorderPreView != null)
            return mRecorderPreView.clearBlendEffects();
        return false;
    }

    public RecorderParticleEffectCtrl addPartilce(Particle particle) {
        if (mRecorderPreView != null)
            return mRecorderPreView.addParticleEffect(particle);
        return null;
    }

    public boolean removePartilce(Particle particle) {
        if (mRecorderPreView != null)
            return mRecorderPreView.removeParticleEffect(particle);
        return false;
    }

    public boolean clearParticleEffects() {
        if (mRecorderPreView != null)
            return mRecorderPreView.clearParticleEffects();
        return false;
    }

    public RecorderFilterEffectCtrl addFilterEffect(final EffectInfo effectInfo) {
        if (mRecorderPreView != null) {
            // Filter effects added here are passed a start of 0.
            return mRecorderPreView.addFilterEffect(effectInfo, /* start */0);
        }
        return null;
    }

    public boolean removeFilterEffect(final EffectInfo effectInfo) {
        if (mRecorderPreView != null)
            return mRecorderPreView.removeFilterEffect(effectInfo);
        return false;
    }

    public boolean clearFilterEffects() {
        if (mRecorderPreView != null)
            return mRecorderPreView.clearFilterEffects();
        return false;
    }

    /**
     * Created on first use. The util is rebound to the current view's preview util on every call;
     * without a view it keeps its previous binding.
     */
    public RecorderMusicUtil getRecorderMusicUtil() {
        if (mRecorderMusicUtil == null) {
            mRecorderMusicUtil = new RecorderMusicUtil();
        }
        if (mRecorderPreView != null) {
            RecorderPreviewUtil previewUtil = mRecorderPreView
                    .getRecorderPreviewUtil();
            mRecorderMusicUtil.setRecorderPreviewUtil(previewUtil);
        }
        return mRecorderMusicUtil;
    }

    /**
     * The music calls go through getRecorderMusicUtil, so they work before prepare and bind to the
     * view once one exists.
     */
    public boolean addMusic(Music music) {
        return getRecorderMusicUtil().addMusic(music);
    }

    public boolean removeMusic(Music music) {
        return getRecorderMusicUtil().removeMusic(music);
    }

    public boolean clearMusic() {
        return getRecorderMusicUtil().clearMusic();
    }

    /**
     * A width and height pair with value equality; the fields are public and can be changed.
     */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object object) {
            // A null or non-Size argument gives false.
            if (!(object instanceof Size)) {
                return false;
            }

            Size other = (Size) object;
            return this.width == other.width && this.height == other.height;
        }

        @Override
        public int hashCode() {
            // Multiplies width by 32713 and adds height; for example 1280x720 gives 41873360. Very
            // large widths overflow int, which is fine because equals compares the fields
            // directly.
            return width * 32713 + height;
        }
    }
}
