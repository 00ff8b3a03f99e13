package com.pelvovik.utils;

import android.content.Context;
import android.net.Uri;

/**
 * uri 与路径: 交给核心库的 UriUtils, context 为 null 时用 SDK 的 context
 */
public class UriUtils {

    public static boolean isUri(String path) {
        return com.alvaza.utils.UriUtils.isUri(path);
    }

    /**
     * @return uri 对应的路径; 不是 uri 时原样返回
     */
    public static String getAbsolutePath(Context context, String path) {
        if (path == null) {
            return null;
        }
        return com.alvaza.utils.UriUtils.getAbsolutePath(context != null ? context : Utils.getContext(), path);
    }

    public static String getAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        return com.alvaza.utils.UriUtils.getUriLegacyPath(context != null ? context : Utils.getContext(), uri);
    }
}
