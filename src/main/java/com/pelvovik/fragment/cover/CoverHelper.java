package com.pelvovik.fragment.cover;

import com.pelvovik.fragment.cover.bean.CoverTemplateResult;
import com.pelvovik.fragment.cover.helper.CoverTemplateHelper;
import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies a cover template: its texts and stickers over the whole preview, in the layout (portrait
 * or landscape) nearest the video, and its shadow picture.
 */
public class CoverHelper {

    /**
     * The shadow picture of a template folder
     */
    private static final String SHADOW = "shadow.png";

    /**
     * @param asp      width / height of the video
     * @param duration the preview's length (ms)
     * @return the texts, stickers and shadow of the template (empty when it can't be read)
     */
    public static CoverTemplateResult apply(float asp, int duration, VirtualVideo virtualVideo, VirtualVideoView player,
                                            CoverTemplateInfo template, int width, int height) {
        List<WordInfoExt> words = new ArrayList<>();
        List<StickerInfo> stickers = new ArrayList<>();
        if (template == null || template.getPath() == null) {
            return new CoverTemplateResult(null, words, stickers);
        }
        CoverTemplateHelper.parseCoverTemplate(template);
        CoverConfig config = asp >= 1 ? template.getLandscape() : template.getPortrait();
        if (config == null) {
            config = asp >= 1 ? template.getPortrait() : template.getLandscape();
        }
        if (config != null) {
            String path = template.getPath();
            if (config.getWordInfos() != null) {
                for (TemplateWordExt item : config.getWordInfos()) {
                    WordInfoExt word = item.getData(path);
                    if (word == null) {
                        continue;
                    }
                    word.setTimeline(0, duration);
                    word.setCoverTemplate(true);
                    word.setVirtualVideo(virtualVideo, player);
                    word.registeredCaption();
                    word.refresh(false);
                    words.add(word);
                }
            }
            if (config.getStickerInfos() != null) {
                for (TemplateSticker item : config.getStickerInfos()) {
                    StickerInfo sticker = item.getData(path);
                    if (sticker == null) {
                        continue;
                    }
                    sticker.setTimelineRange(0, duration);
                    sticker.setParent(width, height);
                    stickers.add(sticker);
                }
            }
        }
        File shadow = new File(template.getPath(), SHADOW);
        return new CoverTemplateResult(FileUtils.isExist(shadow) ? shadow.getAbsolutePath() : null, words, stickers);
    }

    /**
     * Once the preview is built, the cover's texts are fitted to their boxes again.
     */
    public static void fixFontSize(MediaCoverInfo coverInfo) {
        if (coverInfo == null || coverInfo.getWordInfoExtList() == null) {
            return;
        }
        for (WordInfoExt word : coverInfo.getWordInfoExtList()) {
            if (word != null && word.getCaption() != null && word.getCaption().refreshFontSize()) {
                word.refresh(false);
            }
        }
    }
}
