/*
 * Stand-in for MNNKit (com.alibaba.android.mnnkit), the face detection and hand gesture SDK, which
 * no Maven repository serves: only the members the camera calls. There is no usage monitor to
 * switch; the flag is only kept.
 */
package com.alibaba.android.mnnkit.monitor;

public class MNNMonitor {
    private static boolean sEnable = true;

    public static void setMonitorEnable(boolean enable) {
        sEnable = enable;
    }

    public static boolean isMonitorEnable() {
        return sEnable;
    }
}
