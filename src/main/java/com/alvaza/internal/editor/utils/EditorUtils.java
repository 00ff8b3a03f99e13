package com.alvaza.internal.editor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvaza.internal.filterutil.SpeedCurveSample;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.internal.PathUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the editor: smart paths (a file path or a content URI written as a string), mime
 * types, alignment and angle maths, and the debug and log settings given at initialization.
 */
public class EditorUtils {

    private static final String TAG = "EditorUtils";
    private static Context sContext;
    private static boolean sDebuggable;

    /**
     * @param context    application context
     * @param debuggable whether debug logging is on
     * @param pathUtils  the SDK's working folders; the native log goes to its log folder
     */
    public static void initialize(Context context, boolean debuggable, PathUtils pathUtils) {
        sContext = context == null ? null : context.getApplicationContext();
        sDebuggable = debuggable;
    }

    public static boolean getDebuggable() {
        return sDebuggable;
    }

    /**
     * @return the folder the native log is written into, or null before the paths are set up
     */
    public static String getFileLogPath() {
        if (PathUtils.getRdRootPath() == null) {
            return null;
        }
        return PathUtils.getRdLogPath();
    }

    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Rounds value down to a multiple of align; an align of 1 or less leaves it unchanged.
     * For example 1079 with 2 gives 1078, 1000 with 16 gives 992.
     */
    public static int alignValue(int value, int align) {
        if (align <= 1) {
            return value;
        }
        return value - value % align;
    }

    public static float degreesToRadians(float degrees) {
        return (float) (degrees * Math.PI / 180.0);
    }

    public static float radiansToDegrees(float radians) {
        return (float) (radians * 180.0 / Math.PI);
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Whether a method of this name is on the calling thread's stack.
     */
    public static boolean checkStackMethod(String methodName) {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            if (TextUtils.equals(element.getMethodName(), methodName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The playing length of a media of durationMs milliseconds under a speed curve.
     *
     * @return the length in milliseconds
     */
    public static long getDurationForSpeedCurve(List<SpeedCurvePoint> points, long durationMs) {
        if (points == null || points.isEmpty()) {
            return durationMs;
        }
        long[] length = new long[1];
        SpeedCurveSample.toBytes(points, durationMs, length, true);
        return length[0];
    }

    /**
     * Returns the URI a smart path stands for, or null when it is a plain file path.
     */
    public static Uri parseSmartPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.startsWith(ContentResolver.SCHEME_CONTENT + ":")
                || lower.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + ":")) {
            return Uri.parse(path);
        }
        return null;
    }

    /**
     * The path the engine is given: a file URI becomes its file path; a content URI is kept
     * (the engine opens it through the open-file message) unless it has a readable file behind
     * it.
     */
    public static String getSmartUriPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (path.toLowerCase(Locale.ROOT).startsWith(ContentResolver.SCHEME_FILE + "://")) {
            String filePath = Uri.parse(path).getPath();
            return filePath == null ? path : filePath;
        }
        Uri uri = parseSmartPath(path);
        if (uri != null && context != null
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String legacy = getUriLegacyPath(context, uri);
            if (!TextUtils.isEmpty(legacy) && new File(legacy).canRead()) {
                return legacy;
            }
        }
        return path;
    }

    /**
     * The file path behind a URI, from its file scheme or the media store's data column; null
     * when there is none.
     */
    public static String getUriLegacyPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (context == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getUriLegacyPath: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The mime type of a smart path, from the content resolver for a URI, otherwise from the
     * file extension; "" when unknown.
     */
    public static String getMimeType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        Uri uri = parseSmartPath(path);
        if (uri != null && sContext != null) {
            String type = sContext.getContentResolver().getType(uri);
            if (type != null) {
                return type;
            }
        }
        String name = uri != null ? uri.getLastPathSegment() : path;
        String extension = MimeTypeMap.getFileExtensionFromUrl(name);
        if (TextUtils.isEmpty(extension) && name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                extension = name.substring(dot + 1);
            }
        }
        if (TextUtils.isEmpty(extension)) {
            return "";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        return type == null ? "" : type;
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) an image's exif orientation asks for.
     */
    public static int getImageExifRotate(Context context, String path) {
        InputStream stream = null;
        try {
            ExifInterface exif;
            Uri uri = parseSmartPath(path);
            if (uri != null && context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stream = context.getContentResolver().openInputStream(uri);
                if (stream == null) {
                    return 0;
                }
                exif = new ExifInterface(stream);
            } else {
                exif = new ExifInterface(path);
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The app's version name and code and the size of its package file, as one line the engine
     * logs with its initialization.
     */
    public static String getFormatPackageSizeInfo(Context context) {
        String versionName = "";
        long versionCode = 0;
        long size = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            ApplicationInfo appInfo = context.getApplicationInfo();
            if (appInfo != null && appInfo.sourceDir != null) {
                size = new File(appInfo.sourceDir).length();
            }
        } catch (Exception e) {
            Log.w(TAG, "getFormatPackageSizeInfo: " + e.getMessage());
        }
        return String.format(Locale.ENGLISH, "%s(%d)-%d", versionName, versionCode, size);
    }
}
