/*
 * Converts a video effect between its template JSON and an EffectInfo, and relocates its files. An
 * effect is either built in, chosen by a non-zero builtInType index, or loaded from a resource
 * folder that getData registers through TemplateUtils and whose config.json may supply a duration.
 * readJson or setData fill the public fields, getData builds the EffectInfo once and caches it,
 * and setData also sets that cache. toJson and toDraftJson share one writer, with the draft adding
 * level and effect type. moveFile copies the folder under a target and rewrites folderPath as
 * relative, with mSuccess keeping a finished move from being repeated.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.UniformParam;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  特效
 */
public class TemplateEffect implements BaseInfo<EffectInfo> {
    private final static String KEY_EFFECT_TYPE = "type";
    private final static String KEY_TIME_LINE_FROM = "timelineFrom";
    private final static String KEY_TIME_LINE_TO = "timelineTo";
    private final static String KEY_BUILT_IN = "builtInType";
    private final static String KEY_CATEGORY_ID = "networkCategoryId";
    private final static String KEY_RESOURCE_ID = "networkResourceId";
    private final static String KEY_APPLY_RANGE = "nApplyRange";
    private final static String KEY_FOLDER_PATH = "folderPath";
    private final static String KEY_NAME = "name";
    private final static String KEY_LEVEL = "level";
    private final static String KEY_UNIFORM_PARAM= "uniformParam";
    private final static String KEY_SPEED = "speed";


    /**
     * 0 selects a folder-based effect in getData; any other value is an index passed to
     * TemplateUtils.getEffectType.
     */
    public int builtInType;
    public String networkCategoryId;
    public String networkResourceId;
    public int nApplyRange;
    public String folderPath;//文件夹路径
    public String name;
    private int level;
    private boolean mSuccess;
    /**
     * Set only through setFreezePath; when it is non-empty and the category id matches the one
     * checked in getData, the config.json duration is not read.
     */
    private String mFreezePath;
    private EffectInfo mEffectInfo;
    private String effectType;

    public void setFreezePath(String freezePath) {
        mFreezePath = freezePath;
    }

    public float timelineFrom;

    public float timelineTo;

    public ArrayList<UniformParam> uniformParamList;

    /**
     * Default used when neither readJson nor setData supplies a speed.
     */
    public float speed = 0.5f;

