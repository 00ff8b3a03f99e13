package com.alvaza.internal.recorder;

import com.alvaza.internal.editor.MediaFileReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stand-in for the native MP3 (LAME) encoder behind LameUtil, under Robolectric. It encodes no sound: it keeps the
 * output's sample rate and bitrate, counts the samples it is handed, and writes a silent MPEG audio Layer III frame
 * (a header, MediaFileReader.mp3Header, and an empty body) for each frame's worth of samples; flush writes the last,
 * partial frame. So the file holds the recorded length, which the engine stand-in's MediaFileReader reads back.
 */
@Implements(LameUtil.class)
public class ShadowLameUtil {
    private static int sInSampleRate = 44100;
    private static int sSampleRate = 44100;
    private static int sKbps = 128;
    private static long sPending;

    @Implementation
    protected static void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality) {
        sInSampleRate = Math.max(1, inSampleRate);
        sSampleRate = outSampleRate > 0 ? outSampleRate : sInSampleRate;
        sKbps = outBitrate;
        sPending = 0;
    }

    /**
     * @return the bytes written, -1 when mp3buf can't hold the frames (as LAME answers)
     */
    @Implementation
    protected static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        // the samples are counted at the output's rate
        sPending += (long) Math.max(0, samples) * sSampleRate / sInSampleRate;
        return frames(mp3buf, (int) (sPending / MediaFileReader.mp3FrameSamples(sSampleRate)));
    }

    @Implementation
    protected static int flush(byte[] mp3buf) {
        return frames(mp3buf, sPending > 0 ? 1 : 0);
    }

    @Implementation
    protected static void close() {
        sPending = 0;
    }

    private static int frames(byte[] mp3buf, int count) {
        byte[] header = MediaFileReader.mp3Header(sSampleRate, sKbps);
        int size = MediaFileReader.mp3FrameBytes(sSampleRate, sKbps, false);
        if (header == null || count * size > mp3buf.length) {
            return count == 0 ? 0 : -1;
        }
        Arrays.fill(mp3buf, 0, count * size, (byte) 0);
        for (int i = 0; i < count; i++) {
            System.arraycopy(header, 0, mp3buf, i * size, header.length);
        }
        sPending = Math.max(0, sPending - (long) count * MediaFileReader.mp3FrameSamples(sSampleRate));
        return count * size;
    }
}
