/*
 * Records one finished stroke so it can be saved and restored: its DoodleItem with points, the
 * brush config it used, and brush values read from JSON. For saving, moveFile writes the points to
 * a JSON file and copies the brush folder under a target root. toJson then records those relative
 * paths with the brush values, so it only has the paths after moveFile has set them. For loading,
 * readJson picks up the stored values and paths, and parse rebuilds the config and item and reads
 * the point file. Parcel support carries steps in live use.
 */
package com.pelvovik.model.doodle;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.manager.DoodleManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.bean.TemplateColor;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.doodle.DoodleConfig;
import com.alvaza.doodle.DoodleItem;
import com.alvaza.doodle.PointInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 步骤
 */
public class DoodleStep implements Parcelable {
    /**
     * These are filled by readJson and used by parse to rebuild the category and resource objects
     * from their ids alone.
     */
    public String networkCategoryId;
    public String networkResourceId;
    /**
     * These are the keys for the step's JSON object. The point keys below are used for each entry
     * in the separate point file.
     */
    private static final String KEY_COLOR = "color";
    private static final String KEY_HARDNESS = "hardness";
    private static final String KEY_OPACITY = "opacity";
    private static final String KEY_SIZE = "size";
    private static final String KEY_SOURCE = "points";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_SHAPE = "shapeMode";
    private static final String KEY_POINT_X = "x";
    private static final String KEY_POINT_Y = "y";
    private static final String KEY_POINT_PRESSURE = "pressure";
    private static final String KEY_POINT_TIME = "time";
    private DoodleItem item;
    private DoodleInfoConfig config;
    /**
     * These brush values come from readJson and are applied to the item's DoodleParam in parse.
     * The defaults here apply only if parse runs without readJson.
     */
    private int shapeMode = -1;
    private float size = 1.0f;
    private int color = -1;
    private float opacity = 1.0f;
    private float hardness = 0;

    /**
     * Once moveFile has run without a copy error, this stays true, and later calls return at once
     * without rewriting files.
     */
    private boolean mSuccess;
    /**
     * This is the point file path relative to the root, built as defaultTargetSourcePath + "/" + a
     * random name.
     */
    private String sourcePath;
    /**
     * This is the relative path of the copied brush folder; parse uses it to rebuild the config.
     */
    private String movePath;

    public DoodleStep() {
    }

    protected DoodleStep(Parcel in) {
        readFromParcel(in);
    }

    public DoodleStep(DoodleItem item, DoodleInfoConfig config) {
        // The item is held by reference, but the config is copied, so later edits to the layer's
        // config don't change this step.
        this.item = item;
        if (config != null) {
            this.config = config.copy();
        }
    }

    public DoodleItem getItem() {
        return item;
    }

    public DoodleStep copy() {
        // The constructor copies the config again, so the copy and this step never share one.
        return new DoodleStep(item.copy(), config);
    }

    public boolean parse(String root) {
        // When a folder path was read, the config is rebuilt from that folder under root using
        // only the two ids, and DoodleManager parses it.
        if (!TextUtils.isEmpty(movePath)) {
            String rootPath = PathUtils.getFilePath(root, movePath);
            ISortApi iSortApi = new ISortApi();
            iSortApi.setId(networkCategoryId);
            ICategoryApi iCategoryApi = new ICategoryApi();
            iCategoryApi.setId(networkResourceId);
            config = new DoodleInfoConfig(iSortApi, iCategoryApi);
            config.setLocalPath(rootPath);
            DoodleManager.getInstance().parsingConfig(config);
        }
        if (config != null) {
            // A fresh item is built each time, which replaces the one readJson created; it gets
            // the rebuilt DoodleConfig when a config exists.
            item = new DoodleItem(config.getConfig());
        } else {
            item = new DoodleItem();
        }
        DoodleConfig doodleConfig = item.getConfig();
        if (doodleConfig != null) {
            doodleConfig.getDoodleParam().setColor(color);
            doodleConfig.getDoodleParam().setSize(size);
            doodleConfig.getDoodleParam().setHardness(hardness);
            doodleConfig.getDoodleParam().setOpacity(opacity);
            doodleConfig.getDoodleParam().setShapeMode(shapeMode);
        }
        // An empty sourcePath returns false, but the item and its brush values are already set.
        if (TextUtils.isEmpty(sourcePath)) {
            return false;
        }
        String pointString = FileUtils.readTxtFile(PathUtils.getFilePath(root, sourcePath));
        // Empty file text still returns true, with no points. Missing point keys become NaN
        // through optDouble and 0 through optLong.
        if (!TextUtils.isEmpty(pointString)) {
            try {
                JSONArray jsonArray = new JSONArray(pointString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject pointJson = jsonArray.optJSONObject(i);
                    PointInfo pointInfo = new PointInfo((float) pointJson.optDouble(KEY_POINT_X), (float) pointJson.optDouble(KEY_POINT_Y),
                            (float) pointJson.optDouble(KEY_POINT_PRESSURE), pointJson.optLong(KEY_POINT_TIME));
                    item.getPointList().add(pointInfo);
                }
            } catch (JSONException e) {
                // Malformed point text fails at the JSONArray constructor, so no points have been
                // added when this returns false.
                return false;
            }
        }
        return true;
    }


