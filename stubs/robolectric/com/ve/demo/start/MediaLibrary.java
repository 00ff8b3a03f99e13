package com.ve.demo.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alvaza.internal.editor.MediaFileReader;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media library (the MediaStore provider, authority "media") under Robolectric: one table of
 * the files it is given (install; by their extension pictures, videos or audio, with what the media scanner reads:
 * path, name, size, dates, and what MediaFileReader reads of a picture's size or a WAV's or MP4's length) and those
 * the app inserts. Queries on the images, video, audio and files collections (or one item by id, from 1 in the order
 * given) answer with the caller's columns, selection, arguments and order (ties in the order given); an inserted item
 * is dated as it is inserted, and one with no path is a file on the external storage (its relative path and name), as
 * the system keeps it; an item opens as its file; it makes no thumbnails.
 */
public class MediaLibrary extends ContentProvider {
    private static final int IMAGE = 1, AUDIO = 2, VIDEO = 3;
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " title TEXT, _display_name TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, duration INTEGER, width INTEGER, height INTEGER,"
                + " orientation INTEGER DEFAULT 0, artist TEXT DEFAULT '<unknown>', album TEXT, is_music INTEGER,"
                + " bucket_id INTEGER, bucket_display_name TEXT, description TEXT, relative_path TEXT,"
                + " is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /**
     * The device holds these files (their paths).
     */
    public static void install(List<String> paths) {
        MediaLibrary library = Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        for (String path : paths) {
            if (!path.isEmpty()) {
                library.scan(new File(path).getAbsoluteFile());
            }
        }
    }

    private static int type(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.contains("images") ? IMAGE : path.contains("audio") ? AUDIO : path.contains("video") ? VIDEO : 0;
    }

    /**
     * The collection's (and item's) condition joined to the caller's.
     */
    private static String where(Uri uri, String selection, List<String> args) {
        StringBuilder where = new StringBuilder("1");
        int type = type(uri);
        if (type != 0) {
            where.append(" AND media_type = ?");
            args.add(0, String.valueOf(type));
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            where.append(" AND _id = ?");
            args.add(type != 0 ? 1 : 0, last);
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND (").append(selection).append(")");
        }
        return where.toString();
    }

    private static List<String> args(String[] selectionArgs) {
        return new ArrayList<>(selectionArgs == null ? new ArrayList<String>() : Arrays.asList(selectionArgs));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection); // no thumbnails made
        }
        List<String> args = args(selectionArgs);
        String where = where(uri, selection, args);
        return mDb.query("files", projection, where, args.toArray(new String[0]), null, null,
                TextUtils.isEmpty(sortOrder) ? null : sortOrder + ", _id");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor item = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!item.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(item.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor item = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return item.moveToFirst() ? item.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", type(uri));
        // the system dates the item (in seconds) as it takes it, unless the app gives its dates
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        if (row.getAsString("_data") == null && row.getAsString("_display_name") != null) {
            // the system keeps the item as a file on the external storage: its relative path (by default the
            // collection's folder) and its name
            String folder = row.getAsString("relative_path") != null ? row.getAsString("relative_path")
                    : type(uri) == IMAGE ? Environment.DIRECTORY_PICTURES : type(uri) == VIDEO ? Environment.DIRECTORY_MOVIES
                    : type(uri) == AUDIO ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_DOWNLOADS;
            File file = new File(new File(Environment.getExternalStorageDirectory(), folder), row.getAsString("_display_name"));
            file.getParentFile().mkdirs();
            row.put("_data", file.getPath());
            row.put("relative_path", folder);
        }
        return ContentUris.withAppendedId(uri, mDb.insert("files", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        return mDb.delete("files", where(uri, selection, args), args.toArray(new String[0]));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = args(selectionArgs);
        return mDb.update("files", values, where(uri, selection, args), args.toArray(new String[0]));
    }

    /**
     * Adds a file with what the media scanner reads of it.
     */
    private void scan(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        int type;
        String mime;
        if (Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp").contains(ext)) {
            type = IMAGE;
            mime = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        } else if (Arrays.asList("wav", "mp3", "m4a", "aac", "ogg", "flac").contains(ext)) {
            type = AUDIO;
            mime = ext.equals("wav") ? "audio/x-wav" : ext.equals("mp3") ? "audio/mpeg" : "audio/" + ext;
        } else if (Arrays.asList("mp4", "3gp", "mkv", "mov", "webm").contains(ext)) {
            type = VIDEO;
            mime = "video/" + (ext.equals("mov") ? "quicktime" : ext);
        } else {
            return;
        }
        ContentValues row = new ContentValues();
        row.put("media_type", type);
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", name);
        row.put("mime_type", mime);
        row.put("_size", file.length());
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        row.put("datetaken", file.lastModified());
        File parent = file.getParentFile();
        row.put("bucket_id", parent == null ? 0 : parent.getPath().hashCode());
        row.put("bucket_display_name", parent == null ? "" : parent.getName());
        MediaFileReader info = MediaFileReader.open(file.getPath());
        if (info != null) {
            row.put("width", info.width);
            row.put("height", info.height);
            row.put("duration", info.durationMs);
        }
        if (type == AUDIO) {
            row.put("is_music", 1);
        }
        mDb.insert("files", null, row);
    }
}
