/*
 * Holds one particle effect of a template as plain fields and moves it between JSON, a live
 * ParticleInfo and files on disk. readJson or setData fill the fields. getData builds a
 * ParticleInfo from them once and caches it, taking the history points from a base64 text file or
 * a raw byte file. toJson and toDraftJson write the fields back. moveFile copies the effect folder
 * and the points bytes into a target directory and rewrites folderPath and historyPointsPath2
 * relative to it; it needs historyPointsData, which only setData or a successful getData fill.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;
import android.util.Base64;

import com.pelvovik.manager.ParticleManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Particle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粒子
 */
public class TemplateParticle implements BaseInfo<ParticleInfo> {
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    /**
     * Goes into the ParticleInfo's ISortApi, while networkResourceId goes into its ICategoryApi;
     * setData reads them back the same way.
     */
    public String networkCategoryId;
    public String name;
    public String networkResourceId;
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_NAME = "name";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_DENSITY = "density";
    private static final String KEY_SIZE = "size";
    private static final String KEY_HISTORY_POINTS_PATH = "historyPointsPath";
    private static final String KEY_HISTORY_POINTS_PATH2 = "historyPoints";

    public float timelineFrom;
    public float timelineTo;
    public float density;
    public float size;
    public String folderPath;
    /**
     * Base64 text file of the history points; getData tries this one first.
     */
    public String historyPointsPath;
    /**
     * Raw byte file of the history points. getData uses it when the base64 file is absent, and it
     * is the file moveFile writes.
     */
    public String historyPointsPath2;

    private ParticleInfo mParticleInfo;

    /**
     * Filled by getData or setData, and required by moveFile.
     */
    public byte[] historyPointsData;

    private static final String KEY_LEVEL = "level";
    /**
     * Read by readJson but written only by toDraftJson, not by toJson.
     */
    private int level;


    @Override
    public ParticleInfo getData(String basePath) {
        // Built only once, so later calls return the cached object even if fields have changed. If
        // no points data is found it stays null and the next call tries again.
        if (mParticleInfo == null) {
            String path = TemplateUtils.getPath(basePath, historyPointsPath);
            // The base64 text file wins when it exists; an empty file leaves historyPointsData as
            // it was.
            if (FileUtils.isExist(path)) {
                String text = FileUtils.readTxtFile(path);
                if (!TextUtils.isEmpty(text)) {
                    historyPointsData = base64String2Byte(text);
                }
            } else {
                String historyPointsPath2 = TemplateUtils.getPath(basePath, this.historyPointsPath2);
                historyPointsData = Utils.file2byte(historyPointsPath2);
            }
            if (historyPointsData != null) {
                String folderPath = TemplateUtils.getPath(basePath, this.folderPath);
                // The config is parsed from the resolved folder, but setLocalPath below keeps the
                // unresolved folderPath as read from the template.
                ParticleConfigInfo parsingConfig = ParticleManager.getInstance().parsingConfig(folderPath);
                ICategoryApi categoryApi = new ICategoryApi();
                // The resource id becomes the category API id and the category id becomes the sort
                // API id; setData reverses this mapping.
                categoryApi.setId(networkResourceId);
                categoryApi.setName(name);
                ISortApi sortApi = new ISortApi(networkCategoryId, "");
                mParticleInfo = new ParticleInfo(sortApi, categoryApi);
                mParticleInfo.setLocalPath(this.folderPath);
                // Without a parsed config the ParticleInfo keeps its own default config.
                if (parsingConfig != null) {
                    mParticleInfo.setConfig(parsingConfig.getConfig(null));
                }
                mParticleInfo.setTimeline(timelineFrom, timelineTo);
                Particle particle = mParticleInfo.getParticle();
                particle.setDensity(density);
                particle.setSize(size);
                particle.setHistoryPointsData(historyPointsData);
                particle.enableHistory(true);
                particle.enablePointsHistory(true);
                mParticleInfo.setLevel(level);
            }
        }
        return mParticleInfo;
    }