    public boolean readJson(JSONObject stepJson) {
        if (stepJson == null) {
            return false;
        }
        // Only stored values are read here, and nothing is loaded from disk until parse runs. The
        // item is reset to an empty one.
        item = new DoodleItem();
        // The folder path and both ids are read only when "folderPath" exists. Without it, parse
        // skips rebuilding the config.
        if (stepJson.has(KEY_FOLDER_PATH)) {
            movePath = stepJson.optString(KEY_FOLDER_PATH);
            networkCategoryId = stepJson.optString(KEY_CATEGORY_ID);
            networkResourceId = stepJson.optString(KEY_RESOURCE_ID);
        }
        // Missing numeric keys give NaN for size, opacity and hardness, and 0 for shapeMode.
        size = (float) stepJson.optDouble(KEY_SIZE);
        TemplateColor templateColor = new TemplateColor();
        templateColor.readJson(stepJson.optJSONObject(KEY_COLOR));
        color = templateColor.getData(null);
        opacity = (float) stepJson.optDouble(KEY_OPACITY);
        hardness = (float) stepJson.optDouble(KEY_HARDNESS);
        shapeMode = stepJson.optInt(KEY_SHAPE);

        sourcePath = stepJson.optString(KEY_SOURCE);

        return true;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The folder and ids are written only when a config exists. Putting a null movePath
            // removes the key instead of storing null.
            if (config != null) {
                jsonObject.put(KEY_FOLDER_PATH, movePath);
                jsonObject.put(KEY_CATEGORY_ID, config.getSortApi().getId());
                jsonObject.put(KEY_RESOURCE_ID, config.getCategoryApi().getId());
            }
            // Brush values come from the item's live DoodleParam, not from the fields that
            // readJson filled.
            DoodleConfig doodleConfig = item.getConfig();
            if (doodleConfig != null) {
                jsonObject.put(KEY_SIZE, doodleConfig.getDoodleParam().getSize());
                TemplateColor templateColor = new TemplateColor();
                templateColor.setData(doodleConfig.getDoodleParam().getColor());
                jsonObject.put(KEY_COLOR, templateColor.toJson());
                jsonObject.put(KEY_OPACITY, doodleConfig.getDoodleParam().getOpacity());
                jsonObject.put(KEY_HARDNESS, doodleConfig.getDoodleParam().getHardness());
                jsonObject.put(KEY_SHAPE, doodleConfig.getDoodleParam().getShapeMode());
            }
            // This writes whatever moveFile or readJson set; when sourcePath is null the key is
            // left out.
            jsonObject.put(KEY_SOURCE, sourcePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Files are written under targetRootPath, while the stored relative paths are prefixed with
     * defaultTargetSourcePath.
     */
    public boolean moveFile(String targetPath, String targetRootPath, String defaultTargetSourcePath) {
        if (mSuccess) {
            return true;
        }
        // This is set before any work; only the copy error callback clears it.
        mSuccess = true;
        ArrayList<PointInfo> pointList = item.getPointList();
        // An empty point list writes no file and leaves sourcePath as it was.
        if (pointList.size() > 0) {
            String name = Utils.getRandomId() + ".json";
            sourcePath = defaultTargetSourcePath + "/" + name;
            String sourcePathFile = PathUtils.getFilePath(targetRootPath, name);
            JSONArray jsonArray = new JSONArray();
            for (PointInfo pointInfo : pointList) {
                JSONObject pointJson = new JSONObject();
                try {
                    pointJson.put(KEY_POINT_X, pointInfo.getX());
                    pointJson.put(KEY_POINT_Y, pointInfo.getY());
                    pointJson.put(KEY_POINT_PRESSURE, pointInfo.getPressure());
                    pointJson.put(KEY_POINT_TIME, pointInfo.getTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(pointJson);
            }
            FileUtils.writeText2File(jsonArray.toString(), sourcePathFile);
        }
        if (config != null) {
            String configRootPath = config.getLocalPath();
            if (FileUtils.isExist(configRootPath)) {
                File file = new File(configRootPath);

                // The folder name is the hash of the source path, so every step using the same
                // brush folder maps to the same target name. A negative hash gives a leading '-'.
                String name = String.valueOf(configRootPath.hashCode());
                movePath = defaultTargetSourcePath + "/" + name;
                FileUtils.syncCopyFolder(file, new File(targetRootPath, name), new FileUtils.IExport2() {
                    @Override
                    public boolean onProgress(int progress, int maxProgress) {
                        return false;
                    }

                    @Override
                    public void onError() {
                        // A copy error clears mSuccess, so the call returns false and a later call
                        // runs the whole export again.
                        mSuccess = false;
                    }
                });
            }
        }
        return mSuccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel.
        dest.writeParcelable(this.item, flags);
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.networkCategoryId);
        dest.writeString(this.networkResourceId);
        dest.writeInt(this.shapeMode);
        dest.writeFloat(this.size);
        dest.writeInt(this.color);
        dest.writeFloat(this.opacity);
        dest.writeFloat(this.hardness);
        dest.writeByte(this.mSuccess ? (byte) 1 : (byte) 0);
        dest.writeString(this.sourcePath);
        dest.writeString(this.movePath);
    }

    public void readFromParcel(Parcel source) {
        this.item = source.readParcelable(DoodleItem.class.getClassLoader());
        this.config = source.readParcelable(DoodleConfig.class.getClassLoader());
        this.networkCategoryId = source.readString();
        this.networkResourceId = source.readString();
        this.shapeMode = source.readInt();
        this.size = source.readFloat();
        this.color = source.readInt();
        this.opacity = source.readFloat();
        this.hardness = source.readFloat();
        this.mSuccess = source.readByte() != 0;
        this.sourcePath = source.readString();
        this.movePath = source.readString();
    }

    public static final Creator<DoodleStep> CREATOR = new Creator<DoodleStep>() {
        @Override
        public DoodleStep createFromParcel(Parcel source) {
            return new DoodleStep(source);
        }

        @Override
        public DoodleStep[] newArray(int size) {
            return new DoodleStep[size];
        }
    };


}
