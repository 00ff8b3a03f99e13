package com.rd.xpk.editor.modal;

/**
 * Video properties, read from a file or asked of an export. The values live in the array the
 * engine reads and fills: width, height, rotation, frame rate, bit rate (bits a second),
 * duration (ms) and flags (1 audio, 2 hardware encoding, 4 hardware decoding).
 */
public class MediaInfo {
    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;
    private static final int ROTATION = 2;
    private static final int FRAME_RATE = 3;
    private static final int BITRATE = 4;
    private static final int DURATION = 5;
    private static final int FLAGS = 6;
    private static final int FLAG_AUDIO = 1;
    private static final int FLAG_HW_ENCODE = 2;
    private static final int FLAG_HW_DECODE = 4;
    private static final int DEFAULT_FRAME_RATE = 30;

    private final int[] params = new int[8];

    public int getWidth() {
        return params[WIDTH];
    }

    public int getHeight() {
        return params[HEIGHT];
    }

    public void setSize(int width, int height) {
        params[WIDTH] = width;
        params[HEIGHT] = height;
    }

    public int getRotation() {
        return params[ROTATION];
    }

    public void setRotation(int rotation) {
        params[ROTATION] = rotation;
    }

    public void setFrameRate(int frameRate) {
        params[FRAME_RATE] = frameRate;
    }

    public void setBitrate(int bitrate) {
        params[BITRATE] = bitrate;
    }

    public void setDuration(int duration) {
        params[DURATION] = duration;
    }

    /**
     * Whether there is an audio track.
     */
    public void setFlag(boolean hasAudio) {
        setBit(FLAG_AUDIO, hasAudio);
    }

    public void setUseHardware(boolean useHardware) {
        setBit(FLAG_HW_ENCODE, useHardware);
    }

    public void setHardwareDecode(boolean hardwareDecode) {
        setBit(FLAG_HW_DECODE, hardwareDecode);
    }

    private void setBit(int bit, boolean on) {
        params[FLAGS] = on ? params[FLAGS] | bit : params[FLAGS] & ~bit;
    }

    /**
     * Fills what was left unset: 30 frames a second, and a bit rate of an eighth of a bit per
     * pixel and frame (about 3.5 Mbit/s for 1280x720 at 30).
     */
    public void computeParams() {
        if (params[FRAME_RATE] <= 0) {
            params[FRAME_RATE] = DEFAULT_FRAME_RATE;
        }
        if (params[BITRATE] <= 0 && params[WIDTH] > 0 && params[HEIGHT] > 0) {
            params[BITRATE] = (int) ((long) params[WIDTH] * params[HEIGHT] * params[FRAME_RATE] / 8);
        }
    }

    /**
     * The array the engine reads and fills.
     */
    public int[] getParams() {
        return params;
    }
}
