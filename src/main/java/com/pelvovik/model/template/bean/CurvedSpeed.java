/*
 * Holds one SpeedCurvePoint between the engine and a template's JSON, under the short keys t and
 * s.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.template.BaseInfo;
import com.alvaza.models.SpeedCurvePoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point of a speed curve in a template: where in the clip (0-1) and the speed there.
 */
public class CurvedSpeed implements BaseInfo<SpeedCurvePoint> {
    private static final String KEY_TIME = "t";
    private static final String KEY_SPEED = "s";

    private float timeFactor;
    /**
     * 1 is normal speed, and readJson falls back to it too, so a point without s plays at
     * unchanged speed.
     */
    private float speed = 1f;

    @Override
    public boolean setData(SpeedCurvePoint point) {
        if (point == null) {
            return false;
        }
        timeFactor = point.timeFactor;
        speed = point.speed;
        return true;
    }

    @Override
    public SpeedCurvePoint getData(String basePath) {
        return new SpeedCurvePoint(timeFactor, speed);
    }

    @Override
    public boolean moveFile(String srcDir, String tarDir, String frontDir) {
        // A curve point owns no file, so there is nothing to move and the move always succeeds.
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TIME, timeFactor);
            jsonObject.put(KEY_SPEED, speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // A missing t reads as 0, the start of the clip.
        timeFactor = (float) jsonObject.optDouble(KEY_TIME, 0);
        speed = (float) jsonObject.optDouble(KEY_SPEED, 1);
        return true;
    }
}
