/*
 * Loads an image for the engine in two decodes. The first reads only the size, and a power-of-two
 * sample size is chosen from it. The second decodes the pixels at that scale from a freshly opened
 * stream. getImageStream resolves the smart path for both decodes, and decode closes each stream
 * it opens. Any I/O failure or memory exhaustion answers null instead of reaching the engine.
 */
package com.alvaza.internal.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Answers the engine's request to load an image: obj is the image's smart path, arg1 and arg2
 * the largest width and height wanted (0 for no limit); the answer is the decoded Bitmap, or
 * null.
 */
public class LoadImageMsgListener implements EnhanceVideoEditor.GlobalMessageListener {

    private static final String TAG = "LoadImageMsgListener";
    private static final String ASSET_PREFIX = "asset://";
    private static final String ANDROID_ASSET_PREFIX = "file:///android_asset/";
    static final int GLOBAL_MSG_LOAD_IMAGE = 3;

    @Override
    public int getWhat() {
        return GLOBAL_MSG_LOAD_IMAGE;
    }

    @Override
    public Object onHandleMessage(int maxWidth, int maxHeight, Object obj) {
        if (!(obj instanceof String)) {
            return null;
        }
        Context context = EnhanceVideoEditor.getContext();
        String path = (String) obj;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass decodes only the header: it fills outWidth and outHeight without
            // allocating pixels, and decode returns null for it.
            options.inJustDecodeBounds = true;
            decode(context, path, options);
            // A width or height of zero or less means the data could not be read as an image, so
            // the second decode is not tried.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // The sample size stays 1 when either limit is 0, so the image is decoded at full
            // size.
            int sampleSize = 1;
            if (maxWidth > 0 && maxHeight > 0) {
                // Doubles while halving once more still keeps both sides at or above the limits,
                // so the result is never smaller than asked. For 4000x3000 with limits 1000x700:
                // at 1, 2000x1500 passes; at 2, 1000x750 passes; at 4, 500x375 fails, so 4 gives
                // 1000x750.
                while (options.outWidth / (sampleSize * 2) >= maxWidth
                        && options.outHeight / (sampleSize * 2) >= maxHeight) {
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A new stream is opened here because the first pass closed its own.
            return decode(context, path, options);
        } catch (IOException | OutOfMemoryError e) {
            Log.e(TAG, "load image failed: " + path + ", " + e);
            return null;
        }
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) throws IOException {
        InputStream stream = getImageStream(context, path);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            // The stream cannot be null here: every branch of getImageStream returns an open
            // stream or throws.
            stream.close();
        }
    }

    /**
     * Opens an image by its smart path: a content URI through the content resolver, an asset
     * path from the app's assets, anything else as a file.
     */
    public static InputStream getImageStream(Context context, String path) throws IOException {
        if (path == null) {
            throw new IOException("null path");
        }
        Uri uri = EditorUtils.parseSmartPath(path);
        if (uri != null) {
            if (context == null) {
                throw new IOException("No context to open " + path);
            }
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream == null) {
                throw new IOException("Can't open " + path);
            }
            return stream;
        }
        // Content and resource URIs were already taken above, so only the asset prefixes are left
        // to check here.
        if (path.startsWith(ASSET_PREFIX) || path.startsWith(ANDROID_ASSET_PREFIX)) {
            if (context == null) {
                throw new IOException("No context to open " + path);
            }
            String name = path.startsWith(ASSET_PREFIX) ? path.substring(ASSET_PREFIX.length())
                    : path.substring(ANDROID_ASSET_PREFIX.length());
            // "asset:///a.png" names the asset "a.png" as "asset://a.png" does
            return context.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
        }
        // A file URI becomes its path, with percent escapes decoded by Uri.getPath.
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return new FileInputStream(path);
    }
}
