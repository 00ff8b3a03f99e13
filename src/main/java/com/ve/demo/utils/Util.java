/*
 * Reports the AlvaZa SDK version, either as is or with a leading V.
 */
package com.ve.demo.utils;

import com.alvaza.AlvaZa;

/**
 * 演示应用的工具
 */
public class Util {

    /**
     * SDK 版本号
     */
    public static String getVersion() {
        return AlvaZa.getVersion();
    }

    /**
     * 设置页显示的版本号
     */
    public static String getVersionNew() {
        return "V" + getVersion();
    }
}
