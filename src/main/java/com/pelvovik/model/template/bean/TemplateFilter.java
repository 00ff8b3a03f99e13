/*
 * Converts one filter entry of a template between a FilterInfo and JSON, and moves its filter
 * resource when a template is saved. setData or readJson fills the same fields, and getData builds
 * a FilterInfo from them once, resolving folderPath against the given project folder. moveFile
 * copies the resource into the output folder and rewrites folderPath relative to outName, so
 * toJson or toDraftJson should run after it to record the new path. Times go through Utils.ms2s
 * when stored and Utils.s2ms when rebuilt.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFilter implements BaseInfo<FilterInfo> {
    private static final String KEY_FOLDER_PATH = "lookUpFilterPath";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    // 滤镜强度
    private static final String KEY_LOOK_UP_FILTER_INTENSITY = "lookUpFilterIntensity";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_EXTRA_TYPE = "type";
    private static final String KEY_EXTRA_STRIP = "strip";

    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";

    private static final String KEY_LEVEL = "level";
    private static final String KEY_NAME = "name";
    private static final String KEY_LOOKUP_INDEX = "lookupIndex";
    private static final String KEY_LOOKUP_ID = "lookupId";

    // 滤镜 特殊处理
    public String folderPath;
    public float timelineFrom, timelineTo;
    private float lookUpFilterIntensity;
    public String networkCategoryId;
    public String networkResourceId;
    private int level;
    private String name;
    private int lookupIndex;
    private String lookupId;

    /**
     * A nonzero mType marks a built-in pixelate filter that has no folder; mStrip is 1 for strip
     * mode, otherwise 0, and both are written under "extra" only when mType is nonzero.
     */
    private int mType, mStrip;
    /**
     * Cached result: once built, getData returns it for any projectFolder argument.
     */
    private FilterInfo mFilterInfo;
    /**
     * Set before copying so a repeated moveFile returns true without copying again; a copy error
     * clears it back to false.
     */
    private boolean mSuccess;

    @Override
    public boolean setData(FilterInfo lookupConfig) { // 从数据实体上 设置数据
        if (lookupConfig == null || lookupConfig.getLookupConfig() == null) {
            return false;
        }
        VisualFilterConfig filterConfig = lookupConfig.getLookupConfig();
        if (null != filterConfig) {
            folderPath = filterConfig.getFilterFilePath();
            lookUpFilterIntensity = filterConfig.getDefaultValue();
            // Only a Pixelate config sets mType and mStrip; other configs leave their earlier
            // values.
            if (filterConfig instanceof VisualFilterConfig.Pixelate) {
                VisualFilterConfig.Pixelate pixelateConfig = (VisualFilterConfig.Pixelate) filterConfig;
                mType = TemplateUtils.getFilterType(filterConfig);
                mStrip = pixelateConfig.isStrip() ? 1 : 0;
            }
        }
        timelineFrom = Utils.ms2s(lookupConfig.getStartTime());
        timelineTo = Utils.ms2s(lookupConfig.getEndTime());
        networkCategoryId = lookupConfig.getCategory();
        networkResourceId = lookupConfig.getResourceId();

        level = lookupConfig.getLevel();
        name = lookupConfig.getName();
        lookupIndex = lookupConfig.getLookupIndex();
        lookupId = lookupConfig.getLookupID();
        return true;
    }

    @Override
    public FilterInfo getData(String projectFolder) { // 得到数据实体
        if (mFilterInfo == null) {
            VisualFilterConfig lookupConfig = null;
            // An empty path means the filter is rebuilt from mType alone, restoring the strip flag
            // for pixelate.
            if (TextUtils.isEmpty(folderPath)) {
                lookupConfig = TemplateUtils.filterTypeToId(mType);
                if (lookupConfig instanceof VisualFilterConfig.Pixelate) {
                    VisualFilterConfig.Pixelate pixelateConfig = (VisualFilterConfig.Pixelate) lookupConfig;
                    pixelateConfig.setStrip(mStrip == 1);
                }
            } else {
                String realPath = TemplateUtils.getPath(projectFolder, folderPath);
                // With config.json present, only a builtIn value of "MosaicPixel" yields a config;
                // any other value or malformed JSON returns the still-null cache, so a later call
                // tries again.
                boolean configExists = FileUtils.isExist(new File(realPath, "config.json")); // config.json 是否存在
                String config = PathUtils.readFile(realPath, "config.json");
                if (configExists && config != null) {
                    try {
                        JSONObject object = new JSONObject(config);
                        String builtIn = object.optString("builtIn");
                        if ("MosaicPixel".equals(builtIn)) {
                            lookupConfig = new VisualFilterConfig.Pixelate(mStrip == 1);
                        } else {
                            return mFilterInfo;
                        }
                    } catch (JSONException e) {
                        return mFilterInfo;
                    }
                } else if (FileUtils.isExist(realPath)) {// 文件夹是否存在
                    lookupConfig = new VisualFilterConfig(realPath);
                } else {
                    return mFilterInfo;
                }
            }

            // Reached by every branch that produced a config, so stored intensity and metadata are
            // applied alike.
            lookupConfig.setDefaultValue(lookUpFilterIntensity);
            mFilterInfo = new FilterInfo(lookupConfig, 0, null);
            mFilterInfo.setNetworkId(networkCategoryId, networkResourceId);
            mFilterInfo.setLineTime(Utils.s2ms(timelineFrom), Utils.s2ms(timelineTo));


            mFilterInfo.setLevel(level);
            mFilterInfo.setName(name);
            mFilterInfo.setLookupID(lookupId);
            mFilterInfo.setLookupIndex(lookupIndex);
        }

        return mFilterInfo;
    }

    @Override
    public boolean moveFile(final String sourceFolder, final String outFolder, final String outName) {
        // Nothing to copy without a folder; this succeeds only for a built-in type, so mType 0
        // with an empty path fails.
        if (TextUtils.isEmpty(folderPath))
            return // 没路径,读数
                    mType != 0;
        if (mSuccess) return true;
        mSuccess = true;
        // The resource keeps its last path segment; for example, outName "res" and a source named
        // "warm" give folderPath "res/warm".
        File file = new File(TemplateUtils.getPath(sourceFolder, folderPath));
        String fileName = file.getName();
        File out = new File(outFolder, fileName);
        // Saving again into the same folder finds the source already in place: copying it onto
        // itself would empty it.
        if (file.equals(out)) {
            folderPath = outName + "/" + fileName;
            return true;
        }
        // The copy is synchronous, so any onError has already cleared mSuccess when it is checked
        // after the copy returns.
        if (file.isFile())
            FileUtils.syncCopyFile(file, out, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int total) {
                    return false;
                }
            });
        else
            FileUtils.syncCopyFolder(file, out, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int total) {
                    return false;
                }
            });
        if (!mSuccess)
            return false;

        folderPath = outName + "/" + fileName;
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonobject = new JSONObject();
        try {
            json(jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject;
    }

    /**
     * Adds level, name, lookupId and lookupIndex, which toJson omits; reading toJson output back
     * leaves them at the opt defaults, 0 and "".
     */
    public JSONObject toDraftJson() {
        JSONObject jsonobject = new JSONObject();
        try {
            json(jsonobject);
            jsonobject.put(KEY_LEVEL, level);
            jsonobject.put(KEY_NAME, name);
            jsonobject.put(KEY_LOOKUP_ID, lookupId);
            jsonobject.put(KEY_LOOKUP_INDEX, lookupIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonobject;
    }

    /**
     * Shared by both writers, so the two formats keep the same base keys.
     */
    private void json(JSONObject object) throws JSONException {
        object.put(KEY_FOLDER_PATH, folderPath);
        object.put(KEY_LOOK_UP_FILTER_INTENSITY, lookUpFilterIntensity);
        object.put(KEY_TIME_LINE_FROM, timelineFrom);
        object.put(KEY_TIME_LINE_TO, timelineTo);
        object.put(KEY_CATEGORY_ID, networkCategoryId);
        object.put(KEY_RESOURCE_ID, networkResourceId);
        if (mType != 0) {
            JSONObject extra = new JSONObject();
            extra.put(KEY_EXTRA_TYPE, mType);
            extra.put(KEY_EXTRA_STRIP, mStrip);
            object.put(KEY_EXTRA, extra);
        }
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        // A missing key gives NaN from optDouble.
        lookUpFilterIntensity = (float) jsonObject.optDouble(KEY_LOOK_UP_FILTER_INTENSITY);

        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        // Negative start times are clamped to 0, but NaN fails the comparison and stays;
        // timelineTo is not clamped.
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);

        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        JSONObject object = jsonObject.optJSONObject(KEY_EXTRA);
        // Without "extra", mType and mStrip keep their previous values rather than resetting to 0.
        if (object != null) {
            mType = object.optInt(KEY_EXTRA_TYPE);
            mStrip = object.optInt(KEY_EXTRA_STRIP);
        }
        // These keys exist only in draft JSON, so reading toJson output sets level and lookupIndex
        // to 0 and name and lookupId to "".
        level = jsonObject.optInt(KEY_LEVEL);
        name = jsonObject.optString(KEY_NAME);
        lookupIndex = jsonObject.optInt(KEY_LOOKUP_INDEX);
        lookupId = jsonObject.optString(KEY_LOOKUP_ID);
        return true;
    }

}
