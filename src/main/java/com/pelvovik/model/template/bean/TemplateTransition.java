/*
 * Converts a transition between template JSON, its public fields and a runtime Transition. getData
 * builds the Transition once and caches it, and setData copies a Transition's values back into the
 * fields. moveFile copies the transition's file or folder into a template directory and rewrites
 * folderPath to a relative path, so it must run before toJson for the JSON to hold that relative
 * path. The mSuccess flag makes moveFile copy only once after a success.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转场
 */
public class TemplateTransition implements BaseInfo<Transition> {

    /**
     * Stays false after a failed copy, so the next moveFile call tries again.
     */
    private boolean mSuccess;
    private static final String KEY_BUILT_IN = "type";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";

    public int builtInType;//内置转场枚举id，
    public float duration;//转场的时长
    /**
     * Absolute after setData, relative to the template folder after moveFile; getData resolves it
     * with TemplateUtils.getPath.
     */
    public String folderPath;
    public String networkCategoryId;
    public String networkResourceId;
    private Transition mTransition;

    /**
     * Three cases. A custom filter type registers the path and uses the returned id. A gray type,
     * or a path that exists on disk, is built with an optional jpg or jpeg config image. Any other
     * type uses the bare type. Returns null and leaves the cache empty when registration yields an
     * unusable id.
     */
    @Override
    public Transition getData(String projectFolder) {
        if (mTransition == null) {
            TransitionType transitionType = TemplateUtils.getTransitionType(builtInType);
            String transitionPath = TemplateUtils.getPath(projectFolder, folderPath);
            if (transitionType == TransitionType.TRANSITION_CUSTOM_FILTER_ID) {
                int dataIndex = TemplateUtils.registeredTransition(transitionPath);
                //Id 为负值表示TransitionType,不为负数表示注册成功的id
                if (dataIndex < 0) {
                    // A negative result indexes TransitionType.values() by its magnitude: -2 picks
                    // values()[2]. A magnitude beyond the enum returns null.
                    if (Math.abs(dataIndex) < 0 || Math.abs(dataIndex) >= TransitionType.values().length) {
                        return mTransition;
                    }
                    mTransition = new Transition(TransitionType.values()[Math.abs(dataIndex)]);
                } else {
                    // Only reached with 0, which yields no transition.
                    if (dataIndex <= 0) {
                        return mTransition;
                    }
                    mTransition = new Transition(dataIndex);
                }
            } else {
                if (transitionType == TransitionType.TRANSITION_GRAY || FileUtils.isExist(transitionPath)) {
                    // Looks for a jpg config first, then a jpeg one; configpath can stay null.
                    String configpath = PathUtils.getConfigPath(transitionPath, "jpg");
                    if (configpath == null) {
                        configpath = PathUtils.getConfigPath(transitionPath, "jpeg");
                    }
                    mTransition = new Transition(transitionType, configpath);
                } else {
                    mTransition = new Transition(transitionType);
                }
            }
            mTransition.setDuration(duration);
            TransitionTagInfo tag = new TransitionTagInfo();
            tag.setSortId(networkCategoryId);
            tag.setResourceId(networkResourceId);
            tag.setPath(transitionPath);
            // The tag keeps the resolved folder path unless the transition reports a gray alpha
            // path, which then takes precedence.
            if (!TextUtils.isEmpty(mTransition.getGrayAlphaPath())) {
                tag.setPath(mTransition.getGrayAlphaPath());
            }
            mTransition.setTag(tag);
        }
        return mTransition;
    }

    /**
     * folderPath is first taken from the gray alpha path, then replaced by the tag path when a tag
     * is present. Any tag that is not a TransitionTagInfo throws ClassCastException. Neither the
     * cached transition nor mSuccess is reset.
     */
    @Override
    public boolean setData(Transition transition) {
        if (transition == null) {
            return false;
        }
        folderPath = transition.getGrayAlphaPath();
        duration = transition.getDuration();
        builtInType = TemplateUtils.getTransitionIndex(transition.getType());
        TransitionTagInfo tag = (TransitionTagInfo) transition.getTag();
        if (tag != null) {
            folderPath = tag.getPath();
            networkCategoryId = tag.getSortId();
            networkResourceId = tag.getResourceId();
        }
        return true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        duration = (float) jsonObject.optDouble(KEY_DURATION);
        builtInType = jsonObject.optInt(KEY_BUILT_IN);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // A transition with no resource path is written as an empty object.
        if (TextUtils.isEmpty(folderPath)) {
            return jsonObject;
        }
        try {
            jsonObject.put(KEY_FOLDER_PATH, folderPath);
            TemplateUtils.putFloat(jsonObject, KEY_DURATION, duration);
            jsonObject.put(KEY_BUILT_IN, builtInType);
            jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
            jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * The parameter folderPath is the destination directory; this.folderPath is the source. The
     * copy runs synchronously, so mSuccess already reflects onError when it is checked. A
     * directory is copied under a name taken from the hashCode of its source path. A file keeps
     * its own name, so relativePath "res" and file "a.png" give "res/a.png".
     */
    @Override
    public boolean moveFile(String templateFolder, String folderPath, String relativePath) {
        if (mSuccess) {
            return true;
        }
        // Set before copying so onError can clear it.
        mSuccess = true;
        File file = new File(this.folderPath);
        if (file.isDirectory()) {
            String fileName = String.valueOf(this.folderPath.hashCode());
            FileUtils.syncCopyFolder(file, new File(folderPath, fileName), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int percentage, final int index) {
                    return false;
                }
            });
            if (!mSuccess) {
                return false;
            }
            this.folderPath = relativePath + "/" + fileName;
        } else {
            FileUtils.syncCopyFile(file, new File(folderPath, file.getName()), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int percentage, final int index) {
                    return false;
                }
            });
            if (!mSuccess) {
                return false;
            }
            this.folderPath = relativePath + "/" + file.getName();
        }
        return true;
    }
}
