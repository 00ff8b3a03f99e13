/*
 * Queries the external audio media store for rows flagged as music and turns each into an Audio.
 * Rows whose path is empty, or whose file no longer exists, are skipped. The list is then sorted
 * with the helper's comparator. Any exception during the query is printed, and the songs read up
 * to that point are still returned.
 */
package com.pelvovik.demo.musicvideo.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvovik.demo.musicvideo.mode.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 读取媒体库中的歌曲
 */
public class AudioUtils {

    /**
     * getAllSongs reads the cursor by index 0 to 7 in exactly this column order, so inserting or
     * reordering a column here shifts every read.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.MIME_TYPE
    };

    /**
     * 全部歌曲（只取音乐、文件存在的），按 sortHelper 排序
     */
    public static ArrayList<Audio> getAllSongs(Context context, FileSortHelper sortHelper) {
        ArrayList<Audio> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        // The IS_MUSIC = 1 selection keeps only rows the media store marks as music. The
        // try-with-resources block closes the cursor even on exceptions.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, MediaStore.Audio.Media.IS_MUSIC + "=?", new String[]{"1"}, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(3);
                    // The media store can still list files that were deleted from storage, so each
                    // path is checked on disk.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        continue;
                    }
                    list.add(new Audio(cursor.getLong(0), cursor.getString(1), cursor.getString(2), path,
                            cursor.getLong(4), cursor.getLong(5), cursor.getLong(6), cursor.getString(7)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no helper, the list keeps the order the cursor returned, because the query passes
        // no sort order.
        if (sortHelper != null) {
            Collections.sort(list, sortHelper.getComparator());
        }
        return list;
    }
}
