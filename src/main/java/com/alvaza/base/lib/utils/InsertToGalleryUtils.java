package com.alvaza.base.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Android 10
 * Add insertTo gallery utils
 * {@link #insertImageToGallery(Context, String, String, String)}
 * {@link #insertVideoToGallery(Context, String, String, String)}
 */
public class InsertToGalleryUtils {
    private static final String TAG = "InsertToGalleryUtils";

    /**
     * check android os version is 10 or higher
     * queryPath from Android 10 scope storage
     *
     * @param context app context
     * @param uri     the context uri. eg: content://media/external/images/media/xx
     * @return the real path that save into gallery
     */
    private static String queryPath(Context context, Uri uri) {
        // Returns null below Q or for a null uri. Callers treat null as "use the path they were
        // given".
        String realPath = null;
        if (uri != null &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LogUtil.i(TAG, "queryPath: " + uri);
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, null,
                    null, null, null);

            if (cursor != null) {
                // If the cursor has several rows, the last row's DATA wins. With no rows, realPath
                // stays null.
                while (cursor.moveToNext()) {
                    realPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    LogUtil.i(TAG, "queryPath: > " + realPath);
                }

                cursor.close();
            }
        }

        return realPath;
    }

    /**
     * Insert android media Gallery.
     *
     * @param context      app context
     * @param mediaPath    user input file path.
     * @param title        media title.
     * @param relativePath gallery dir path. eg: DCIM/ve/,DCIM/ve/ImageGallery,DCIM/ve/VideoGallery
     *                     only used on Android 10.
     * @return users media file path
     * @see #insertImage2Gallery(Context, String, String, String)
     * @see #insertVideo2Gallery(Context, String, String, String)
     */
    public static String insert2Gallery(Context context, String mediaPath, String title, String relativePath) {
        Uri uri = insertToGallery(context, mediaPath, title, relativePath);
        // Below Q this is always null, so the caller's own mediaPath comes back.
        String realPath = queryPath(context, uri);
        // not Android 10 or no path found:
        // return user custom value
        return !TextUtils.isEmpty(realPath) ? realPath : mediaPath;
    }

    /**
     * Insert android media Gallery.
     *
     * @param context      app context
     * @param mediaPath    user input file path.
     * @param title        media title.
     * @param relativePath gallery dir path. eg: DCIM/ve/,DCIM/ve/ImageGallery,DCIM/ve/VideoGallery
     *                     only used on Android 10.
     * @return media content uri
     */
    public static Uri insertToGallery(Context context, String mediaPath, String title, String relativePath) {
        if (TextUtils.isEmpty(mediaPath)) {
            return null;
        }
        // The kind is chosen only by the ending of the string. "Clip.MOV" lowercases to "clip.mov"
        // and goes to video. Every other ending, including a content URI without one, is handled
        // as an image.
        String lowerCase = mediaPath.toLowerCase();
        boolean isVideo = lowerCase.endsWith("mp4") || lowerCase.endsWith("mov");
        return isVideo ? insertVideoToGallery(context, mediaPath, title, relativePath)
                : insertImageToGallery(context, mediaPath, title, relativePath);
    }

    /**
     * Insert android media Gallery.
     *
     * @param context      app context
     * @param mediaPath    user input image file path.
     * @param title        image title.
     * @param relativePath gallery dir path. eg: DCIM/ve/
     *                     only used on Android 10.
     * @return user media file path
     */
    public static String insertImage2Gallery(Context context, String mediaPath, String title, String relativePath) {
        Uri uri = insertImageToGallery(context, mediaPath, title, relativePath);
        String realPath = queryPath(context, uri);
        // not Android 10 or no path found:
        // return user custom value
        return !TextUtils.isEmpty(realPath) ? realPath : mediaPath;
    }

    /**
     * Insert image to android media Gallery.
     *
     * @param context      app context
     * @param mediaPath    user input image path.
     * @param title        image title.
     * @param relativePath gallery dir path. eg: DCIM/ve/ImageGallery
     *                     only used on Android 10.
     * @return image content uri
     */
    public static Uri insertImageToGallery(Context context, String mediaPath, String title, String relativePath) {
        if (TextUtils.isEmpty(mediaPath)) {
            return null;
        }
        Uri uri = null;
        try {
            // The whole bitmap is decoded just to read its size and is recycled after the insert.
            // If decoding fails, bitmap is null, the exception is caught here and null is
            // returned.
            Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
            uri = Inser2GalleryImp.insertMediaToGallery(context,
                    Inser2GalleryImp.IMAGE, mediaPath, title, relativePath, bitmap.getWidth(),
                    bitmap.getHeight(), 0);
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * support Uri parse.
     *
     * @param context   app context
     * @param mediaPath source media path
     * @return the file descriptor, or null if the path is not a uri
     */
    public static FileDescriptor getFileDescriptor(Context context, String mediaPath) {
        // The returned FileDescriptor belongs to a ParcelFileDescriptor that this method does not
        // close.
        ParcelFileDescriptor pfd = openFileDescriptor(context, mediaPath);
        return pfd != null ? pfd.getFileDescriptor() : null;
    }

    // open the uri for reading; null if the path is not a uri or can't be opened. Only strings
    // starting with "content" or "file" open a descriptor, so callers pass a plain path to the
    // retriever instead.
    private static ParcelFileDescriptor openFileDescriptor(Context context, String mediaPath) {
        try {
            return isUri(mediaPath) ? context.getContentResolver().openFileDescriptor(Uri.parse(mediaPath), "r") : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // check isUri
    private static boolean isUri(String path) {
        // The match is on the bare scheme word without "://", so any string beginning with
        // "content" or "file" counts as a uri.
        return !TextUtils.isEmpty(path) && (path.startsWith(ContentResolver.SCHEME_CONTENT)
                || path.startsWith(ContentResolver.SCHEME_FILE));
    }

    /**
     * Insert video to android media Gallery.
     *
     * @param context      app context
     * @param mediaPath    user input video path.
     * @param title        video title.
     * @param relativePath gallery dir path. eg: DCIM/ve/VideoGallery
     *                     only used on Android 10.
     * @return user media file path
     */
    public static String insertVideo2Gallery(Context context, String mediaPath, String title, String relativePath) {
        Uri uri = insertVideoToGallery(context, mediaPath, title, relativePath);
        String realPath = queryPath(context, uri);
        // not Android 10 or no path found:
        // return user custom value
        return !TextUtils.isEmpty(realPath) ? realPath : mediaPath;
    }

    /**
     * Insert video to android media Gallery.
     *
     * @param context      app context
     * @param mediaPath    user input video path.
     * @param title        video title.
     * @param relativePath gallery dir path. eg: DCIM/ve/VideoGallery
     *                     only used on Android 10.
     * @return video content uri
     */
    public static Uri insertVideoToGallery(Context context, String mediaPath, String title, String relativePath) {
        if (TextUtils.isEmpty(mediaPath)) {
            return null;
        }
        // Width, height and duration stay 0 when metadata can't be read, and the video is still
        // inserted.
        int width = 0, height = 0, duration = 0;
        MediaMetadataRetriever retriever = null;
        ParcelFileDescriptor pfd = null;
        try {
            retriever = new MediaMetadataRetriever();
            pfd = openFileDescriptor(context, mediaPath);
            FileDescriptor descriptor = pfd != null ? pfd.getFileDescriptor() : null;
            if (descriptor != null) {
                retriever.setDataSource(descriptor);
            } else {
                retriever.setDataSource(mediaPath);
            }
            // extractMetadata returns null for a missing key, and parseInt then throws. The fields
            // are filled in order, so a missing height after a good width leaves width set and
            // height and duration at 0.
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    // Released on every path, including parse failures.
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Inser2GalleryImp.insertMediaToGallery(context,
                Inser2GalleryImp.VIDEO, mediaPath, title, relativePath, width, height, duration);
    }
}
