package com.pelvovik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * config.json of a mask package (read with Gson): the picture that shapes the mask and whether
 * it tiles. The package folder is set after parsing, and the picture path is resolved against
 * it.
 */
public class MaskConfig {
    //蒙版图片 (相对路径)
    private String mediaPath;
    //是否平铺
    private boolean repeat;
    private transient String mRootPath;

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public String getMediaPath() {
        if (TextUtils.isEmpty(mediaPath) || TextUtils.isEmpty(mRootPath)) {
            return mediaPath;
        }
        return new File(mRootPath, mediaPath).getAbsolutePath();
    }

    public boolean isRepeat() {
        return repeat;
    }
}
