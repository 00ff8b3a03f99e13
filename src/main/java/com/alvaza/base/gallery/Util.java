/*
 * Closes a Closeable and does nothing when it is null or when close throws an IOException.
 */
package com.alvaza.base.gallery;

import java.io.Closeable;
import java.io.IOException;

/**
 * 媒体库读取的小工具
 */
public class Util {

    /**
     * 关闭，忽略 null 与关闭时的异常
     */
    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
