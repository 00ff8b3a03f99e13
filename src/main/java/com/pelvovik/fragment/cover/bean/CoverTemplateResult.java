/*
 * Holds a shadow path, a list of WordInfoExt and a list of StickerInfo, all given to the
 * constructor and returned unchanged by the getters. The lists are kept as the references passed
 * in.
 */
package com.pelvovik.fragment.cover.bean;

import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;

import java.util.List;

public class CoverTemplateResult {

    private String mShadowPath;
    private List<WordInfoExt> list;
    private List<StickerInfo> mStickerInfos;

    public CoverTemplateResult(String shadow, List<WordInfoExt> list, List<StickerInfo> mStickerInfos) {
        this.mShadowPath = shadow;
        this.list = list;
        this.mStickerInfos = mStickerInfos;
    }

    public String getShadowPath() {
        return mShadowPath;
    }

    public List<WordInfoExt> getList() {
        return list;
    }

    public List<StickerInfo> getStickerInfos() {
        return mStickerInfos;
    }
}
