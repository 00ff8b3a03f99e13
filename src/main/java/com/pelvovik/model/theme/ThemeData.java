package com.pelvovik.model.theme;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;

/**
 * 主题: the theme picked (its sort and resource, and the folder its template was unpacked to),
 * and the Material parsed from it once. Its id marks every item the theme adds (never 0, which
 * means no theme).
 */
public class ThemeData {
    private final ISortApi mSortApi;
    private final ICategoryApi mCategoryApi;
    private final String mPath;
    private final int mId;
    private Material mMaterial;

    public ThemeData(ISortApi sortApi, ICategoryApi categoryApi, String path) {
        mSortApi = sortApi;
        mCategoryApi = categoryApi;
        mPath = path;
        String key = (categoryApi != null ? categoryApi.getId() : null) + "|" + path;
        int id = key.hashCode();
        mId = id != 0 ? id : 1;
    }

    public int getId() {
        return mId;
    }

    public ISortApi getSortApi() {
        return mSortApi;
    }

    public ICategoryApi getCategoryApi() {
        return mCategoryApi;
    }

    public String getPath() {
        return mPath;
    }

    public Material getMaterial() {
        return mMaterial;
    }

    public void setMaterial(Material material) {
        mMaterial = material;
    }
}
