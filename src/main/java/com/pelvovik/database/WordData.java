/*
 * Stores downloaded style entries in a SQLite table named word, one row per local path, through a
 * lazily created singleton. Call init with a Context before other methods: it keeps the
 * application context and opens the DatabaseRoot helper that getSql uses to hand out a writable
 * database. createTable takes the helper's database and builds the schema whose column order the
 * readers depend on. getAll, query, replace, delete and allDelete are synchronized on the
 * instance, and close drops both the helper and the singleton, so the next getInstance needs init
 * again.
 */
package com.pelvovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.FileUtils;

import java.util.ArrayList;

public class WordData {
    private static final String TAG = "WordData";
    private static final String KEY_TABLE_NAME = "word";
    private static final String KEY_ID = "_id";
    private static final String KEY_URL = "_url";
    private static final String KEY_LOCAL_PATH = "_local";
    private static final String KEY_NAME = "_name";
    private static final String KEY_CATEGORY = "_category";
    private static final String KEY_RESOURCE_ID = "_resourceId";
    private static final String KEY_ICON = "_icon";


    /**
     * Rebuilds the helper from mContext if close cleared it, and returns null instead of throwing
     * when the database can't be opened, so every caller checks for null.
     */
    private SQLiteDatabase getSql() {
        if (root == null) {
            root = new DatabaseRoot(mContext);
        }
        SQLiteDatabase db = null;
        try {
            db = root.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return db;
    }

    /**
     * Dropping first means each call wipes all stored rows. The column order here (_id, _name,
     * _local, _url, _category, _resourceId, _icon) is the order getAll and query read by index.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE_NAME);
        db.execSQL("CREATE TABLE " + KEY_TABLE_NAME
                + " (" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," +
                KEY_LOCAL_PATH + " TEXT ," + KEY_URL + " TEXT ," + KEY_CATEGORY + " TEXT ,"
                + KEY_RESOURCE_ID + " TEXT ," + KEY_ICON + " TEXT " + " )");
    }

    private static volatile WordData instance;

    /**
     * Lazy creation with no lock; the returned object is unusable until init has been called on
     * it.
     */
    public static WordData getInstance() {
        if (instance == null) {
            instance = new WordData();
        }
        return instance;
    }


    private WordData() {

    }

    private Context mContext;

    /**
     * Keeps the application context rather than the one passed in, so the singleton does not hold
     * an Activity.
     */
    public void init(Context mContext) {
        this.mContext = mContext.getApplicationContext();
        root = new DatabaseRoot(this.mContext);
    }


    private DatabaseRoot root;

    /**
     * Returns rows oldest-id first, or an empty list when the database can't be opened.
     */
    public synchronized ArrayList<StyleInfo> getAll() {
        ArrayList<StyleInfo> list = new ArrayList<>();
        SQLiteDatabase db = getSql();
        if (null != db) {
            Cursor cursor = db.query(KEY_TABLE_NAME, null, null, null, null, null, KEY_ID
                    + " asc ");
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // Index 0 is _id, so reading starts at 1 and follows the schema order: _name
                    // into code, _local into mlocalpath, _url into caption, then category,
                    // resourceId and icon.
                    int pos = 1;
                    StyleInfo sInfo = new StyleInfo(true,true);
                    sInfo.code = cursor.getString(pos++);
                    sInfo.mlocalpath = cursor.getString(pos++);
                    sInfo.caption = cursor.getString(pos++);
                    sInfo.category = cursor.getString(pos++);
                    sInfo.resourceId = cursor.getString(pos++);
                    sInfo.icon = cursor.getString(pos++);
                    // A row counts as downloaded only if its file is still on disk; pid is then
                    // derived from the path's hashCode.
                    if (FileUtils.isExist(sInfo.mlocalpath)) {
                        sInfo.isdownloaded = true;
                        sInfo.pid = sInfo.mlocalpath.hashCode();
                    } else
                        sInfo.isdownloaded = false;
                    list.add(sInfo);
                }
                cursor.close();
            }
            db.close();
        }
        return list;
    }


    /**
     * Inserts only when no row has the same local path, so an existing entry is never overwritten
     * despite the name.
     */
    public synchronized void replace(StyleInfo sInfo) {
        if (null == sInfo)
            return;
        if (null != query(sInfo.mlocalpath))
            return;
        SQLiteDatabase db = getSql();
        ContentValues cv = new ContentValues();
        // caption goes into the _url column and code into _name, matching the indexes getAll and
        // query read back.
        cv.put(KEY_URL, sInfo.caption);
        cv.put(KEY_LOCAL_PATH, sInfo.mlocalpath);
        cv.put(KEY_NAME, sInfo.code);
        cv.put(KEY_CATEGORY, sInfo.category);
        cv.put(KEY_RESOURCE_ID, sInfo.resourceId);
        cv.put(KEY_ICON, sInfo.icon);
        if (null != db && db.isOpen()) {
            db.replace(KEY_TABLE_NAME, null, cv);
        }
    }

    /**
     * Returns null before init has set mContext, when no row matches, or when the database is
     * unavailable; only the first matching row is used.
     */
    public synchronized StyleInfo query(String localPath) {
        if (null == mContext)
            return null;
        StyleInfo res = null;
        Cursor cursor = null;
        SQLiteDatabase db = getSql();
        if (null != db) {
            cursor = db.query(KEY_TABLE_NAME, null, KEY_LOCAL_PATH + " = ?", new String[]{localPath}, null, null, null);
        }
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int pos = 1;
                res = new StyleInfo(true,true);
                res.code = cursor.getString(pos++);
                res.mlocalpath = cursor.getString(pos++);
                res.caption = cursor.getString(pos++);
                res.category = cursor.getString(pos++);
                res.resourceId = cursor.getString(pos++);
                res.icon = cursor.getString(pos++);
            }
            cursor.close();
        }
        return res;
    }


    /**
     * Returns the number of rows removed, or -1 when no open database could be obtained.
     */
    public synchronized int delete(String localPath) {
        SQLiteDatabase db = getSql();
        if (null != db && db.isOpen()) {
            return db.delete(KEY_TABLE_NAME, KEY_LOCAL_PATH + " = ?", new String[]{localPath});
        }
        return -1;
    }


    /**
     * Removes all rows but keeps the table; does nothing after close has cleared root.
     */
    public synchronized void allDelete() {
        if (null == root)
            return;

        SQLiteDatabase db = getSql();
        if (null == db)
            return;
        db.execSQL("delete from " + KEY_TABLE_NAME);
        db.close();
    }


    /**
     * Clearing instance makes the next getInstance build a new object, which needs init again.
     */
    public void close() {
        if (null != root) {
            root.close();
            root = null;
        }
        instance = null;
    }
}
