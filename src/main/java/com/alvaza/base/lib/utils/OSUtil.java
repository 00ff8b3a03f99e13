/*
 * Detects two vendor systems. MIUI is found by reading a system property through reflection on
 * android.os.SystemProperties, and Flyme by a case-insensitive match on Build.DISPLAY. Both checks
 * are static and keep no state.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 识别厂商系统（MIUI、Flyme），用于状态栏深色图标的处理
 */
public class OSUtil {

    /**
     * MIUI：系统属性 ro.miui.ui.version.name 有值
     */
    public static boolean isMiui() {
        // A failed lookup gives null, and isEmpty treats null the same as an empty value, so
        // either one means not MIUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Flyme：系统版本号（Build.DISPLAY）含 Flyme
     */
    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        // Locale.US keeps the lowercasing independent of the device language.
        return display != null && display.toLowerCase(Locale.US).contains("flyme");
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class);
            // The receiver is null because SystemProperties.get(String) is static.
            Object value = get.invoke(null, key);
            return value != null ? value.toString() : null;
        } catch (Throwable e) {
            return null;
        }
    }
}
