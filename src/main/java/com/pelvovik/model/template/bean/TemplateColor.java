/*
 * Stores an ARGB colour int as four 0-1 floats for the template and converts back with rounding. A
 * colour refers to no file, so moveFile just returns true.
 */
package com.pelvovik.model.template.bean;

import android.graphics.Color;

import com.pelvovik.model.template.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A colour in a template: red, green, blue and alpha, each 0-1.
 */
public class TemplateColor implements BaseInfo<Integer> {
    private static final String KEY_R = "r";
    private static final String KEY_G = "g";
    private static final String KEY_B = "b";
    private static final String KEY_A = "a";

    /**
     * Only alpha starts at 1, so a fresh colour is opaque black.
     */
    private float r, g, b, a = 1f;

    @Override
    public boolean setData(Integer color) {
        if (color == null) {
            return false;
        }
        r = Color.red(color) / 255f;
        g = Color.green(color) / 255f;
        b = Color.blue(color) / 255f;
        a = Color.alpha(color) / 255f;
        return true;
    }

    @Override
    public Integer getData(String basePath) {
        // Rounding undoes the division in setData: 128/255 is about 0.502, and 0.502 * 255 rounds
        // back to 128.
        return Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    @Override
    public boolean moveFile(String srcDir, String tarDir, String frontDir) {
        // A colour has no file.
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_R, r);
            jsonObject.put(KEY_G, g);
            jsonObject.put(KEY_B, b);
            jsonObject.put(KEY_A, a);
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
        r = (float) jsonObject.optDouble(KEY_R, 0);
        g = (float) jsonObject.optDouble(KEY_G, 0);
        b = (float) jsonObject.optDouble(KEY_B, 0);
        // A missing alpha reads as 1 (opaque), while missing colour channels read as 0.
        a = (float) jsonObject.optDouble(KEY_A, 1);
        return true;
    }
}
