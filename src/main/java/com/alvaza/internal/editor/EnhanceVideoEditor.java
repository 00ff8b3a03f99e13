/*
 * Edits, previews and exports media timelines through a native engine, with this class as the Java
 * front end. Static state (application context, custom filters in two id ranges, and global
 * message listeners) is set once by initialize and shared by every editor instance; the
 * constructor refuses to run before that. Each instance keeps a SortedMediaList mirroring what it
 * has handed to native code, computes an output size from that list, and passes packed
 * configuration arrays to native code before building, playing or exporting. Native code calls
 * back through postEventFromNative: some requests are answered at once on the calling thread,
 * while the rest are posted to an EventHandler and reach the listeners on the looper thread that
 * created the editor.
 */
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.filterutil.CustomFilterImpl;
import com.alvaza.internal.filterutil.WavePointList;
import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaObjectMeasureInterface;
import com.alvaza.internal.editor.modal.MediaObjectRegionInterface;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.GraphemeBreakListener;
import com.alvaza.internal.editor.utils.LoadImageMsgListener;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.ExtraDrawFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Instances must be created after initialize; the usual order is addDataSource, then prepare or
 * buildAsync, then start or one of the export calls, and finally release.
 */
public final class EnhanceVideoEditor implements EnhanceEditorOrPlayerBase {
    private static final String TAG = "AlvaZa(Editor)";

    /**
     * Info codes in the positive range, separate from the negative RESULT_ error codes declared
     * below.
     */
    public static final int MEDIA_INFO_GET_VIDEO_HIGHTLIGHTS = 201;
    public static final int MEDIA_INFO_RESTART_WHILE_AUTO_REPEAT = 202;
    /**
     * An unknown error has occurred.
     */
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;
    /**
     * Unable to open video encoder.
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;
    /**
     * Unable to open audio encoder.
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;
    /**
     * Unable to open video decoder.
     */
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;
    /**
     * Unable to open audio decoder.
     */
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;
    /**
     * Unable to encode video.
     */
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;
    /**
     * Unable to encode audio.
     */
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;
    /**
     * Unable to decode video.
     */
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;
    /**
     * Unable to decode audio.
     */
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;
    /**
     * Unable to write (video) frame.
     */
    public static final int RESULT_CORE_ERROR_WRITE_FRAME = -268;
    /**
     * Failed to allocate memory.
     */
    public static final int RESULT_CORE_ERROR_ALLOC_MEMORY = -269;
    /**
     * Invalid parameter.
     */
    public static final int RESULT_CORE_ERROR_INVALID_PARAM = -270;
    /**
     * Unsupported format.
     */
    public static final int RESULT_CORE_ERROR_NOT_SUPPORT_FORAMT = -271;
    /**
     * Unable to write to file.
     */
    public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;
    /**
     * Unable load image.
     */
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275;
    /**
     * The disk is low, and cannot write to it!
     */
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;
    /**
     * Generic results used alongside the RESULT_CORE_ codes; RESULT_EXPORT_CANCEL is in the same
     * negative space as the core errors.
     */
    public static final int RESULT_CORE_API_CALL_FAILED = -7;
    public static final int RESULT_EXPORT_CANCEL = -8;

    /**
     * Everything finished.
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * Operation succeeded, and all frames in the video are key frames.
     */
    public static final int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;

    /**
     * Illegal parameters.
     */
    public static final int RESULT_INVALID_PARAM = -4;

    /**
     * Application context captured by initialize; static helpers such as checkFileExists and
     * createMediaObject(String) dereference it, so they need initialize to have run first.
     */
    private static Context appContext;
    /**
     * Only stored and returned here; every editor instance sees the same value.
     */
    private static String mediaPlaceHolderPath;
    /**
     * Cleared while native initialisation runs and set again only after it finishes, so
     * constructors and the static helpers that check it fail until then.
     */
    private static boolean initialized;
    /**
     * Filters registered as objects, keyed by ids starting at 512; shared by every editor and
     * pushed to each new instance by registerCustomFilters.
     */
    private static final SparseArray<CustomFilterImpl> objectFilters = new SparseArray<>();
    /**
     * Filters registered from a file or asset path, keyed by ids 256 to 511.
     */
    private static final SparseArray<CustomFilterImpl> pathFilters = new SparseArray<>();
    /**
     * Listeners keyed by getWhat; postEventFromNative looks one up for every native event whose
     * code is at least 1000, using the code minus 1000 as the key.
     */
    private static final SparseArray<GlobalMessageListener> messageListeners = new SparseArray<>();
    /**
     * Audio handling for reverse exports; the chosen value is stored in reverseAudioMode and sent
     * to native code shifted left by 8 bits.
     */
    public static final int REVERSE_AUDIO_NONE = 0;
    public static final int REVERSE_AUDIO_NORMAL = 1;
    public static final int REVERSE_AUDIO_REVERSE = 2;

    static {
        // Two listeners are installed before any editor exists, so their codes are taken and
        // registerGlobalMessage returns false for a listener reporting the same code.
        GlobalMessageListener loadImageMsgListener = new LoadImageMsgListener();
        messageListeners.put(loadImageMsgListener.getWhat(), loadImageMsgListener);

        GlobalMessageListener graphemeBreakListener = new GraphemeBreakListener();
        messageListeners.put(graphemeBreakListener.getWhat(), graphemeBreakListener);
    }

    /**
     * Tested against zero before event delivery and before native_release; this class never
     * assigns it.
     */
    private long m_lNativeContext;

    private RenderNode renderNode;
    private final int clearColor = Color.BLACK;
    private int videoWidth = 640;
    private int videoHeight = 360;
    /**
     * Canvas size for custom drawing, set only through native event 501 and read by onCustomDraw.
     */
    private int drawWidth;
    private int drawHeight;
    /**
     * Aspect ratio chosen by the last applyOutputSize; it stays 0.0 until one of the build,
     * prepare(boolean, ...) or export calls has run, which matters for
     * prepare(AudioConfiguration).
     */
    private double outSizeRatio;
    private boolean snapshotExMode;
    /**
     * Bit 0 is extra drawing and bit 1 the mini GIF mode; the bits take effect only at the next
     * applyConfiguration, where they are shifted left by 10.
     */
    private int extraDrawFlags;
    private ExtraDrawFrame extraDrawFrame;
    /**
     * True while a native snapshot session opened by getSnapshot is running; reset and
     * resetSnapshot end it with native op 2.
     */
    private boolean snapshotActive = false;
    /**
     * Reused between extra-draw callbacks and reallocated only when the incoming buffer's limit
     * changes.
     */
    private byte[] frameBuffer;
    private FrameExtraDrawListener extraDrawListener;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private AudioDataCallbackListener audioDataCallbackListener;
    private EditorMStatusUpdatedListener statusListener;
    private OnVideoSizeChangedListener videoSizeListener;

    private OnExportListener exportListener;

    /**
     * Largest output side used by applyOutputSize; exports overwrite it from their configuration,
     * and setMaximumWH never lets it go below 112.
     */
    private int maximumWH = 720;
    /**
     * Filled by readVideoConfiguration when native code asks for a file's configuration; release
     * sets it to null.
     */
    private VideoConfiguration videoConfiguration = new VideoConfiguration();
    private EventHandler eventHandler;
    /**
     * Persists after a reverse export sets it, so later exports of any mode also carry it in bits
     * 8 and up of the mode flags.
     */
    private int reverseAudioMode;
    /**
     * Held for the length of an export and released when the finished message arrives; null when
     * no export holds it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Serialises custom drawing so two native draw requests never use the render node at the same
     * time.
     */
    private final Object drawLock = new Object();
    /**
     * Top-level media only: group children are refused, and ids are unique within the list.
     */
    private final SortedMediaList mediaList;

    /**
     * Throws IllegalStateException before initialize. The render node must exist before
     * setupNative because it is handed to native_setup, and global filters are pushed after the
     * native side is set up.
     */
    public EnhanceVideoEditor() {
        if (!initialized) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        mediaList = new SortedMediaList();
        renderNode = RenderNode.createRootNode();
        setupNative();
        registerCustomFilters();
    }

    /**
     * Free space in MB of the volume holding the given path (or the data directory).
     */
    private double getAvailableSizeMB(String path) {
        File file;
        // Absolute paths resolve to their directory: an existing directory is used as is, while a
        // file or a path not yet created falls back to its parent; other paths such as content
        // URIs use the data directory.
        if (path.startsWith(File.separator)) {
            file = new File(path);
            if (!file.exists() || file.isFile()) {
                file = file.getParentFile();
            }
        } else {
            file = null;
        }
        File dir = file == null || !file.exists() ? Environment.getDataDirectory() : file;
        StatFs fs = new StatFs(dir.getAbsolutePath());
        long blockSize = EditorUtils.hasJellyBeanMR2() ? fs.getBlockSizeLong() : fs.getBlockSize();
        long availableBlocks = EditorUtils.hasJellyBeanMR2() ? fs.getAvailableBlocksLong() : fs.getAvailableBlocks();
        // Four blocks are held back from the free count; with 1000 free blocks of 4096 bytes this
        // gives 996 * 4096 bytes, about 3.89 MB.
        return (double) (availableBlocks - 4L) * blockSize / 1024.0 / 1024.0;
    }

