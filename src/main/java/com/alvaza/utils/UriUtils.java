package com.alvaza.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alvaza.internal.editor.utils.EditorUtils;

/**
 * URI转换路径工具类
 */

public class UriUtils {

    /**
     * 通过uri的出path
     *
     * @param context : context
     * @param uri     : uri
     * @return : path
     */
    public static String getAbsolutePath(Context context, String uri) {
        // Unlike isUri, a null uri is not checked here. Any string starting with "content" or
        // "file" is parsed as a Uri; anything else is returned as a plain path.
        if (uri.startsWith("content") || uri.startsWith("file"))
            return getUriLegacyPath(context, Uri.parse(uri));
        else
            return uri;
    }

    /**
     * 是否是一个uri
     *
     * @param uri : uri
     * @return : isUri
     */
    public static boolean isUri(String uri) {
        // Null or empty input gives false.
        return !TextUtils.isEmpty(uri) && (uri.startsWith("content") || uri.startsWith("file"));
    }

    /**
     * 通过uri的出path
     *
     * @param context : context
     * @param uri     : uri
     * @return : path
     */
    public static String getUriLegacyPath(Context context, Uri uri) {
        return EditorUtils.getUriLegacyPath(context, uri);
    }

}
