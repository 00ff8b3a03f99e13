package com.pelvovik.model.template.old;

import org.json.JSONObject;

/**
 * One scene of a template written before format version 1: its media file (relative to the
 * template folder), where it starts on the timeline and the part of the file it plays (s).
 */
public class MediaOld {
    private static final String KEY_PATH = "path";
    private static final String KEY_TIMELINE_FROM = "timelineFrom";
    private static final String KEY_TRIM_IN = "trimIn";
    private static final String KEY_TRIM_OUT = "trimOut";

    public String path;
    public float timelineFrom;
    public float trimIn, trimOut;

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        path = jsonObject.optString(KEY_PATH);
        timelineFrom = (float) jsonObject.optDouble(KEY_TIMELINE_FROM, 0);
        trimIn = (float) jsonObject.optDouble(KEY_TRIM_IN, 0);
        trimOut = (float) jsonObject.optDouble(KEY_TRIM_OUT, 0);
        return true;
    }
}
