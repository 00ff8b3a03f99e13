package com.rd.xpkuisdk;

/**
 * Look of the SDK's screens.
 */
public class SdkConfig {
    /** 0 the title bar shows the page's name, 1 it shows the current mode. */
    private static int titleMode;

    public static int getTitleMode() {
        return titleMode;
    }

    public static void setTitleMode(int mode) {
        titleMode = mode;
    }
}