    /**
     * Reads duration (and optionally size/rotation/audio) with the system retriever.
     *
     * @return duration in ms, or -1 on failure
     */
    @SneakyThrows
    private static synchronized int getMetadataInfo(String path, VideoConfiguration configuration) {
        // The method is static and synchronized, so every retriever use in the process, including
        // readVideoConfiguration, runs one at a time.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            Uri uri = EditorUtils.parseSmartPath(path);
            if (uri != null) {
                retriever.setDataSource(getContext(), uri);
            } else {
                retriever.setDataSource(path);
            }
            if (configuration != null) {
                // Below API 17 the rotation is not read, and the configuration keeps whatever
                // rotation it already had.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setVideoRotate(Integer.parseInt(
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                }
                // Width and height are swapped for quarter turns: a 1920x1080 stream tagged with
                // rotation 90 is stored as 1080 wide and 1920 high.
                boolean rotated = configuration.getVideoRotate() % 180 != 0;
                int width = Integer.parseInt(retriever.extractMetadata(rotated
                        ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                        : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(rotated
                        ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                        : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                configuration.setHasAudio("yes".equals(
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
                configuration.setVideoSize(width, height);
            }
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            // Missing metadata makes Integer.parseInt throw NumberFormatException, which lands
            // here, so a file without a duration key yields -1.
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    /**
     * Short form: alignment to 16 follows the configuration's hardware encoder setting, and the
     * square-area rule stays on.
     */
    private int exportInternal(String outputPath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            OnExportListener listener, float aspectRatio, ExportMode mode, String secondaryPath) {
        VideoConfiguration config;
        if (videoConfig == null) {
            config = new VideoConfiguration();
        } else {
            config = videoConfig;
        }
        return exportInternal(outputPath, config, audioConfig, listener, aspectRatio, config.HWEncoderEnabled(),
                true, mode, secondaryPath);
    }

    /**
     * Resizes the timeline for the export, packs the video and audio settings, takes a wake lock
     * and starts the native export; the return value is native_export's result, and progress
     * arrives later through message 200.
     */
    private int exportInternal(String outputPath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            OnExportListener listener, float aspectRatio, boolean alignTo16, boolean keepSquareArea, ExportMode mode,
            String secondaryPath) {
        VideoConfiguration config;
        if (videoConfig == null) {
            config = new VideoConfiguration();
        } else {
            config = videoConfig;
        }
        // Cache type 5 is cleared first; clearCache turns it into the op code 5 << 8 | 2 = 1282.
        clearCache(5);
        String smartUriPath = EditorUtils.getSmartUriPath(getContext(), outputPath);
        // The longer requested side becomes the limit: a 1920x1080 configuration sets maximumWH to
        // 1920.
        setMaximumWH(Math.max(config.getVideoWidth(), config.getVideoHeight()));
        // A square target turns the square-area rule off, so a 1080x1080 request keeps its full
        // side length instead of the reduced square computed in getMediaObjectOutSize.
        boolean squareArea = config.getVideoWidth() == config.getVideoHeight() ? false : keepSquareArea;
        // An aspect ratio of -1 means use the configuration's own ratio; 0, as passed by convert
        // and fastExport, means measure it from the media list.
        applyOutputSize(aspectRatio == -1.0F ? (float) config.getVideoWidth() / config.getVideoHeight() : aspectRatio,
                alignTo16, squareArea);
        // The configuration sent to native code carries the computed size, not the size the caller
        // asked for.
        config.setVideoSize(videoWidth, videoHeight);
        int[] audioValues = audioConfig != null ? audioConfig.getConfiguration() : null;
        if (mode == ExportMode.EXPORT_MODE_REVERSE) {
            // Reverse exports recompute the input buffer size with the same 1200000 argument used
            // by getMediaInfo and readVideoConfiguration.
            config.calcMaxInputBufferSize(1200000);
        }
        // Low byte holds the export mode's ordinal, and the reverse audio mode sits from bit 8: a
        // reverse export (ordinal 2) with REVERSE_AUDIO_REVERSE gives 2 | 2 << 8 = 514.
        int modeFlags = mode.ordinal() | reverseAudioMode << 8;
        applyConfiguration(config.getConfiguration(), audioValues, outSizeRatio, modeFlags);
        this.exportListener = listener;
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A lock that cannot be created or acquired is dropped, and the export still starts
            // without one.
            PowerManager.WakeLock lock = wakeLock =
                    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alvaza:WakeLock");
            try {
                // Not reference counted, so the single release in handleEvent frees it; the 600000
                // ms timeout caps it at ten minutes if no finished message arrives.
                lock.setReferenceCounted(false);
                wakeLock.acquire(600000L);
            } catch (Exception e) {
                wakeLock = null;
            }
        }
        // Free space is measured at the resolved output path and passed in megabytes so native
        // code can compare it with what the export needs.
        return native_export(smartUriPath, secondaryPath, getAvailableSizeMB(smartUriPath));
    }

    /**
     * Looks in the top-level list first and, only when the id is absent there, asks the parent
     * group for a child with that id; a parent that is not an MGroup gives null.
     */
    private MediaObject2 findMediaObject(int id, int parentId) {
        MediaObject2 m = mediaList.getById(id);
        if (m == null) {
            MediaObject2 parent = mediaList.getById(parentId);
            if (parent instanceof MGroup) {
                m = ((MGroup) parent).getChildById(id, true);
            }
        }
        return m;
    }

    /**
     * Native event 98: hands the raw audio buffer to the listener on the native calling thread,
     * and always returns null to native code.
     */
    private Object onAudioData(int arg1, int arg2, Object data) {
        AudioDataCallbackListener listener = this.audioDataCallbackListener;
        if (listener != null) {
            listener.onAudioDataCallback(arg1, arg2, (ByteBuffer) data);
        }
        return null;
    }

    /**
     * Measures the list, stores the chosen size and ratio, then gives every region-aware media the
     * new output rectangle and resets each media's rebuild operations so the next build starts
     * from the new size.
     */
    private void applyOutputSize(float aspectRatio, boolean alignTo16, boolean keepSquareArea) {
        Size size = new Size(0, 0);
        // The size object receives the width and height; the return value is the ratio actually
        // used, which can differ from the one requested.
        outSizeRatio = getMediaObjectOutSize(mediaList, aspectRatio, getMaximumWH(), size, alignTo16, keepSquareArea);
        videoWidth = size.width;
        videoHeight = size.height;
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i) instanceof MediaObjectRegionInterface) {
                ((MediaObjectRegionInterface) mediaList.get(i)).applyOutputRectangle(videoWidth, videoHeight, this);
            }
            mediaList.get(i).resetRebuildOps();
        }
    }

    /**
     * Runs on the EventHandler's looper thread for every event that postEventFromNative did not
     * answer directly.
     */
    private void handleEvent(Message message) {
        Handler target = message.getTarget();
        // Code 1 is prepared, 2 completion, 4 seek complete with the position in arg1, 5 size
        // change, 6 a media status update, 100 an error and 200 export progress or general info.
        switch (message.what) {
            case 0:
                break;
            case 1: {
                OnPreparedListener listener = this.preparedListener;
                if (listener != null) {
                    listener.onPrepared(this);
                }
                break;
            }
            case 2: {
                OnCompletionListener listener = this.completionListener;
                if (listener != null) {
                    listener.onCompletion(this);
                }
                break;
            }
            case 4: {
                OnSeekCompleteListener listener = seekCompleteListener;
                if (listener != null) {
                    listener.onSeekComplete(this, message.arg1);
                }
                break;
            }
            case 5: {
                OnVideoSizeChangedListener listener = this.videoSizeListener;
                if (listener != null) {
                    listener.onVideoSizeChanged(this, message.arg1, message.arg2);
                }
                break;
            }
            // The media's own onStatusUpdated runs only when a status listener is set; without one
            // the update is dropped.
            case 6:
                if (statusListener != null) {
                    MediaObject2 m = (MediaObject2) message.obj;
                    m.onStatusUpdated();
                    statusListener.onStatusUpdated(m);
                }
                break;
            // Logged even when no listener is set; the listener's boolean result is ignored.
            case 100: {
                Log.e(TAG, "Error (" + message.arg1 + "," + message.arg2 + ")");
                OnErrorListener listener = errorListener;
                if (listener != null) {
                    listener.onError(this, message.arg1, message.arg2);
                }
                break;
            }
            // Codes 101 to 103 drive the export progress loop; any other code in arg1 is forwarded
            // to the info listener unchanged.
            case 200: {
                // 101: export started, 102: export finished, 103: export progress tick
                if (message.arg1 >= 101 && message.arg1 <= 103) {
                    // The wake lock is released whether or not an export listener is set, so a
                    // finished export never keeps the device awake.
                    if (message.arg1 == 102) {
                        PowerManager.WakeLock lock = this.wakeLock;
                        if (lock != null) {
                            try {
                                lock.release();
                            } catch (Exception e) {
                            } finally {
                                this.wakeLock = null;
                            }
                        }
                    }
                    if (exportListener != null) {
                        if (message.arg1 == 102) {
                            exportListener.onExportPost(this, message.arg2);
                            // Removes the pending progress tick, which ends the 100 ms polling
                            // loop after the final result.
                            target.removeMessages(200);
                            return;
                        }
                        if (message.arg1 == 101) {
                            exportListener.onExportStart(this);
                        } else {
                            exportListener.onExporting(this, Math.min(native_getSavingProgress(), 1000), 1000);
                        }
                        // The loop keeps itself alive: each start or tick posts the next tick 100
                        // ms later until code 102 arrives; with no export listener nothing is
                        // reposted.
                        target.sendMessageDelayed(target.obtainMessage(200, 103, 0), 100L);
                    }
                    return;
                }
                // Codes outside 101 to 103 reach the info listener with the object unchanged; the
                // listener's boolean result is not used.
                OnInfoListener listener = infoListener;
                if (listener != null) {
                    listener.onInfo(this, message.arg1, message.arg2, message.obj);
                }
                break;
            }
            default:
                Log.e(TAG, "Unknown message type " + message.what);
                break;
        }
    }

    /**
     * Feature 1 carries the video array and feature 2 the audio array; a null array is passed
     * through as is.
     */
    private void applyConfiguration(int[] videoValues, int[] audioValues, double ratio, int modeFlags) {
        // The extra-draw bits sit above the mode flags from bit 10, and the ratio travels as a
        // fixed-point int: 1.7777778 becomes 17777 after the cast drops the fraction.
        native_applyFeature(1, modeFlags | this.extraDrawFlags << 10, (int) (ratio * 10000.0), videoValues);
        native_applyFeature(2, 0, 0, audioValues);
    }

    /**
     * Merges one media's aspect ratio into the running state.
     *
     * @return false once the ratios conflict and the result falls back to square
     */
    private static boolean measureAspectRatio(MediaObjectMeasureInterface media, AspectRatioState state,
            float aspectRatio) {
        // Every media seen counts, including the one that ends the scan with a conflict.
        state.mediaCount++;
        // A stored ratio of 0 means nothing has been measured yet, so the first media's ratio is
        // taken as it is.
        if (state.outAspectRatio == 0.0F) {
            state.outAspectRatio = media.getDisAspectRatio(aspectRatio);
        } else {
            float outAspectRatio = state.outAspectRatio;
            // Square media, or a mix of landscape (above 1) and portrait (below 1), forces a
            // square result and stops the scan in getMediaObjectOutSize.
            if (outAspectRatio == 1.0F || media.getDisAspectRatio(aspectRatio) == 1.0F
                    || state.outAspectRatio > 1.0F && media.getDisAspectRatio(aspectRatio) < 1.0F
                    || state.outAspectRatio < 1.0F && media.getDisAspectRatio(aspectRatio) > 1.0F) {
                state.outAspectRatio = 1.0F;
                state.sameAspectRatio = false;
                return false;
            }
            // The stored ratio stays the first media's ratio, so the flag records whether the
            // latest media matches that first one.
            state.sameAspectRatio = state.outAspectRatio == media.getDisAspectRatio(aspectRatio);
        }
        return true;
    }

    public static native int apng2gif(String srcPath, String dstPath, int width, int height, int option, int flags,
            String extra);

    /**
     * A path counts as existing if FileUtils finds it or, for a content path, the resolver opens
     * it for reading; the descriptor is closed at once.
     */
    public static boolean checkFileExists(String path) {
        if (FileUtils.isExist(appContext, path)) {
            return true;
        }
        // A path that neither FileUtils finds nor parses as a URI returns false.
        Uri uri = EditorUtils.parseSmartPath(path);
        if (uri != null) {
            try {
                ParcelFileDescriptor descriptor = appContext.getContentResolver().openFileDescriptor(uri, "r");
                if (descriptor != null) {
                    descriptor.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns false before initialize, otherwise true only when native code returns exactly 1.
     */
    public static boolean checkVideoIsAllKeyFrame(String path) {
        if (!isInitialized()) {
            Log.w(TAG, "AlvaZa not initialized!");
            return false;
        }
        return native_checkVideoIsAllKeyFrame(path) == 1;
    }

    /**
     * Silently does nothing before initialize.
     */
    public static void clearCache(int type) {
        if (initialized) {
            // The cache type sits from bit 8 and op 2 means clear, so type 3 becomes 3 << 8 | 2 =
            // 770.
            native_opC(type << 8 | 2);
        }
    }

    public static CustomFilter createCustomFilter() {
        return new CustomFilterImpl();
    }

    public static MediaObject2 createMediaObject(Context context, String path) {
        return createMediaObject(context, path, false);
    }

    /**
     * Returns null for an empty path, before initialize, or when an image yields neither bounds
     * nor a positive duration; the context argument falls back to the application context when
     * null.
     */
    public static MediaObject2 createMediaObject(Context context, String path, boolean asAudio) {
        if (context == null) {
            context = getContext();
        }
        MediaObject2 m = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!isInitialized()) {
            Log.w(TAG, "AlvaZa not initialized!");
            return null;
        }
        String smartUriPath = EditorUtils.getSmartUriPath(context, path);
        String mimeType = EditorUtils.getMimeType(smartUriPath);
        // The MIME type decides the media class by substring match: a video, an audio track, or an
        // image.
        if (mimeType.contains("video")) {
            VideoConfiguration configuration = new VideoConfiguration();
            int duration = getMediaInfo(smartUriPath, configuration, null);
            // When asAudio is set, a video with an audio track becomes an AudioObject; one without
            // audio stays a VideoObject.
            if (asAudio && configuration.hasAudio()) {
                m = new AudioObject(smartUriPath, duration);
            } else {
                m = new VideoObject(smartUriPath, duration, configuration.getVideoWidth(),
                        configuration.getVideoHeight(), configuration.hasAudio());
            }
        } else if (mimeType.contains("audio")) {
            int duration = getMediaInfo(smartUriPath, null, null);
            m = new AudioObject(smartUriPath, duration);
        } else if (mimeType.contains("image")) {
            // Only the bounds are decoded; a stream that fails to open leaves outWidth and
            // outHeight unset, which sends the image down the native probe path below.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream stream = null;
            try {
                stream = LoadImageMsgListener.getImageStream(context, smartUriPath);
                BitmapFactory.decodeStream(stream, null, options);
            } catch (IOException e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // GIF, APNG, WebP and motion images stay non-static even when their bounds decode, so
            // their duration is probed as well.
            boolean isStatic = false;
            ImageObject object;
            if (options.outWidth > 0 && options.outHeight > 0) {
                object = new ImageObject(smartUriPath, 0, options.outWidth, options.outHeight);
                object.setAngle(EditorUtils.getImageExifRotate(context, smartUriPath));
                // Static images get duration 0 and skip the probe; the EXIF rotation is applied
                // only when the bounds decoded.
                if (!mimeType.contains("gif") && !mimeType.contains("apng") && !mimeType.contains("webp")
                        && !mimeType.contains("motion")) {
                    isStatic = true;
                }
                m = object;
            } else {
                object = null;
            }
            // Reached for animated images and for images whose bounds failed to decode; the second
            // case needs a configuration to receive the size from native code.
            if (object == null || !isStatic) {
                VideoConfiguration configuration;
                if (object == null) {
                    configuration = new VideoConfiguration();
                } else {
                    configuration = null;
                }
                // The probe is native-only, so the system retriever is skipped for images.
                int duration = getMediaInfo(smartUriPath, configuration, null, true);
                // With no positive duration an animated image stays a static ImageObject of
                // duration 0, and an undecodable one leaves the result null.
                if (duration > 0) {
                    if (object == null) {
                        object = new ImageObject(smartUriPath, duration, configuration.getVideoWidth(),
                                configuration.getVideoHeight());
                        m = object;
                    }
                    // The probed length becomes the image's intrinsic duration while the animation
                    // type is set to STATIC.
                    object.setIntrinsicDuration(duration);
                    object.setAnimationType(VisualM.AnimationType.STATIC);
                }
            }
        }
        if (m != null) {
            m.setMime(mimeType);
        }
        return m;
    }

    public static MediaObject2 createMediaObject(String path) {
        return createMediaObject(appContext, path);
    }

    /**
     * Events go to the creating thread's looper, or to the main looper when the creating thread
     * has none.
     */
    private void setupNative() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper == null) {
                eventHandler = null;
            } else {
                eventHandler = new EventHandler(this, mainLooper);
            }
        }
        // Native code receives only a weak reference to this editor, so postEventFromNative
        // returns null once the editor has been collected.
        native_setup(new WeakReference<>(this), renderNode);
    }

    /**
     * Path filters come first, then object filters, each group in ascending id order because
     * SparseArray keeps its keys sorted.
     */
    public static List<CustomFilter> getAllRegistedCustomFilters() {
        List<CustomFilter> list = new ArrayList<>();
        for (int i = 0; i < pathFilters.size(); i++) {
            list.add(pathFilters.valueAt(i));
        }
        for (int i = 0; i < objectFilters.size(); i++) {
            list.add(objectFilters.valueAt(i));
        }
        return list;
    }

    /**
     * Returns null before initialize or when native code returns no data; otherwise the bytes are
     * wrapped in a WavePointList.
     */
    public static AudioWavePointInfo getAudioWavePoint(String path, int arg1, int arg2, int arg3) {
        if (!isInitialized()) {
            Log.w(TAG, "AlvaZa not initialized!");
            return null;
        }
        byte[] data = native_getAudioWavePoint(path, arg1, arg2, arg3);
        if (data != null) {
            return new WavePointList(data);
        }
        return null;
    }

    public static Context getContext() {
        return appContext;
    }

    public static int getMediaInfo(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig) {
        return getMediaInfo(path, videoConfig, audioConfig, false);
    }

    public static int getMediaInfo(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            boolean nativeOnly) {
        return getMediaInfo(path, videoConfig, audioConfig, null, nativeOnly);
    }

    /**
     * Returns the duration in ms, -1 when no source could read it, or 0 when any exception
     * escapes.
     */
    public static int getMediaInfo(String path, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            String[] extras, boolean nativeOnly) {
        int duration = -1;
        try {
            String smartUriPath = EditorUtils.getSmartUriPath(getContext(), path);
            // The system retriever is tried first unless nativeOnly is set, and native probing
            // runs only when it yields no positive duration.
            if (!nativeOnly) {
                duration = getMetadataInfo(smartUriPath, videoConfig);
            }
            // Before initialize the fallback is another retriever pass, so a nativeOnly call then
            // still uses the retriever.
            if (duration <= 0) {
                if (isInitialized()) {
                    if (videoConfig == null) {
                        videoConfig = new VideoConfiguration();
                    }
                    if (audioConfig == null) {
                        audioConfig = new AudioConfiguration();
                    }
                    // The audio configuration is marked invalid first, so after the probe isValid
                    // reports only whether native code found an audio stream.
                    audioConfig.setInvalidConfig();
                    duration = native_getMediaInfo(smartUriPath, videoConfig.getConfiguration(),
                            audioConfig.getConfiguration(), extras);
                    // Overwrites any has-audio value the retriever pass set earlier.
                    videoConfig.setHasAudio(audioConfig.isValid());
                } else {
                    duration = getMetadataInfo(smartUriPath, videoConfig);
                    Log.w(TAG, "AlvaZa not initialized!");
                }
            }
            // Runs on every path that reaches it with a configuration, whichever source supplied
            // the values.
            if (videoConfig != null) {
                videoConfig.calcMaxInputBufferSize(1200000);
            }
            return duration;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only MGroup items, and ImageObject items that are neither SEO nor CustomDrawM, take part in
     * measuring; the rest of the list is ignored for sizing.
     */
    public static float getMediaObjectOutSize(List<MediaObject2> list, float aspectRatio, int maxWH, Size size,
            boolean alignTo16, boolean keepSquareArea) {
        List<MediaObjectMeasureInterface> measureList = new ArrayList<>();
        try {
            for (MediaObject2 m : list) {
                if (!(m instanceof MGroup)
                        && (!(m instanceof ImageObject) || m instanceof SEO || m instanceof CustomDrawM)) {
                    continue;
                }
                measureList.add((MediaObjectMeasureInterface) m);
            }
            // The working list is cleared in the finally block whichever way the measuring
            // returns.
            return getMediaObjectOutSize(measureList, size, aspectRatio, maxWH, alignTo16, keepSquareArea);
        } finally {
            measureList.clear();
        }
    }

    public static float getMediaObjectOutSize(List<MediaObject2> list, float aspectRatio, Size size) {
        return getMediaObjectOutSize(list, aspectRatio, 720, size, true, true);
    }

    /**
     * Picks an aspect ratio (the given one, or one measured from the list) and turns it into an
     * aligned width and height bounded by maxWH; the ratio actually used is returned.
     */
    public static float getMediaObjectOutSize(List<? extends MediaObjectMeasureInterface> list, Size size, float aspectRatio,
            int maxWH, boolean alignTo16, boolean keepSquareArea) {
        AspectRatioState state = new AspectRatioState();
        // Measuring happens only when no positive ratio is given and the list has media; otherwise
        // a positive ratio is used directly and anything else falls back to 16:9.
        if (aspectRatio <= 0.0F && list != null && list.size() > 0) {
            Iterator<? extends MediaObjectMeasureInterface> iterator = list.iterator();
            // Stops at the first conflict, since measureAspectRatio returns false there.
            while (iterator.hasNext() && measureAspectRatio(iterator.next(), state, aspectRatio)) {
            }
            // Several media with differing ratios on the same side of square fall back to a
            // standard frame: 16:9 and 4:3 landscape media give 1.7777778, two different portrait
            // ones give 0.5625.
            if (!state.sameAspectRatio && state.mediaCount > 1 && state.outAspectRatio != 1.0F) {
                if (state.outAspectRatio > 1.0F) {
                    state.outAspectRatio = 1.7777778F;
                } else {
                    state.outAspectRatio = 0.5625F;
                }
            }
        } else {
            state.outAspectRatio = !(aspectRatio > 0.0F) ? 1.7777778F : aspectRatio;
        }
        // The side derived from maxWH uses 16-alignment when requested; the derived other side is
        // always aligned to 2.
        int align = alignTo16 ? 16 : 2;
        int width;
        int height;
        // Landscape fixes the width at maxWH and derives the height: with maxWH 1280 and ratio
        // 2.0, width is 1280 and height 640.
        if (state.outAspectRatio >= 1.0F) {
            if (state.outAspectRatio == 1.0F) {
                if (keepSquareArea) {
                    // square side with the same area as a 16:9 frame of the maximum width
                    width = EditorUtils.alignValue((int) Math.floor(Math.pow(maxWH
                            * EditorUtils.alignValue((int) (maxWH / 1.7777778F), 2), 0.5)), align);
                } else {
                    width = EditorUtils.alignValue(maxWH, align);
                }
                height = width;
            } else {
                width = EditorUtils.alignValue(maxWH, align);
                // A ratio at or below 0 can only arrive here from a measured media ratio, and is
                // replaced by 16:9 before use.
                height = EditorUtils.alignValue((int) (width / state.outAspectRatio), 2);
            }
        } else {
            if (state.outAspectRatio <= 0.0F) {
                state.outAspectRatio = 1.7777778F;
            }
            // Portrait fixes the height at maxWH: with maxWH 1280 and ratio 0.5, height is 1280
            // and width 640.
            height = EditorUtils.alignValue(maxWH, 2);
            width = EditorUtils.alignValue((int) (height * state.outAspectRatio), align);
        }
        if (size != null) {
            size.width = width;
            size.height = height;
        }
        return state.outAspectRatio;
    }

    public static String getMediaPlaceHolderPath() {
        return mediaPlaceHolderPath;
    }

    /**
     * Static variant that reads a frame from a file directly; true when native code returns zero
     * or more, false before initialize.
     */
    public static boolean getSnapshot(String path, Bitmap bitmap, int timeMs, boolean flag) {
        if (!isInitialized()) {
            Log.w(TAG, "AlvaZa not initialized!");
            return false;
        }
        return native_getSnapshot(EditorUtils.getSmartUriPath(getContext(), path), bitmap, timeMs, flag) >= 0;
    }

    /**
     * Must run before any editor is created; throws IllegalArgumentException for a null context.
     */
    public static void initialize(Context context, String appKey, String packageSuffix, String appSecret,
            String extraInfo) {
        if (context == null) {
            throw new IllegalArgumentException("Context invalid.");
        }
        Context applicationContext = context.getApplicationContext();
        String[] info = {appKey, appSecret, applicationContext.getPackageName() + "-" + packageSuffix,
                EditorUtils.getFormatPackageSizeInfo(applicationContext), extraInfo};
        // The flag goes false during native setup so constructors and static helpers fail until
        // the whole sequence has run.
        initialized = false;
        SurfaceRenderer.initializeNative();
        native_init(EditorUtils.getDebuggable(), EditorUtils.getFileLogPath(), info,
                applicationContext.getAssets());
        if (CoreUtils.hasKitKat()) {
            ExImageReader.native_init();
        }
        // The context is published only after native init, just before the flag turns true again.
        appContext = applicationContext;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private native int native_addDataSource(MediaObject2 media);

    private native Object native_applyFeature(int feature, int arg1, int arg2, Object data);

    private native int native_build(int width, int height, int param, int flags);

    private native void native_buildAsync(int width, int height, int param, int flags, boolean async);

    private native int native_cancelExport();

    public static native String native_ce(String input, String key, int mode);

    private static native int native_checkVideoIsAllKeyFrame(String path);

    private native int native_customFilter(int op, byte[] data);

    private native int native_export(String path, String secondaryPath, double availableSizeMB);

    private native void native_finalize();

    private static native byte[] native_getAudioWavePoint(String path, int arg1, int arg2, int arg3);

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private static native int native_getMediaInfo(String path, int[] videoValues, int[] audioValues,
            String[] extras);

    private native int native_getSavingProgress();

    private native int native_getSnapshot(int op, int timeMs, Bitmap bitmap);

    private static native int native_getSnapshot(String path, Bitmap bitmap, int timeMs, boolean flag);

    private static native void native_init(boolean debuggable, String logPath, String[] info, Object assets);

    private native boolean native_isPlaying();

    private static native void native_opC(int op, int... args);

    private native void native_pause();

    private native int native_refresh();

    private native void native_release();

    private native void native_reset();

    private native void native_seekTo(int position, int flags);

    private native int native_setAutoRepeat(boolean autoRepeat);

    private native void native_setRenderer(SurfaceRenderer renderer);

    private native void native_setup(Object editorRef, Object renderNode);

    private native void native_start();

    private native void native_stop();

    private native int native_updateAudioSource(MediaObject2 media, int flags);

    private native int native_updateDataSource(MediaObject2 oldMedia, MediaObject2 newMedia, MediaObject2 anchor, boolean flag1, boolean flag2);

    /**
     * Pushes every globally registered filter into this instance's native side; a failure is
     * logged and the rest of the list is skipped.
     */
    private void registerCustomFilters() {
        try {
            for (int i = 0; i < pathFilters.size(); i++) {
                native_customFilter(0, pathFilters.valueAt(i).marshall());
            }
            for (int i = 0; i < objectFilters.size(); i++) {
                native_customFilter(0, objectFilters.valueAt(i).marshall());
            }
        } catch (Exception e) {
            Log.w(TAG, "Register custom filter failed." + e.getMessage());
        }
    }

    /**
     * Native event 500: draws a CustomDrawM media into the render node at the size set by event
     * 501; other media ids are ignored.
     */
    private void onCustomDraw(int mediaId, int progress) {
        MediaObject2 media = getMediaObjectById(mediaId);
        if (media instanceof CustomDrawM) {
            // end is called in the finally block, so a throwing onDraw still closes the canvas.
            synchronized (drawLock) {
                CustomDrawM drawM = (CustomDrawM) media;
                Canvas canvas = renderNode.start(drawWidth, drawHeight);
                try {
                    drawM.onDraw(canvas, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    renderNode.end(canvas);
                }
            }
        }
    }

    /**
     * Dispatches every native callback. Global listeners and events 98, 99, 400 and 600 are
     * answered at once on the calling thread, events 500 to 598 run there too, and all others are
     * posted to the editor's handler.
     */
    private static Object postEventFromNative(Object editorRef, int what, int arg1, int arg2, Object obj) {
        // A code of 1000 or more with no matching listener falls through to the editor and ends up
        // logged as an unknown type by handleEvent.
        if (what >= 1000) {
            GlobalMessageListener listener = messageListeners.get(what - 1000);
            if (listener != null) {
                return listener.onHandleMessage(arg1, arg2, obj);
            }
        }
        // A collected editor yields null for every editor-level event.
        EnhanceVideoEditor editor = (EnhanceVideoEditor) ((WeakReference) editorRef).get();
        if (editor == null) {
            return null;
        }
        // Synchronous request: native code gets the packed configuration array for the file, or
        // null when the retriever fails.
        if (400 == what) {
            return editor.readVideoConfiguration((String) obj);
        }
        // Codes 500 to 598 return null to native code and are never posted to the handler.
        if (what >= 500 && what < 599) {
            if (what == 501) {
                editor.setDrawSize(arg1, arg2);
            } else if (what == 500) {
                editor.onCustomDraw(arg1, arg2);
            }
        } else {
            // The object returned is the media itself, found by id in the list or inside the
            // parent group given in arg2.
            if (what == 600) {
                return editor.findMediaObject(arg1, arg2);
            }
            if (what == 98) {
                return editor.onAudioData(arg1, arg2, obj);
            }
            if (what == 99) {
                return editor.onExtraDraw(arg1, arg2, obj);
            }
            // A null handler, as after release, drops the event.
            EventHandler handler = editor.eventHandler;
            if (handler != null) {
                Message message = handler.obtainMessage(what, arg1, arg2, obj);
                handler.sendMessage(message);
            }
        }
        return null;
    }

    /**
     * Returns a new id in 256 to 511, or -1 for an empty path, an unreadable or empty file, or a
     * full range.
     */
    public static int registerCustomFilterGlobal(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        InputStream stream = null;
        try {
            stream = path.startsWith("asset:/") && context != null
                    ? context.getAssets().open(path.replaceFirst("asset:///", "").replaceFirst("asset://", ""))
                    : new FileInputStream(path);
            // Path filters take the first unused id of 256..511: the first gets 256 and the 256th
            // gets 511. A further one is refused with -1.
            if (stream.available() > 0 && pathFilters.size() < 256) {
                int id = 256;
                while (pathFilters.get(id) != null) {
                    id++;
                }
                CustomFilterImpl filter = new CustomFilterImpl();
                filter.setId(id);
                filter.setKind(1, path);
                pathFilters.put(id, filter);
                return id;
            }
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return -1;
    }

    /**
     * Returns -1 for anything that is not a CustomFilterImpl.
     */
    public static int registerCustomFilterGlobal(CustomFilter filter) {
        if (filter instanceof CustomFilterImpl) {
            CustomFilterImpl impl = (CustomFilterImpl) filter;
            // An id of -1 marks an unregistered filter. Object filters take the first unused id
            // from 512 plus the current count, and registering again returns the existing id.
            if (impl.getId() == -1) {
                int id = objectFilters.size() + 512;
                while (objectFilters.get(id) != null) {
                    id++;
                }
                impl.setId(id);
                objectFilters.put(impl.getId(), impl);
                return impl.getId();
            }
            return impl.getId();
        }
        return -1;
    }

    /**
     * Returns false when the code is already taken; the listener then receives native events with
     * code getWhat() + 1000.
     */
    public static boolean registerGlobalMessage(GlobalMessageListener listener) {
        if (messageListeners.get(listener.getWhat()) != null) {
            return false;
        }
        messageListeners.put(listener.getWhat(), listener);
        return true;
    }

    /**
     * Op 1 sets the maximum size: type 2 with 64 sends op 2 << 8 | 1 = 513 and the value 64.
     */
    public static void setCacheMaxSize(int type, int maxSize) {
        if (initialized) {
            native_opC(type << 8 | 1, maxSize);
        }
    }

    public static void setMediaPlaceHolderPath(String mediaPlaceHolderPath) {
        EnhanceVideoEditor.mediaPlaceHolderPath = mediaPlaceHolderPath;
    }

    /**
     * Sorts by ascending sort weight, and only lists of the editor's own list type with at least
     * two entries.
     */
    public static void sortDataSources(List<MediaObject2> list) {
        if (list.size() > 1 && list instanceof SortedMediaList) {
            Collections.sort(list, (SortedMediaList) list);
        }
    }

    /**
     * Reads the device's output rate and buffer size; when a property is missing or not numeric,
     * Integer.parseInt throws and the defaults of 44100 and 192 stay.
     */
    private AudioConfiguration getDefaultAudioConfiguration() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        AudioConfiguration configuration = new AudioConfiguration();
        if (audioManager != null) {
            int sampleRate = 44100;
            try {
                // A missing audio manager leaves the configuration at its own defaults without
                // these values.
                sampleRate = Integer.parseInt(audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE"));
            } catch (Exception e) {
            }
            int framesPerBuffer = 192;
            try {
                framesPerBuffer = Integer.parseInt(
                        audioManager.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER"));
            } catch (Exception e) {
            }
            configuration.setFrameSizePerBuffer(framesPerBuffer);
            configuration.setInSamplerate(sampleRate);
        }
        return configuration;
    }

    /**
     * Native event 99: decodes the frame descriptor, maps it to a media and a position, and
     * returns the listener's long; without a listener it returns null.
     */
    private Long onExtraDraw(int textureId, int flags, Object data) {
        FrameExtraDrawListener listener = this.extraDrawListener;
        MediaObject2 m = null;
        if (listener != null) {
            if (extraDrawFrame == null) {
                extraDrawFrame = new ExtraDrawFrame();
            }
            extraDrawFrame.textureId = textureId;
            extraDrawFrame.flags = flags;
            long position = 0L;
            if (data instanceof ByteBuffer) {
                ByteBuffer buffer = (ByteBuffer) data;
                ParcelEx parcel = ParcelEx.obtain();
                try {
                    int limit = buffer.limit();
                    // Buffer layout: one double for progress, then ints for width, height,
                    // rotation, media id and parent id.
                    if (frameBuffer == null || frameBuffer.length != limit) {
                        frameBuffer = new byte[limit];
                    }
                    buffer.get(frameBuffer);
                    // The whole byte array is copied out so the parcel reads from Java memory
                    // rather than the direct buffer.
                    parcel.unmarshallAndReset(frameBuffer, 0, limit);
                    double progress = parcel.readDouble();
                    extraDrawFrame.width = parcel.readInt();
                    extraDrawFrame.height = parcel.readInt();
                    extraDrawFrame.degress = parcel.readInt();
                    int mediaId = parcel.readInt();
                    int parentId = parcel.readInt();
                    // When either id is positive the frame belongs to a media; one that cannot be
                    // found, even as a child of the parent group, makes the method return null
                    // without calling the listener.
                    if (mediaId > 0 || parentId > 0) {
                        m = getMediaObjectById(mediaId);
                        if (m == null) {
                            m = getMediaObjectById(parentId);
                            if (m instanceof MGroup) {
                                m = ((MGroup) m).findChildById(mediaId);
                            }
                        }
                        // With both ids zero or below, m stays null and the raw progress value is
                        // used as the position.
                        if (m == null) {
                            return null;
                        }
                    }
                    if (m != null) {
                        // progress arrives as a percentage of the media duration
                        progress = progress / 100.0 * m.getDuration();
                    }
                    // Example: progress 25.0 for a media lasting 8000 ms gives position 2000; a
                    // parsing failure leaves position at 0 and the listener is still called.
                    position = (long) progress;
                } catch (Exception e) {
                    if (EditorUtils.getDebuggable()) {
                        e.printStackTrace();
                    }
                } finally {
                    parcel.recycle();
                }
            }
            return listener.onDrawFrame(this, m, position, extraDrawFrame, null);
        }
        return null;
    }

    private void setDrawSize(int drawWidth, int drawHeight) {
        this.drawWidth = drawWidth;
        this.drawHeight = drawHeight;
    }

    /**
     * Native event 400: fills the shared configuration from the file, stores the duration and
     * returns the packed array, or null when the retriever fails.
     */
    private synchronized int[] readVideoConfiguration(String path) {
        int duration = getMetadataInfo(path, videoConfiguration);
        if (duration >= 0) {
            videoConfiguration.setDuration(duration);
            videoConfiguration.calcMaxInputBufferSize(1200000);
            return videoConfiguration.getConfiguration();
        }
        return null;
    }

    public static boolean unregisterAllGlobalCustomFilters() {
        pathFilters.clear();
        objectFilters.clear();
        return true;
    }

    /**
     * Object filters are checked first, then path filters; the removed filter's id goes back to -1
     * so it can be registered again later.
     */
    public static boolean unregisterCustomFilterGlobal(int id) {
        CustomFilter filter = objectFilters.get(id);
        if (filter != null) {
            ((CustomFilterImpl) filter).setId(-1);
            objectFilters.remove(id);
            return true;
        }
        CustomFilter pathFilter = pathFilters.get(id);
        if (pathFilter != null) {
            pathFilters.remove(id);
            ((CustomFilterImpl) pathFilter).setId(-1);
            return true;
        }
        return false;
    }

    public static boolean unregisterGlobalMessage(GlobalMessageListener listener) {
        if (messageListeners.get(listener.getWhat()) == null) {
            return false;
        }
        messageListeners.remove(listener.getWhat());
        return true;
    }

    /**
     * Like prepare, but alignment to 16 is off, a null video array is sent, and the native build
     * can run in the background.
     */
    void buildAsync(boolean async, float aspectRatio, int param, boolean withAudio, boolean keepSquareArea) {
        applyOutputSize(aspectRatio, false, keepSquareArea);
        applyConfiguration(null, withAudio ? getDefaultAudioConfiguration().getConfiguration() : null, outSizeRatio,
                ExportMode.EXPORT_MODE_NORMAL.ordinal());
        native_buildAsync(videoWidth, videoHeight, param, -1, async);
    }

    boolean refresh() {
        return native_refresh() >= 0;
    }

    /**
     * The old media leaves the Java list before the native call, and the new one is added back in
     * the finally block even when native code fails, unless it is not a VisualM or it belongs to a
     * group.
     */
    boolean updateDataSource(MediaObject2 oldMedia, MediaObject2 newMedia, MediaObject2 anchor, boolean isMain, boolean useAnimation) {
        mediaList.remove(oldMedia);
        // The new media gets the current output rectangle before native code sees it, so it needs
        // no extra resize pass.
        if (newMedia instanceof MediaObjectRegionInterface) {
            ((MediaObjectRegionInterface) newMedia).applyOutputRectangle(videoWidth, videoHeight, this);
        }
        int result;
        try {
            result = native_updateDataSource(oldMedia, newMedia, anchor, isMain, useAnimation);
            if (result < 0) {
                Log.e(TAG, "Update source failed,result: " + result);
            }
        } finally {
            if (newMedia instanceof VisualM && ((VisualM) newMedia).getParentGroup() == null) {
                mediaList.add(newMedia);
                newMedia.resetRebuildOps();
            }
        }
        return result >= 0;
    }

    /**
     * Rejects null media, group children and ids already present, logging a warning for each;
     * otherwise the media goes into the Java list and then to native code, and true means native
     * code accepted it.
     */
    @Override
    public boolean addDataSource(MediaObject2 m) {
        String message;
        if (m == null) {
            message = "Data source invlid";
        } else if (m instanceof VisualM && ((VisualM) m).getParentGroup() != null) {
            message = "Add Group child source id:" + m.getId();
        } else if (mediaList.getById(m.getId()) == null) {
            boolean added = false;
            if (mediaList.add(m)) {
                m.resetRebuildOps();
                if (native_addDataSource(m) >= 0) {
                    added = true;
                }
            }
            return added;
        } else {
            message = "Duplicate addDataSource id:" + m.getId();
        }
        Log.w(TAG, message);
        return false;
    }

    /**
     * Feature 5 with the bitmap and the path's native pointer; success requires native code to
     * return a Long of zero or more.
     */
    public boolean bitmapToPath(Bitmap bitmap, Path path, int flags) {
        Object result = native_applyFeature(5, flags, 0, new Object[]{bitmap, path.nativePtr});
        return result instanceof Long && (Long) result >= 0L;
    }

    /**
     * Sends the same op 2 as resetSnapshot, but leaves snapshotActive as it is.
     */
    public boolean canceSnapshot() {
        return native_getSnapshot(2, 0, null) >= 0;
    }

    public boolean cancelExport() {
        return native_cancelExport() >= 0;
    }

    /**
     * Convert mode measures the aspect ratio from the media list, since it passes 0.
     */
    public int convert(String outputPath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            OnExportListener listener) {
        return exportInternal(outputPath, videoConfig, audioConfig, listener, 0.0F, ExportMode.EXPORT_MODE_CONVERT,
                null);
    }

    /**
     * Setting or clearing bit 0 here changes nothing until the next build, prepare or export sends
     * the flags.
     */
    @Override
    public void enableExtraDraw(boolean enable) {
        extraDrawFlags = (int) (enable ? extraDrawFlags | 1L : extraDrawFlags & ~1L);
    }

    /**
     * Bit 1, sent the same way as bit 0.
     */
    public void enableMiniGif(boolean enable) {
        extraDrawFlags = (int) (enable ? extraDrawFlags | 2L : extraDrawFlags & ~2L);
    }

    public int export(String outputPath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            OnExportListener listener, float aspectRatio) {
        return exportInternal(outputPath, videoConfig, audioConfig, listener, aspectRatio,
                ExportMode.EXPORT_MODE_NORMAL, null);
    }

    public int export(String outputPath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            OnExportListener listener, float aspectRatio, boolean alignTo16, String secondaryPath) {
        return exportInternal(outputPath, videoConfig, audioConfig, listener, aspectRatio, alignTo16, false,
                ExportMode.EXPORT_MODE_NORMAL, secondaryPath);
    }

    public int export(String outputPath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            boolean keepSquareArea, OnExportListener listener) {
        return export(outputPath, null, videoConfig, audioConfig, keepSquareArea, listener);
    }

    /**
     * Uses the configuration's own aspect ratio (-1) and aligns to 16 only when its hardware
     * encoder is enabled.
     */
    public int export(String outputPath, String secondaryPath, VideoConfiguration videoConfig,
            AudioConfiguration audioConfig, boolean keepSquareArea, OnExportListener listener) {
        VideoConfiguration config;
        if (videoConfig == null) {
            config = new VideoConfiguration();
        } else {
            config = videoConfig;
        }
        // With keepSquareArea false a square timeline keeps the full maximum side.
        return exportInternal(outputPath, config, audioConfig, listener, -1.0F, config.HWEncoderEnabled(),
                keepSquareArea, ExportMode.EXPORT_MODE_NORMAL, secondaryPath);
    }

    public Object extraDrawOp(int op, Object data) {
        return native_applyFeature(4, op, 0, data);
    }

    public int fastExport(String outputPath, OnExportListener listener) {
        return exportInternal(outputPath, null, null, listener, 0.0F, ExportMode.EXPORT_MODE_FASTJOIN, null);
    }

    /**
     * The audio mode stays stored after this export and is also sent with later ones.
     */
    public int fastReverseExport(String outputPath, int reverseAudioMode, OnExportListener listener) {
        this.reverseAudioMode = reverseAudioMode;
        return exportInternal(outputPath, null, null, listener, 0.0F, ExportMode.EXPORT_MODE_FAST_REVERSE, null);
    }

    /**
     * Releases native resources when the editor is collected without an explicit release.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public int getCurrentPostion() {
        return native_getCurrentPosition();
    }

    public int getDuration() {
        return native_getDuration();
    }

    @Override
    public EnhanceVideoEditor getEditor() {
        return this;
    }

    public int getMaximumWH() {
        return maximumWH;
    }

    /**
     * Top-level first, then any group child, through findMediaObject with parent id 0.
     */
    public MediaObject2 getMediaObjectById(int id) {
        return findMediaObject(id, 0);
    }

    public boolean getSnapshot(int timeMs, Bitmap bitmap) {
        return getSnapshot(timeMs, bitmap, true);
    }

    /**
     * Opens a snapshot session on first use (mode 4 when flag is set, else 0) and keeps it open
     * for later calls; true only when native code fills the bitmap.
     */
    public boolean getSnapshot(int timeMs, Bitmap bitmap, boolean flag) {
        boolean result = false;
        // When the session fails to open, the bitmap is left untouched and false is returned.
        int mode = flag ? 4 : 0;
        if (!snapshotActive && native_getSnapshot(mode, 0, null) >= 0) {
            snapshotActive = true;
        }
        if (snapshotActive) {
            // The bitmap is cleared to black first, so areas native code does not draw stay black.
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            // Detaches the bitmap from the temporary canvas before native code writes into it.
            canvas.setBitmap(null);
            if (native_getSnapshot(1, timeMs, bitmap) >= 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public boolean isPlaying() {
        return native_isPlaying();
    }

    public boolean isSnapshotExMode() {
        return snapshotExMode;
    }

    @Override
    public void pause() {
        native_pause();
    }

    public boolean prepare() {
        return prepare(getDefaultAudioConfiguration());
    }

    /**
     * Sends only audio settings, using whatever size and ratio the last applyOutputSize left,
     * which is 640x360 with ratio 0 if none has run.
     */
    public boolean prepare(AudioConfiguration configuration) {
        applyConfiguration(null, configuration.getConfiguration(), outSizeRatio,
                ExportMode.EXPORT_MODE_NORMAL.ordinal());
        return native_build(videoWidth, videoHeight, EnhancePlaybackView.defaultFrameRate(), 0) >= 0;
    }

    public boolean prepare(boolean withVideo, float aspectRatio) {
        return prepare(withVideo, aspectRatio, 0);
    }

    public boolean prepare(boolean withVideo, float aspectRatio, int backgroundColor) {
        return prepare(withVideo, aspectRatio, false, false, false, backgroundColor);
    }

    /**
     * Bit 0 of the build flags requests video, and bit 1 requests snapshot mode only together with
     * video; without video no video configuration is sent at all.
     */
    public boolean prepare(boolean withVideo, float aspectRatio, boolean hwDecoder, boolean alignTo16,
            boolean keepSquareArea, int backgroundColor) {
        int flags = withVideo ? 1 : 0;
        applyOutputSize(aspectRatio, alignTo16, keepSquareArea);
        if (flags != 0) {
            VideoConfiguration configuration = new VideoConfiguration();
            configuration.enableHWDecoder(hwDecoder);
            configuration.setBackgroundColor(backgroundColor);
            applyConfiguration(configuration.getConfiguration(), null, outSizeRatio,
                    ExportMode.EXPORT_MODE_NORMAL.ordinal());
            // Snapshot mode is read here, so setSnapshotExMode must be called before prepare to
            // take effect.
            if (snapshotExMode) {
                flags |= 2;
            }
        }
        return native_build(videoWidth, videoHeight, EnhancePlaybackView.defaultFrameRate(), flags) >= 0;
    }

    /**
     * Registers the filter globally, then with this instance's native side; a negative native
     * result is returned, but the filter stays registered globally and later editors receive it at
     * construction.
     */
    @Override
    public int registerCustomFilter(CustomFilter filter) {
        if (registerCustomFilterGlobal(filter) != -1) {
            // Only a CustomFilterImpl can reach this cast, since registerCustomFilterGlobal
            // returns -1 for anything else.
            int result = native_customFilter(0, ((CustomFilterImpl) filter).marshall());
            if (result >= 0) {
                return filter.getId();
            }
            return result;
        }
        return -1;
    }

    /**
     * Tears down in order: native reset and list clear, render node, listeners, pending events,
     * then the native context; the editor is unusable afterwards.
     */
    public void release() {
        reset();
        mediaList.clear();
        RenderNode node = renderNode;
        if (node != null) {
            node.destroy();
            renderNode = null;
        }
        completionListener = null;
        errorListener = null;
        infoListener = null;
        extraDrawListener = null;
        statusListener = null;
        preparedListener = null;
        exportListener = null;
        videoSizeListener = null;
        audioDataCallbackListener = null;
        // Dropping queued messages means no listener call arrives after release, even for events
        // already posted.
        EventHandler handler = this.eventHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.eventHandler = null;
        }
        videoConfiguration = null;
        // A zero context skips the native release.
        if (m_lNativeContext != 0L) {
            native_release();
        }
    }

    /**
     * Ends any open snapshot session first, then clears the Java list before the native reset, so
     * both sides start empty.
     */
    @Override
    public void reset() {
        if (snapshotActive) {
            resetSnapshot();
        }
        SortedMediaList list = mediaList;
        if (list != null) {
            list.clear();
        }
        native_reset();
    }

    /**
     * Returns false when no session is open or native code refuses op 2; snapshotActive stays true
     * in that case.
     */
    public boolean resetSnapshot() {
        if (snapshotActive && native_getSnapshot(2, 0, null) >= 0) {
            snapshotActive = false;
            return true;
        }
        return false;
    }

    public int reverseExport(String outputPath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
            int reverseAudioMode, OnExportListener listener, float aspectRatio) {
        return reverseExport(outputPath, null, videoConfig, audioConfig, reverseAudioMode, listener, aspectRatio);
    }

    /**
     * Stores the audio mode and exports in reverse mode, which also resizes the input buffer in
     * exportInternal.
     */
    public int reverseExport(String outputPath, String secondaryPath, VideoConfiguration videoConfig,
            AudioConfiguration audioConfig, int reverseAudioMode, OnExportListener listener, float aspectRatio) {
        this.reverseAudioMode = reverseAudioMode;
        return exportInternal(outputPath, videoConfig, audioConfig, listener, aspectRatio,
                ExportMode.EXPORT_MODE_REVERSE, secondaryPath);
    }

    public void seekTo(int position) {
        seekTo(position, 0);
    }

    /**
     * Clamps into 0..duration: with a 10000 ms timeline, 12000 becomes 10000 and -5 becomes 0.
     */
    @Override
    public void seekTo(int position, int flags) {
        native_seekTo(Math.max(Math.min(position, getDuration()), 0), flags);
    }

    /**
     * Feature 6 turns native audio callbacks on with 1 or off with 0, so a null listener also
     * stops native code from sending event 98.
     */
    public void setAudioDataCallbackListener(AudioDataCallbackListener audioDataCallbackListener) {
        this.audioDataCallbackListener = audioDataCallbackListener;
        native_applyFeature(6, audioDataCallbackListener != null ? 1 : 0, 0, null);
    }

    public boolean setAutoRepeat(boolean autoRepeat) {
        return native_setAutoRepeat(autoRepeat) >= 0;
    }

    /**
     * The renderer's first-frame state is reset before it is attached; null is passed through to
     * detach.
     */
    public void setDisplay(SurfaceRenderer renderer) {
        if (renderer != null) {
            renderer.resetFirstFrame();
        }
        native_setRenderer(renderer);
    }

    @Override
    public void setExtraDrawListener(FrameExtraDrawListener extraDrawListener) {
        this.extraDrawListener = extraDrawListener;
    }

    public boolean setFilterType(int filterType) {
        return setFilterType(filterType, null);
    }

    /**
     * Applies to top-level VisualM entries only; a negative type changes nothing and returns
     * false.
     */
    public boolean setFilterType(int filterType, VisualM.FilterParameters parameters) {
        if (filterType >= 0) {
            for (int i = 0; i < mediaList.size(); i++) {
                MediaObject2 m = mediaList.get(i);
                if (m instanceof VisualM) {
                    ((VisualM) m).setFilterType(filterType, parameters);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Values below 112 are raised to 112.
     */
    public void setMaximumWH(int maximumWH) {
        this.maximumWH = Math.max(maximumWH, 112);
    }

    public void setMediaObjectStatusUpdatedListener(EditorMStatusUpdatedListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeListener) {
        this.videoSizeListener = videoSizeListener;
    }

    /**
     * Feature 3 with the size in the first argument and no data.
     */
    public void setSWDecoderSize(int size) {
        native_applyFeature(3, size, 0, null);
    }

    public EnhanceVideoEditor setSnapshotExMode(boolean snapshotExMode) {
        this.snapshotExMode = snapshotExMode;
        return this;
    }

    @Override
    public void start() {
        native_start();
    }

    public void stop() {
        native_stop();
    }

    @Override
    public boolean updateAudioSource(AudioObject object, int flags) {
        return native_updateAudioSource(object, flags) >= 0;
    }

    /**
     * Called on the native thread that delivered event 98, not on the handler thread.
     */
    public interface AudioDataCallbackListener {
        void onAudioDataCallback(int arg1, int arg2, ByteBuffer data);
    }

    public interface EditorMStatusUpdatedListener {
        void onStatusUpdated(MediaObject2 media);
    }

    /**
     * Runs on the native thread; the returned long goes straight back to native code. media is
     * null for frames without an owning media.
     */
    public interface FrameExtraDrawListener {
        long onDrawFrame(EnhanceVideoEditor editor, MediaObject2 media, long position, ExtraDrawFrame frame, Object extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(EnhanceVideoEditor editor, int position);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(EnhanceVideoEditor editor, int width, int height);
    }

    /**
     * The boolean result is ignored by handleEvent.
     */
    public interface OnInfoListener {
        boolean onInfo(EnhanceVideoEditor editor, int what, int extra, Object obj);
    }

    public interface OnErrorListener {
        boolean onError(EnhanceVideoEditor editor, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(EnhanceVideoEditor editor);
    }

    public interface OnPreparedListener {
        void onPrepared(EnhanceVideoEditor editor);
    }

    /**
     * Holds a strong reference to the editor; messages are dropped once the native context is
     * zero.
     */
    private static class EventHandler extends Handler {
        private final EnhanceVideoEditor editor;

        public EventHandler(EnhanceVideoEditor editor, Looper looper) {
            super(looper);
            this.editor = editor;
        }

        @Override
        public void handleMessage(Message message) {
            EnhanceVideoEditor current = editor;
            // Checks the local copy but calls through the field, which is final and holds the same
            // editor.
            if (current != null && current.m_lNativeContext != 0L) {
                editor.handleEvent(message);
                return;
            }
            Log.w(TAG, "EnhanceVideoEditor went away with unhandled events");
        }
    }

    /**
     * Media list indexed by id and sortable by sort weight.
     */
    static class SortedMediaList extends ArrayList<MediaObject2> implements Comparator<MediaObject2> {
        /**
         * Id index kept in step with the list; every add and remove path here updates both.
         */
        private final SparseArray<MediaObject2> idMap = new SparseArray<>();

        public SortedMediaList() {
        }

        MediaObject2 getById(int id) {
            return idMap.get(id);
        }

        /**
         * Index-based inserts are refused because they would bypass the id index and sort weights.
         */
        @Override
        public void add(int index, MediaObject2 m) {
            throw new UnsupportedOperationException("Not support!");
        }

        @Override
        public boolean add(MediaObject2 m) {
            return add(m, null, false);
        }

        /**
         * Inserts before the anchor, or after it when after is true; an anchor not in the list, or
         * a null one, appends at the end. Null media, group children and duplicate ids are
         * refused.
         */
        public boolean add(MediaObject2 m, MediaObject2 anchor, boolean after) {
            if (m == null) {
                return false;
            }
            if (m instanceof VisualM && ((VisualM) m).getParentGroup() != null) {
                Log.w(TAG, "Add invalid child media");
                return false;
            }
            if (idMap.get(m.getId()) != null) {
                return false;
            }
            // Without an anchor, or when the loop finds no match, the index ends at size() and the
            // media is appended.
            int index = size();
            if (anchor != null) {
                for (index = 0; index < size(); index++) {
                    if (get(index).getId() == anchor.getId()) {
                        if (after) {
                            index++;
                            index = Math.min(index, size());
                        }
                        break;
                    }
                }
            }
            // A failed insert leaves the id index untouched and returns false.
            boolean added = false;
            try {
                super.add(index, m);
                added = true;
            } catch (Exception e) {
            }
            if (added) {
                idMap.append(m.getId(), m);
                // Entries still on the default weight are renumbered from the insertion point:
                // inserting X before B in [A, B, C] gives X, B and C weights 1, 2 and 3.
                if (index < size()) {
                    for (; index < size(); index++) {
                        MediaObject2 item = get(index);
                        if (item.isDefaultSortWeight()) {
                            item.setSortWeight(index);
                        }
                    }
                } else if (m.isDefaultSortWeight()) {
                    m.setSortWeight(size());
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean addAll(int index, Collection<? extends MediaObject2> collection) {
            throw new UnsupportedOperationException("Not support!");
        }

        /**
         * Skips ids already present, including repeats within the collection itself, and indexes
         * the rest before appending them.
         */
        @Override
        public boolean addAll(Collection<? extends MediaObject2> collection) {
            List<MediaObject2> list = new ArrayList<>();
            for (MediaObject2 m : collection) {
                if (idMap.get(m.getId()) == null) {
                    list.add(m);
                    idMap.append(m.getId(), m);
                }
            }
            // New entries on the default weight continue from the current size: with 3 entries,
            // the first two new ones get 3 and 4.
            for (int i = 0; i < list.size(); i++) {
                MediaObject2 m = list.get(i);
                if (m.isDefaultSortWeight()) {
                    m.setSortWeight(size() + i);
                }
            }
            return super.addAll(list);
        }

        /**
         * Clears the index along with the list so ids can be added again.
         */
        @Override
        public void clear() {
            idMap.clear();
            super.clear();
        }

        /**
         * Ascending by sort weight; equal weights or a null side compare as 0, so the stable sort
         * keeps their order.
         */
        @Override
        public int compare(MediaObject2 m, MediaObject2 other) {
            if (m != null && other != null) {
                if (m.getSortWeight() < other.getSortWeight()) {
                    return -1;
                }
                if (m.getSortWeight() > other.getSortWeight()) {
                    return 1;
                }
            }
            return 0;
        }

        public MediaObject2 getLast() {
            if (size() > 0) {
                return get(size() - 1);
            }
            return null;
        }

        /**
         * Removes the given object and the one stored under its id; false when the id is not
         * indexed.
         */
        public boolean remove(MediaObject2 m) {
            if (m != null) {
                // Removal by equals runs even when the id turns out not to be indexed.
                super.remove(m);
                MediaObject2 stored = idMap.get(m.getId());
                if (stored == null) {
                    return false;
                }
                idMap.remove(m.getId());
                super.remove(stored);
                return true;
            }
            return false;
        }

        public void resetSortWeight() {
            for (MediaObject2 m : this) {
                m.resetSortWeight();
            }
        }
    }

    /**
     * getWhat is the key in the shared registry; native codes arrive as that value plus 1000.
     */
    public interface GlobalMessageListener {
        int getWhat();

        Object onHandleMessage(int arg1, int arg2, Object obj);
    }

    /**
     * onExportStart comes first, then onExporting about every 100 ms with progress in 0..1000,
     * then onExportPost with the result; all run on the handler thread.
     */
    public interface OnExportListener {
        void onExportPost(EnhanceVideoEditor editor, int result);

        void onExportStart(EnhanceVideoEditor editor);

        void onExporting(EnhanceVideoEditor editor, int progress, int max);
    }

    /**
     * The ordinal is sent to native code in the low bits of the mode flags, so the order of these
     * constants is part of that contract.
     */
    private enum ExportMode {
        EXPORT_MODE_NORMAL,
        EXPORT_MODE_FASTJOIN,
        EXPORT_MODE_REVERSE,
        EXPORT_MODE_FAST_REVERSE,
        EXPORT_MODE_CONVERT
    }

    /**
     * Mutable holder filled by getMediaObjectOutSize.
     */
    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Size)) {
                return false;
            }
            Size size = (Size) o;
            return width == size.width && height == size.height;
        }

        /**
         * Equal sizes give equal hashes, since both fields feed the formula: 640x360 gives 640 *
         * 32713 + 360.
         */
        @Override
        public int hashCode() {
            return width * 32713 + height;
        }
    }

    /**
     * Working state for one measuring pass: how many media were seen, the ratio so far (0 before
     * the first), and whether the latest media matched the first.
     */
    private static class AspectRatioState {
        public int mediaCount = 0;
        public float outAspectRatio = 0.0F;
        public boolean sameAspectRatio = false;
    }
}
