/*
 * Converts a word-template caption between its live WordTemplateInfo form and a JSON form for
 * saving and restoring, and copies its resource folder to a new root. setData fills the public and
 * private fields from a live info object, and toJson or toDraftJson write those fields out through
 * the shared json() helper. readJson restores the fields from JSON, and getData rebuilds a
 * WordTemplateInfo from them on its first call and caches it. moveFile copies the folder at most
 * once per instance, guarded by mSuccess, and rewrites folderPath to the new address.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  标题模板
 *
 */
public class TemplateWordTemplate implements BaseInfo<WordTemplateInfo> {
    /**
     * These keys are shared by json() and readJson, so renaming one makes saved JSON unreadable.
     * KEY_ICON to KEY_ASP are written only by toDraftJson, but readJson reads them every time.
     */
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_IDENTIFIER_SCENE = "identifierScene";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_SHOW = "showRectF";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ANIM_KEYFRAME = "keyFrameAnimates";
    private static final String KEY_SPEECH_PATH = "speechPath";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_ICON = "icon";
    private static final String KEY_URL = "url";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_ASP = "asp";
    private static final String KEY_LATEST_ZORDERONTOPTIME = "nLatestZOrderOnTopTime";

    /**
     * Cache built by the first getData call and never cleared, so field changes made after that,
     * such as a later readJson, do not reach it.
     */
    private WordTemplateInfo mWordTemplateInfo;
    private String icon;
    private String url;
    private int level;
    private float asp;

    public int id;
    public String identifier;
    public String identifierScene;
    public int groupId;
    public float timelineFrom;
    public float timelineTo;
    public int angle;
    public float scale;
    public final SizeInfo showInfo = new SizeInfo();
    public String folderPath;
    public String networkCategoryId;
    public String networkResourceId;
    public final ArrayList<String> contentList = new ArrayList<>();
    public String speechPath;

    private ArrayList<AnimKeyframe> animateKeyList;
    /**
     * Set to true as soon as moveFile starts, and set back to false by a copy error. While it is
     * true, further moveFile calls return true without copying.
     */
    private boolean mSuccess;
    public long nLatestZOrderOnTopTime = 0L;

    @Override
    public boolean setData(final WordTemplateInfo wordTemplateInfo) {
        if (wordTemplateInfo == null)
            return false;
        // The identifier is derived from the info's id, for example id 7 gives "wordTemplate_7".
        this.identifier = "wordTemplate_" + wordTemplateInfo.getId();
        this.timelineFrom = Utils.ms2s(wordTemplateInfo.getStart());
        this.timelineTo = Utils.ms2s(wordTemplateInfo.getEnd());
        // The angle is stored negated, and getData negates it again, so 30 is stored as -30 and is
        // restored as 30.
        this.angle = -wordTemplateInfo.getAngle();
        this.scale = wordTemplateInfo.getCaption().getScale();
        this.showInfo.setShowRectF(wordTemplateInfo.getCaption().getShowRectF());
        this.folderPath = wordTemplateInfo.getLocalPath();
        this.networkCategoryId = wordTemplateInfo.getCategory();
        this.networkResourceId = wordTemplateInfo.getResourceId();
        // Cleared first so that calling setData again does not append to the old entries.
        this.contentList.clear();
        for (CaptionItem captionItem : wordTemplateInfo.getCaption().getCaptionAll()) {
            String content = captionItem.getTextContent();
            // Empty text falls back to the hint text, so the list keeps one entry per caption
            // item.
            this.contentList.add(TextUtils.isEmpty(content) ? captionItem.getHintContent() : content);
        }

        List<AnimationObject> keyFrameAnimateList = wordTemplateInfo.getCaption().getKeyFrameAnimateList();
        // With no keyframes, animateKeyList is left as it was: null on a fresh object, or any list
        // set by an earlier call.
        if (keyFrameAnimateList != null && keyFrameAnimateList.size() > 0) {
            this.animateKeyList = new ArrayList<>();
            for (AnimationObject animObject : keyFrameAnimateList) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                animKeyframe.setData(animObject);
                animKeyframe.setMedia(false);
                this.animateKeyList.add(animKeyframe);
            }
        }
        // speechPath is taken only for CV templates. Otherwise it keeps its previous value.
        if (wordTemplateInfo.isCV()) {
            this.speechPath = wordTemplateInfo.getSpeechPath();
        }
        this.id = wordTemplateInfo.getId();
        this.identifierScene = wordTemplateInfo.getIdentifierScene();

        this.icon = wordTemplateInfo.getIcon();
        this.url = wordTemplateInfo.getUrl();
        this.level = wordTemplateInfo.getLevel();
        this.asp = wordTemplateInfo.getPreviewAsp();
        this.nLatestZOrderOnTopTime = wordTemplateInfo.getZOrderOnTopTime();

