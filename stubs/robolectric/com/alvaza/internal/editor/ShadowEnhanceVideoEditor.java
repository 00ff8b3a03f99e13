package com.alvaza.internal.editor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native editor engine behind EnhanceVideoEditor's native_* methods, under Robolectric. It renders
 * nothing, but answers as the engine does, through EnhanceVideoEditor.postEventFromNative, from what it was given:
 * native_setup gives the editor a native context; a build posts the video size (5) and "prepared" (1); play, pause
 * and seek keep a position on the main looper's clock, and post seek-complete (4, when the seek's flags ask with
 * bit 2) and completion (2) at the end (with auto-repeat, info 202 and a new round); an export posts start (200/101)
 * and, once its time has run, writes the output (an MP4 header of the build's length, MediaFileReader) and posts its
 * end (200/102) with the result, or -8 when cancelled first. The build lasts until its last media ends (clips and
 * groups with no time line of their own follow each other; sounds with none start at 0; other media with none span
 * the build). A refresh, and while it plays each frame at 30 frames a second, has the playback view's renderer draw a
 * frame (ShadowSurfaceRenderer), which answers the view's frame shot with a plain frame of the preview's size. Files
 * are read by MediaFileReader: a WAV's, MP4's or MP3's length and size (a picture's size), a WAV's peaks per slice
 * for the wave.
 */
@Implements(EnhanceVideoEditor.class)
public class ShadowEnhanceVideoEditor {
    private static final AtomicLong sContexts = new AtomicLong();

    @RealObject
    private EnhanceVideoEditor mEditor;
    private Object mEditorRef;
    private SurfaceRenderer mRenderer;
    /**
     * The engine's thread: the editor's looper
     */
    private Handler mHandler;
    private boolean mPlaying;
    private boolean mAutoRepeat;
    /**
     * The position (ms) at mClock (uptime ms)
     */
    private long mPosition;
    private long mClock;
    private final Runnable mEnd = this::onEnd;
    /**
     * While it plays, the engine hands the playback view's renderer a frame at the frame rate (a refresh each)
     */
    private static final int FRAME_MS = 1000 / 30;
    private final Runnable mFrame = this::onFrame;

    private String mExportPath;
    private long mExportClock;
    private long mExportTime;
    private final Runnable mExportEnd = this::onExportEnd;

