/*
 * Registers an image or video file with the Android media store and returns the content Uri of the
 * new row. insertMediaToGallery gets its column values from createContentValue and picks the video
 * or image collection from the type constant. It then takes one of two paths. On Android 10 and
 * later, a file under the app's external files parent directory is copied into a new pending row
 * by save2DCIM. Otherwise the row points at the file's absolute path and a media scanner broadcast
 * follows.
 */
package com.alvaza.base.lib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

class Inser2GalleryImp {
    private static final String TAG = "Inser2GalleryImp";

    /**
     * IMAGE and VIDEO pick both the collection and the column set; any other value makes
     * insertMediaToGallery return null.
     */
    static final int IMAGE = 0x0;
    static final int VIDEO = 0x1;

    /**
     * Title, artist and description all take the same title string, DATE_TAKEN is the current time
     * in milliseconds as a string, and the display name is the file name. VIDEO adds an mp4 mime
     * type, width, height and duration; IMAGE adds a jpeg mime type, width and height. A type that
     * is neither constant gets no mime type or size columns.
     */
    private static ContentValues createContentValue(int isVideo, File file,
                                                    int width, int height, int durarion, String title) {
        ContentValues values = new ContentValues();
        String mimeType;
        values.put(MediaStore.MediaColumns.TITLE, title);
        if (isVideo == VIDEO) {
            mimeType = "video/mp4";
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.Video.Media.WIDTH, width);
            values.put(MediaStore.Video.Media.HEIGHT, height);
            values.put(MediaStore.MediaColumns.DURATION, durarion);
        } else if (isVideo == IMAGE) {
            mimeType = "image/jpeg";
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.Media.WIDTH, width);
            values.put(MediaStore.Images.Media.HEIGHT, height);
        }
        values.put(MediaStore.Audio.Albums.ARTIST, title);
        values.put(MediaStore.MediaColumns.DATE_TAKEN,
                String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, title);

        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        return values;
    }

    static Uri insertMediaToGallery(Context context, int isVideo, String path,
                                    String title, String relativePath, int width, int height, int duration) {
        LogUtil.d(TAG, "insertMediaToGallery: " + path);
        if (TextUtils.isEmpty(path))
            return null;
        File file = new File(path);
        ContentValues values = createContentValue(isVideo, file, width, height,
                duration, title);

        Uri uri = null;
        if (isVideo == VIDEO)
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        else if (isVideo == IMAGE)
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The Uri is null here only when isVideo matched neither constant.
        if (uri == null)
            return null;
        // check android 10,save media pic and video into private zone return uri is private.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                file.getAbsolutePath().startsWith(context.getExternalFilesDir(null).getParent())) {
            // getExternalFilesDir(null) is the app's files directory, so its parent covers every
            // path under the app's own external data directory.
            return save2DCIM(context, uri, file, values,relativePath);
        }
        // On this path no bytes are copied; the row refers to the existing file through DATA.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        Uri uri1 = context.getContentResolver().insert(uri, values);
        // The scan broadcast is sent only when the insert returned a row.
        if (uri1 != null)
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri1));

        return uri1;
    }

    /**
     * Inserts a pending row, streams the file's bytes into it, then clears the pending flag and
     * deletes the source. If openOutputStream returns null, nothing is copied, the row stays
     * pending, the source is kept and the Uri is still returned.
     */
    private static Uri save2DCIM(Context context, Uri uri, File file, ContentValues values, String relativePath) {
        if (uri == null) {
            return null;
        }
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                TextUtils.isEmpty(relativePath) ? Environment.DIRECTORY_DCIM + "/ve" : relativePath);
        // The row is hidden from other apps while IS_PENDING is 1, until the copy below finishes.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri insertUri = resolver.insert(uri, values);
        if (insertUri != null) {
            BufferedInputStream bis = null;
            OutputStream os = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                os = resolver.openOutputStream(insertUri);
                if (os != null) {
                    byte[] buffer = new byte[1024 * 4];
                    int read;
                    while ((read = bis.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                    os.flush();
                    // update pending flag to notify system gallery complete.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    // The same values object is reused, so every column is written again along
                    // with IS_PENDING 0.
                    resolver.update(insertUri, values, null, null);
                    // delete private files
                    FileUtils.deleteAll(file);
                }
            } catch (IOException e) {
                // On IOException the new row is removed and the source file is not deleted.
                // null is returned.
                e.printStackTrace();
                resolver.delete(insertUri, null, null);
                insertUri = null;
            } finally {
                // Both streams are closed whether or not the copy succeeded; close errors are only
                // printed.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return insertUri;
    }
}
