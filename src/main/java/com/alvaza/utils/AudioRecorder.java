/*
 * Wraps an MP3Recorder bound to one output file, passing start (which may throw IOException) and
 * stop straight through to it.
 */
package com.alvaza.utils;

import com.alvaza.internal.recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private MP3Recorder mp3Recorder;

    public AudioRecorder(File file) {
        mp3Recorder = new MP3Recorder(file);
    }

    public void start() throws IOException {
        mp3Recorder.start();
    }

    public void stop() {
        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }
    }
}
