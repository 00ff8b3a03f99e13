/*
 * Stores each editing draft as one row holding its JSON and a save time, through a lazily created
 * singleton. The singleton opens DatabaseRoot on first use with Utils.getContext. update inserts
 * or overwrites a row and gives a new draft its row id, and queryOne and queryAll read rows back
 * through fromJson, which rebuilds tag objects that plain JSON reading cannot. The public methods
 * synchronize on the one instance, so its saves and reads do not interleave. A missing context or
 * an unopenable database makes them return -1, null or an empty list instead of throwing.
 */
package com.pelvovik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 草稿 ("draft" 表): 每个草稿一行, 内容为 json
 */
public class DraftData {

    private static final String KEY_TABLE_NAME = "draft";
    private static final String KEY_ID = "_id";
    private static final String KEY_JSON = "_json";
    private static final String KEY_UPDATE_TIME = "_updatetime";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile DraftData instance;

    public static DraftData getInstance() {
        if (instance == null) {
            synchronized (DraftData.class) {
                if (instance == null) {
                    instance = new DraftData();
                }
            }
        }
        return instance;
    }

    private DraftData() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE_NAME);
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so an old id never matches
        // a newer draft.
        db.execSQL("CREATE TABLE " + KEY_TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_JSON + " TEXT," + KEY_UPDATE_TIME + " INTEGER)");
    }

    private DatabaseRoot mRoot;

    private SQLiteDatabase getSql() {
        // The helper is created once and kept; when no context is available yet, a later call
        // tries again.
        if (mRoot == null) {
            Context context = Utils.getContext();
            if (context == null) {
                return null;
            }
            mRoot = new DatabaseRoot(context);
        }
        try {
            // Opening can throw; the caller then gets null and treats it as a failed operation.
            return mRoot.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存草稿: 已有的行(按 id)覆盖, 没有时新增并把新 id 写回草稿
     *
     * @return 草稿的 id, 保存失败时为 -1
     */
    public synchronized int update(ShortVideoInfoImp info) {
        SQLiteDatabase db = getSql();
        if (db == null || info == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_UPDATE_TIME, System.currentTimeMillis());
        // An id of 0 or less means never saved. A positive id whose row is gone is also saved as a
        // new draft with a fresh id, so callers must use the returned id.
        if (info.getId() > 0 && exists(db, info.getId())) {
            values.put(KEY_JSON, Gson.getInstance().getGson().toJson(info));
            db.update(KEY_TABLE_NAME, values, KEY_ID + " = ?", new String[]{String.valueOf(info.getId())});
            return info.getId();
        }
        // The row is made first, so the draft carries its own id in the stored json.
        values.put(KEY_JSON, "");
        // insert returns -1 on failure, which is passed on as the failure result.
        long id = db.insert(KEY_TABLE_NAME, null, values);
        if (id < 0) {
            return -1;
        }
        info.setId((int) id);
        ContentValues json = new ContentValues();
        json.put(KEY_JSON, Gson.getInstance().getGson().toJson(info));
        // This second write stores JSON that now includes the new id. If it fails, the row keeps
        // its empty JSON, which queryOne and queryAll skip.
        db.update(KEY_TABLE_NAME, json, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        return (int) id;
    }

    private boolean exists(SQLiteDatabase db, int id) {
        Cursor cursor = db.query(KEY_TABLE_NAME, new String[]{KEY_ID}, KEY_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor == null) {
            return false;
        }
        // moveToFirst is true only when a row with this id exists.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * @return 草稿, 没有时为 null
     */
    public synchronized ShortVideoInfoImp queryOne(int id) {
        SQLiteDatabase db = getSql();
        if (db == null) {
            return null;
        }
        ShortVideoInfoImp info = null;
        Cursor cursor = db.query(KEY_TABLE_NAME, new String[]{KEY_JSON}, KEY_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String json = cursor.getString(0);
                // Empty JSON is the placeholder left by an unfinished insert and is read as no
                // draft.
                if (json != null && !json.isEmpty()) {
                    info = fromJson(json);
                }
            }
            cursor.close();
        }
        return info;
    }

    private static ShortVideoInfoImp fromJson(String json) {
        // Gson fills tags declared as Object with the JSON type that was written: strings stay
        // strings and objects become maps, so the loops below turn each back into its model type.
        ShortVideoInfoImp info = Gson.getInstance().getGson().fromJson(json, ShortVideoInfoImp.class);
        // A clip's tag is declared Object: its VideoOb was written as a parcel string and reads back as one.
        for (Scene scene : info.getSceneList()) {
            // so is a scene's ExtSceneParam (its background's blur, colour or picture)
            if (scene.getTag() instanceof String) {
                scene.setTag(ParcelableUtils.toParcelObj((String) scene.getTag(), ExtSceneParam.CREATOR));
            }
            // A transition's TransitionTagInfo reads back as a map, as an effect's EffectsTag (an asset's path stays the
            // String it was).
            if (scene.getTransition() != null && scene.getTransition().getTag() instanceof Map) {
                com.google.gson.Gson gson = Gson.getInstance().getGson();
                // Turning the map back into a JSON tree and then into TransitionTagInfo reuses
                // Gson's field mapping instead of reading map keys by hand.
                scene.getTransition().setTag(gson.fromJson(gson.toJsonTree(scene.getTransition().getTag()), TransitionTagInfo.class));
            }
            // A scene with no media list is walked as an empty list.
            for (MediaObject media : scene.getAllMedia() != null ? scene.getAllMedia() : new ArrayList<MediaObject>()) {
                if (media.getTag() instanceof String) {
                    media.setTag(ParcelableUtils.toParcelObj((String) media.getTag(), VideoOb.CREATOR));
                }
            }
        }
        // So is a picture in picture's (its VideoOb holds its animations; a clip of the main track turned into one
        // keeps its own).
        for (CollageInfo collage : info.getCollageInfos()) {
            MediaObject media = collage.getMediaObject();
            if (media.getTag() instanceof String) {
                media.setTag(ParcelableUtils.toParcelObj((String) media.getTag(), VideoOb.CREATOR));
            }
        }
        // So is an effect's: its EffectsTag reads back as a map.
        for (EffectInfo effect : info.getEffectInfos()) {
            if (effect.getTag() instanceof Map) {
                com.google.gson.Gson gson = Gson.getInstance().getGson();
                effect.setTag(gson.fromJson(gson.toJsonTree(effect.getTag()), EffectsTag.class));
            }
        }
        return info;
    }

    /**
     * @return 全部草稿, 最近保存的在前
     */
    public synchronized ArrayList<ShortVideoInfoImp> queryAll() {
        ArrayList<ShortVideoInfoImp> list = new ArrayList<>();
        SQLiteDatabase db = getSql();
        if (db == null) {
            return list;
        }
        Cursor cursor = db.query(KEY_TABLE_NAME, new String[]{KEY_JSON}, null, null, null, null,
                KEY_UPDATE_TIME + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String json = cursor.getString(0);
                if (json != null && !json.isEmpty()) {
                    list.add(fromJson(json));
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 删除草稿
     */
    public synchronized void delete(int id) {
        SQLiteDatabase db = getSql();
        if (db != null) {
            // Deleting an id with no row changes nothing.
            db.delete(KEY_TABLE_NAME, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        }
    }
}
