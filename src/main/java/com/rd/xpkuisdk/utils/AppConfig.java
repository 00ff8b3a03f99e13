package com.rd.xpkuisdk.utils;

/**
 * The SDK's run-time settings and flags, kept for the process.
 */
public class AppConfig {
    /** The preview frames' width over height. */
    public static float aspectRatio = 16f / 9f;
    public static float defaultAspectRatio = aspectRatio;
    public static float previewAspectRatio = aspectRatio;
    public static float previewRatio = aspectRatio;

    private static boolean initialized;
    private static boolean hintEnabled = true;
    private static boolean guideShown;
    private static boolean saving;
    private static boolean hardwareChecked;
    /** Set when a hardware-encoded export failed: later exports encode in software. */
    private static boolean hardwareBlocked;

    public static void init() {
        initialized = true;
    }

    public static void initialize() {
        init();
    }

    public static boolean isEnabled() {
        return initialized;
    }

    public static boolean isHintEnabled() {
        return hintEnabled;
    }

    public static void setHintEnabled(boolean enabled) {
        hintEnabled = enabled;
    }

    public static void disableHint() {
        hintEnabled = false;
    }

    public static boolean isGuideShown() {
        return guideShown;
    }

    public static void setGuideShown(boolean shown) {
        guideShown = shown;
    }

    public static boolean isSaving() {
        return saving;
    }

    public static void setSaving(boolean value) {
        saving = value;
    }

    /**
     * Set while a save runs; a save that ends while it is still set (the process died in it)
     * blocks the hardware encoder from then on.
     */
    public static void setHardwareChecked(boolean checked) {
        hardwareChecked = checked;
    }

    public static boolean isHardwareChecked() {
        return hardwareChecked;
    }

    public static boolean isHardwareBlocked() {
        return hardwareBlocked;
    }

    public static void setHardwareBlocked(boolean blocked) {
        hardwareBlocked = blocked;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
