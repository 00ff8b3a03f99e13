/*
 * Holds the editing SDK's UI and export configurations and keeps them in shared preferences as
 * parcel strings. The constructor restores each one and falls back to a fresh Builder value when
 * nothing can be read. initConfiguration writes a non-null value to preferences before replacing
 * the in-memory copy, so a later instance reads back the last saved one. The getters return only
 * the in-memory copies. initSpeechRecognition leaves this state alone and hands its arguments
 * straight to the static setters of the speech-to-text models.
 */
package com.pelvovik.api;

import android.content.SharedPreferences;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.ParcelableUtils;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.mvp.model.Audio2TextModel;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.utils.AppConfiguration;

/**
 * 编辑 SDK 的配置总入口
 */
public final class SdkService {

    /**
     * Keys for the stored configurations; renaming one leaves the earlier saved value unread, so
     * the Builder default is used instead.
     */
    private static final String KEY_UI_CONFIGURATION = "pelvovik_ui_configuration_key";
    private static final String KEY_EXPORT_CONFIGURATION = "pelvovik_export_configuration_key";

    private UIConfiguration mUIConfig;
    private ExportConfiguration mExportConfig;

    /**
     * Each config falls back to its Builder default when nothing is stored.
     */
    SdkService() {
        // Both reads use the same preferences object; when it is null, each configuration starts
        // from its default with no error.
        mUIConfig = restoreObject(AppConfiguration.getSharedPreferences(), KEY_UI_CONFIGURATION,
                new UIConfiguration.Builder().get(), UIConfiguration.CREATOR);
        mExportConfig = restoreObject(AppConfiguration.getSharedPreferences(), KEY_EXPORT_CONFIGURATION,
                new ExportConfiguration.Builder().get(), ExportConfiguration.CREATOR);
    }

    /**
     * 初始化配置; null 的一项保持原样
     */
    public void initConfiguration(ExportConfiguration exportConfig, UIConfiguration uiConfig) {
        if (exportConfig != null) {
            // The value is saved before the field is set, so the stored copy and the in-memory one
            // match; without preferences only the field changes.
            saveObject(AppConfiguration.getSharedPreferences(), KEY_EXPORT_CONFIGURATION, exportConfig);
            mExportConfig = exportConfig;
        }
        if (uiConfig != null) {
            saveObject(AppConfiguration.getSharedPreferences(), KEY_UI_CONFIGURATION, uiConfig);
            mUIConfig = uiConfig;
        }
    }

    /**
     * 语音识别 (AI 字幕、AI 歌词): 识别服务器的地址与固定的密钥; tokenCallback 不为 null 时每次识别前取临时密钥.
     * 都没有时 AI 字幕与 AI 歌词不可用
     */
    public void initSpeechRecognition(String server, String secretId, String secretKey, TokenCallback tokenCallback) {
        // All three setters are called every time, null arguments included, unlike
        // initConfiguration, which skips a null argument.
        Audio2TextModel.setServer(server);
        SubtitleFragmentModel.setSecret(secretId, secretKey);
        SubtitleFragmentModel.setTokenCallback(tokenCallback);
    }

    public UIConfiguration getUIConfig() {
        return mUIConfig;
    }

    public ExportConfiguration getExportConfig() {
        return mExportConfig;
    }

    /**
     * With null preferences the value is not persisted and no error is reported.
     */
    private static <T extends Parcelable> void saveObject(SharedPreferences preferences, String key, T value) {
        if (preferences != null) {
            preferences.edit().putString(key, ParcelableUtils.toParcelStr(value)).apply();
        }
    }

    private static <T extends Parcelable> T restoreObject(SharedPreferences preferences, String key, T defaultValue,
                                                          Parcelable.Creator<T> creator) {
        if (preferences == null) {
            return defaultValue;
        }
        // A missing key passes an empty string to the parser, and whenever the parser gives back
        // null the default is returned.
        T value = ParcelableUtils.toParcelObj(preferences.getString(key, ""), creator);
        return value == null ? defaultValue : value;
    }
}
