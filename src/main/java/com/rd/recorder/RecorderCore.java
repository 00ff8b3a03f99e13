package com.rd.recorder;

/**
 * Settings shared by the recorders of the process: where a recording goes, mirroring, sound
 * mixing and the engine's options.
 */
final class RecorderCore {

    /**
     * Where a recording goes: the server (a stream address, or the file of a local recording),
     * and the parameter a live stream starts with.
     */
    static final class StreamConfig {
        private String server = "";
        private int liveParam = 0;

        String getServer() {
            return server;
        }

        void setServer(String server) {
            this.server = server != null ? server : "";
        }

        int getLiveParam() {
            return liveParam;
        }
    }

    private static final StreamConfig streamConfig = new StreamConfig();
    private static AudioPlayer audioPlayer;
    private static boolean mirror = false;
    private static boolean initOptionEnabled = false;
    private static int liveTimeout = 10000;
    private static boolean mixAudioEnabled = false;
    private static int mixAudioFactor = 50;
    private static RecorderHost host;

    private RecorderCore() {
    }

    static StreamConfig getStreamConfig() {
        return streamConfig;
    }

    /**
     * The player whose sound is mixed into recordings; made on first use.
     */
    static synchronized AudioPlayer getAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        return audioPlayer;
    }

    static boolean isMirror() {
        return mirror;
    }

    static void setMirror(boolean mirror) {
        RecorderCore.mirror = mirror;
    }

    static boolean isInitOptionEnabled() {
        return initOptionEnabled;
    }

    static void setInitOptionEnabled(boolean enabled) {
        initOptionEnabled = enabled;
    }

    /**
     * Milliseconds a live stream may stall.
     */
    static int getLiveTimeout() {
        return liveTimeout;
    }

    static boolean isMixAudioEnabled() {
        return mixAudioEnabled;
    }

    /**
     * The share of the player's sound in the mix, 0..100.
     */
    static int getMixAudioFactor() {
        return mixAudioFactor;
    }

    static void setHost(RecorderHost recorderHost) {
        host = recorderHost;
    }

    /**
     * The recorder's running figures: the time recorded (ms) and the frames a second.
     */
    static void updateRecordInfo(int recordedTime, int fps) {
        RecorderHost current = host;
        if (current != null) {
            current.onRecordInfo(recordedTime, fps);
        }
    }
}
