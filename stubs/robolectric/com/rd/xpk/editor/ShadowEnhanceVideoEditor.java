package com.rd.xpk.editor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alvaza.internal.editor.MediaFileReader;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.BlendVideoObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionBlinkWhite;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the rd engine behind EnhanceVideoEditor's native methods, under Robolectric (a plain stand-in: it
 * decodes and draws nothing). It keeps the sources it is given and lays them end to end (a transition drawn from
 * its neighbours overlaps them by its length, a colour flash overlaps nothing), and answers as the engine does
 * through postEventFromNative: a prepare reports the output size and "prepared"; playback runs on the clock from
 * start to the timeline's end and reports completion; a save writes the output's MP4 header (its length and size)
 * and reports its start and end. Files are read and written with the core engine stand-in's MediaFileReader.
 */
@Implements(EnhanceVideoEditor.class)
public class ShadowEnhanceVideoEditor {

    @RealObject
    private EnhanceVideoEditor editor;
    private Object ref;
    private final ArrayList<MediaObject> sources = new ArrayList<>();
    private int[] saveParams;
    private int saveProgress;
    private int duration;
    private int position;
    private long startedAt;
    private boolean playing;
    private boolean repeat;
    private Handler clock;
    private final Runnable ended = new Runnable() {
        @Override
        public void run() {
            playing = false;
            position = duration;
            if (repeat) {
                position = 0;
                native_start();
            } else {
                post(2, 0, 0, null);
            }
        }
    };

    @Implementation
    protected static void native_init(boolean available, String libraryPath, String[] ffmpegPath, Object assetManager) {
    }

    @Implementation
    protected void native_setup(Object weakObj, Object assetManager) {
        ref = weakObj;
        ReflectionHelpers.setField(editor, "m_lNativeContext", 1L);
    }

    @Implementation
    protected void native_release() {
        native_stop();
        ReflectionHelpers.setField(editor, "m_lNativeContext", 0L);
    }

    @Implementation
    protected void native_finalize() {
    }

    @Implementation
    protected void native_reset() {
        native_stop();
        sources.clear();
        position = 0;
        duration = 0;
    }

    @Implementation
    protected int native_addDataSource(MediaObject source) {
        sources.add(source);
        return 0;
    }

    @Implementation
    protected int native_addAudioSource(MediaObject source, boolean loop) {
        return source == null ? -1 : 0;
    }

    @Implementation
    protected void native_prepareAsync(int videoWidth, int videoHeight, int gopSize, boolean zoom) {
        duration = timeline();
        post(5, videoWidth, videoHeight, null);
        post(1, 0, 0, null);
    }

    @Implementation
    protected int native_prepare(int videoWidth, int videoHeight, int flags, boolean zoom) {
        duration = timeline();
        return 0;
    }

    @Implementation
    protected void native_start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            clock().postDelayed(ended, Math.max(0, duration - position));
        }
    }

    @Implementation
    protected void native_pause() {
        native_stop();
    }

    @Implementation
    protected void native_stop() {
        position = native_getCurrentPosition();
        playing = false;
        if (clock != null) {
            clock.removeCallbacks(ended);
        }
    }

    @Implementation
    protected boolean native_isPlaying() {
        return playing;
    }

    @Implementation
    protected int native_getCurrentPosition() {
        return playing ? (int) Math.min(duration, position + SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Implementation
    protected int native_getDuration() {
        return duration;
    }

    @Implementation
    protected void native_seekTo(int msec) {
        boolean wasPlaying = playing;
        native_stop();
        position = msec;
        if (wasPlaying) {
            native_start();
        }
    }

    @Implementation
    protected int native_setAutoRepeat(boolean repeat) {
        this.repeat = repeat;
        return 0;
    }

    @Implementation
    protected void native_setRenderer(SurfaceRenderer renderer) {
    }

    @Implementation
    protected int native_initilizeFilter(byte[] filterXml) {
        return 0;
    }

    /** Takes the output's settings (width, height, ... as MediaInfo lays them out). */
    @Implementation
    protected int native_setSaveParam(int[] param, int[] data, double aspectRatio, int saveMode) {
        saveParams = param.clone();
        return 1;
    }

    /** Writes the output and reports the save's start and end (0, or -1 when the file can't be written). */
    @Implementation
    protected int native_save(String filename, double reserveSpace) {
        duration = timeline();
        saveProgress = 0;
        post(200, 101, 0, null);
        int result = 0;
        try {
            MediaFileReader.writeMp4(new File(filename), duration, saveParams[0], saveParams[1]);
            saveProgress = 100;
        } catch (IOException e) {
            result = -1;
        }
        post(200, 102, result, null);
        return 0;
    }

    @Implementation
    protected int native_cancelSave() {
        return 0;
    }

    @Implementation
    protected int native_getSavingProgress() {
        return saveProgress;
    }

    @Implementation
    protected int native_getSnapshot(int snapshotMode, int requestTime, Bitmap bitmap) {
        return -1;
    }

    @Implementation
    protected static int native_getSnapshot(String filename, Bitmap bitmap, int t, boolean async) {
        return -1;
    }

    /**
     * Reads a file's length (ms) and picture size into params (MediaInfo's layout: width, height, rotation, frame
     * rate, bit rate, duration), with the core engine stand-in's reader (MP4, WAV); -1 for a file it can't read.
     */
    @Implementation
    protected static int native_getMediaInfo(String filename, int[] params, int[] data) {
        MediaFileReader file = MediaFileReader.open(filename);
        if (file == null) {
            return -1;
        }
        params[0] = file.width;
        params[1] = file.height;
        params[5] = file.durationMs;
        return file.durationMs;
    }

    /** The sources end to end, less the transitions' overlaps; overlays and sound take no time of their own. */
    private int timeline() {
        int length = 0;
        for (MediaObject source : sources) {
            if (source instanceof Transition) {
                if (!(source instanceof TransitionBlinkWhite)) {
                    length -= source.getDuration();
                }
            } else if (!(source instanceof AudioObject || source instanceof SubtitleEffectsObject
                    || source instanceof BlendVideoObject)) {
                length += source.getDuration();
            }
        }
        return Math.max(length, 0);
    }

    private Handler clock() {
        if (clock == null) {
            clock = new Handler(Looper.getMainLooper());
        }
        return clock;
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        ReflectionHelpers.callStaticMethod(EnhanceVideoEditor.class, "postEventFromNative",
                ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }
}
