/*
 * A process-wide singleton around one SQLite database holding a music table keyed by a unique
 * path. initilize builds the helper once and opens a writable database when none is open; close
 * drops that reference and closes the helper. Both methods are synchronized on the one instance,
 * so they cannot interleave.
 */
package com.dalrivio.camera.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The camera SDK's music database (recorder music chosen from the device), opened by
 * SdkEntry.initialize and closed by SdkEntry.onExitApp.
 */
public class SDMusicData {
    private static final String DB_NAME = "vecamera_music.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "music";
    private static SDMusicData sInstance;
    private SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    private SDMusicData() {
    }

    public static synchronized SDMusicData getInstance() {
        if (sInstance == null) {
            sInstance = new SDMusicData();
        }
        return sInstance;
    }

    /**
     * Opens the database; a call after close reopens it.
     */
    public synchronized void initilize(Context context) {
        if (mHelper == null) {
            // The application context keeps the helper from holding an activity.
            mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Runs only when the database file is first created; with path UNIQUE, a
                    // second row for the same path is rejected.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE, title TEXT, duration INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Runs only when DB_VERSION rises, and it discards all stored rows.
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                    onCreate(db);
                }
            };
        }
        // A database that close dropped or closed is opened again here.
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        mDatabase = null;
        if (mHelper != null) {
            mHelper.close();
        }
    }
}
