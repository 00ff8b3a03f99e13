package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.Intent;

import com.rd.xpk.editor.modal.MediaObject;

import java.util.ArrayList;

/**
 * The camera screen's settings, and where its recordings go on: the editor.
 */
public class SettingsHolder {
    /** How LiveCameraActivity records. */
    public static class RecordSettings {
        /** 0 the back camera, 1 the front one. */
        public int cameraId = 0;
        /** The front camera's picture is shown mirrored unless this is set. */
        public boolean mirrored;
        public int maxDurationSeconds = 60;
        public int minDurationSeconds = 3;
        /** 0 full frame, 1 square, 2 square with the full-frame switch. */
        public int layoutMode;
        /** A recording goes back to the caller instead of to the editor. */
        public boolean directReturn;
        public boolean saveToGallery = true;
    }

    /** What LiveCameraActivity takes. */
    public static class CaptureSettings {
        /** 0 videos and photos, 1 videos only, 2 photos only. */
        public int cameraType;
    }

    private static final SettingsHolder INSTANCE = new SettingsHolder();
    private final RecordSettings recordSettings = new RecordSettings();
    private final CaptureSettings captureSettings = new CaptureSettings();

    public static SettingsHolder getInstance() {
        return INSTANCE;
    }

    public RecordSettings getRecordSettings() {
        return recordSettings;
    }

    public CaptureSettings getCaptureSettings() {
        return captureSettings;
    }

    /**
     * Opens EditPreviewActivity with medias ("extra_media_list"), keeping the extras of from
     * (the camera's own start intent).
     */
    public static void openEditor(Activity activity, ArrayList<MediaObject> medias, Intent from) {
        Intent intent = new Intent(activity, EditPreviewActivity.class);
        if (from != null && from.getExtras() != null) {
            intent.putExtras(from.getExtras());
        }
        intent.putExtra("extra_media_list", medias);
        activity.startActivity(intent);
    }
}
