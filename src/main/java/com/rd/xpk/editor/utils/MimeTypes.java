/*
 * Maps a file extension to a mime type, checking a fixed table of video, audio and image types
 * first and falling back to the platform MimeTypeMap. The table is loaded once when the class
 * initializes.
 */
package com.rd.xpk.editor.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

/**
 * The mime type of a file extension: the media types the editor opens, then the system's table.
 */
public final class MimeTypes {
    /**
     * The keys are lower-case extensions without a dot, because getMimeType lower-cases its input
     * before the lookup.
     */
    private static final HashMap<String, String> types = new HashMap<>();

    static {
        String[][] table = {
                {"mp4", "video/mp4"}, {"m4v", "video/mp4"}, {"3gp", "video/3gpp"}, {"3g2", "video/3gpp2"},
                {"mov", "video/quicktime"}, {"mkv", "video/x-matroska"}, {"webm", "video/webm"},
                {"avi", "video/avi"}, {"flv", "video/x-flv"}, {"ts", "video/mp2ts"}, {"wmv", "video/x-ms-wmv"},
                {"mpg", "video/mpeg"}, {"mpeg", "video/mpeg"},
                {"mp3", "audio/mpeg"}, {"aac", "audio/aac"}, {"m4a", "audio/mp4"}, {"wav", "audio/x-wav"},
                {"amr", "audio/amr"}, {"ogg", "audio/ogg"}, {"flac", "audio/flac"}, {"wma", "audio/x-ms-wma"},
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"}
        };
        // Each row is an {extension, type} pair put in order, so an extension listed twice would
        // keep its last type.
        for (String[] entry : table) {
            types.put(entry[0], entry[1]);
        }
    }

    private MimeTypes() {
    }

    /**
     * Null for an extension nobody knows.
     */
    public static String getMimeType(String extension) {
        if (extension == null) {
            return null;
        }
        // Locale.US keeps case folding independent of the device language, so "AVI" becomes "avi"
        // even where the default locale maps "I" to a different lower-case letter.
        String ext = extension.toLowerCase(Locale.US);
        String type = types.get(ext);
        // For example, "MKV" comes back as "video/x-matroska" from the table, while an extension
        // missing from the table goes to the platform table, which may also return null.
        return type != null ? type : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
