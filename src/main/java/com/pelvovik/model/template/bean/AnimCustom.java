/*
 * Carries an AnimInfo through a template's life. setData copies it in while the template is saved,
 * and moveFile copies its animation folder into the template and swaps the absolute path for one
 * relative to the template. toJson and readJson store those fields, and getData rebuilds the
 * AnimInfo against the template folder and registers it with the engine. The relative path lets
 * the template folder move and still find its animation.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.base.lib.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * An in (1), out (2) or loop (3) animation in a template: the animation folder (moved into the
 * template), its resource, type and durations (s). getData registers it again.
 */
public class AnimCustom implements BaseInfo<AnimInfo> {
    private static final String KEY_NAME = "name";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_URL = "url";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_TYPE = "type";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_CYCLE_DURATION = "cycleDuration";

    private String name;
    private String folderPath;
    private String url;
    private String resourceId;
    private int type;
    private float duration;
    private float cycleDuration;
    /**
     * This flag is set once the folder has been copied in, so later moveFile calls skip the copy.
     * It is not stored in the JSON.
     */
    private boolean mSuccess;

    @Override
    public boolean setData(AnimInfo animInfo) {
        if (animInfo == null) {
            return false;
        }
        name = animInfo.getName();
        folderPath = animInfo.getLocalFilePath();
        url = animInfo.getInternetFile();
        resourceId = animInfo.getResourceId();
        type = animInfo.getAnimType();
        duration = animInfo.getAnimDuration();
        cycleDuration = animInfo.getCycleDuration();
        return true;
    }

    @Override
    public AnimInfo getData(String basePath) {
        // readJson yields an empty string for a missing folderPath, so such an animation is
        // dropped instead of being rebuilt.
        if (TextUtils.isEmpty(folderPath)) {
            return null;
        }
        AnimInfo animInfo = new AnimInfo(name, url, null);
        // A relative folderPath is resolved against the template folder: "anim/fade" with basePath
        // "/x/tpl" becomes "/x/tpl/anim/fade". An absolute path is kept as it is.
        animInfo.setLocalFilePath(TemplateUtils.getPath(basePath, folderPath));
        animInfo.setResourceId(resourceId);
        animInfo.setAnimType(type);
        animInfo.setAnimDuration(duration);
        animInfo.setCycleDuration(cycleDuration);
        animInfo.setDownloaded(true);
        // registeredAnim writes the engine id and modes into animInfo. Its result is not checked,
        // so the info is returned either way.
        TemplateUtils.registeredAnim(animInfo);
        return animInfo;
    }

    @Override
    public boolean moveFile(String srcDir, String tarDir, String frontDir) {
        if (TextUtils.isEmpty(folderPath) || mSuccess) {
            return true;
        }
        File file = new File(folderPath);
        // A relative path already points inside a template, so there is nothing to copy.
        if (!file.isAbsolute()) {
            return true;
        }
        // The flag is set before the copy so that only an onError call from the copy can turn it
        // false.
        mSuccess = true;
        FileUtils.syncCopyFolder(file, new File(tarDir, file.getName()), new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int progress, int total) {
                return false;
            }
        });
        if (!mSuccess) {
            return false;
        }
        // For example, /sdcard/anims/fade copied into tarDir with frontDir "anim" is stored as
        // "anim/fade".
        folderPath = frontDir + "/" + file.getName();
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_NAME, name);
            jsonObject.put(KEY_FOLDER_PATH, folderPath);
            jsonObject.put(KEY_URL, url);
            jsonObject.put(KEY_RESOURCE_ID, resourceId);
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_DURATION, duration);
            jsonObject.put(KEY_CYCLE_DURATION, cycleDuration);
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
        name = jsonObject.optString(KEY_NAME);
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        url = jsonObject.optString(KEY_URL);
        resourceId = jsonObject.optString(KEY_RESOURCE_ID);
        type = jsonObject.optInt(KEY_TYPE);
        duration = (float) jsonObject.optDouble(KEY_DURATION, 0);
        cycleDuration = (float) jsonObject.optDouble(KEY_CYCLE_DURATION, 0);
        return true;
    }
}
