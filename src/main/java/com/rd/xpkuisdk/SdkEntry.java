package com.rd.xpkuisdk;

import com.rd.xpkuisdk.config.EditConfig;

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
