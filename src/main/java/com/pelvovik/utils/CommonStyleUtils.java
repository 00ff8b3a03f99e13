/*
 * Holds the preview area's pixel size in two shared static fields, which each call to init
 * overwrites.
 */
package com.pelvovik.utils;

/**
 * 预览区域的大小 (像素), 由预览界面布局完成后设置
 */
public class CommonStyleUtils {

    public static float previewWidth;
    public static float previewHeight;

    public static void init(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }
}
