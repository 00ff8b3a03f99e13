package com.pelvovik.model.template.old;

import org.json.JSONObject;

/**
 * The export size of a template written before format version 1.
 */
public class ExportInfoOld {
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";

    public int width, height;

    public void readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        width = jsonObject.optInt(KEY_WIDTH);
        height = jsonObject.optInt(KEY_HEIGHT);
    }
}
