/*
 * Holds a comic group and its ordered fragments and converts them to and from JSON, writing each
 * fragment with GroupFragment.toJson and rebuilding each with GroupFragment.readJson.
 */
package com.pelvovik.model.template.group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A comic group (角色): its id, whether it is the narrator (0 a character, 1 the narrator) and
 * its fragments.
 */
public class GroupInfo {
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_NARRATOR = "isNarrator";
    private static final String KEY_FRAGMENTS = "fragments";

    public int groupId;
    public int isNarrator;
    /**
     * Keeps the order in which fragments were added or read.
     */
    public ArrayList<GroupFragment> fragmentList = new ArrayList<>();

    public GroupInfo() {
    }

    public GroupInfo(int groupId) {
        this.groupId = groupId;
    }

    public void setIsNarrator(int isNarrator) {
        this.isNarrator = isNarrator;
    }

    public void addFragment(GroupFragment fragment) {
        if (fragment != null) {
            fragmentList.add(fragment);
        }
    }

    /**
     * The fragments key is written even when the list is empty, as an empty array.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_GROUP_ID, groupId);
            jsonObject.put(KEY_NARRATOR, isNarrator);
            JSONArray array = new JSONArray();
            for (GroupFragment fragment : fragmentList) {
                array.put(fragment.toJson());
            }
            jsonObject.put(KEY_FRAGMENTS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // A missing groupId or isNarrator reads as 0, which for isNarrator means a character.
        groupId = jsonObject.optInt(KEY_GROUP_ID);
        isNarrator = jsonObject.optInt(KEY_NARRATOR);
        // Cleared first so reading replaces the fragments rather than appending to them; an entry
        // that is not an object makes GroupFragment.readJson return false and is skipped.
        fragmentList.clear();
        JSONArray array = jsonObject.optJSONArray(KEY_FRAGMENTS);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                GroupFragment fragment = new GroupFragment();
                if (fragment.readJson(array.optJSONObject(i))) {
                    fragmentList.add(fragment);
                }
            }
        }
        return true;
    }
}
