/*
 * Gathers CPU facts once and caches them in static fields, then answers whether the native
 * libraries can run here and whether the CPU is x86. It prefers the ABI list from Build and falls
 * back to fields parsed from /proc/cpuinfo. Both query methods call readCpuAllInfo first, so
 * callers need no setup.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * 读取 CPU 信息（/proc/cpuinfo 与系统 ABI），判断原生库是否支持当前 CPU
 */
public class CpuInfoReader {

    /**
     * All fields start as empty values, so a failed read leaves safe defaults instead of nulls.
     */
    private static boolean sReaded = false;
    private static String sProcessor = "";
    private static String sHardware = "";
    private static String sFeatures = "";
    private static String[] sAbis = new String[0];

    /**
     * 读取 CPU 全部信息，只读一次
     */
    public static synchronized void readCpuAllInfo() {
        if (sReaded) {
            return;
        }
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            // The full preferred-first ABI list is used when the platform provides one.
            sAbis = Build.SUPPORTED_ABIS;
        } else if (Build.CPU_ABI != null) {
            // The older two-field form is the fallback. The second ABI may be null, which the
            // query loops skip.
            sAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf(':');
                if (index < 0) {
                    continue;
                }
                // Keys are trimmed and lowercased, so "Processor" and "processor" match alike.
                String key = line.substring(0, index).trim().toLowerCase(Locale.US);
                String value = line.substring(index + 1).trim();
                // A purely numeric value is a core index, not a name, so it is ignored. A later
                // name line overwrites an earlier one.
                if (("processor".equals(key) || "model name".equals(key)) && !isNumber(value)) {
                    sProcessor = value;
                } else if ("hardware".equals(key)) {
                    sHardware = value;
                } else if (("features".equals(key) || "flags".equals(key)) && sFeatures.isEmpty()) {
                    sFeatures = value;
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // The flag is set even when /proc/cpuinfo cannot be read, so the file is never retried.
        sReaded = true;
    }

    private static boolean isNumber(String value) {
        // An empty value is not a number, so an empty name value still passes the check at the
        // processor line.
        if (value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 原生库提供 armeabi-v7a、arm64-v8a、x86 版本；仅 armv5/v6 等旧 CPU 不支持
     */
    public static boolean isSupportedCPU() {
        readCpuAllInfo();
        for (String abi : sAbis) {
            if (abi == null) {
                continue;
            }
            if ("arm64-v8a".equals(abi) || "armeabi-v7a".equals(abi)
                    || "x86".equals(abi) || "x86_64".equals(abi)) {
                return true;
            }
        }
        // When no known ABI matches, SIMD feature names from cpuinfo decide: neon, asimd or sse.
        String features = sFeatures.toLowerCase(Locale.US);
        return features.contains("neon") || features.contains("asimd") || features.contains("sse");
    }

    /**
     * 是否 x86 (x86_64) CPU
     */
    public static boolean isX86CPU() {
        readCpuAllInfo();
        // The first ABI is the preferred one, so a 64-bit x86 device reporting x86_64 first counts
        // as x86.
        if (sAbis.length > 0 && sAbis[0] != null) {
            return sAbis[0].startsWith("x86");
        }
        // The cpuinfo names are used only when no ABI is known.
        String processor = (sProcessor + " " + sHardware).toLowerCase(Locale.US);
        return processor.contains("intel") || processor.contains("x86") || processor.contains("amd");
    }
}