    @Implementation
    protected void native_setup(Object editorRef, Object renderNode) {
        mEditorRef = editorRef;
        Handler events = ReflectionHelpers.getField(mEditor, "eventHandler");
        mHandler = new Handler(events != null ? events.getLooper() : Looper.getMainLooper());
        ReflectionHelpers.setField(mEditor, "m_lNativeContext", sContexts.incrementAndGet());
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, mEditorRef), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }

    /**
     * The playback view's renderer, which draws the frames (ShadowSurfaceRenderer)
     */
    @Implementation
    protected void native_setRenderer(SurfaceRenderer renderer) {
        mRenderer = renderer;
    }

    /**
     * The frame at the position is drawn again: the renderer is asked for a frame (which answers a shot the view asks
     * for at its start with a plain frame of its size).
     */
    @Implementation
    protected int native_refresh() {
        if (mRenderer == null) {
            return EnhanceVideoEditor.RESULT_CORE_API_CALL_FAILED;
        }
        ((ShadowSurfaceRenderer) Shadow.extract(mRenderer)).requestFrame(native_getCurrentPosition());
        return 0;
    }

    @Implementation
    protected int native_build(int width, int height, int param, int flags) {
        prepared(width, height);
        return 0;
    }

    /**
     * The last argument is the auto-repeat that EnhancePlaybackView hands buildAsync.
     */
    @Implementation
    protected void native_buildAsync(int width, int height, int param, int flags, boolean autoRepeat) {
        mAutoRepeat = autoRepeat;
        prepared(width, height);
    }

    private void prepared(int width, int height) {
        stopAt(0);
        post(5, width, height);
        post(1, 0, 0);
    }

    @Implementation
    protected int native_getDuration() {
        List<MediaObject2> list = ReflectionHelpers.getField(mEditor, "mediaList");
        int visual = 0, sound = 0, next = 0;
        for (MediaObject2 m : list) {
            int from = m.getTimelineFrom(), to = m.getTimelineTo();
            if (to > from) {
                if (m instanceof VisualM) {
                    visual = Math.max(visual, to);
                    next = Math.max(next, to);
                } else {
                    sound = Math.max(sound, to);
                }
            } else if (m instanceof VideoObject || m instanceof MGroup) {
                next += m.getDuration();
                visual = Math.max(visual, next);
            } else if (!(m instanceof VisualM)) {
                sound = Math.max(sound, m.getDuration());
            }
        }
        return visual > 0 ? visual : sound;
    }

    @Implementation
    protected int native_getCurrentPosition() {
        long position = mPosition + (mPlaying ? SystemClock.uptimeMillis() - mClock : 0);
        return (int) Math.min(position, native_getDuration());
    }

    @Implementation
    protected boolean native_isPlaying() {
        return mPlaying;
    }

    @Implementation
    protected int native_setAutoRepeat(boolean autoRepeat) {
        mAutoRepeat = autoRepeat;
        return 0;
    }

    @Implementation
    protected void native_start() {
        if (!mPlaying) {
            playFrom(mPosition >= native_getDuration() ? 0 : mPosition);
        }
    }

    private void playFrom(long position) {
        mPlaying = true;
        mPosition = position;
        mClock = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mEnd);
        mHandler.postDelayed(mEnd, Math.max(0, native_getDuration() - position));
        mHandler.removeCallbacks(mFrame);
        mHandler.post(mFrame);
    }

    private void onFrame() {
        if (mPlaying && native_refresh() == 0) {
            mHandler.postDelayed(mFrame, FRAME_MS);
        }
    }

    private void stopAt(long position) {
        mPlaying = false;
        mPosition = position;
        mHandler.removeCallbacks(mEnd);
        mHandler.removeCallbacks(mFrame);
    }

    private void onEnd() {
        if (mAutoRepeat && native_getDuration() > 0) {
            playFrom(0);
            post(200, EnhanceVideoEditor.MEDIA_INFO_RESTART_WHILE_AUTO_REPEAT, 0);
        } else {
            stopAt(native_getDuration());
            post(2, 0, 0);
        }
    }

    @Implementation
    protected void native_pause() {
        stopAt(native_getCurrentPosition());
    }

    @Implementation
    protected void native_stop() {
        stopAt(0);
    }

    @Implementation
    protected void native_seekTo(int position, int flags) {
        if (mPlaying) {
            playFrom(position);
        } else {
            stopAt(position);
        }
        if ((flags & 2) != 0) {
            post(4, position, 0);
        }
    }

    @Implementation
    protected void native_reset() {
        stopAt(0);
        cancelExport();
    }

    @Implementation
    protected void native_release() {
        native_reset();
        ReflectionHelpers.setField(mEditor, "m_lNativeContext", 0L);
    }

    /**
     * The export runs at four times the build's speed, 300 ms at least.
     */
    @Implementation
    protected int native_export(String path, String secondaryPath, double availableSizeMB) {
        mExportPath = path;
        mExportClock = SystemClock.uptimeMillis();
        mExportTime = Math.max(300, native_getDuration() / 4);
        post(200, 101, 0);
        mHandler.postDelayed(mExportEnd, mExportTime);
        return 0;
    }

    @Implementation
    protected int native_getSavingProgress() {
        return mExportPath == null ? 0 : (int) ((SystemClock.uptimeMillis() - mExportClock) * 1000 / mExportTime);
    }

    private void onExportEnd() {
        File out = new File(mExportPath);
        mExportPath = null;
        int result = 0;
        try {
            MediaFileReader.writeMp4(out, native_getDuration(), mEditor.getVideoWidth(), mEditor.getVideoHeight());
        } catch (IOException e) {
            out.delete();
            result = EnhanceVideoEditor.RESULT_CORE_ERROR_WRITE_FILE;
        }
        post(200, 102, result);
    }

    private boolean cancelExport() {
        mHandler.removeCallbacks(mExportEnd);
        if (mExportPath == null) {
            return false;
        }
        mExportPath = null;
        post(200, 102, EnhanceVideoEditor.RESULT_EXPORT_CANCEL);
        return true;
    }

    @Implementation
    protected int native_cancelExport() {
        return cancelExport() ? 0 : EnhanceVideoEditor.RESULT_CORE_API_CALL_FAILED;
    }

    /**
     * The snapshot ops as EnhanceVideoEditor.getSnapshot asks them: 0 or 4 enter the snapshot mode, 2 leaves it, 1
     * draws the frame at timeMs into the bitmap: a plain frame (ShadowSurfaceRenderer's colour) of the bitmap's size,
     * while the build holds media (the engine has nothing to draw otherwise).
     */
    @Implementation
    protected int native_getSnapshot(int op, int timeMs, Bitmap bitmap) {
        if (op == 1) {
            List<MediaObject2> list = ReflectionHelpers.getField(mEditor, "mediaList");
            if (bitmap == null || list == null || list.isEmpty()) {
                return EnhanceVideoEditor.RESULT_CORE_API_CALL_FAILED;
            }
            bitmap.eraseColor(ShadowSurfaceRenderer.PLAIN);
        }
        return 0;
    }

    /**
     * Fills the video values (size 5-8, duration 10) and audio values (sample rate 0, channels 1, bitrate 4, bits 5)
     * from what MediaFileReader reads, and answers the length (ms), 0 for a file it can't read.
     */
    @Implementation
    protected static int native_getMediaInfo(String path, int[] videoValues, int[] audioValues, String[] extras) {
        MediaFileReader file = MediaFileReader.open(path);
        if (file == null) {
            return 0;
        }
        if (videoValues != null) {
            videoValues[5] = videoValues[7] = file.width;
            videoValues[6] = videoValues[8] = file.height;
            videoValues[10] = file.durationMs;
        }
        if (audioValues != null && file.sampleRate > 0) {
            audioValues[0] = file.sampleRate;
            audioValues[1] = file.channels;
            audioValues[4] = file.sampleRate * file.channels * file.bitsPerSample;
            audioValues[5] = file.bitsPerSample;
        }
        return file.durationMs;
    }

    /**
     * The wave of a WAV as WavePointList reads it: count, then per slice left minimum, right minimum, left maximum,
     * right maximum. The slices are count of (end - start) ms each from start, as the wave screens ask (start 0,
     * end the slice's length); null for what it can't read.
     */
    @Implementation
    protected static byte[] native_getAudioWavePoint(String path, int start, int end, int count) {
        MediaFileReader file = MediaFileReader.open(path);
        if (file == null || !file.hasSamples() || end <= start) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            List<int[]> slices = file.slices(start, end - start, count);
            parcel.writeInt(slices.size());
            for (int[] slice : slices) {
                for (int value : slice) {
                    parcel.writeInt(value);
                }
            }
            return parcel.marshall();
        } catch (IOException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
