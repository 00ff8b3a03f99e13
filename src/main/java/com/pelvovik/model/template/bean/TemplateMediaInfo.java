/*
 * Describes one user-fillable slot for the template's media list, built either from a scene or
 * from an overlay and saved to and read from JSON. Scenes are laid end to end: setTemplateScenes
 * takes the previous scene's end as its start and returns its own end. Callers must therefore pass
 * scenes in timeline order and chain the returned value. An overlay copies its span directly. The
 * replace type is stored as a LockingType ordinal.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.template.LockingType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One slot a user fills in a template (the "mediaInfo" list): a scene or a pip, its identifier,
 * span (s), length of its media (s), how it may be replaced and its group.
 */
public class TemplateMediaInfo {
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TIMELINE_FROM = "timelineFrom";
    private static final String KEY_TIMELINE_TO = "timelineTo";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_REPLACE_TYPE = "replaceType";
    private static final String KEY_GROUP_ID = "groupId";

    /**
     * Values for type: 0 for a scene slot, 1 for an overlay slot.
     */
    public static final int TYPE_SCENE = 0;
    public static final int TYPE_OVERLAY = 1;

    public String identifier;
    public int type;
    public float timelineFrom, timelineTo;
    public float duration;
    public LockingType replaceType = LockingType.LockingNone;
    public int groupId;

    /**
     * A scene laid after the ones before it: it starts at timelineFrom and lasts its media's
     * length (trim over speed).
     *
     * @return where the next scene starts
     */
    public float setTemplateScenes(TemplateScenes scenes, float timelineFrom) {
        type = TYPE_SCENE;
        identifier = scenes.identifier;
        groupId = scenes.groupId;
        float length = 0;
        ArrayList<TemplateMedia> mediaList = scenes.getMediaList();
        // Only the first media of the scene sets the length and the replace type. A scene with no
        // media gets length 0, so it ends where it starts and the next scene starts at the same
        // point.
        if (mediaList != null && mediaList.size() > 0) {
            TemplateMedia media = mediaList.get(0);
            replaceType = media.replaceType;
            // A speed of 0 or less counts as 1, which avoids dividing by zero. For example, trim
            // 2-8 s at speed 2 gives 3 s, so a scene starting at 5 ends at 8.
            float speed = media.speed > 0 ? media.speed : 1;
            length = (media.trimTimeEnd - media.trimTimeStart) / speed;
        }
        this.duration = length;
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineFrom + length;
        return this.timelineTo;
    }

    public void setTemplateOverlay(TemplateOverlay overlay) {
        type = TYPE_OVERLAY;
        identifier = overlay.identifier;
        groupId = overlay.groupId;
        timelineFrom = overlay.timelineFrom;
        timelineTo = overlay.timelineTo;
        duration = overlay.timelineTo - overlay.timelineFrom;
        // Without media, the replace type keeps its current value, which is LockingNone for a
        // fresh object.
        if (overlay.media != null) {
            replaceType = overlay.media.replaceType;
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_IDENTIFIER, identifier);
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_TIMELINE_FROM, timelineFrom);
            jsonObject.put(KEY_TIMELINE_TO, timelineTo);
            jsonObject.put(KEY_DURATION, duration);
            // A null replace type is written as ordinal 0.
            jsonObject.put(KEY_REPLACE_TYPE, replaceType == null ? 0 : replaceType.ordinal());
            jsonObject.put(KEY_GROUP_ID, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        identifier = jsonObject.optString(KEY_IDENTIFIER);
        type = jsonObject.optInt(KEY_TYPE);
        timelineFrom = (float) jsonObject.optDouble(KEY_TIMELINE_FROM, 0);
        timelineTo = (float) jsonObject.optDouble(KEY_TIMELINE_TO, 0);
        duration = (float) jsonObject.optDouble(KEY_DURATION, 0);
        int index = jsonObject.optInt(KEY_REPLACE_TYPE);
        LockingType[] values = LockingType.values();
        // An ordinal outside LockingType falls back to LockingNone.
        replaceType = index >= 0 && index < values.length ? values[index] : LockingType.LockingNone;
        groupId = jsonObject.optInt(KEY_GROUP_ID);
        return true;
    }
}
