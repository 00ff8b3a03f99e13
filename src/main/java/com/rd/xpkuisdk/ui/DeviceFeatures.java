/*
 * Keeps one process-wide bit mask of hidden editor functions; each isXHidden query tests a single
 * bit of the mask last given to setHidden.
 */
package com.rd.xpkuisdk.ui;

/**
 * Which of the editor's functions the caller has hidden. All show by default.
 */
public class DeviceFeatures {
    /**
     * Each flag is its own bit, so flags combine with |: SPEED | COPY is 4 | 128 = 132.
     */
    public static final int AUDIO = 1, SORT = 1 << 1, SPEED = 1 << 2, EDIT = 1 << 3, INTERCEPT = 1 << 4,
            SPLIT = 1 << 5, REVERSE = 1 << 6, COPY = 1 << 7, DURATION = 1 << 8, MUSIC = 1 << 9, EXT_PHOTO = 1 << 10;
    private static int hidden;

    public static void setHidden(int flags) {
        // Replaces the whole mask, so a flag left out of flags shows again; 0 shows everything.
        hidden = flags;
    }

    private static boolean isHidden(int flag) {
        // Any overlap counts: with hidden 132, isHidden(SPEED) gives 132 & 4 = 4, true, and
        // isHidden(SORT) gives 0, false.
        return (hidden & flag) != 0;
    }

    public static boolean isAudioButtonHidden() {
        return isHidden(AUDIO);
    }

    public static boolean isSortHidden() {
        return isHidden(SORT);
    }

    public static boolean isSpeedHidden() {
        return isHidden(SPEED);
    }

    public static boolean isEditHidden() {
        return isHidden(EDIT);
    }

    public static boolean isInterceptHidden() {
        return isHidden(INTERCEPT);
    }

    public static boolean isSplitHidden() {
        return isHidden(SPLIT);
    }

    public static boolean isReverseHidden() {
        return isHidden(REVERSE);
    }

    public static boolean isCopyHidden() {
        return isHidden(COPY);
    }

    public static boolean isDurationHidden() {
        return isHidden(DURATION);
    }

    public static boolean isMusicHidden() {
        return isHidden(MUSIC);
    }

    public static boolean isExtPhotoHidden() {
        return isHidden(EXT_PHOTO);
    }
}
