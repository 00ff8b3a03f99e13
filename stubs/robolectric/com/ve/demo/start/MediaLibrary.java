package com.ve.demo.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.alvaza.internal.editor.MediaFileReader;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media library (the MediaStore provider, authority "media"), under Robolectric: it lists
 * the files it is given as pictures, videos or audio by their extension, each with its id (its place in the list,
 * from 1), path, name, date and length (a WAV's or MP4's, read by MediaFileReader; 0 when it can't be read), in the
 * order asked ("column [DESC]"), and opens a file by its content uri.
 */
public class MediaLibrary extends ContentProvider {

    private static final List<File> sFiles = new ArrayList<>();

    /**
     * The device holds these files (their paths).
     */
    public static void install(List<String> paths) {
        sFiles.clear();
        for (String path : paths) {
            if (!path.isEmpty()) {
                sFiles.add(new File(path));
            }
        }
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    }

    /**
     * "images", "video" or "audio" by the file's extension, null for another file
     */
    private static String kind(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.matches("png|jpe?g|webp|gif|bmp")) {
            return "images";
        } else if (ext.matches("mp4|mov|3gp|mkv|webm")) {
            return "video";
        } else if (ext.matches("wav|mp3|m4a|aac|ogg|flac")) {
            return "audio";
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        List<String> segments = uri.getPathSegments();
        long only = segments.isEmpty() ? -1 : parseId(segments.get(segments.size() - 1));
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < sFiles.size(); i++) {
            if (segments.contains(kind(sFiles.get(i))) && (only <= 0 || only == i + 1)) {
                ids.add(i + 1);
            }
        }
        // "column [DESC]": the rows in that column's order
        if (order != null && !order.trim().isEmpty()) {
            String[] by = order.trim().split("\\s+");
            Comparator<Integer> comparator = (a, b) -> compare(value(by[0], sFiles.get(a - 1), a), value(by[0], sFiles.get(b - 1), b));
            ids.sort(by.length > 1 && by[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int id : ids) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                row[c] = value(columns[c], sFiles.get(id - 1), id);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        return a == null || b == null ? 0 : ((Comparable<Object>) a).compareTo(b);
    }

    private static long parseId(String segment) {
        try {
            return Long.parseLong(segment);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Object value(String column, File file, int id) {
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DATA:
                return file.getAbsolutePath();
            case MediaStore.MediaColumns.TITLE:
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return file.getName();
            case MediaStore.MediaColumns.DATE_MODIFIED:
            case MediaStore.MediaColumns.DATE_ADDED:
                return file.lastModified() / 1000;
            case MediaStore.MediaColumns.DURATION:
                MediaFileReader reader = MediaFileReader.open(file.getAbsolutePath());
                return reader == null ? 0 : reader.durationMs;
            case MediaStore.MediaColumns.SIZE:
                return file.length();
            default:
                return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= sFiles.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(sFiles.get(index), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
