/*
 * Wraps a native video editing engine behind a Java facade that gathers media objects, works out
 * the output aspect ratio and size, and hands both to native code for preview playback, frame
 * capture and saving to a file. Native code calls back through postEventFromNative with a weak
 * reference to the editor. Image-decode and media-info requests are answered synchronously on the
 * calling thread, and every other event is posted to an EventHandler, which dispatches to the
 * listeners and polls save progress. applyAspectRatio sets width, height and aspectRatio before
 * each native prepare or save, and decodeSnapshot and decodeBounds fall back to that size. The
 * static init passes library and path settings to native code; an instance is then built, filled
 * with media, prepared or saved, and finally released.
 */
package com.rd.xpk.editor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.rd.xpk.editor.utils.EditorUtils;
import com.rd.xpk.editor.utils.MimeTypes;
import com.rd.xpk.editor.utils.NativeLoader;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.BlendVideoObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaDetails;
import com.rd.xpk.editor.modal.MediaInfo;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.MediaObjectGroup;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpk.editor.modal.VideoObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class EnhanceVideoEditor {
    private PrepareListener prepareListener;
    private CompletionListener completionListener;
    private InfoListener infoListener;
    private ErrorListener errorListener;
    private VideoSizeListener videoSizeListener;
    private SaveListener saveListener;
    private Context context;

    /**
     * width and height hold the output size last computed by applyAspectRatio; decodeSnapshot and
     * decodeBounds use them when native code asks for a size of zero or less. maxSize is the
     * long-side limit used for that computation, and setMaxSize keeps it at 640 or more.
     */
    private int width = 640, height = 360, maxSize = 640; // default size is 360P
    /**
     * Ratio returned by the last computeAspectAndSize call; startSave passes it to
     * native_setSaveParam.
     */
    private double aspectRatio;

    private MediaObjectList mediaObjects;
    /**
     * Bitmap returned by the last decodeSnapshot; it is recycled at the next decodeSnapshot, at
     * release and at finalize, so a returned bitmap only lives until one of those.
     */
    private Bitmap snapshotBitmap;
    /**
     * Set to true once a probe snapshot succeeds; a failed probe is retried on every captureFrame
     * call.
     */
    private boolean snapshotSupported = false;
    /**
     * Partial wake lock held while saving; the save-end message releases it and nulls the field.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Used in place of the wake lock when acquiring it throws: startSave registers it for
     * screen-off broadcasts, each of which cancels the save, and the save-end message unregisters
     * it.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            cancelSave();
        }
    };


    public interface PrepareListener {
        void onPrepared();
    }

    public interface CompletionListener {
        void onCompletion();
    }

    public interface InfoListener {
        boolean onInfo(int what, Object extra);
    }

    public interface ErrorListener {
        boolean onError(int what, int extra);
    }

    public interface VideoSizeListener {
        void onVideoSize(int width, int height);
    }

    /**
     * Builds a five-string parameter array whose order is positional for native_init; the third
     * entry joins the package name and appId with a hyphen. ExSurfaceTexture's native init runs
     * only after the editor's own native init.
     */
    public static void init(Context context, String exlibPath, String appId, String flootisoPath, String logoImagePath) {
        final String[] params = new String[]{
                exlibPath, flootisoPath, context.getPackageName() + "-" + appId,
                EditorUtils.getTempDir(context), logoImagePath
        };
        native_init(EditorUtils.isSupported(), EditorUtils.getLibraryPath(), params,
                context.getAssets());
        ExSurfaceTexture.native_init();
    }

    private static final native void native_init(
            boolean available, String libraryPath, String[] ffmpegPath, Object assetManager);

    /**
     * The returned list rejects objects whose identity is already present and gives unweighted
     * objects a sort weight, which sortMediaObjects relies on.
     */
    public static List<MediaObject> newMediaObjectList() {
        return new MediaObjectList();
    }

    /**
     * Sorts the list by sort weight if it was created by {@link #newMediaObjectList()}.
     *
     * @param list The media objects to sort.
     */
    public static void sortMediaObjects(List<MediaObject> list) {
        // Lists of size zero or one, and lists of any other type, are left untouched; a
        // MediaObjectList acts as its own comparator.
        if (list.size() > 1 && list instanceof MediaObjectList) {
            Collections.sort(list, (MediaObjectList) list);
        }
    }

    /**
     * Creates a media object for the file, chosen by the MIME type of its extension.
     *
     * @param path The media file path.
     * @return The media object, or null if the file is not a supported video, audio or image.
     */
    public static MediaObject createMediaObject(String path) {
        // The extension is the text after the last dot, lower-cased with Locale.US, so "clip.MP4"
        // yields "mp4". A missing file, a directory, or a name ending in a dot leaves it null.
        final File file = new File(path);
        String extension = null;
        if (file.exists() && !file.isDirectory()) {
            final String name = file.getName();
            if (!name.equals("") && !name.endsWith(".")) {
                final int dotIndex = name.lastIndexOf(".");
                if (dotIndex != -1) {
                    extension = name.substring(dotIndex + 1).toLowerCase(Locale.US);
                }
            }
        }
        String mimeType;
        if (extension == null || TextUtils.isEmpty(mimeType = MimeTypes.getMimeType(extension))) {
            mimeType = "file/*";
        }
        // The branches test substrings in order video, audio, image, so the first kind found
        // anywhere in the MIME string wins.
        if (mimeType.indexOf("video") >= 0) {
            final MediaInfo mi = new MediaInfo();
            // getMediaInfo returns the duration and fills mi with the width and height handed to
            // the VideoObject.
            final int duration = getMediaInfo(path, mi, null);
            return new VideoObject(path, duration, mi.getWidth(), mi.getHeight());
        } else if (mimeType.indexOf("audio") >= 0) {
            final int duration = getMediaInfo(path, null, null);
            return new AudioObject(path, duration);
        } else if (mimeType.indexOf("image") >= 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads the dimensions without allocating pixels. A file that
            // cannot be decoded leaves outWidth or outHeight at zero or below and falls through to
            // null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                final ImageObject image = new ImageObject(path, 0, options.outWidth, options.outHeight);
                // If ExifInterface throws, the image is returned without setRotation being called.
                // Orientation values other than the three rotations, flips included, map to 0
                // degrees.
                try {
                    // apply the EXIF orientation as rotation in degrees
                    int degrees;
                    switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degrees = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degrees = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degrees = 270;
                            break;
                        default:
                            degrees = 0;
                            break;
                    }
                    image.setRotation(degrees);
                } catch (IOException ex) {
                }
                return image;
            }
        }
        return null;
    }

    public final void setMaxSize(int maxSize) {
        // Values below 640 are raised to it: 480 becomes 640, while 1080 stays 1080.
        this.maxSize = Math.max(maxSize, 640);
    }

    public final void setCompletionListener(CompletionListener l) {
        this.completionListener = l;
    }

    public final void setErrorListener(ErrorListener l) {
        this.errorListener = l;
    }

    public final void setInfoListener(InfoListener l) {
        this.infoListener = l;
    }

    public final void setPrepareListener(PrepareListener l) {
        this.prepareListener = l;
    }

    public final void setVideoSizeListener(VideoSizeListener l) {
        this.videoSizeListener = l;
    }

    private native int native_setSaveParam(int[] param, int[] data, double aspectRatio, int saveMode);

    private native void native_setRenderer(SurfaceRenderer renderer);

    public final void setRenderer(SurfaceRenderer renderer) {
        native_setRenderer(renderer);
    }

    private native void native_pause();

    public final void pause() {
        native_pause();
    }

    private native void native_start();

    private final native void native_setup(Object weakObj, Object assetManager);

    private final native void native_finalize();

    private native int native_initilizeFilter(byte[] filterXml);

    private native void native_stop();

    private native void native_release();

    private native void native_reset();

    private native int native_addDataSource(MediaObject source);

    private native int native_addAudioSource(MediaObject source, boolean loop);

    private native int native_prepare(
            int videoWidth, int videoHeight, int flags, boolean zoom);

    private native void native_prepareAsync(
            int videoWidth, int videoHeight, int gopSize, boolean zoom);

    private native int native_save(String filename, double reserveSpace);

    private static native int native_getSnapshot(
            String filename, Bitmap bitmap, int t, boolean async);

    private native int native_cancelSave();

    private native int native_getSavingProgress();

    private native void native_seekTo(int msec);


    private native boolean native_isPlaying();

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native int native_setAutoRepeat(boolean repeat);


    /**
     * Handles events from native. Decode requests are answered directly, everything else is
     * posted to the event handler.
     *
     * @param ref  EnhanceVideoEditor reference
     * @param what The type of the message
     * @param arg1 The first argument.
     * @param arg2 The second argument.
     * @param obj  The object.
     */
    private static Object postEventFromNative(
            Object ref, int what, int arg1, int arg2, Object obj) throws IOException {

        // Unpackage the message
        final EnhanceVideoEditor editor = (EnhanceVideoEditor) ((WeakReference<?>) ref).get();
        // The weak reference lets the editor be garbage-collected; once it has been cleared,
        // native events are dropped and null goes back to native code.
        if (editor == null) {
            return null;
        }
        // Codes 300 and 301 are decode requests whose result native code reads as the return
        // value: a bitmap for 300, a size Rect for 301. Any exception while decoding becomes a
        // null result.
        if (what >= 300 && what <= 301) {
            try {
                if (what == 300) {
                    return editor.decodeSnapshot(arg1, arg2, (String) obj);
                } else {
                    return editor.decodeBounds((String) obj, arg1, arg2);
                }
            } catch (Exception e) {
                return null;
            }
        }
        // Code 400 asks for media info read by the Java path only, returned as an int array, or
        // null when that read fails.
        if (400 == what) {
            return editor.readMediaInfoArray((String) obj);
        }
        // With no looper at construction, eventHandler is null and other events are dropped.
        if (editor.eventHandler != null) {
            final Message message = editor.eventHandler.obtainMessage(what, arg1, arg2, obj);
            editor.eventHandler.sendMessage(message);
        }
        return null;

    }

    /**
     * Computes aspect ratio and output size for media objects.
     *
     * @param allMedia All media objects to compute ratio for.
     * @param ratio    The initial ratio. If zero or less, ratio is calculated from the media dimensions.
     * @return The computed ratio.
     */
    private static float computeAspectAndSize(
            List<MediaObject> allMedia, float ratio, int maxSize, VideoSize size) {
        // With a positive ratio the media are not inspected. Otherwise the ratio of the first
        // qualifying video or image is kept, mixed orientations force 1, and more than one item
        // with a non-square result is snapped to 16:9 or 9:16. For example, a 4:3 clip followed by
        // a 16:9 clip gives 16:9. With no video or image the ratio stays 0 and takes the portrait
        // branch, giving width 0 and height maxSize.
        final AspectInfo info = new AspectInfo();
        if (ratio <= 0) {
            for (int i = 0; i < allMedia.size(); i++) {
                final MediaObject obj = allMedia.get(i);
                if (obj instanceof MediaObjectGroup) {
                    final MediaObjectGroup group = (MediaObjectGroup) obj;
                    for (int j = 0; j < group.getChildCount(); j++) {
                        // The break leaves only the group's loop; the outer loop goes on, and
                        // every later item sees aspect 1 and keeps it.
                        if (!accumulateAspect(group.getChild(j), info)) {
                            break;
                        }
                    }
                } else if (!accumulateAspect(obj, info)) {
                    break;
                }
            }
            if (info.count > 1 && info.aspect != 1) {
                if (info.aspect > 1) {
                    info.aspect = 1.7777778F;
                } else {
                    info.aspect = 0.5625F;
                }
            }
        } else {
            info.aspect = ratio;
        }
        int width, height;
        if (info.aspect >= 1) {// 16:9 16:10 4:3
            if (info.aspect == 1) {
                // Square output with maxSize 640: height 640/(16/9) is 360, which is already even;
                // width is floor(sqrt(360*640)) = 480, already a multiple of 16, so the result is
                // 480x480.
                height = (int) (maxSize / 1.7777778F);
                if (height % 2 != 0) {
                    height += 2 - (height % 2);
                }
                width = (int) Math.floor(Math.pow(height * maxSize, 0.5));
                if ((width % 16) != 0) {
                    width += 16 - (width % 16);
                }
                // square output
                height = width;
            } else {
                // Landscape: width is maxSize and height is maxSize divided by the ratio. At
                // exactly 16:9 the height is only rounded up to even (640 gives 360). Other ratios
                // round up to a multiple of 16: ratio 1.5 gives 426, then 432, so 640x432.
                height = (int) (maxSize / info.aspect);
                if (info.aspect == 1.7777778F) {
                    if (height % 2 != 0) {
                        height += 2 - (height % 2);
                    }
                    width = maxSize;
                } else {
                    width = maxSize;
                    if ((height % 16) != 0) {
                        height += 16 - (height % 16);
                    }
                }
            }
        } else {// 9:16 9:10 3:4
            // Portrait: height is maxSize and width rounds up to a multiple of 16. At 9:16 with
            // 640, 360 becomes 368, so 368x640.
            width = (int) (maxSize * info.aspect);
            if ((width % 16) != 0) {
                width += 16 - (width % 16);
            }
            height = maxSize;
        }
        if (size != null) {
            size.width = width;
            size.height = height;
        }
        return info.aspect;
    }

    /**
     * Adds the aspect ratio of a video or image to the running result.
     *
     * @return false once the ratios are mixed and the result has been forced to 1.
     */
    private static boolean accumulateAspect(MediaObject obj, AspectInfo info) {
        // && binds tighter than ||, so any VideoObject qualifies, while another ImageObject
        // qualifies only if it is neither a BlendVideoObject nor a SubtitleEffectsObject.
        if (obj instanceof VideoObject || obj instanceof ImageObject && !(obj instanceof BlendVideoObject)
                && !(obj instanceof SubtitleEffectsObject)) {
            final ImageObject image = (ImageObject) obj;
            info.count++;
            // Only the first qualifying item sets the ratio. Later items of the same orientation
            // leave it unchanged, and a square item or an opposite orientation forces 1.
            if (info.aspect == 0) {
                info.aspect = image.getAspectRatio();
            } else if (info.aspect == 1 || image.getAspectRatio() == 1
                    || info.aspect > 1 && image.getAspectRatio() < 1
                    || info.aspect < 1 && image.getAspectRatio() > 1) {
                info.aspect = 1;
                return false;
            }
        }
        return true;
    }

    /**
     * Computes aspect ratio for media objects.
     *
     * @param allMedia All media objects to compute ratio for.
     * @param ratio    The initial ratio. If zero or less, ratio is calculated from the media dimensions.
     * @return The computed ratio.
     */
    public static float computeAspectRatio(
            List<MediaObject> allMedia, float ratio, VideoSize size) {
        // Always sizes against 640, whatever setMaxSize has stored.
        return computeAspectAndSize(allMedia, ratio, 640, size);
    }


    private static native int native_getMediaInfo(
            String filename, int[] params, int[] data);

    /**
     * Because the method is static and synchronized, every call shares the class lock. For a
     * rotation of 90 or 270, the height and width keys are read swapped, so mi gets the displayed
     * size. Any exception, including parsing a missing metadata value, leaves the result at -1,
     * and mi may already be partly filled.
     */
    private static synchronized int readMediaInfo(String path, MediaInfo mi)
            throws IOException {
        int result = -1;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            if (mi != null) {
                mi.setRotation(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                boolean isRotated = mi.getRotation() % 180 != 0;
                int width = Integer.parseInt(retriever.extractMetadata(isRotated ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(retriever.extractMetadata(isRotated ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                mi.setFlag("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
                mi.setSize(width, height);
            }
            result = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
        } finally {
            retriever.release();
        }
        return result;
    }

    /**
     * Extracts media info. First tries {@link MediaMetadataRetriever}; if that fails, the native
     * reader is used.
     *
     * @param filename The media file path.
     * @param mi       The object to hold video properties.
     * @param md       The object to hold media track properties.
     * @return The duration; 0 if an exception occurred.
     */
    public static int getMediaInfo(String filename, MediaInfo mi, MediaDetails md) {
        int ret = 0;
        try {
            ret = readMediaInfo(filename, mi);
            // -1 means the Java read failed, so native code reads the file into the MediaInfo and
            // MediaDetails arrays, creating fresh holders when the caller passed null.
            if (ret == -1) {
                if (mi == null) {
                    mi = new MediaInfo();
                }
                if (md == null) {
                    md = new MediaDetails();
                }
                ret = native_getMediaInfo(filename, mi.getParams(), md.getValues());

            }
            // computeParams runs on whichever MediaInfo was used, including one created here. If
            // an exception escapes, the value last assigned to ret is returned.
            if (mi != null) {
                mi.computeParams();
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Decodes an image file scaled to the requested size. Call from native only.
     *
     * @param width    The user requested width.
     * @param height   The user requested height.
     * @param filename The path of the image file.
     * @return The decoded bitmap.
     */
    private synchronized Bitmap decodeSnapshot(int width, int height, String filename) {
        // The previous snapshot is recycled first, so only one decoded bitmap is kept. The first
        // pass reads the bounds, and the second decodes with the sample size EditorUtils computes
        // for the requested size. Both passes reuse the shared decodeOptions, which the method
        // lock guards.
        releaseBitmap();
        if (width <= 0 || height <= 0) {
            width = this.width;
            height = this.height;
        }
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, decodeOptions);
        final int scale = EditorUtils.computeInSampleSize(decodeOptions, width, height);
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inSampleSize = scale;
        snapshotBitmap = BitmapFactory.decodeFile(filename, decodeOptions);
        return snapshotBitmap;
    }

    /**
     * Gets the scaled and the original size of an image file.
     *
     * @param width    The user requested width.
     * @param height   The user requested height.
     * @param filename The path of the image file.
     * @return Scaled width and height in left and top, original size in right and bottom; null if
     * the file can't be decoded.
     */
    private synchronized Rect decodeBounds(String filename, int width, int height) {
        // The shared bounds Rect is filled and returned, so each call overwrites the previous
        // result. For a 1920x1080 file with a sample size of 2, it holds 960, 540, 1920, 1080.
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, decodeOptions);
        if (decodeOptions.outWidth <= 0 || decodeOptions.outHeight <= 0) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            width = this.width;
            height = this.height;
        }
        final int scale = EditorUtils.computeInSampleSize(decodeOptions, width, height);
        int w = decodeOptions.outWidth / scale;
        int h = decodeOptions.outHeight / scale;
        bounds.set(w, h, decodeOptions.outWidth, decodeOptions.outHeight);
        return bounds;
    }

    private synchronized void releaseBitmap() {
        if (snapshotBitmap != null) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
    }

    private synchronized int[] readMediaInfoArray(String filename)
            throws IOException {
        // Reuses the instance mediaInfo and has no native fallback. A negative duration returns
        // null; otherwise the duration is stored and the computed params array is returned.
        final int ret = readMediaInfo(filename, mediaInfo); // use java layer
        int[] params = null;
        if (ret >= 0) {
            mediaInfo.setDuration(ret);
            mediaInfo.computeParams();
            params = mediaInfo.getParams();
        }
        return params;
    }

    /**
     * count is the number of qualifying media seen; an aspect of 0 means none has been seen yet.
     */
    private static final class AspectInfo {
        public int count = 0;
        public float aspect = 0f;
    }


    /**
     * Mutable holder that computeAspectAndSize fills with the output width and height.
     */
    public static final class VideoSize {
        public int width = 0;
        public int height = 0;

        public VideoSize() {
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj instanceof VideoSize) {
                final VideoSize other = (VideoSize) obj;
                return width == other.width && height == other.height;
            }
            return false;
        }

        @Override
        public final int hashCode() {
            // Combines both fields, so sizes that are equal under equals hash alike.
            return width * 32713 + height;
        }
    }

    /**
     * Native code receives the ordinal, so reordering these constants changes the mode it gets.
     */
    private enum SaveMode {
        SAVE_MODE_NORMAL, SAVE_MODE_FASTJOIN, SAVE_MODE_GIF, SAVE_MODE_REVERSE
    }


    public interface SaveListener {

        /**
         * Called when saving started.
         *
         * @param sender The object sending this event.
         */
        public void onSaveStart(EnhanceVideoEditor sender);

        /**
         * Update the progress of the saving.
         *
         * @param progress The progress percentage.
         */
        void onSaveProgress(int progress);

        /**
         * Called in end of saving.
         *
         * @param retcode 0 for success save.
         */
        void onSaveEnd(EnhanceVideoEditor sender, int retcode);
    }

    /**
     * A raw ArrayList paired with a SparseArray index by identity. Adds that go through it reject
     * an identity already indexed and give an unweighted object a sort weight from its position.
     */
    static final class MediaObjectList extends ArrayList implements Comparator {
        private SparseArray<MediaObject> objectsById = new SparseArray<MediaObject>();

        public MediaObjectList() {
        }

        public final MediaObject getById(int id) {
            return objectsById.get(id);
        }

        public final boolean addUnique(MediaObject value) {
            // super.add runs before the weight is set, so size() already counts the new item: the
            // first item in an empty list gets weight 1.
            if (objectsById.get(value.getIdentity()) == null && super.add(value)) {
                objectsById.append(value.getIdentity(), value);
                if (value.isSortWeightUnset()) {
                    value.setSortWeight(size());
                }
                return true;
            }
            return false;
        }

        @Override
        public final void clear() {
            objectsById.clear();
            super.clear();
        }

        @Override
        public final boolean add(Object object) {
            final MediaObject value = (MediaObject) object;
            return addUnique(value);
        }

        @Override
        public final boolean addAll(Collection collection) {
            // Identities are indexed inside the first loop, so duplicates within the incoming
            // collection are also dropped. Weights use size() before the add plus the index: a
            // list holding 2 items, given two new unweighted objects, assigns them 2 and 3.
            final List<MediaObject> added = new ArrayList<MediaObject>();
            for (MediaObject value : (Collection<MediaObject>) collection) {
                if (objectsById.get(value.getIdentity()) == null) {
                    added.add(value);
                    objectsById.append(value.getIdentity(), value);
                }
            }
            for (int i = 0; i < added.size(); i++) {
                final MediaObject value = added.get(i);
                if (value.isSortWeightUnset()) {
                    value.setSortWeight(size() + i);
                }
            }
            return super.addAll(added);
        }

        @Override
        public final void add(int index, Object object) {
            // Positional inserts throw, so new items are only appended and stay indexed.
            throw new NoSuchMethodError();
        }

        @Override
        public final boolean addAll(int index, Collection collection) {
            throw new NoSuchMethodError();
        }

        /**
         * Sorts ascending by weight; a null on either side compares as equal.
         */
        @Override
        public final int compare(Object lhs, Object rhs) {

            final MediaObject lmedia = (MediaObject) lhs;
            final MediaObject rmedia = (MediaObject) rhs;
            int result = 0;
            if (lmedia != null && rmedia != null) {
                if (lmedia.getSortWeight() < rmedia.getSortWeight()) {
                    result = -1;
                } else if (lmedia.getSortWeight() > rmedia.getSortWeight()) {
                    result = 1;
                }
            }
            return result;
        }

        /**
         * Clears the sort weight of each item, so the next add through this list assigns a fresh
         * one.
         */
        public final void runAll() {
            final Iterator<?> i = iterator();
            while (i.hasNext()) {
                final MediaObject value = (MediaObject) i.next();
                value.resetSortWeight();
            }
        }

    }

    /**
     * @param audio   The new audio to set.
     * @param looping true for looping the audio till video ends.
     */
    public final boolean addAudioSource(AudioObject audio, boolean looping) {
        // Goes straight to native code without entering mediaObjects; a native result of 0 counts
        // as success.
        return native_addAudioSource(audio, looping) == 0;
    }

    public final boolean addMediaObject(MediaObject mediaObject) {
        // The native source is added only after the Java list accepts the object, so a duplicate
        // identity never reaches native code.
        if (mediaObject != null && mediaObjects.getById(mediaObject.getIdentity()) == null) {
            if (mediaObjects.addUnique(mediaObject)) {
                native_addDataSource(mediaObject);
                return true;
            }
        }
        return false;
    }

    public final MediaObject getMediaObject(int id) {
        return mediaObjects.getById(id);
    }

    /**
     * Runs on the looper chosen in the constructor and turns posted native events into listener
     * calls. The codes are 1 prepared, 2 completion, 5 video size, 100 error and 200 info.
     */
    @SuppressLint("HandlerLeak")
    private final class EventHandler extends Handler {
        private EnhanceVideoEditor editor;

        public EventHandler(EnhanceVideoEditor editor, Looper looper) {
            super(looper);
            this.editor = editor;
        }

        @Override
        public final void handleMessage(Message msg) {
            // A zero native context, also checked by release and finalize, means there is no
            // native instance, so queued events are dropped with a warning.
            if (editor.m_lNativeContext == 0)
            {
                Log.w("EnhanceVideoEditor", "EnhanceVideoEditor went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case 0: // no-op
                    return;
                case 1: // prepared
                    if (prepareListener != null) {
                        prepareListener.onPrepared();
                    }
                    return;
                case 2: // playback completed
                    if (completionListener != null) {
                        completionListener.onCompletion();
                    }
                    return;
                case 100: // error
                    Log.e("EnhanceVideoEditor", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    if (errorListener != null) {
                        errorListener.onError(msg.arg1, msg.arg2);
                    }
                    return;
                case 5: // video size
                    if (videoSizeListener != null) {
                        videoSizeListener.onVideoSize(msg.arg1, msg.arg2);
                    }
                    return;
                case 200: // info; arg1 101..103 are save start, end and progress
                    // For info code 200, arg1 values 101 to 103 drive saving. 101 starts a 100 ms
                    // progress poll, each 103 reports progress and schedules the next poll, and
                    // 102 ends the cycle. Without a save listener no poll is ever scheduled.
                    if (msg.arg1 >= 101
                            && msg.arg1 <= 103) {
                        // The wake lock is released, or else the screen-off receiver unregistered,
                        // before the listener check, so cleanup happens with or without a
                        // listener.
                        if (msg.arg1 == 102) {
                            if (wakeLock != null) {
                                wakeLock.release();
                                wakeLock = null;
                            } else {
                                try {
                                    getContext().unregisterReceiver(screenOffReceiver);
                                } catch (Exception ex) {
                                }
                            }
                        }
                        if (saveListener != null) {
                            switch (msg.arg1) {
                                case 101:
                                    saveListener.onSaveStart(editor);
                                    sendMessageDelayed(obtainMessage(200, 103, 0), 100);
                                    break;
                                case 103:
                                    saveListener.onSaveProgress(editor.native_getSavingProgress());
                                    sendMessageDelayed(obtainMessage(200, 103, 0), 100);
                                    break;
                                case 102:
                                    saveListener.onSaveEnd(editor, msg.arg2);
                                    // Drops every queued message with code 200, pending 103 polls
                                    // included, so no progress call follows onSaveEnd.
                                    removeMessages(200);
                                    break;
                            }
                        }
                    } else if (infoListener != null) {
                        infoListener.onInfo(msg.arg1, msg.obj);
                    }
                    return;
                default:
                    Log.e("EnhanceVideoEditor", "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Recomputes the ratio and size against the current maxSize and pushes the new size to each
     * media object. It must run before native prepare or save, which take width and height as
     * arguments.
     */
    private void applyAspectRatio(float aspect) {
        final VideoSize size = new VideoSize();
        aspectRatio = computeAspectAndSize(mediaObjects, aspect, maxSize, size);
        this.width = size.width;
        this.height = size.height;
        for (int i = 0; i < mediaObjects.size(); i++) {
            final MediaObject mo = (MediaObject) mediaObjects.get(i);
            mo.applyToEditor(width, height, this);
        }
    }


    /**
     * @param zoom        Passed to the native prepare.
     * @param aspect      The output aspect ratio; zero or less to compute it from the media.
     * @param gopInterval The GOP size.
     */
    final void prepareAsyncWithAspect(boolean zoom, float aspect, int gopInterval) {
        applyAspectRatio(aspect);
        native_prepareAsync(width, height, gopInterval, zoom);
    }

    /**
     * Prepares with the aspect ratio computed from the media and a GOP size of 15.
     *
     * @return true for success.
     */
    public final boolean prepare() {
        applyAspectRatio(0f);
        return native_prepare(width, height, 15, true) >= 0;
    }

    public final void seekTo(int msec) {
        // Clamps the target to the range 0 to duration: with a duration of 10000, a request of
        // 12000 seeks to 10000 and -5 seeks to 0.
        native_seekTo(Math.max(Math.min(msec, native_getDuration()), 0));
    }

    public final boolean setAutoRepeat() {
        return native_setAutoRepeat(true) >= 0;
    }

    /**
     * Clears the Java list together with the native sources, so the two do not drift apart.
     */
    public final void clear2() {
        mediaObjects.clear();
        native_reset();
    }

    public final boolean setRotation(int newise) {
        // A negative value returns false and changes nothing.
        boolean result = newise >= 0;
        if (result) {
            // Sets the same rotation on each ImageObject entry that is neither a
            // SubtitleEffectsObject nor a BlendVideoObject; the output size is not recomputed
            // here.
            for (int i = 0; i < mediaObjects.size(); i++) {
                final MediaObject mo = (MediaObject) mediaObjects.get(i);
                if ((mo instanceof ImageObject) &&
                        !(mo instanceof SubtitleEffectsObject)
                        && !(mo instanceof BlendVideoObject)) {
                    ((ImageObject) mo).setRotation(newise);
                }
            }
        }
        return result;
    }

    public final void start() {
        if (!native_isPlaying()) {// if ended
            // When stopped within 100 ms of the end, playback restarts from 0: with a duration of
            // 5000 and the position at 4950, it seeks to 0 first.
            if (native_getCurrentPosition() >= native_getDuration() - 100) {
                seekTo(0);
            }
        }
        native_start();
    }

    private long m_lNativeContext;
    private EventHandler eventHandler;
    private MediaInfo mediaInfo;


    @Override
    protected final void finalize() {
        releaseBitmap();
        if (m_lNativeContext != 0) {
            native_finalize();
        }
    }

    /**
     * Shared by decodeSnapshot and decodeBounds; their synchronized methods keep two decodes from
     * interleaving option changes.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    private Rect bounds = new Rect();

    public final void stop() {
        native_stop();
    }


    static {
        // Loads the native library when the class loads, before any native method can be called.
        NativeLoader.load();
    }


    public EnhanceVideoEditor(Context context) {
        super();
        this.context = context;
        mediaInfo = new MediaInfo();
        mediaObjects = new MediaObjectList();

        // Events are delivered on the constructing thread's looper, else on the main looper; the
        // handler is created before native_setup so that events posted afterwards have somewhere
        // to go.
        final Looper looper = Looper.myLooper();
        if (looper != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                eventHandler = new EventHandler(this, mainLooper);
            } else {
                eventHandler = null;
            }
        }
        // native_setup receives the weak reference that postEventFromNative unwraps.
        native_setup(new WeakReference<EnhanceVideoEditor>(this), context.getAssets());
    }

    public final void release() {
        // Listeners are cleared before native release, so events still queued find them null and
        // call nothing.
        prepareListener = null;
        completionListener = null;
        errorListener = null;
        infoListener = null;
        saveListener = null;
        if (m_lNativeContext != 0) {
            native_release();
        }
        releaseBitmap();
    }

    public final int getCurrentPosition() {
        return native_getCurrentPosition();
    }

    public final int getDuration() {
        return native_getDuration();
    }

    public final boolean isPlaying() {
        return native_isPlaying();
    }

    public final int startSaveFast(String path, SaveListener sl) {
        // A null MediaInfo is replaced inside startSave, and the aspect ratio is computed from the
        // media.
        return startSave(path, null, sl, 0f, SaveMode.SAVE_MODE_FASTJOIN);
    }

    public final int startSaveReverse(String path, MediaInfo mi, SaveListener sl) {
        return startSave(path, mi, sl, 0f, SaveMode.SAVE_MODE_REVERSE);
    }

    public final int startSaveWithRatio(String path, MediaInfo mi, SaveListener sl, float ratio) {
        return startSave(path, mi, sl, ratio, SaveMode.SAVE_MODE_NORMAL);
    }

    /**
     * Order matters. Max size comes from the larger dimension of mi (at least 640), the ratio and
     * size are recomputed, and mi then gets the computed size. The reverse mode also recomputes
     * params. If native_setSaveParam returns 0 or less, -1 is returned before any listener, wake
     * lock or receiver is set.
     */
    private int startSave(String path, final MediaInfo mi, SaveListener sl, float ratio, SaveMode mode) {
        final MediaInfo mi2 = mi != null ? mi : new MediaInfo();
        setMaxSize(Math.max(mi2.getWidth(), mi2.getHeight()));
        applyAspectRatio(ratio);
        mi2.setSize(width, height);


        if (mode == SaveMode.SAVE_MODE_REVERSE) {
            mi2.computeParams();
        }
        if (native_setSaveParam(mi2.getParams(), null, aspectRatio, mode.ordinal()) <= 0) {
            return -1;
        }
        saveListener = sl;// after native_setSaveParam is OK

        PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VideoEditorSave");
        try {
            wakeLock.acquire();
        } catch (Exception ex) {
            wakeLock = null;
            context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        final File f = new File(path);
        // An existing file uses its parent, an existing directory is used itself, and a missing
        // path uses its parent; "/sdcard" is the fallback when that directory does not exist.
        File dir = f.exists() ? (f.isFile() ? f.getParentFile() : f) : f.getParentFile();
        dir = dir.exists() ? dir : new File("/sdcard");
        final StatFs fs = new StatFs(dir.getAbsolutePath());
        // Free space in MiB, leaving four blocks aside: 4096-byte blocks with 262148 available
        // give 4096*262144/1048576 = 1024. The long StatFs getters are used when EditorUtils
        // reports them.
        final double sdAvailSize = (double) (EditorUtils.hasLongStatFs() ? fs.getBlockSizeLong() : fs.getBlockSize())
                * ((EditorUtils.hasLongStatFs() ? fs.getAvailableBlocksLong() : fs.getAvailableBlocks()) - 4L) / 1024.0 / 1024.0;
        return native_save(path, sdAvailSize);
    }

    public final boolean cancelSave() {
        // A native result of 0 or more counts as success.
        return native_cancelSave() >= 0;
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * Capture video frame
     *
     * @param milliSec The time to grab the frame.
     * @param bitmap   The result will be drawn into this bitmap.
     * @return true for success.
     */
    public final boolean captureFrame(int milliSec, Bitmap bitmap) {
        // Native code is probed with mode 0; the probe repeats on each call until it succeeds
        // once.
        if (!snapshotSupported) {
            if (native_getSnapshot(0, 0, null) >= 0) {
                snapshotSupported = true;
            }
        }
        if (snapshotSupported) {
            // The bitmap is filled black first, so any area native code leaves undrawn stays
            // black.
            new Canvas(bitmap).drawColor(Color.BLACK);
            return native_getSnapshot(1, milliSec, bitmap) >= 0;
        }
        return false;
    }

    /**
     * Instance overload that grabs from the loaded sources; the static four-argument overload
     * reads a file path instead.
     */
    private native int native_getSnapshot(int snapshotMode, int requestTime, Bitmap bitmap);

    /**
     * Captures video frame.
     *
     * @param path     The full path of video file.
     * @param bitmap   The result will put into bitmap
     * @param milliSec The time to grab frame.
     * @return true for success.
     */
    public static boolean getSnapshot(String path, Bitmap bitmap, int milliSec) {
        // Calls native code with async set to false on a given file; a native result of 0 or more
        // counts as success.
        return native_getSnapshot(path, bitmap, milliSec, false) >= 0;
    }


}
