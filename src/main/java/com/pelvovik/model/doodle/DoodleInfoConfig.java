/*
 * Holds the brush resource a doodle draws with: category and resource descriptors, a local folder
 * path, and a DoodleConfig parsed from JSON. The constructor derives localPath from the resource's
 * file. parsingConfig then fills name, describe, version and the DoodleConfig from JSON text and
 * stores the given root path on it. copy and setConfig clone the object so each holder gets its
 * own DoodleConfig, while the category and resource objects are shared by reference. Parcelling
 * writes and reads the fields in one fixed order.
 */
package com.pelvovik.model.doodle;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.PathUtils;
import com.alvaza.doodle.DoodleConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * doodle 配置
 */
public class DoodleInfoConfig implements Parcelable {
    /**
     * 版本号
     */
    private float version;
    /**
     * 当前资源名字
     */
    private String name;
    /**
     * 当前资源描述
     */
    private String describe;
    /**
     * 路径
     */
    private String localPath;
    /**
     * 原始配置
     */
    private DoodleConfig config;
    /**
     * 分类的信息
     */
    private ISortApi sortApi;
    /**
     * 资源的信息
     */
    private ICategoryApi categoryApi;


    /**
     * mCategoryApi must be non-null, because getFile() is called on it. setLocalPath can replace
     * the path computed here.
     */
    public DoodleInfoConfig(ISortApi mSortApi, ICategoryApi mCategoryApi) {
        sortApi = mSortApi;
        categoryApi = mCategoryApi;
        localPath = PathUtils.getDoodlePath(mCategoryApi.getFile());
    }

    /**
     * When no config has been parsed, hardness counts as enabled.
     */
    public boolean isDisabledHardness() {
        if (config == null) {
            return false;
        }
        return config.isDisabledHardness();
    }

    /**
     * 模板解析之后的本地路径
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setConfig(DoodleInfoConfig config) {
        // sortApi and categoryApi are shared by reference; only the DoodleConfig is duplicated,
        // through copy(). If the source has no DoodleConfig, this object keeps its current one
        // instead of being cleared.
        this.sortApi = config.sortApi;
        this.categoryApi = config.categoryApi;
        this.version = config.version;
        this.name = config.name;
        this.describe = config.describe;
        this.localPath = config.localPath;
        if (config.config != null) {
            this.config = config.config.copy();
        }
    }

    /**
     * Returns true only when the text parses, has a "config" object and Gson yields a non-null
     * DoodleConfig. name, describe and version are set before that check, so they change even on a
     * false result. A missing "version" gives NaN, and a missing name or describe gives an empty
     * string.
     */
    public boolean parsingConfig(String rootPath, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            name = jsonObject.optString("name");
            describe = jsonObject.optString("describe");
            version = (float) jsonObject.optDouble("version");
            JSONObject configJson = jsonObject.optJSONObject("config");
            if (configJson == null) {
                return false;
            }
            DoodleConfig doodleConfig = Gson.getInstance().getGson().fromJson(configJson.toString(), new TypeToken<DoodleConfig>() {
            }.getType());
            // This overwrites any earlier config, even when Gson returns null.
            config = doodleConfig;
            if (doodleConfig != null) {
                config.setRootPath(rootPath);
                return true;
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and falls through to false, leaving the earlier fields
            // untouched.
            e.printStackTrace();
        }
        return false;
    }


    public ISortApi getSortApi() {
        return sortApi;
    }

    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }

    public float getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public DoodleConfig getConfig() {
        return config;
    }

    public DoodleInfoConfig copy() {
        // The constructor recomputes localPath from categoryApi, and setConfig then overwrites it
        // with this object's localPath.
        DoodleInfoConfig doodleInfoConfig = new DoodleInfoConfig(sortApi, categoryApi);
        doodleInfoConfig.setConfig(this);
        return doodleInfoConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel.
        dest.writeParcelable(this.sortApi, flags);
        dest.writeParcelable(this.categoryApi, flags);
        dest.writeFloat(this.version);
        dest.writeString(this.name);
        dest.writeString(this.describe);
        dest.writeParcelable(this.config, flags);
        dest.writeString(this.localPath);
    }

    public void readFromParcel(Parcel source) {
        this.sortApi = source.readParcelable(ISortApi.class.getClassLoader());
        this.categoryApi = source.readParcelable(ICategoryApi.class.getClassLoader());
        this.version = source.readFloat();
        this.name = source.readString();
        this.describe = source.readString();
        this.config = source.readParcelable(DoodleConfig.class.getClassLoader());
        this.localPath = source.readString();
    }

    protected DoodleInfoConfig(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<DoodleInfoConfig> CREATOR = new Creator<DoodleInfoConfig>() {
        @Override
        public DoodleInfoConfig createFromParcel(Parcel source) {
            return new DoodleInfoConfig(source);
        }

        @Override
        public DoodleInfoConfig[] newArray(int size) {
            return new DoodleInfoConfig[size];
        }
    };
}
