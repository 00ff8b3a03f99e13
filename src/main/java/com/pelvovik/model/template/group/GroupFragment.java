/*
 * Stores one fragment of a comic group and converts it to and from JSON; GroupInfo writes and
 * reads its fragments through these methods. The overlay and word identifier lists are written as
 * string arrays, and the scene identifier is written only when it is set, so readJson can tell a
 * pip-only fragment by the missing key.
 */
package com.pelvovik.model.template.group;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One fragment of a comic group: its span (s), cover, the scene it is (null for a pip-only
 * fragment), the pips and texts shown in it, and whether it is the group's default.
 */
public class GroupFragment {
    private static final String KEY_TIMELINE_FROM = "timelineFrom";
    private static final String KEY_TIMELINE_TO = "timelineTo";
    private static final String KEY_COVER = "cover";
    private static final String KEY_SCENE = "sceneIdentifiers";
    private static final String KEY_OVERLAY = "overlayIdentifiers";
    private static final String KEY_WORD = "wordIdentifiers";
    private static final String KEY_DEFAULT = "isDefault";

    public float timelineFrom, timelineTo;
    public String coverPath;
    public String sceneIdentifiers;
    /**
     * Non-null after either constructor or readJson: both lists start empty, the constructor
     * ignores null arguments, and readList returns an empty list for a missing array.
     */
    public ArrayList<String> overlayList = new ArrayList<>();
    public ArrayList<String> wordList = new ArrayList<>();
    public boolean isDefaultFragment;

    public GroupFragment() {
    }

    /**
     * Keeps the caller's lists themselves, not copies, so later changes to them show in this
     * fragment.
     */
    public GroupFragment(float timelineFrom, float timelineTo, String coverPath, String sceneIdentifiers,
                         ArrayList<String> overlayList, ArrayList<String> wordList) {
        this.timelineFrom = timelineFrom;
        this.timelineTo = timelineTo;
        this.coverPath = coverPath;
        this.sceneIdentifiers = sceneIdentifiers;
        if (overlayList != null) {
            this.overlayList = overlayList;
        }
        if (wordList != null) {
            this.wordList = wordList;
        }
    }

    public void setDefaultFragment(boolean defaultFragment) {
        isDefaultFragment = defaultFragment;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TIMELINE_FROM, timelineFrom);
            jsonObject.put(KEY_TIMELINE_TO, timelineTo);
            jsonObject.put(KEY_COVER, coverPath);
            // Written only when non-empty, so a fragment with an empty scene identifier reads back
            // with null.
            if (!TextUtils.isEmpty(sceneIdentifiers)) {
                jsonObject.put(KEY_SCENE, sceneIdentifiers);
            }
            jsonObject.put(KEY_OVERLAY, new JSONArray(overlayList));
            jsonObject.put(KEY_WORD, new JSONArray(wordList));
            jsonObject.put(KEY_DEFAULT, isDefaultFragment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        timelineFrom = (float) jsonObject.optDouble(KEY_TIMELINE_FROM, 0);
        timelineTo = (float) jsonObject.optDouble(KEY_TIMELINE_TO, 0);
        // A missing cover reads back as an empty string, not null.
        coverPath = jsonObject.optString(KEY_COVER);
        // Checks for the key so a fragment written without a scene gets null rather than the empty
        // string optString would give.
        sceneIdentifiers = jsonObject.has(KEY_SCENE) ? jsonObject.optString(KEY_SCENE) : null;
        overlayList = readList(jsonObject.optJSONArray(KEY_OVERLAY));
        wordList = readList(jsonObject.optJSONArray(KEY_WORD));
        isDefaultFragment = jsonObject.optBoolean(KEY_DEFAULT);
        return true;
    }

    /**
     * Turns a missing array into an empty list; each entry goes through optString, so a number
     * such as 5 is stored as the text 5.
     */
    private static ArrayList<String> readList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
