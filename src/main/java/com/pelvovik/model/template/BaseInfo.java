package com.pelvovik.model.template;

import org.json.JSONObject;

/**
 * One part of a template or draft: taken from its data object (setData), written to and read from
 * JSON, its files moved into the template folder, and turned back into the data object
 * (getData) with paths resolved against the folder.
 */
public interface BaseInfo<T> {

    /**
     * 从数据实体上设置数据
     *
     * @return false when there is nothing to keep
     */
    boolean setData(T t);

    /**
     * 得到数据实体
     *
     * @param basePath 模板目录
     */
    T getData(String basePath);

    /**
     * 移动文件到模板目录
     */
    boolean moveFile(String srcDir, String tarDir, String frontDir);

    JSONObject toJson();

    boolean readJson(JSONObject jsonObject);
}
