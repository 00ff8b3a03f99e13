/*
 * Converts a clip's blur between the editor's BlurConfig and template JSON, in both directions.
 * setKeyframe copies a config in and turns each keyframe into a JSON object straight away. toJson
 * writes those objects out unchanged, and readJson stores the frame objects it reads in the same
 * form. getBlurConfig rebuilds a fresh config from the fields and frame objects, so frames are
 * parsed only when a config is asked for. The blur type is stored as an enum ordinal.
 */
package com.pelvovik.model.template.bean;

import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.VisualFilterConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A clip's blur in a template: type, centre (0-1), inner radius, intensity and its keyframes.
 */
public class TemplateBlur {
    private static final String KEY_TYPE = "type";
    private static final String KEY_CENTER = "center";
    private static final String KEY_INNER_RADIUS = "innerRadius";
    private static final String KEY_INTENSITY = "intensity";
    private static final String KEY_FRAMES = "frames";
    private static final String KEY_AT_TIME = "atTime";

    /**
     * Ordinal of the blur type. blurType maps it back and falls back to RADIAL for an index
     * outside the enum, such as -1 or an index past the last value.
     */
    private int type = VisualFilterConfig.BlurConfig.BlurType.RADIAL.ordinal();
    private final SizeInfo center = new SizeInfo();
    private float innerRadius;
    private float intensity;
    private final List<JSONObject> frames = new ArrayList<>();

    public void setKeyframe(VisualFilterConfig.BlurConfig config) {
        if (config == null) {
            return;
        }
        type = config.getBlurType().ordinal();
        center.setPintF(config.getCenterPointF());
        center.setHideWH();
        innerRadius = config.getInnerRadius();
        intensity = config.getIntensity();
        // Cleared first, so a second call replaces the keyframes instead of adding to them.
        frames.clear();
        List<BlurKeyframe> list = config.getFrameList();
        if (list != null) {
            for (BlurKeyframe keyframe : list) {
                frames.add(frameToJson(keyframe));
            }
        }
    }

    private static VisualFilterConfig.BlurConfig.BlurType blurType(int index) {
        VisualFilterConfig.BlurConfig.BlurType[] values = VisualFilterConfig.BlurConfig.BlurType.values();
        return index >= 0 && index < values.length ? values[index] : VisualFilterConfig.BlurConfig.BlurType.RADIAL;
    }

    public VisualFilterConfig.BlurConfig getBlurConfig() {
        VisualFilterConfig.BlurConfig config = new VisualFilterConfig.BlurConfig(blurType(type));
        config.setCenterPointF(center.getPintF());
        config.setInnerRadius(innerRadius);
        config.setIntensity(intensity);
        if (frames.size() > 0) {
            List<BlurKeyframe> list = new ArrayList<>();
            for (JSONObject frame : frames) {
                SizeInfo point = new SizeInfo();
                point.readJson(frame.optJSONObject(KEY_CENTER));
                // A frame without its own type takes the clip's type, and missing numbers read as
                // 0.
                BlurKeyframe keyframe = new BlurKeyframe(blurType(frame.optInt(KEY_TYPE, type)));
                keyframe.setCenterPointF(point.getPintF());
                keyframe.setInnerRadius((float) frame.optDouble(KEY_INNER_RADIUS, 0));
                keyframe.setIntensity((float) frame.optDouble(KEY_INTENSITY, 0));
                keyframe.setAtTime((float) frame.optDouble(KEY_AT_TIME, 0));
                list.add(keyframe);
            }
            config.setFrameList(list);
        }
        return config;
    }

    /**
     * If a put throws, the exception is printed and the partly filled object is still returned, so
     * setKeyframe adds one entry per keyframe either way.
     */
    private static JSONObject frameToJson(BlurKeyframe keyframe) {
        JSONObject jsonObject = new JSONObject();
        try {
            SizeInfo point = new SizeInfo();
            point.setPintF(keyframe.getCenterPointF());
            point.setHideWH();
            jsonObject.put(KEY_TYPE, keyframe.getBlurType().ordinal());
            jsonObject.put(KEY_CENTER, point.toJson());
            jsonObject.put(KEY_INNER_RADIUS, keyframe.getInnerRadius());
            jsonObject.put(KEY_INTENSITY, keyframe.getIntensity());
            jsonObject.put(KEY_AT_TIME, keyframe.getAtTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_CENTER, center.toJson());
            jsonObject.put(KEY_INNER_RADIUS, innerRadius);
            jsonObject.put(KEY_INTENSITY, intensity);
            // The frames key is written only when there are keyframes. readJson treats a missing
            // array as no keyframes.
            if (frames.size() > 0) {
                JSONArray array = new JSONArray();
                for (JSONObject frame : frames) {
                    array.put(frame);
                }
                jsonObject.put(KEY_FRAMES, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // A missing type keeps the current value instead of resetting to RADIAL.
        type = jsonObject.optInt(KEY_TYPE, type);
        center.readJson(jsonObject.optJSONObject(KEY_CENTER));
        innerRadius = (float) jsonObject.optDouble(KEY_INNER_RADIUS, 0);
        intensity = (float) jsonObject.optDouble(KEY_INTENSITY, 0);
        frames.clear();
        JSONArray array = jsonObject.optJSONArray(KEY_FRAMES);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped, so the stored list can be shorter than
                // the array.
                JSONObject frame = array.optJSONObject(i);
                if (frame != null) {
                    frames.add(frame);
                }
            }
        }
        return true;
    }
}