    @Override
    public boolean setData(ParticleInfo particleInfo) {
        // Null returns false and changes nothing. historyPointsPath and historyPointsPath2 are
        // never touched here, so they keep whatever readJson set.
        if (particleInfo == null) {
            return false;
        }
        folderPath = particleInfo.getLocalPath();
        timelineFrom = particleInfo.getTimelineStart();
        timelineTo = particleInfo.getTimelineEnd();
        networkCategoryId = particleInfo.getSortApi().getId();
        networkResourceId = particleInfo.getCategoryApi().getId();
        name = particleInfo.getCategoryApi().getName();
        historyPointsData = particleInfo.getParticle().getHistoryPointsData();
        size = particleInfo.getParticle().getSize();
        density = particleInfo.getParticle().getDensity();
        level = particleInfo.getLevel();
        return true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        // Missing keys give "" for strings, NaN for floats and 0 for level.
        if (jsonObject == null) {
            return false;
        }
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        // Only negative starts are clamped. NaN fails the comparison and stays NaN, and timelineTo
        // is not clamped at all.
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        name = jsonObject.optString(KEY_NAME);
        size = (float) jsonObject.optDouble(KEY_SIZE);
        density = (float) jsonObject.optDouble(KEY_DENSITY);
        density = (float) jsonObject.optDouble(KEY_DENSITY);
        historyPointsPath = jsonObject.optString(KEY_HISTORY_POINTS_PATH);
        historyPointsPath2 = jsonObject.optString(KEY_HISTORY_POINTS_PATH2);
        level = jsonObject.optInt(KEY_LEVEL);
        return true;
    }

    @Override
    public JSONObject toJson() {
        // If a put in json throws, the stack trace is printed and the keys after the failing one
        // are absent from the returned object.
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // level is put first, so it is present even when json fails partway.
            jsonObject.put(KEY_LEVEL, level);
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void json(JSONObject jsonObject) throws JSONException {
        jsonObject.put(KEY_FOLDER_PATH, folderPath);
        jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
        jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
        jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
        jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        jsonObject.put(KEY_NAME, name);
        jsonObject.put(KEY_DENSITY, density);
        jsonObject.put(KEY_SIZE, size);
        // Android's put with a null value removes the key, so a null path is simply not written.
        jsonObject.put(KEY_HISTORY_POINTS_PATH, historyPointsPath);
        jsonObject.put(KEY_HISTORY_POINTS_PATH2, historyPointsPath2);
    }

    /**
     * Set once a move has succeeded, so repeat calls return true without copying again. onError
     * callbacks and a failed points write reset it.
     */
    private boolean mSuccess;

    @Override
    public boolean moveFile(String basePath, String dirPath, String dirName) {
        // A particle with no folder, or with no points data in memory, cannot be moved.
        if (TextUtils.isEmpty(folderPath) || historyPointsData == null) {
            return false;
        }
        if (mSuccess) return true;
        mSuccess = true;
        File dir = new File(folderPath);
        String name = dir.getName();
        File desFile = new File(dirPath, name);
        File[] files = dir.listFiles();
        // When the folder holds a single entry, that entry is copied to a destination named after
        // the folder itself: /x/fire holding only fire_v1 ends up as dirPath/fire. Otherwise the
        // whole folder is copied to dirPath/fire.
        if (files != null && files.length == 1) {
            FileUtils.syncCopyFolder(files[0], desFile, new FileUtils.IExport2() {

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });
        } else {
            FileUtils.syncCopyFolder(dir, desFile, new FileUtils.IExport2() {

                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });
        }
        // Checked after the copy call, which an onError callback may have reset.
        if (!mSuccess) {
            return false;
        }

        // The points file gets a fresh id-based name ending in -points.txt. It holds the raw bytes
        // that getData later reads back through historyPointsPath2.
        String filePointsName = Utils.getId() + "-points.txt";
        String filePointsPath = PathUtils.getFilePath(dirPath, filePointsName);
        boolean success = Utils.writeText2File(historyPointsData, filePointsPath);
        if (!success) {
            mSuccess = false;
            return false;
        }

        // Paths become relative to the template directory: dirName Particle and folder fire give
        // Particle/fire. historyPointsPath is left unchanged.
        folderPath = dirName + "/" + name;
        historyPointsPath2 = dirName + "/" + filePointsName;
        return true;
    }

    /*将二进制转换成base64字符串*/
    public static String byte2Base64String(byte[] bytes) {
        // The DEFAULT flags insert line breaks into long output; decoding with the same flags
        // accepts them.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /*将base64字符解码成二进制*/
    public static byte[] base64String2Byte(String base64Key) {
        // Throws IllegalArgumentException on malformed base64, which getData does not catch.
        return Base64.decode(base64Key,Base64.DEFAULT);
    }
}
