package com.pelvovik.model;

import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;

import java.util.List;

/**
 * One orientation of a cover template: its aspect (width / height) and the texts and stickers
 * it places.
 */
public class CoverConfig {
    private final float mScale;
    private final List<TemplateWordExt> mWordInfos;
    private final List<TemplateSticker> mStickerInfos;

    public CoverConfig(float scale, List<TemplateWordExt> wordInfos, List<TemplateSticker> stickerInfos) {
        mScale = scale;
        mWordInfos = wordInfos;
        mStickerInfos = stickerInfos;
    }

    public float getScale() {
        return mScale;
    }

    public List<TemplateWordExt> getWordInfos() {
        return mWordInfos;
    }

    public List<TemplateSticker> getStickerInfos() {
        return mStickerInfos;
    }
}
