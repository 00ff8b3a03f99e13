package com.dalrivio.camera.utils.helper;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.model.WebFilterInfo;

/**
 * 滤镜
 */
public class FilterHelper {

    /**
     * The lookup filter of a downloaded filter (its local file); null while it is not on disk.
     */
    public static VisualFilterConfig initFilter(WebFilterInfo info) {
        if (info == null || TextUtils.isEmpty(info.getLocalPath()) || !FileUtils.isExist(info.getLocalPath())) {
            return null;
        }
        return new VisualFilterConfig(info.getLocalPath());
    }
}
