/*
 * Converts an animated doodle between its template JSON and a DoodleInfo. readJson parses strokes
 * into DoodleStep objects and keyframes into AnimKeyframe objects, and also reads the show
 * rectangle, angle, timeline, icon and level. getData builds a DoodleInfo from these once and
 * caches it, while setData replaces that cache outright. The JSON writers and moveFile read only
 * the cached DoodleInfo, so they write nothing or move nothing until getData or setData has run.
 * The angle is negated on the way in and on the way out, so the JSON and the DoodleInfo use
 * opposite rotation signs.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;

import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.doodle.DoodleStep;
import com.pelvovik.model.template.BaseInfo;
import com.alvaza.doodle.DoodleItem;
import com.alvaza.models.AnimationObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  涂鸦动画
 */
public class TemplateDoodleInfo implements BaseInfo<DoodleInfo> {

    private final static String KEY_ITEM = "item";
    private final static String KEY_ANGLE = "angle";
    private final static String KEY_SHOW = "showRectF";
    private final static String KEY_TIME_LINE_FROM = "timelineFrom";
    private final static String KEY_TIME_LINE_TO = "timelineTo";
    private final static String KEY_ANIM_KEYFRAME = "keyFrameAnimates";
    private final static String KEY_ICON = "icon";
    private final static String KEY_LEVEL = "level";

    /**
     * Cache shared by getData, setData, the JSON writers and moveFile; the fields below are only
     * inputs to its first build.
     */
    private DoodleInfo mDoodleInfo;

    /**
     * Null until readJson sees an item array; getData parses each step later.
     */
    private ArrayList<DoodleStep> doodleStepList = null;

    private RectF showRectF;

    public float timelineFrom;

    public float timelineTo;

    public String icon;
    public int level;
    private float angle;
    private ArrayList<AnimKeyframe> animateKeyList;

    @Override
    public DoodleInfo getData(String path) {
        if (mDoodleInfo == null) {
            mDoodleInfo = new DoodleInfo();
            // Steps whose parse fails for this base path are left out of both lists, which stay
            // index aligned, e.g. three steps with the second failing give two entries in each.
            if (doodleStepList != null) {
                ArrayList<DoodleStep> stepList = new ArrayList<>();
                ArrayList<DoodleItem> list = new ArrayList<>();
                for (DoodleStep doodleStep : doodleStepList) {
                    if (doodleStep.parse(path)) {
                        stepList.add(doodleStep);
                        list.add(doodleStep.getItem());
                    }
                }
                mDoodleInfo.setStepList(stepList);
                mDoodleInfo.getDoodle().setDoodleList(list);
            }
            // Keyframes whose getData returns null are dropped.
            if (animateKeyList != null) {
                ArrayList<AnimationObject> animationList = new ArrayList<>();
                for (AnimKeyframe animKeyframe : animateKeyList) {
                    AnimationObject o = animKeyframe.getData(path);
                    if (o != null) {
                        animationList.add(o);
                    }
                }
                mDoodleInfo.getDoodle().setKeyFrameList(animationList);
            }
            // angle already holds the negated JSON value from readJson.
            mDoodleInfo.setShowAngle(angle);
            mDoodleInfo.setShowRectF(showRectF);
            mDoodleInfo.setIcon(icon);
            mDoodleInfo.setLevel(level);
            // Times are passed on as read from the JSON, with no millisecond conversion here.
            mDoodleInfo.setTimeLine(timelineFrom, timelineTo);
        }
        return mDoodleInfo;
    }

