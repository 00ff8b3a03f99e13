/*
 * Reads the downloaded transitions from the transition table of the shared DatabaseRoot, through a
 * lazily created singleton. They come back as TransitionInfo objects ordered by id. This class
 * only creates the table and reads from it, and each object is built from the columns in the fixed
 * order of the query's column list.
 */
package com.pelvovik.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvovik.model.TransitionInfo;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载的转场 ("transition" 表)
 */
public class TransitionData {

    private static final String KEY_TABLE_NAME = "transition";
    private static final String KEY_ID = "_id";
    private static final String KEY_URL = "_url";
    private static final String KEY_COVER = "_cover";
    private static final String KEY_NAME = "_name";
    private static final String KEY_LOCAL_PATH = "_local";
    private static final String KEY_UPDATE_TIME = "_updatetime";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile TransitionData instance;

    public static TransitionData getInstance() {
        if (instance == null) {
            synchronized (TransitionData.class) {
                if (instance == null) {
                    instance = new TransitionData();
                }
            }
        }
        return instance;
    }

    private TransitionData() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE_NAME);
        // A plain INTEGER PRIMARY KEY without AUTOINCREMENT is the row id itself, so SQLite may
        // reuse an id after its row is deleted.
        db.execSQL("CREATE TABLE " + KEY_TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_URL + " TEXT," + KEY_COVER + " TEXT," + KEY_NAME + " TEXT,"
                + KEY_LOCAL_PATH + " TEXT," + KEY_UPDATE_TIME + " INTEGER)");
    }

    private DatabaseRoot mRoot;

    private SQLiteDatabase getSql() {
        if (mRoot == null) {
            Context context = Utils.getContext();
            if (context == null) {
                return null;
            }
            mRoot = new DatabaseRoot(context);
        }
        try {
            // Read access is enough for queryAll; if opening throws, null is returned and queryAll
            // passes it on.
            return mRoot.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 全部转场, 按保存的顺序; 数据库打不开时为 null
     */
    public synchronized List<TransitionInfo> queryAll() {
        SQLiteDatabase db = getSql();
        if (db == null) {
            // Returning null here, rather than the empty list an empty table gives, lets callers
            // tell a failed open from having no transitions.
            return null;
        }
        List<TransitionInfo> list = new ArrayList<>();
        Cursor cursor = db.query(KEY_TABLE_NAME, new String[]{KEY_URL, KEY_COVER, KEY_NAME, KEY_LOCAL_PATH, KEY_UPDATE_TIME},
                null, null, null, null, KEY_ID + " asc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes 0 to 4 follow the column array above (url, cover, name, local path,
                // update time), so reordering one means changing the other.
                list.add(new TransitionInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4)));
            }
            cursor.close();
        }
        return list;
    }
}
