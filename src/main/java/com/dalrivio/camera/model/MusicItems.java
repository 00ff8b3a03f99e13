package com.dalrivio.camera.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's music, read from the media store.
 */
public class MusicItems extends ArrayList<MusicItem> {
    /**
     * Tracks shorter than this (ms) are left out.
     */
    private static final long MIN_DURATION = 1000;
    private final Context mContext;
    private volatile boolean mIsCancel = false;

    public MusicItems(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Replaces the list with the device's music. Type 1 reads every track; with another type only
     * the tracks whose path is in filter are kept.
     */
    public void loadMusicItems(int type, List<String> filter) {
        clear();
        mIsCancel = false;
        if (mContext == null) {
            return;
        }
        String[] projection = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Audio.Media.DURATION + ">=?",
                    new String[]{String.valueOf(MIN_DURATION)}, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext() && !mIsCancel) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                if (type != 1 && (filter == null || !filter.contains(path))) {
                    continue;
                }
                add(new MusicItem(path, cursor.getString(1), cursor.getLong(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Stops a running load.
     */
    public void setIsCancel(boolean isCancel) {
        mIsCancel = isCancel;
    }
}
