package com.pelvovik.model;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.TransitionType;

/**
 * A transition in the list: an online one (file, cover, local folder once unpacked, which kind of
 * file it turned out to be, and the filter id it was registered under) or a built-in one, whose
 * name stands in its url. The engine's built-in type is set when registering finds one.
 */
public class TransitionInfo extends IApiInfo {
    public static final int FILE_TYPE_NONE = 0;
    public static final int FILE_TYPE_JSON = 1;
    public static final int FILE_TYPE_GLSL = 2;
    public static final int FILE_TYPE_JPG = 3;

    private int mFileType = FILE_TYPE_NONE;
    private int mCoreFilterId = -1;
    private TransitionType mType;

    public TransitionInfo(String url, String cover, String name, String localPath, long updatetime) {
        super(name, url, cover, updatetime);
        setLocalPath(localPath);
    }

    /**
     * Identifies the item in its list: from its file, or its name for a built-in one.
     */
    public int getId() {
        String key = !TextUtils.isEmpty(getFile()) ? getFile() : getName();
        return key == null ? 0 : key.hashCode();
    }

    /**
     * A built-in transition has no file to fetch.
     */
    public boolean isBuiltIn() {
        return TextUtils.isEmpty(getLocalPath()) && (TextUtils.isEmpty(getFile()) || !getFile().contains("/"));
    }

    public boolean isExistFile(Context context) {
        String path = getLocalPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("asset") || FileUtils.isExist(path);
    }

    public int getFileType() {
        return mFileType;
    }

    public boolean isJson() {
        return mFileType == FILE_TYPE_JSON;
    }

    public void setJson() {
        mFileType = FILE_TYPE_JSON;
    }

    public boolean isGlsl() {
        return mFileType == FILE_TYPE_GLSL;
    }

    public void setGlsl() {
        mFileType = FILE_TYPE_GLSL;
    }

    public boolean isJpg() {
        return mFileType == FILE_TYPE_JPG;
    }

    public void setJpg() {
        mFileType = FILE_TYPE_JPG;
    }

    public int getCoreFilterId() {
        return mCoreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        mCoreFilterId = coreFilterId;
    }

    public TransitionType getType() {
        return mType;
    }

    public void setType(TransitionType type) {
        mType = type;
    }
}
