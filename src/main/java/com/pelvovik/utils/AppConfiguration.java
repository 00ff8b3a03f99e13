/*
 * Reads and writes the editor's settings in one private SharedPreferences file, and maps a stored
 * recording level onto a fixed table of portrait frame sizes. Every public getter and setter goes
 * through the private getInt, getFloat, getBoolean and put helpers, which all fetch the file
 * through getSharedPreferences. When no Context can be found, the getters return their defaults
 * and the setters do nothing. initContext gives its application context priority over the one from
 * Utils.getContext(). fixAspectRatio is a separate window helper and touches no stored value.
 */
package com.pelvovik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.WindowManager;

import com.alvaza.BaseVirtual;

/**
 * 编辑 SDK 保存在本地的设置
 */
public class AppConfiguration {

    /**
     * All keys below live in this one preferences file. Renaming a key or the file makes values
     * saved earlier unreachable, so callers get the defaults again.
     */
    private static final String PREFERENCES_NAME = "pelvovik_app_configuration";
    private static final String KEY_RECORDER_LEVEL = "recorder_level";
    private static final String KEY_RECORDER_BITRATE = "recorder_bitrate";
    private static final String KEY_RECORDER_MIC_FACTOR = "recorder_mic_factor";
    private static final String KEY_TRAINING_CAPTURE_VIDEO = "training_capture_video";
    private static final String KEY_MASK_VERSION = "mask_version";
    private static final String KEY_PICTURE_DURATION = "picture_duration";
    private static final String KEY_PICTURE_PIP_DURATION = "picture_pip_duration";
    private static final String KEY_FIRST_AUDIO = "first_audio";
    private static final String KEY_FIRST_CANVAS_COVER = "first_canvas_cover";

    /**
     * 录制分辨率 (竖屏宽×高): 0 标清, 1 高清, 2 超清
     */
    private static final int[][] RECORDER_SIZES = {{540, 960}, {720, 1280}, {1080, 1920}};
    /**
     * 默认录制码率 kbps
     */
    private static final int DEFAULT_BITRATE = 4000;
    /**
     * 画中画图片的默认时长 (秒)
     */
    private static final float DEFAULT_PICTURE_DURATION = 3f;

    /**
     * Keeps the application context, not the Activity that was passed in, so this static field
     * does not hold an Activity in memory.
     */
    private static Context mContext;

    public static void initContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SharedPreferences getSharedPreferences() {
        // Prefers the context from initContext and otherwise asks Utils. If both are null there is
        // nowhere to read or write, so callers must handle a null return.
        Context context = mContext != null ? mContext : Utils.getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static int getInt(String key, int def) {
        SharedPreferences sp = getSharedPreferences();
        return sp == null ? def : sp.getInt(key, def);
    }

    private static float getFloat(String key, float def) {
        SharedPreferences sp = getSharedPreferences();
        return sp == null ? def : sp.getFloat(key, def);
    }

    private static boolean getBoolean(String key, boolean def) {
        SharedPreferences sp = getSharedPreferences();
        return sp == null ? def : sp.getBoolean(key, def);
    }

    /**
     * Only Integer, Float and Boolean values are written. Any other type still reaches apply()
     * with nothing put, which leaves the stored value as it was. apply() updates the in-memory
     * copy at once and writes to disk in the background.
     */
    private static void put(String key, Object value) {
        SharedPreferences sp = getSharedPreferences();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        editor.apply();
    }

    /**
     * 全面屏/刘海屏: 窗口铺满整个屏幕(含刘海的短边)，预览按真实屏幕比例计算
     */
    public static void fixAspectRatio(Activity activity) {
        // The display cutout mode exists only from Android P (API 28). On older versions the
        // window attributes are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 按保存的分辨率
     *
     * @param landscape 横屏时宽高对调
     */
    public static BaseVirtual.Size getRecorderSize(boolean landscape) {
        // When nothing is stored, the default level 1 gives 720×1280.
        BaseVirtual.Size size = getRecorderSize(getInt(KEY_RECORDER_LEVEL, 1));
        // Landscape builds a new Size with the pair swapped, e.g. level 2 becomes 1920×1080.
        // Portrait returns the looked-up Size unchanged.
        return landscape ? new BaseVirtual.Size(size.height, size.width) : size;
    }

    /**
     * @param level 0 标清, 1 高清, 2 超清 (越界时取最近的一档)
     */
    public static BaseVirtual.Size getRecorderSize(int level) {
        // Clamps the level into 0..2: -3 picks 540×960 and 7 picks 1080×1920, so an out-of-range
        // stored value can never index outside the table.
        int index = Math.max(0, Math.min(RECORDER_SIZES.length - 1, level));
        return new BaseVirtual.Size(RECORDER_SIZES[index][0], RECORDER_SIZES[index][1]);
    }

    /**
     * 录制码率 kbps
     */
    public static int getRecorderBitrate() {
        return getInt(KEY_RECORDER_BITRATE, DEFAULT_BITRATE);
    }

    /**
     * 麦克风音量 (100 为原声)
     */
    public static int getRecordMICFactor() {
        return getInt(KEY_RECORDER_MIC_FACTOR, 100);
    }

    public static boolean isTrainingCaptureVideo() {
        return getBoolean(KEY_TRAINING_CAPTURE_VIDEO, false);
    }

    public static void setTrainingCaptureVideo(boolean training) {
        put(KEY_TRAINING_CAPTURE_VIDEO, training);
    }

    /**
     * 已解压的蒙版资源版本
     */
    public static int getMaskVersion() {
        return getInt(KEY_MASK_VERSION, 0);
    }

    public static void setMaskVersion(int version) {
        put(KEY_MASK_VERSION, version);
    }

    /**
     * 图片时长"应用到全部"后，新加图片的时长 (秒)
     */
    public static void setPicturDurationApplyAll(float duration) {
        // Writes the plain picture-duration key, which is separate from the picture-in-picture key
        // that getPicturePipDuration reads.
        put(KEY_PICTURE_DURATION, duration);
    }

    /**
     * 画中画图片时长"应用到全部"
     */
    public static void setPicturPipDurationApplyAll(float duration) {
        put(KEY_PICTURE_PIP_DURATION, duration);
    }

    public static float getPicturePipDuration() {
        // Returns 3 seconds until setPicturPipDurationApplyAll has stored a value.
        return getFloat(KEY_PICTURE_PIP_DURATION, DEFAULT_PICTURE_DURATION);
    }

    /**
     * 第一次录音之后
     */
    public static void setIsFirstAudio() {
        // Always stores false, so once this is called the key stays false.
        put(KEY_FIRST_AUDIO, false);
    }

    /**
     * 是否还要提示画布
     */
    public static boolean isCanvasCover() {
        // Defaults to true, so the canvas hint counts as pending until
        // setIsFirstCanvasCover(false) is stored.
        return getBoolean(KEY_FIRST_CANVAS_COVER, true);
    }

    public static void setIsFirstCanvasCover(boolean first) {
        put(KEY_FIRST_CANVAS_COVER, first);
    }
}
