package com.dalrivio.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvaza.BaseVirtual;

/**
 * The camera SDK's saved settings (SharedPreferences "vecamera_configuration") and the recording
 * quality derived from them.
 */
public class AppConfiguration {
    private static final String PREFERENCES_NAME = "vecamera_configuration";
    private static final String KEY_RECORDER_SIZE = "recorder_size";
    private static final String KEY_RECORDER_BITRATE = "recorder_bitrate";
    private static final String KEY_MIC_FACTOR = "recorder_mic_factor";
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Null until initContext.
     */
    public static SharedPreferences getSharedPreferences() {
        return sContext == null ? null : sContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 录制尺寸: 0 是 540x960, 1 是 720x1280 (默认), 2 是 1080x1920
     */
    public static int getRecorderSizeType() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences == null ? 1 : preferences.getInt(KEY_RECORDER_SIZE, 1);
    }

    public static void setRecorderSizeType(int type) {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            preferences.edit().putInt(KEY_RECORDER_SIZE, type).apply();
        }
    }

    /**
     * Portrait size of a size type (0, 1, 2; others give the saved type).
     */
    public static BaseVirtual.Size getRecorderSize(int type) {
        if (type < 0 || type > 2) {
            type = getRecorderSizeType();
        }
        if (type == 0) {
            return new BaseVirtual.Size(540, 960);
        } else if (type == 2) {
            return new BaseVirtual.Size(1080, 1920);
        }
        return new BaseVirtual.Size(720, 1280);
    }

    /**
     * 码率 (kbps); by default 4000 for 720p and scaled with the pixel count for the other sizes.
     */
    public static int getRecorderBitrate() {
        SharedPreferences preferences = getSharedPreferences();
        int type = getRecorderSizeType();
        int def = type == 0 ? 2500 : (type == 2 ? 8000 : 4000);
        return preferences == null ? def : preferences.getInt(KEY_RECORDER_BITRATE, def);
    }

    public static void setRecorderBitrate(int kbps) {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            preferences.edit().putInt(KEY_RECORDER_BITRATE, kbps).apply();
        }
    }

    /**
     * 麦克风增益; 默认 -1 (负数表示不设麦克因子)
     */
    public static int getRecordMICFactor() {
        SharedPreferences preferences = getSharedPreferences();
        return preferences == null ? -1 : preferences.getInt(KEY_MIC_FACTOR, -1);
    }
}