    @Override
    public EffectInfo getData(String path) {
        // Cached after the first successful build; a missing folder or a failed registration
        // leaves it null, so later calls try again.
        if (mEffectInfo == null) {
            if (builtInType == 0) {
                // folderPath is resolved against the base path before the existence check.
                String dirPath = TemplateUtils.getPath(path, folderPath);
                if (!FileUtils.isExist(dirPath)){
                    return mEffectInfo;//路径不存在则不创建
                }
                // The EffectInfo is created before registration so the config branch can store the
                // duration on it; it is cleared again if registration fails.
                mEffectInfo = new EffectInfo();
                EffectsTag effectsTag = new EffectsTag();
                effectsTag.setName(name);
                effectsTag.setLevel(level);
                effectsTag.setEffectType(effectType);
                effectsTag.setLocalPath(dirPath);
                // Each build gets a fresh id from Utils.getId.
                effectsTag.setId(Utils.getId());
                effectsTag.setCategory(networkCategoryId);
                effectsTag.setResourceId(networkResourceId);
                int resultAdd;
                // This branch sets a fixed effect type string on the tag and reads no duration;
                // both branches register the folder the same way.
                if ("57685258".equals(networkCategoryId) && !TextUtils.isEmpty(mFreezePath)) {
                    resultAdd = TemplateUtils.registeredEffect(dirPath);
                    effectsTag.setEffectType("定格");
                } else {
                    resultAdd = TemplateUtils.registeredEffect(dirPath);//注册特效
                    //读取config获得配置
                    String json = FileUtils.readTxtFile(PathUtils.getFilePath(dirPath, "config.json"));
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObjectEx jsonObjectEx = new JSONObjectEx(json);
                            // Duration is in seconds and 0 when absent; the tag receives it
                            // converted by Utils.s2ms, while the EffectInfo keeps seconds.
                            float duration = (float)jsonObjectEx.optDouble("duration",0);//秒
                            effectsTag.setDuration(Utils.s2ms(duration));
                            mEffectInfo.setDuration(duration);//同步到EffectInfo中
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A return of 0 from registeredEffect counts as failure, so the half-built
                // EffectInfo is dropped and null returned; any other value becomes the filter id.
                if (resultAdd == 0) {
                    mEffectInfo = null;
                    return null;
                }
                mEffectInfo.setTag(effectsTag);
                mEffectInfo.setFilterId(resultAdd);
                mEffectInfo.setApplyRange(nApplyRange);
            } else {
                // Built-in effects need no folder, tag or registration.
                mEffectInfo = new EffectInfo(TemplateUtils.getEffectType(builtInType));
            }
            // Speed, uniform params and timeline apply to both kinds of effect.
            mEffectInfo.setSpeed(speed);
            mEffectInfo.setUniformParamList(uniformParamList);
            mEffectInfo.setTimelineRange(timelineFrom, timelineTo);
        }

        return mEffectInfo;
    }

    @Override
    public boolean setData(EffectInfo effectInfo) {
        if (effectInfo != null) {
            // The given EffectInfo becomes the cache, so getData returns it as is.
            mEffectInfo = effectInfo;
            timelineFrom = effectInfo.getStartTime();
            timelineTo = effectInfo.getEndTime();
            // getEffectIndex maps the effect type back to the index that getEffectType takes in
            // getData.
            builtInType = TemplateUtils.getEffectIndex(effectInfo.getEffectType());
            nApplyRange = effectInfo.getApplyRange();
            Object tag = effectInfo.getTag();
            // Folder, name, level, type and network ids are copied only from an EffectsTag;
            // otherwise those fields keep their earlier values.
            if (tag instanceof EffectsTag) {
                EffectsTag effectTag = (EffectsTag) tag;
                folderPath = effectTag.getLocalPath();
                name = effectTag.getName();
                level = effectTag.getLevel();
                effectType = effectTag.getEffectType();
                networkCategoryId = effectTag.getCategory();
                networkResourceId = effectTag.getResourceId();
            }
           uniformParamList = effectInfo.getUniformParamList();
           speed = effectInfo.getSpeed();
            return true;
        }

        return false;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {

        if (jsonObject == null) {
            return false;
        }

        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        // optDouble yields NaN when the key is missing, which is not below 0 and so is kept; only
        // a negative start is clamped.
        if (timelineFrom < 0)
            timelineFrom = 0;
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        builtInType = jsonObject.optInt(KEY_BUILT_IN);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        nApplyRange = jsonObject.optInt(KEY_APPLY_RANGE);
        name = jsonObject.optString(KEY_NAME);
        level = jsonObject.optInt(KEY_LEVEL);
        effectType = jsonObject.optString(KEY_EFFECT_TYPE);
        // A missing speed key falls back to the 0.5 default.
        speed = (float) jsonObject.optDouble(KEY_SPEED, 0.5);

        JSONArray jsonArrayList = jsonObject.optJSONArray(KEY_UNIFORM_PARAM);
        // The list is replaced only by a non-empty array; otherwise any earlier list stays.
        if (jsonArrayList != null && jsonArrayList.length() > 0){
            uniformParamList = readUniformParams(jsonArrayList);
        }

        return true;
    }

    /**
     * The uniform parameters of a json array: a template's "uniformParam", or an effect package's
     * "uniformParams" in its config.json.
     */
    public static ArrayList<UniformParam> readUniformParams(JSONArray jsonArrayList) {
        ArrayList<UniformParam> uniformParamList = new ArrayList<>();
        for (int i = 0; i < jsonArrayList.length(); i++) {
            JSONObject jsonObjectParam = jsonArrayList.optJSONObject(i);
            // Params without a non-empty frameArray are skipped, e.g. two entries where the second
            // has an empty frameArray give one UniformParam.
            JSONArray jsonArray = jsonObjectParam.optJSONArray("frameArray");
            if (jsonArray != null && jsonArray.length() > 0) {
                String paramName = jsonObjectParam.optString("paramName");
                String type = jsonObjectParam.optString("type");
                UniformParam uniformParam = new UniformParam(paramName,type);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject frameJson = jsonArray.optJSONObject(j);
                    // A missing time or value becomes NaN under optDouble.
                    float time  = (float) frameJson.optDouble("time");
                    float value = (float) frameJson.optDouble("value");
                    UniformParam.Frame frame = new UniformParam.Frame(time,value);
                    uniformParam.addFrame(frame);
                }
                uniformParamList.add(uniformParam);
            }
        }
        return uniformParamList;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
           // If a put fails, the keys written so far remain and that partial object is returned.
           json(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toDraftJson() {
        JSONObject json = new JSONObject();
        try {
            json(json);
            // Level and effect type are written only for drafts, after the shared keys.
            json.put(KEY_LEVEL, level);
            json.put(KEY_EFFECT_TYPE, effectType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private void json(JSONObject json) throws JSONException {
        // A null folderPath, name or id leaves that key out, since JSONObject.put with a null
        // value removes the key.
        json.put(KEY_FOLDER_PATH, folderPath);
        TemplateUtils.putFloat(json, KEY_TIME_LINE_FROM, timelineFrom);
        TemplateUtils.putFloat(json, KEY_TIME_LINE_TO, timelineTo);
        json.put(KEY_BUILT_IN, builtInType);
        json.put(KEY_CATEGORY_ID, networkCategoryId);
        json.put(KEY_RESOURCE_ID, networkResourceId);
        json.put(KEY_APPLY_RANGE, nApplyRange);
        json.put(KEY_NAME, name);
        TemplateUtils.putFloat(json, KEY_SPEED, speed);
        // Params with no frames are skipped, so the written array can be empty while the key is
        // still present.
        if(uniformParamList != null && uniformParamList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (UniformParam uniformParam: uniformParamList) {
                ArrayList<UniformParam.Frame> arrayList = uniformParam.getFrameArray();
                if(arrayList != null && arrayList.size() > 0 ) {
                    JSONObject jsonUFParamObject = new JSONObject();
                    JSONArray jsonArrayParam = new JSONArray();
                    for (UniformParam.Frame frame : arrayList) {
                        JSONObject frameJson =  new JSONObject();
                        TemplateUtils.putFloat(frameJson, "time", frame.time);
                        TemplateUtils.putFloat(frameJson, "value", frame.value);
                        jsonArrayParam.put(frameJson);
                    }
                    jsonUFParamObject.put("paramName",uniformParam.getParamName());
                    jsonUFParamObject.put("type",uniformParam.getType());
                    jsonUFParamObject.put("frameArray",jsonArrayParam);

                    jsonArray.put(jsonUFParamObject);
                }
            }
            json.put(KEY_UNIFORM_PARAM,jsonArray);
        }
    }

    @Override
    public boolean moveFile(String projectPath, String targetPath, String relativeFolder) {
        // An effect with no folder, such as a built-in one, is not copied and the result is false.
        if (TextUtils.isEmpty(folderPath)) {
            return false;
        }
        if (mSuccess) {
            return true;
        }
        // Set before copying so the onError callbacks can clear it; a call after a finished move
        // returns true at once.
        mSuccess = true;
        File file = new File(folderPath);
        // The destination is named after the source folder, e.g. a source ending in Glow gives
        // targetPath/Glow.
        String fileName = file.getName();
        File dir = new File(targetPath, fileName);
        File[] files = file.listFiles();
        if (files != null && files.length == 1) { //只有一个子项时复制该子项
            // The single child is copied to the destination named after its parent, which drops
            // one level of nesting.
            FileUtils.syncCopyFolder(files[0], dir, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int cur, int total) {
                    return false;
                }
            });
        } else {
            FileUtils.syncCopyFolder(file, dir, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int cur, int total) {
                    return false;
                }
            });
        }
        if (!mSuccess) {
            return false;
        }
        // Rewritten only on success, e.g. relativeFolder Effect and folder Glow give Effect/Glow.
        folderPath = relativeFolder + "/" + fileName;
        return true;
    }
}
