package com.rd.xpk.editor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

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

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Stand-in for the rd engine behind EnhanceVideoEditor's native methods, under Robolectric (a plain stand-in: it
 * decodes and draws nothing). It keeps the sources it is given and lays them end to end (a transition drawn from
 * its neighbours overlaps them by its length, a colour flash overlaps nothing), and answers as the engine does
 * through postEventFromNative: a prepare reports the output size and "prepared"; playback runs on the clock from
 * start to the timeline's end and reports completion; a save writes the output's header (an MP4 ftyp/moov with the
 * output's length and size) and reports its start and end. The media reader reads those headers from MP4 files.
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
            writeHeader(filename, duration, saveParams[0], saveParams[1]);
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
     * Reads an MP4's length (ms) and its first picture track's size into params (MediaInfo's layout: width, height,
     * rotation, frame rate, bit rate, duration); -1 for a file that is no MP4.
     */
    @Implementation
    protected static int native_getMediaInfo(String filename, int[] params, int[] data) {
        try (RandomAccessFile file = new RandomAccessFile(filename, "r")) {
            int[] found = new int[3];
            readBoxes(file, 0, file.length(), found);
            if (found[2] <= 0) {
                return -1;
            }
            params[0] = found[0];
            params[1] = found[1];
            params[5] = found[2];
            return found[2];
        } catch (IOException e) {
            return -1;
        }
    }

    private static void readBoxes(RandomAccessFile file, long from, long to, int[] found) throws IOException {
        while (from + 8 <= to) {
            file.seek(from);
            long size = file.readInt() & 0xFFFFFFFFL;
            String type = new String(new byte[]{file.readByte(), file.readByte(), file.readByte(), file.readByte()}, "ISO-8859-1");
            if (size < 8) {
                return;
            }
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(file, from + 8, from + size, found);
            } else if (type.equals("mvhd")) {
                int version = file.readByte();
                file.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = file.readInt() & 0xFFFFFFFFL;
                long length = version == 1 ? file.readLong() : file.readInt() & 0xFFFFFFFFL;
                found[2] = timescale == 0 ? 0 : (int) (length * 1000 / timescale);
            } else if (type.equals("tkhd") && found[0] == 0) {
                file.seek(from + size - 8);
                found[0] = file.readInt() >> 16;
                found[1] = file.readInt() >> 16;
            }
            from += size;
        }
    }

    /** An MP4 header: ftyp, and moov with mvhd (length in ms) and one track whose tkhd has the picture size. */
    private static void writeHeader(String filename, int length, int width, int height) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(filename))) {
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            out.writeInt(8 + 108 + 8 + 92);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt(length);
            out.writeInt(0x10000);
            out.writeShort(0x100);
            out.write(new byte[10]);
            writeMatrix(out);
            out.write(new byte[24]);
            out.writeInt(2);
            out.writeInt(8 + 92);
            out.writeBytes("trak");
            out.writeInt(92);
            out.writeBytes("tkhd");
            out.writeInt(3);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt(length);
            out.write(new byte[8]);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
            writeMatrix(out);
            out.writeInt(width << 16);
            out.writeInt(height << 16);
        }
    }

    private static void writeMatrix(DataOutputStream out) throws IOException {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            out.writeInt(value);
        }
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
