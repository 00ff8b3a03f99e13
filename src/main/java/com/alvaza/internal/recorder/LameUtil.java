package com.alvaza.internal.recorder;

/**
 * The MP3 (LAME) encoder of the engine's native library, which LibsUtils loads with the SDK. One
 * encoder at a time: {@link #init}, then {@link #encode} per PCM chunk, {@link #flush} for the
 * last frames and {@link #close}.
 */
public class LameUtil {

    /**
     * @param inSampleRate  input sample rate in Hz
     * @param inChannel     input channel count
     * @param outSampleRate output sample rate in Hz
     * @param outBitrate    output bit rate in kbit/s
     * @param quality       0 (best, slowest) to 9 (worst, fastest)
     */
    public static native void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality);

    /**
     * Encodes 16-bit PCM samples.
     *
     * @param bufferLeft  left channel samples
     * @param bufferRight right channel samples
     * @param samples     samples per channel
     * @param mp3buf      receives the MP3 data
     * @return the number of bytes written into mp3buf, negative on error
     */
    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    /**
     * Writes out the frames still held by the encoder.
     *
     * @return the number of bytes written into mp3buf
     */
    public static native int flush(byte[] mp3buf);

    /**
     * Releases the encoder.
     */
    public static native void close();
}
