package com.rd.xpkuisdk;

import android.content.Context;

import com.rd.auth.RdAuth;
import com.rd.xpkuisdk.config.EditConfig;
import com.rd.xpkuisdk.utils.AppConfig;

/**
 * The SDK's settings for its screens: the edit config and the media mode the editor opens in.
 */
public class SdkEntry {
    private static final SdkEntry INSTANCE = new SdkEntry();
    /** 0 videos and pictures, 1 pictures only. */
    private static int mediaMode;
    private EditConfig editConfig = new EditConfig();

    public static SdkEntry getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the SDK up for the app: its licence is checked with the app's key and secret (RdAuth),
     * which each export asks, and its settings are made.
     */
    public static void initialize(Context context, String appKey, String appSecret) {
        RdAuth.init(context.getApplicationContext(), appKey, appSecret);
        AppConfig.init();
    }

    public EditConfig getEditConfig() {
        return editConfig;
    }

    public void setEditConfig(EditConfig config) {
        editConfig = config != null ? config : new EditConfig();
    }

    public static int getMediaMode() {
        return mediaMode;
    }

    public static void setMediaMode(int mode) {
        mediaMode = mode;
    }
}
