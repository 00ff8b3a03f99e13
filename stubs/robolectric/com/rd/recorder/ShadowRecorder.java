package com.rd.recorder;

import android.os.SystemClock;

import com.alvaza.internal.editor.MediaFileReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the rd recorder's native encoder behind Recorder, under Robolectric (a plain stand-in: it encodes no
 * frames): it keeps the video settings it is given; a local recording ("session|file|key|0") starts at once and, when
 * stopped, leaves its file: an MP4 header (core engine stand-in's MediaFileReader) as long as the recording ran on the
 * clock, at the set size. A recording with no file fails to start.
 */
@Implements(className = "com.rd.recorder.Recorder")
public class ShadowRecorder {

    private int[] video = new int[2];
    private String path;
    private long startedAt;

    @Implementation
    protected int initialize(int pos, int[] buf) {
        if (pos == 3 && buf != null && buf.length >= 2) {
            video = buf.clone();
        }
        return 0;
    }

    @Implementation
    protected int startStreamTransmission(String streamingUrl, int colorFormat, long handle, long apiKey, int dispLog,
                                          AudioPlayer player) {
        String[] parts = streamingUrl.split("\\|");
        path = parts.length > 1 && !parts[1].isEmpty() ? parts[1] : null;
        startedAt = SystemClock.uptimeMillis();
        return path == null ? -1 : 0;
    }

    @Implementation
    protected int stopStreamTransmission(AudioPlayer player) {
        if (path == null) {
            return -1;
        }
        try {
            MediaFileReader.writeMp4(new File(path), getRecordUploadedTime(), video[0], video[1]);
        } catch (IOException e) {
            return -1;
        } finally {
            path = null;
        }
        return 0;
    }

    @Implementation
    protected int getRecordUploadedTime() {
        return path == null ? 0 : (int) (SystemClock.uptimeMillis() - startedAt);
    }
}