        return true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) return false;

        // For a missing key, optString gives "" and optInt gives 0, so absent fields become empty
        // strings or zero.
        this.identifier = jsonObject.optString(KEY_IDENTIFIER);
        this.identifierScene = jsonObject.optString(KEY_IDENTIFIER_SCENE);
        this.groupId = jsonObject.optInt(KEY_GROUP_ID);
        // optDouble gives NaN for a missing key, and NaN < 0 is false, so NaN is kept. Negative
        // starts are clamped, so -0.5 becomes 0. timelineTo is not clamped.
        this.timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        if (this.timelineFrom < 0)
            timelineFrom = 0;
        this.timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        this.angle = jsonObject.optInt(KEY_ANGLE);
        this.scale = (float) jsonObject.optDouble(KEY_SCALE);
        // showInfo.readJson receives null when the key is missing or is not an object.
        this.showInfo.readJson(jsonObject.optJSONObject(KEY_SHOW));
        this.folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        this.networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        this.networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        this.contentList.clear();
        JSONArray jsonArrayContent = jsonObject.optJSONArray(KEY_CONTENT);
        if (jsonArrayContent != null && jsonArrayContent.length() > 0) {
            for (int i = 0; i < jsonArrayContent.length(); i++) {
                this.contentList.add(jsonArrayContent.optString(i));
            }
        }

        // Unlike setData, this always sets a fresh list. getData therefore sets an empty keyframe
        // list on the caption when no keyframes were saved.
        this.animateKeyList = new ArrayList<>();
        JSONArray jsonArrayKeyFrameAnim = jsonObject.optJSONArray(KEY_ANIM_KEYFRAME);
        if (jsonArrayKeyFrameAnim != null && jsonArrayKeyFrameAnim.length() > 0) {
            for (int i = 0; i < jsonArrayKeyFrameAnim.length(); i++) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                // An entry is dropped when the keyframe's readJson returns false, including when
                // optJSONObject(i) yields null for a non-object element.
                if (animKeyframe.readJson(jsonArrayKeyFrameAnim.optJSONObject(i)))
                    this.animateKeyList.add(animKeyframe);
            }
        }

        // A missing key gives "", which getData treats as having no speech, so the CV flag is not
        // restored.
        this.speechPath = jsonObject.optString(KEY_SPEECH_PATH);

        this.icon = jsonObject.optString(KEY_ICON);
        this.url = jsonObject.optString(KEY_URL);
        this.level = jsonObject.optInt(KEY_LEVEL);
        // A missing asp becomes NaN.
        this.asp = (float) jsonObject.optDouble(KEY_ASP);
        this.nLatestZOrderOnTopTime = jsonObject.optLong(KEY_LATEST_ZORDERONTOPTIME);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        json(jsonObject);
        return jsonObject;
    }

    /**
     * Adds icon, url, level and asp to the toJson fields. JSON from plain toJson lacks url, so
     * after readJson getData skips setUrl, setLevel and setPreviewAsp.
     */
    public JSONObject toDraftJson() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ICON, icon);
            jsonObject.put(KEY_URL, url);
            jsonObject.put(KEY_LEVEL, level);
            // If a put fails, for example because asp is NaN, the exception is only printed and
            // json() still adds the remaining fields.
            jsonObject.put(KEY_ASP, asp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json(jsonObject);
        return jsonObject;
    }

    /**
     * One try block covers every put, so the first JSONException stops all later keys, and the
     * caller keeps the partly filled object.
     */
    private void json(final JSONObject jsonObject) {
        try {
            // With org.json, putting a null String value removes the key, so a null field is
            // absent and reads back as "".
            jsonObject.put(KEY_IDENTIFIER, this.identifier);
            jsonObject.put(KEY_IDENTIFIER_SCENE, this.identifierScene);
            jsonObject.put(KEY_GROUP_ID, this.groupId);
            jsonObject.put(KEY_TIME_LINE_FROM, this.timelineFrom);
            jsonObject.put(KEY_TIME_LINE_TO, this.timelineTo);
            jsonObject.put(KEY_ANGLE, this.angle);
            jsonObject.put(KEY_SCALE, this.scale);
            jsonObject.put(KEY_SHOW, this.showInfo.toJson());
            jsonObject.put(KEY_FOLDER_PATH, this.folderPath);
            jsonObject.put(KEY_CATEGORY_ID, this.networkCategoryId);
            jsonObject.put(KEY_RESOURCE_ID, this.networkResourceId);
            // Content and keyframes are written only when non-empty. readJson then yields an empty
            // content list and an empty keyframe list.
            if (this.contentList.size() > 0) {
                final JSONArray jsonArrayContent = new JSONArray();
                for (String content : this.contentList) {
                    jsonArrayContent.put(content);
                }
                jsonObject.put(KEY_CONTENT, jsonArrayContent);
            }
            if (animateKeyList != null && animateKeyList.size() > 0) {
                final JSONArray jsonArrayKeyFrameAnim = new JSONArray();
                for (AnimKeyframe animKeyframe : animateKeyList) {
                    jsonArrayKeyFrameAnim.put(animKeyframe.toJson());
                }
                jsonObject.put(KEY_ANIM_KEYFRAME, jsonArrayKeyFrameAnim);
            }
            jsonObject.put(KEY_SPEECH_PATH, this.speechPath);
            jsonObject.put(KEY_LATEST_ZORDERONTOPTIME, this.nLatestZOrderOnTopTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean moveFile(final String oldRootPath, final String newRootPath, final String address) {
        // The flag is raised before copying so that a second call on the same instance does no
        // work. The copy's onError is the only thing that lowers it again.
        if (mSuccess)
            return true;
        mSuccess = true;
        String name = null;
        // With an empty folderPath nothing is copied, the method returns true and folderPath is
        // left unchanged.
        if (!TextUtils.isEmpty(this.folderPath)) {
            File folder = new File(this.folderPath);
            name = folder.getName();
            // The target keeps the original folder's name even when the first subfolder is copied
            // instead, because name is taken before folder is replaced.
            File toPath = new File(newRootPath, name);

            File[] files = folder.listFiles();
            File hasFolder = null;
            if (files != null && files.length > 0) {
                // Without a config.json at the top level, copy the first sub folder instead
                boolean configSuc = true;
                // The scan stops at config.json and remembers the first directory seen before that
                // point. For a folder holding [img/, a.png] and no config.json, img/ is copied to
                // newRootPath/<original name>.
                for (File file : files) {
                    if (file.isDirectory() && hasFolder == null) {
                        hasFolder = file;
                    }
                    if ("config.json".equals(file.getName())) {
                        configSuc = false;
                        break;
                    }
                }
                if (configSuc && hasFolder != null)
                    folder = hasFolder;
            }
            FileUtils.syncCopyFolder(folder, toPath, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }
            });
            // A failed copy returns false and leaves folderPath unchanged. Because mSuccess is now
            // false, a later call retries the copy.
            if (!mSuccess)
                return false;
        }
        // The stored path becomes the address plus the folder name, so address "drafts/x" and
        // folder "/data/tpl/abc" give "drafts/x/abc".
        if (!TextUtils.isEmpty(name))
            this.folderPath = address + "/" + name;
        return true;
    }

    @Override
    public WordTemplateInfo getData(final String oldRootPath) {
        // Built only once. Later calls return the cached object and do not use oldRootPath.
        if (this.mWordTemplateInfo == null) {
            // The stored folderPath is resolved against oldRootPath through TemplateUtils.getPath
            // before the info is built.
            String path = TemplateUtils.getPath(oldRootPath, this.folderPath);
            this.mWordTemplateInfo = new WordTemplateInfo(this.networkCategoryId, this.networkResourceId, path);
            this.mWordTemplateInfo.setTimeline(Utils.s2ms(this.timelineFrom), Utils.s2ms(this.timelineTo));
            this.mWordTemplateInfo.getCaption().setRotateCaption(-this.angle);
            this.mWordTemplateInfo.setTemplate(this.showInfo.getShowRectF(), this.contentList);
            this.mWordTemplateInfo.setRecoverScale(this.scale);

            // The list is null only when setData saw no keyframes and readJson was never called.
            // In that case the caption's keyframes are not set.
            if (this.animateKeyList != null) {
                final List<AnimationObject> objectList = new ArrayList<>();
                for (AnimKeyframe animKeyframe : this.animateKeyList) {
                    AnimationObject animObject = animKeyframe.getData(oldRootPath);
                    // Keyframes whose getData returns null are skipped.
                    if (animObject != null)
                        objectList.add(animObject);
                }
                this.mWordTemplateInfo.getCaption().setKeyAnimate(objectList);
            }

            // A non-empty speechPath switches the CV flag back on, mirroring setData, which keeps
            // the path only for CV templates.
            if (!TextUtils.isEmpty(this.speechPath)) {
                this.mWordTemplateInfo.setCv(true);
                this.mWordTemplateInfo.setSpeechPath(this.speechPath);
            }
            this.mWordTemplateInfo.setIdentifierScene(this.identifierScene);

            // The url-related fields are applied only when url is non-empty, that is, after
            // setData or after readJson of toDraftJson output.
            if (!TextUtils.isEmpty(url)) {
                this.mWordTemplateInfo.setUrl(this.url, this.icon);
                this.mWordTemplateInfo.setLevel(this.level);
                this.mWordTemplateInfo.setPreviewAsp(this.asp);
            }
            this.mWordTemplateInfo.setLatestZOrderOnTopTime(nLatestZOrderOnTopTime);
        }
        return mWordTemplateInfo;
    }
}