    @Override
    public boolean setData(DoodleInfo doodleInfo) {
        // Replaces the cache, so a later getData returns this object and ignores fields read from
        // JSON; the result is true even for null.
        mDoodleInfo = doodleInfo;
        return true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_ITEM);
        if (jsonArray != null) {
            // Every array entry becomes a step whatever readJson does with it; the parse step in
            // getData decides which steps survive.
            doodleStepList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectEx = jsonArray.optJSONObject(i);
                DoodleStep step = new DoodleStep();
                step.readJson(jsonObjectEx);
                doodleStepList.add(step);
            }
        }
        //但会的是顺时针的角度
        angle = -(float) jsonObject.optDouble(KEY_ANGLE);

        // The show rectangle is decoded through SizeInfo, the same helper json() uses to encode
        // it.
        SizeInfo sizeInfo = new SizeInfo();
        sizeInfo.readJson(jsonObject.optJSONObject(KEY_SHOW));
        showRectF = sizeInfo.getShowRectF();

        // Missing times come back as NaN from optDouble and are not clamped here.
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);

        // Reset to a fresh list on every read, so earlier keyframes are dropped and getData sees
        // an empty list rather than null when the key is absent.
        animateKeyList = new ArrayList<>();
        jsonArray = jsonObject.optJSONArray(KEY_ANIM_KEYFRAME);
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectEx = jsonArray.optJSONObject(i);
                AnimKeyframe animKeyframe = new AnimKeyframe();
                if (animKeyframe.readJson(jsonObjectEx)) {
                    animateKeyList.add(animKeyframe);
                }
            }
        }
        // The writers take icon and level from the cached DoodleInfo, not from these fields.
        icon = jsonObject.optString(KEY_ICON);
        level = jsonObject.optInt(KEY_LEVEL);

        return true;
    }


    @Override
    public JSONObject toJson() {
        // Holds no icon or level, and is empty when no DoodleInfo is cached.
        JSONObject json = new JSONObject();
        json(json);
        return json;
    }

    public JSONObject toDraftJson() {
        JSONObject json = new JSONObject();
        json(json);
        if (mDoodleInfo != null) {
            try {
                json.put(KEY_ICON, mDoodleInfo.getIcon());
                json.put(KEY_LEVEL, mDoodleInfo.getLevel());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private void json(JSONObject json) {
        if (mDoodleInfo != null) {
            // Steps are written from the cached DoodleInfo, so a step dropped by parse in getData
            // is not written back.
            ArrayList<DoodleStep> stepList = mDoodleInfo.getStepList();
            JSONArray jsonArray = new JSONArray();
            for (DoodleStep doodleStep : stepList) {
                JSONObject jsonObject = doodleStep.toJson();
                jsonArray.put(jsonObject);
            }
            try {
                json.put(KEY_ITEM, jsonArray);
                //但会的是逆时针的角度
                json.put(KEY_ANGLE, -mDoodleInfo.getDoodle().getAngle());
                SizeInfo sizeInfo = new SizeInfo();
                sizeInfo.setShowRectF(mDoodleInfo.getShowRectF());
                json.put(KEY_SHOW, sizeInfo.toJson());
                // Times come from the DoodleInfo, so changes made to it after getData are saved.
                json.put(KEY_TIME_LINE_FROM, mDoodleInfo.getTimeLineStart());
                json.put(KEY_TIME_LINE_TO, mDoodleInfo.getTimeLineEnd());
                ArrayList<AnimationObject> animationObjectList = mDoodleInfo.getDoodle().getKeyFrameList();
                // With no keyframes the key is left out, and readJson then yields an empty
                // keyframe list.
                if (animationObjectList != null && animationObjectList.size() > 0) {
                    JSONArray jsonArrayEx = new JSONArray();
                    for (AnimationObject animationObject : animationObjectList) {
                        AnimKeyframe animKeyframe = new AnimKeyframe();
                        animKeyframe.setData(animationObject);
                        animKeyframe.setMedia(false);
                        jsonArrayEx.put(animKeyframe.toJson());
                    }
                    json.put(KEY_ANIM_KEYFRAME, jsonArrayEx);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean moveFile(String projectPath, String targetPath, String relativeFolder) {
        // With no cached DoodleInfo there is nothing to move and the result is true; otherwise the
        // first step that fails stops the loop with false, and earlier steps stay moved.
        if (mDoodleInfo != null) {
            ArrayList<DoodleStep> stepList = mDoodleInfo.getStepList();
            for (DoodleStep doodleStep : stepList) {
                if (!doodleStep.moveFile(projectPath, targetPath, relativeFolder)) {
                    return false;
                }
            }
        }
        return true;
    }
}
