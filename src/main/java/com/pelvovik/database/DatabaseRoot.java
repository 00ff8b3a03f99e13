/*
 * Opens the editing SDK's SQLite file and creates its tables by calling each data class's
 * createTable in turn.
 */
package com.pelvovik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 编辑 SDK 的数据库: 字幕样式、草稿、转场
 */
public class DatabaseRoot extends SQLiteOpenHelper {

    private static final String DB_NAME = "pelvovik_edit.db";
    /**
     * Raising this version makes Android call onUpgrade on the next open, which runs the table
     * creation described there.
     */
    private static final int DB_VERSION = 1;

    public DatabaseRoot(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        WordData.createTable(db);
        DraftData.createTable(db);
        TransitionData.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is rebuilt, as each createTable drops its table first.
        onCreate(db);
    }
}
