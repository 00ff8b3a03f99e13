/*
 * Converts a mosaic region between its template JSON form and an MOInfo, in both directions.
 * getData builds the MOInfo once from the fields and caches it; setData and readJson refill the
 * fields from an MOInfo or from JSON. The region is kept as a list of corner points, of which
 * getData uses only the first and third. toDraftJson adds the level and name that toJson leaves
 * out, and moveFile has no files to move.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.MOInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 马赛克数据
 */
public class TemplateMosaics implements BaseInfo<MOInfo> {

    private static final String KEY_TIME_FROM = "timelineFrom";
    private static final String KEY_TIME_TO = "timelineTo";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_INTENSITY = "intensity";//模糊的强度
    private static final String KEY_SHOW_RECT = "pointsArray";

    public float timelineFrom;
    public float timelineTo;
    public int type;
    public float intensity;
    /**
     * Corners in TL, TR, BR, BL order when filled by setData; getData needs at least three entries
     * to build the rectangle.
     */
    public final ArrayList<SizeInfo> pointList = new ArrayList<>();   //显示区域
    private MOInfo mMOInfo;
    /**
     * Written only by toDraftJson and applied by getData only when name is non-empty.
     */
    private int level;
    private String name;

    @Override
    public MOInfo getData(String projectFilePath) {
        // The MOInfo is built only on the first call, with a fresh id; later calls return the same
        // object even if fields changed.
        if (mMOInfo == null) {
            mMOInfo = new MOInfo();
            mMOInfo.setId(com.pelvovik.utils.Utils.getId());
            mMOInfo.setName(TemplateUtils.getMosaicsName(type));
            // Entries 0 and 2 give opposite corners; points (0.1, 0.2), (0.6, 0.2), (0.6, 0.8),
            // (0.1, 0.8) give RectF(0.1, 0.2, 0.6, 0.8). With fewer than three points no rectangle
            // is set.
            if (pointList.size() > 2) {
                SizeInfo from = pointList.get(0);
                SizeInfo bottomRight = pointList.get(2);//右下角
                RectF rectF = new RectF(from.x, from.y, bottomRight.x, bottomRight.y);
                mMOInfo.setShowRectF(rectF);
            }
            mMOInfo.setValue(intensity);
            // Timeline values go through Utils.s2ms here and come back through Utils.ms2s in
            // setData.
            mMOInfo.setTimelineRange(Utils.s2ms(timelineFrom), Utils.s2ms(timelineTo), false);

            DewatermarkObject.Type mosaicsType = TemplateUtils.getMosaicsType(type);
            // An unknown type leaves style and object type unset; a failed setMOType is logged and
            // skipped.
            if (mosaicsType != null) {
                mMOInfo.setStyleId(mosaicsType.ordinal());
                try {
                    mMOInfo.getObject().setMOType(mosaicsType);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            // A stored name, read from draft JSON, replaces the one derived from type; readJson
            // gives "" when the key is missing, so the type name stays.
            if (!TextUtils.isEmpty(name)) {
                mMOInfo.setLevel(level);
                mMOInfo.setName(name);
            }
        }
        return mMOInfo;
    }

    @Override
    public boolean setData(MOInfo mMOInfo) {
        if (mMOInfo != null) {
            timelineFrom = Utils.ms2s(mMOInfo.getStart());
            timelineTo = Utils.ms2s(mMOInfo.getEnd());


            // The list is cleared first so repeated calls do not append a second set of corners; a
            // null rectangle leaves it empty.
            pointList.clear();

            RectF rect = mMOInfo.getShowRectF();


            if (rect != null) {
                SizeInfo from = new SizeInfo();
                from.setPintF(new PointF(rect.left, rect.top));
                pointList.add(from);

                SizeInfo to = new SizeInfo();
                to.setPintF(new PointF(rect.right, rect.top));
                pointList.add(to);

                SizeInfo right = new SizeInfo();
                right.setPintF(new PointF(rect.right, rect.bottom));
                pointList.add(right);

                SizeInfo bottom = new SizeInfo();
                bottom.setPintF(new PointF(rect.left, rect.bottom));
                pointList.add(bottom);


            }


            // The type index is derived back from the MOInfo's name.
            type = TemplateUtils.getMosaicsIndex(mMOInfo.getName());
            intensity = mMOInfo.getValue();

            level = mMOInfo.getLevel();
            name = mMOInfo.getName();
            return true;
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;

        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_FROM);
        // A negative start is clamped to 0; the end is taken as read.
        if (timelineFrom < 0)
            timelineFrom = 0;
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_TO);
        type = jsonObject.optInt(KEY_TYPE);
        // Missing numeric keys read as NaN through optDouble, and a missing type reads as 0
        // through optInt.
        intensity = (float) jsonObject.optDouble(KEY_INTENSITY);

        // Cleared so reading into the same object replaces the points instead of adding to them.
        pointList.clear();

        JSONArray jsonArray = jsonObject.optJSONArray(KEY_SHOW_RECT);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SizeInfo sizeInfo = new SizeInfo();
                sizeInfo.readJson(jsonArray.optJSONObject(i));
                pointList.add(sizeInfo);
            }
        }

        //----------------------草稿箱部分-------------------------
        level = jsonObject.optInt(KEY_LEVEL);
        name = jsonObject.optString(KEY_NAME);


        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        json(jsonObject);
        return jsonObject;
    }

    /**
     * Draft form: level and name first, then the same fields toJson writes.
     */
    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_LEVEL, level);
            jsonObject.put(KEY_NAME, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json(jsonObject);
        return jsonObject;
    }

    /**
     * Shared writer for toJson and toDraftJson; the points array is written only when non-empty,
     * and a JSON error keeps the keys already put.
     */
    private void json(JSONObject jsonObject) {
        try {
            TemplateUtils.putFloat(jsonObject, KEY_INTENSITY, intensity);
            jsonObject.put(KEY_TYPE, type);
            TemplateUtils.putFloat(jsonObject, KEY_TIME_FROM, timelineFrom);
            TemplateUtils.putFloat(jsonObject, KEY_TIME_TO, timelineTo);
            if (pointList.size() > 0) {
                JSONArray array = new JSONArray();
                for (SizeInfo sizeInfo : pointList) {
                    // The hide call changes each point object itself before it is serialized.
                    sizeInfo.setHideWH();
                    array.put(sizeInfo.toJson());
                }
                jsonObject.put(KEY_SHOW_RECT, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean moveFile(final String srcDir, final String tarDir, String frontDir) {
        // Mosaics reference no files, so there is nothing to copy and the move always succeeds.
        return true;
    }
}
