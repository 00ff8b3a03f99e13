/*
 * Fills a VirtualVideo from stored edit data, for four uses: a saved short video or draft, a
 * preview, an export, and single edits. loadShort, loadPreview and loadExport each add layers in a
 * fixed order: effects, then captions, stickers and graffiti through addSeo, then dewatermark
 * areas, picture-in-picture, watermark, particles or doodles, and last the audio tracks and sound
 * effect. AnalyzerManager must fill in media details before scenes or collage media reach the
 * video. The smaller load, update and remove methods apply one kind of layer to a video that is
 * already loaded.
 */
package com.pelvovik.manager;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.ZOrderOnTop;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 负责剪辑、打草稿、预览、导出时对于VirtualVideo相关事情的处理
 */

public class DataManager {
    /**
     * Log tag used by addSeo when it reports each overlay as it is added.
     */
    private static final String TAG = "DataManager";

    /**
     * Returns quietly if either argument is null. Throws InvalidArgumentException if the draft
     * says a media object was deleted, after the draft has still been saved. Errors from single
     * effects or the lookup filter are printed and skipped.
     */
    public static void loadShort(VirtualVideo virtualVideo, ShortVideoInfoImp videoInfo) throws InvalidArgumentException {
        if (null == virtualVideo || videoInfo == null)
            return;
        //关于视频中删除了mediaObject的情况：把草稿数据提前刷新
        boolean exit = videoInfo.isNoExit();
        // The draft is saved on both branches, so a draft whose media was deleted is still stored
        // before the exception is thrown.
        DraftManager.getInstance().update(videoInfo);
        if (exit) {
            throw new InvalidArgumentException("MediaObject is deleted...");
        } else {
            //补充media信息
            AnalyzerManager.getInstance().extraMedia(videoInfo.getSceneList(), true);
            //添加scene
            List<Scene> scenes = videoInfo.getSceneList();
            // Scenes are added in list order. Any ending scene below is added after them, so it
            // always plays last.
            for (Scene scene : scenes) {
                virtualVideo.addScene(scene);
            }
            //是否添加片尾
            if (videoInfo.isEnding()) {
                // A copy of the ending clip on the sdcard is used if it exists. Otherwise the else
                // branch plays the clip that is bundled as an asset. Both branches build the scene
                // the same way.
                String endingPath = PathUtils.getAssetFileNameForSdcard("ending", ".mp4");
                MediaObject mediaObject;
                Scene scene;
                if (FileUtils.isExist(endingPath)) {
                    mediaObject = new MediaObject(endingPath);
                    // A mix factor of 0 mutes the ending clip's own audio when the draft is muted.
                    if (videoInfo.isMute()) {
                        mediaObject.setMixFactor(0);
                    }
                    scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    virtualVideo.addScene(scene);
                } else {
                    mediaObject = new MediaObject("asset:///ending.mp4");
                    if (videoInfo.isMute()) {
                        mediaObject.setMixFactor(0);
                    }
                    scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    virtualVideo.addScene(scene);
                }

                // The ending caption is added only when the draft has an ending, and only if
                // ending text exists.
                WordInfo endingText = videoInfo.getEndingText();
                if (endingText != null)
                    virtualVideo.addCaption(endingText.getCaptionObject());

            }
            // 添加特效，主要是mv特效和滤镜。
            //mv特效
            List<FilterInfo> filterInfos = videoInfo.getFilterInfos();
            // Each effect from a filter info has its own try, so one rejected effect does not stop
            // the others.
            if (null != filterInfos && filterInfos.size() > 0) {
                for (FilterInfo filterInfo : filterInfos) {
                    List<EffectInfo> effectInfos = filterInfo.getEffectInfo();
                    if (null != effectInfos && effectInfos.size() > 0) {
                        for (EffectInfo effectInfo : effectInfos) {
                            try {
                                virtualVideo.addEffect(effectInfo);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            //特效
            List<EffectInfo> effectInfos = videoInfo.getEffectInfos();
            if (effectInfos != null && effectInfos.size() > 0) {
                // One try wraps the whole loop, so the first rejected effect skips every effect
                // after it in this list.
                try {
                    for (EffectInfo effectInfo : effectInfos)
                        virtualVideo.addEffect(effectInfo);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            //添加字幕
            ArrayList<WordTemplateInfo> seo = videoInfo.getWordTemplateList();
            ArrayList<WordInfoExt> wordNew = videoInfo.getWordNewList();
            ArrayList<WordInfo> textWord = videoInfo.getWordInfoList();
            ArrayList<StickerInfo> sticker = videoInfo.getStickerList();
            ArrayList<GraffitiInfo> graffiti = videoInfo.getGraffitiList();
            // Captions, stickers and graffiti are merged and added in z-order time order by
            // addSeo, not list by list.
            addSeo(virtualVideo, seo, wordNew, textWord, sticker, graffiti);

            //添加涂鸦
            List<DoodleInfo> doodleInfos = videoInfo.getDoodleList();
            if (null != doodleInfos && doodleInfos.size() > 0) {
                for (DoodleInfo info : doodleInfos) {
                    virtualVideo.addDoodle(info.getDoodle());
                }
            }
            //添加去水印
            List<MOInfo> moInfos = videoInfo.getMOInfos();
            if (null != moInfos && moInfos.size() > 0) {
                for (MOInfo info : moInfos) {
                    virtualVideo.addDewatermark(info.getObject());
                }
            }
            // 添加滤镜
            VisualFilterConfig config = videoInfo.getLookupConfig();
            // A lookup config takes precedence over a filter id. An id of 0 means no filter is
            // set, and the video's current filter is left as it is.
            if (config != null) {
                try {
                    virtualVideo.changeFilter(config);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (videoInfo.getFilterId() != 0) {
                virtualVideo.changeFilter(videoInfo.getFilterId());
            }
            //添加画中画
            List<CollageInfo> collageInfos = videoInfo.getCollageInfos();
            if (collageInfos != null && collageInfos.size() > 0) {
                AnalyzerManager.getInstance().extraCollage(collageInfos, true);
                for (CollageInfo collageInfo : collageInfos) {
                    virtualVideo.addPIPMediaObject(collageInfo.getMediaObject());
                }
            }
            //添加水印
            CollageInfo collageInfo = videoInfo.getWatermark();
            if (null != collageInfo) {
                virtualVideo.setWatermark(collageInfo.getMediaObject());
            }
            //封面
            if (null != videoInfo.getCoverInfo() && videoInfo.getCoverInfo().isChange()) {
                MediaObject mediaObject = videoInfo.getCoverInfo().getMediaCover(videoInfo.getCurProportion());
                virtualVideo.setEndMedia(mediaObject);
            }
            //添加音乐
            List<Music> musics = new ArrayList<>();
            Music music = videoInfo.getMusic();
            if (null != music) {
                musics.add(music);
            }
            //录音
            ArrayList<SoundInfo> soundInfos = videoInfo.getAudioInfoList();
            if (null != soundInfos) {
                for (SoundInfo sound : soundInfos) {
                    music = sound.getMusic();
                    if (music != null)
                        musics.add(music);
                }
            }
            //音效
            ArrayList<SoundInfo> sounds = videoInfo.getSoundInfos();
            if (null != sounds) {
                for (SoundInfo info : sounds) {
                    music = info.getMusic();
                    if (music != null)
                        musics.add(music);
                }
            }
            //虚拟配音
            ArrayList<SoundInfo> fictitiousCvInfos = videoInfo.getFictitiousCvInfos();
            if (null != fictitiousCvInfos) {
                for (SoundInfo info : fictitiousCvInfos) {
                    music = info.getMusic();
                    if (music != null)
                        musics.add(music);
                }
            }
            //添加音乐
            ArrayList<SoundInfo> musicList = videoInfo.getMusicInfos();
            if (null != musicList) {
                for (SoundInfo soundInfo : musicList) {
                    music = soundInfo.getMusic();
                    if (music != null)
                        musics.add(music);
                }
            }


            //添加
            for (Music m : musics) {
                // Unlike the preview and export paths, a rejected track is not caught here. It
                // leaves the method as InvalidArgumentException, and later tracks are not added.
                virtualVideo.addMusic(m);
            }
            //音效
            if (videoInfo.getSoundEffectId() != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
                MusicFilterType type = MusicFilterType.valueOf(videoInfo.getSoundEffectId());
                if (null != type)
                    virtualVideo.setMusicFilter(type, type == MusicFilterType.MUSIC_FILTER_CUSTOM ?
                            videoInfo.getMusicPitch() : 0);
            }

        }
    }

    /**
     * Merges five overlay lists into one list of ZOrderOnTop items and hands them to the video
     * sorted by z-order time, smallest first. Any list may be null or empty. Collections.sort is
     * stable, so items with equal times keep the merge order: templates, new words, words,
     * stickers, graffiti. For example, times 300, 100 and 200 are added as 100, 200, 300.
     */
    private static void addSeo(VirtualVideo virtualVideo,
                               ArrayList<WordTemplateInfo> seo,
                               ArrayList<WordInfoExt> wordNew,
                               ArrayList<WordInfo> textWord,
                               ArrayList<StickerInfo> sticker,
                               ArrayList<GraffitiInfo> graffiti) {

        List<ZOrderOnTop> list = new ArrayList<>();

        if (null != seo && seo.size() > 0) {
            for (WordTemplateInfo info : seo) {
                list.add(info);
            }
        }
        if (null != wordNew && wordNew.size() > 0) {
            for (WordInfoExt info : wordNew) {
                list.add(info);
            }
        }

        if (null != textWord && textWord.size() > 0) {
            for (WordInfo info : textWord) {
                list.add(info);
            }
        }
        if (null != sticker && sticker.size() > 0) {
            for (StickerInfo info : sticker) {
                list.add(info);
            }
        }
        if (null != graffiti && graffiti.size() > 0) {
            for (GraffitiInfo info : graffiti) {
                list.add(info);
            }
        }
        //排序
        Collections.sort(list, (first, second) ->
                (int) (first.getZOrderOnTopTime() - second.getZOrderOnTopTime()));
        int len = list.size();
        for (int i = 0; i < len; i++) {
            ZOrderOnTop info = list.get(i);
            LogUtil.i(TAG, "addSeo: " + i + "/" + len + " " + info.getZOrderOnTopTime() + " " + info);
            // The type checks run in this order and the first match wins. Templates and new words
            // go in as sub-templates, plain words as captions, and stickers and graffiti as
            // subtitles.
            if (info instanceof WordTemplateInfo) {
                virtualVideo.addSubTemplate(((WordTemplateInfo) info).getCaption());
            } else if (info instanceof WordInfoExt) {
                virtualVideo.addSubTemplate(((WordInfoExt) info).getCaption());
            } else if (info instanceof WordInfo) {
                virtualVideo.addCaption(((WordInfo) info).getCaptionObject());
            } else if (info instanceof StickerInfo) {
                // One sticker can hold several lite objects, and each one is added as its own
                // subtitle.
                ArrayList<CaptionLiteObject> liteList = ((StickerInfo) info).getList();
                for (CaptionLiteObject lite : liteList) {
                    virtualVideo.addSubtitle(lite);
                }
            } else if (info instanceof GraffitiInfo) {
                virtualVideo.addSubtitle(((GraffitiInfo) info).getLiteObject());
            }
        }
    }


    /**
     * 信息数据加载进预览VirtualVideo
     *
     * @param virtualVideo
     * @param editDataHandler
     */
    public static void loadPreview(VirtualVideo virtualVideo, EditDataHandler editDataHandler, int newConfig, boolean hasSceneLooper) {
        if (null == virtualVideo || editDataHandler == null)
            return;
        if (newConfig != 2) {
            //添加特效与滤镜
            List<EffectInfo> list = editDataHandler.getEffectAndFilter();
            // Each effect has its own try, so one rejected effect is skipped and the rest are
            // still added.
            if (null != list && list.size() > 0) {
                for (EffectInfo info : list) {
                    try {
                        virtualVideo.addEffect(info);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            //添加字幕
            ArrayList<WordTemplateInfo> seo = editDataHandler.getWordTemplateList();
            ArrayList<WordInfoExt> wordNew = editDataHandler.getWordNewList();
            ArrayList<WordInfo> textWord = editDataHandler.getWordList();
            ArrayList<StickerInfo> sticker = editDataHandler.getStickerList();
            ArrayList<GraffitiInfo> graffiti = editDataHandler.getGraffitiList();
            addSeo(virtualVideo, seo, wordNew, textWord, sticker, graffiti);

            //添加片尾字幕
            if (editDataHandler.getEnding() != null) {
                WordInfo wordInfo = editDataHandler.getEndingText();
                if (wordInfo != null)
                    virtualVideo.addCaption(wordInfo.getCaptionObject());
            }
            //添加去水印
            ArrayList<DewatermarkObject> marks = editDataHandler.getMarkList();
            if (null != marks && marks.size() > 0) {
                for (DewatermarkObject mark : marks) {
                    virtualVideo.addDewatermark(mark);
                }
            }
            //添加画中画
            ArrayList<CollageInfo> collageInfos = editDataHandler.getCollageList();
            if (null != collageInfos && collageInfos.size() > 0) {
                // hasSceneLooper is passed on as AnalyzerManager's flag, while loadShort and
                // loadExport always pass true.
                AnalyzerManager.getInstance().extraCollage(collageInfos, hasSceneLooper);
                for (CollageInfo collageInfo : collageInfos) {
                    virtualVideo.addPIPMediaObject(collageInfo.getMediaObject());
                }
            }
            //添加水印
            if (hasSceneLooper && editDataHandler.getEditMode() != EditStaticCode.MODE_WATERMARK) {
                CollageInfo collageInfo = editDataHandler.getWatermark();
                if (null != collageInfo) {
                    // The watermark timeline is stretched from 0 to the editing duration.
                    // Utils.ms2s converts the duration from milliseconds to seconds.
                    collageInfo.fixMediaLine(0, Utils.ms2s(editDataHandler.getEditingVideoDuration()));
                    virtualVideo.setWatermark(collageInfo.getMediaObject());
                }
            }
            //添加粒子特效
            ArrayList<ParticleInfo> particleInfos = editDataHandler.getParticleList();
            if (null != particleInfos && particleInfos.size() > 0) {
                for (ParticleInfo info : particleInfos) {
                    // With a scene looper the video gets a copy, so the handler's particle object
                    // stays separate from the one the video holds. Otherwise the handler's own
                    // object is passed in.
                    if (hasSceneLooper)
                        virtualVideo.addParticle(info.getParticle().copy());
                    else
                        virtualVideo.addParticle(info.getParticle());
                }
            }
            //添加涂鸦
            ArrayList<DoodleInfo> doodleInfos = editDataHandler.getDoodleList();
            if (null != doodleInfos && doodleInfos.size() > 0) {
                for (DoodleInfo info : doodleInfos) {
                    // Same copy rule as for particles: a copy with a scene looper, the original
                    // without one.
                    if (hasSceneLooper)
                        virtualVideo.addDoodle(info.getDoodle().copy());
                    else
                        virtualVideo.addDoodle(info.getDoodle());
                }
            }
        }

        if (newConfig != 1) {
            //添加音乐
            virtualVideo.clearMusic();
            List<Music> musics = new ArrayList<>();
            //导入与移除音频
            ArrayList<SoundInfo> audios = editDataHandler.getAudios();
            for (SoundInfo soundInfo : audios) {
                Music music = soundInfo.getMusic();
                if (null != music)
                    musics.add(music);
            }
            //录音
            ArrayList<SoundInfo> soundInfos = editDataHandler.getSoundInfoList();
            for (SoundInfo soundInfo : soundInfos) {
                Music music = soundInfo.getMusic();
                if (null != music)
                    musics.add(music);
            }
            //虚拟配音
            ArrayList<SoundInfo> fictitiousCvInfos = editDataHandler.getFictitiousCvList();
            for (SoundInfo soundInfo : fictitiousCvInfos) {
                Music music = soundInfo.getMusic();
                if (null != music)
                    musics.add(music);
            }
            //添加音乐
            ArrayList<SoundInfo> musicList = editDataHandler.getMusicInfoList();
            for (SoundInfo soundInfo : musicList) {
                Music music = soundInfo.getMusic();
                if (null != music)
                    musics.add(music);
            }

            // Each track has its own try, so a rejected track is skipped and the rest are still
            // added.
            for (Music m : musics) {
                try {
                    virtualVideo.addMusic(m);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            //去除mv音乐
            virtualVideo.removeMVMusic(editDataHandler.isRemoveMVMusic());
            int id = editDataHandler.getSoundEffectId();
            // Same rule as in loadShort: the normal effect is skipped, an unknown id is ignored,
            // and pitch applies only to the custom effect.
            if (id != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
                MusicFilterType type = MusicFilterType.valueOf(id);
                if (null != type)
                    virtualVideo.setMusicFilter(type, type == MusicFilterType.MUSIC_FILTER_CUSTOM ? editDataHandler.getMusicPitch() : 0);
            }
        }
    }

    /**
     * 信息数据加载进导出VirtualVideo
     *
     * @param virtualVideo
     * @param editDataHandler
     */
    public static void loadExport(VirtualVideo virtualVideo, EditDataHandler editDataHandler, float position) {
        if (null == virtualVideo || editDataHandler == null)
            return;

        //添加特效
        List<EffectInfo> list = editDataHandler.getEffectAndFilter();
        if (null != list && list.size() > 0) {
            for (EffectInfo info : list) {
                try {
                    virtualVideo.addEffect(info);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        //添加字幕
        ArrayList<WordTemplateInfo> seo = editDataHandler.getWordTemplateList();
        ArrayList<WordInfoExt> wordNew = editDataHandler.getWordNewList();
        ArrayList<WordInfo> textWord = editDataHandler.getWordList();
        ArrayList<StickerInfo> sticker = editDataHandler.getStickerList();
        ArrayList<GraffitiInfo> graffiti = editDataHandler.getGraffitiList();
        addSeo(virtualVideo, seo, wordNew, textWord, sticker, graffiti);
        //添加片尾字幕
        if (editDataHandler.getEnding() != null) {
            WordInfo wordInfo = editDataHandler.getEndingText();
            if (wordInfo != null)
                virtualVideo.addCaption(wordInfo.getCaptionObject());
        }
        //添加去水印
        ArrayList<DewatermarkObject> marks = editDataHandler.getMarkList();
        if (null != marks && marks.size() > 0) {
            for (DewatermarkObject mark : marks) {
                virtualVideo.addDewatermark(mark);
            }
        }
        //添加画中画
        ArrayList<CollageInfo> collageInfos = editDataHandler.getCollageList();
        if (null != collageInfos && collageInfos.size() > 0) {
            AnalyzerManager.getInstance().extraCollage(collageInfos, true);
            for (CollageInfo collageInfo : collageInfos) {
                virtualVideo.addPIPMediaObject(collageInfo.getMediaObject());
            }
        }
        //添加水印
        if (editDataHandler.getEditMode() != EditStaticCode.MODE_WATERMARK) {
            CollageInfo collageInfo = editDataHandler.getWatermark();
            if (null != collageInfo) {
                // The watermark runs from position to the editing duration, converted from
                // milliseconds to seconds by Utils.ms2s.
                collageInfo.fixMediaLine(position, Utils.ms2s(editDataHandler.getEditingVideoDuration()));
                virtualVideo.setWatermark(collageInfo.getMediaObject());
            }
        }
        //添加粒子特效
        ArrayList<ParticleInfo> particleInfos = editDataHandler.getParticleList();
        if (null != particleInfos && particleInfos.size() > 0) {
            for (ParticleInfo info : particleInfos) {
                // Copies are always used, so the export video shares no particle or doodle objects
                // with the handler.
                virtualVideo.addParticle(info.getParticle().copy());
            }
        }
        //添加涂鸦
        ArrayList<DoodleInfo> doodleInfos = editDataHandler.getDoodleList();
        if (null != doodleInfos && doodleInfos.size() > 0) {
            for (DoodleInfo info : doodleInfos) {
                virtualVideo.addDoodle(info.getDoodle().copy());
            }
        }
        //添加音乐
        virtualVideo.clearMusic();
        //导入与移除音频
        List<Music> musics = new ArrayList<>();
        ArrayList<SoundInfo> audios = editDataHandler.getAudios();
        for (SoundInfo soundInfo : audios) {
            Music music = soundInfo.getMusic();
            if (null != music)
                musics.add(music);
        }
        //录音
        ArrayList<SoundInfo> soundInfos = editDataHandler.getSoundInfoList();
        for (SoundInfo soundInfo : soundInfos) {
            Music music = soundInfo.getMusic();
            if (null != music)
                musics.add(music);
        }
        //虚拟配音
        ArrayList<SoundInfo> fictitiousCvInfos = editDataHandler.getFictitiousCvList();
        for (SoundInfo soundInfo : fictitiousCvInfos) {
            Music music = soundInfo.getMusic();
            if (null != music)
                musics.add(music);
        }
        //添加音乐
        ArrayList<SoundInfo> musicList = editDataHandler.getMusicInfoList();
        for (SoundInfo soundInfo : musicList) {
            Music music = soundInfo.getMusic();
            if (null != music)
                musics.add(music);
        }

        for (Music m : musics) {
            try {
                virtualVideo.addMusic(m);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        //去除mv音乐
        virtualVideo.removeMVMusic(editDataHandler.isRemoveMVMusic());

        int id = editDataHandler.getSoundEffectId();
        // Sound effect rule as above: only a non-normal, known id changes the filter, and pitch is
        // used only for the custom effect.
        if (id != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
            MusicFilterType type = MusicFilterType.valueOf(id);
            if (null != type)
                virtualVideo.setMusicFilter(type, type == MusicFilterType.MUSIC_FILTER_CUSTOM ? editDataHandler.getMusicPitch() : 0);
        }

    }


    /**
     * A null video, or a null or empty list, is a no-op. One try surrounds the loop, so the first
     * rejected effect stops the rest.
     */
    public static void loadEffects(VirtualVideo virtualVideo, ArrayList<EffectInfo> effectInfos) {
        if (null == virtualVideo || effectInfos == null || effectInfos.size() <= 0)
            return;

        try {
            for (EffectInfo info : effectInfos) {
                virtualVideo.addEffect(info);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collage media are analyzed with flag false before they are added as picture-in-picture
     * objects.
     */
    public static void loadCollage(VirtualVideo virtualVideo, List<CollageInfo> collageInfos) {
        if (null == virtualVideo || collageInfos == null || collageInfos.size() <= 0)
            return;
        AnalyzerManager.getInstance().extraCollage(collageInfos, false);
        for (CollageInfo info : collageInfos) {
            virtualVideo.addPIPMediaObject(info.getMediaObject());
        }
    }

    /**
     * Sets the collage's media as the watermark. It does not adjust the watermark's timeline the
     * way loadPreview and loadExport do.
     */
    public static void loadWatermark(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        if (null == virtualVideo || collageInfo == null)
            return;
        virtualVideo.setWatermark(collageInfo.getMediaObject());
    }

    public static void loadWord(VirtualVideo virtualVideo, ArrayList<CaptionObject> objects) {
        if (null == virtualVideo || objects == null || objects.size() <= 0)
            return;

        for (CaptionObject info : objects) {
            virtualVideo.addCaption(info);
        }
    }

    /**
     * Each lite object goes in as its own subtitle.
     */
    public static void loadSticker(VirtualVideo virtualVideo, ArrayList<CaptionLiteObject> objects) {
        if (null == virtualVideo || objects == null || objects.size() <= 0)
            return;

        for (CaptionLiteObject info : objects) {
            virtualVideo.addSubtitle(info);
        }
    }

    /**
     * Each graffiti item adds its single lite object as a subtitle.
     */
    public static void loadGraffiti(VirtualVideo virtualVideo, ArrayList<GraffitiInfo> objects) {
        if (null == virtualVideo || objects == null || objects.size() <= 0)
            return;

        for (GraffitiInfo info : objects) {
            virtualVideo.addSubtitle(info.getLiteObject());
        }
    }

    public static void loadMark(VirtualVideo virtualVideo, ArrayList<DewatermarkObject> objects) {
        if (null == virtualVideo || objects == null || objects.size() <= 0)
            return;

        for (DewatermarkObject info : objects) {
            virtualVideo.addDewatermark(info);
        }
    }

    /**
     * Each track has its own try, so a rejected track is skipped and the rest are still added.
     */
    public static void loadMusic(VirtualVideo virtualVideo, ArrayList<Music> objects) {
        if (null == virtualVideo || objects == null || objects.size() <= 0)
            return;

        for (Music info : objects) {
            try {
                virtualVideo.addMusic(info);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The insert analysis runs first, so the media object is updated in the video only after its
     * details are filled in.
     */
    public static void upInsertCollage(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        if (null == collageInfo || virtualVideo == null)
            return;
        AnalyzerManager.getInstance().extraCollageInsert(collageInfo);
        virtualVideo.updatePIPMediaObject(collageInfo.getMediaObject());
    }

    /**
     * Defaults auto to true, so a collage bound to a scene is deleted with that binding taken into
     * account.
     */
    public static void removeCollage(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        removeCollage(virtualVideo, collageInfo, true);
    }

    public static void removeCollage(VirtualVideo virtualVideo, CollageInfo collageInfo, boolean auto) {
        if (null == collageInfo || virtualVideo == null)
            return;
        AnalyzerManager.getInstance().extraCollageRemove(collageInfo);
        // The second argument is true only when the collage is bound to a scene and auto is true.
        // For example, a bound collage with auto false passes false.
        virtualVideo.deletePIPMediaObject(collageInfo.getMediaObject(), collageInfo.isBindScene() && auto);
    }

    /**
     * Each collage is analyzed for removal and then deleted with the single-argument delete call,
     * which takes no scene-binding flag.
     */
    public static void removeCollage(VirtualVideo virtualVideo, ArrayList<CollageInfo> collageInfo) {
        if (null == virtualVideo || collageInfo == null || collageInfo.size() <= 0)
            return;
        for (CollageInfo info : collageInfo) {
            AnalyzerManager.getInstance().extraCollageRemove(info);
            virtualVideo.deletePIPMediaObject(info.getMediaObject());
        }
    }

    public static void updateCollage(VirtualVideo virtualVideo, ArrayList<CollageInfo> collageInfos) {
        if (collageInfos != null && collageInfos.size() > 0 && virtualVideo != null) {
            // len holds the last index, not the size. The flag passed to updatePIPMediaObject is
            // true only for the last item, so 3 collages pass false, false, true.
            int len = collageInfos.size() - 1;
            for (int i = 0; i <= len; i++) {
                CollageInfo collageInfo = collageInfos.get(i);
                AnalyzerManager.getInstance().extraCollageInsert(collageInfo);
                virtualVideo.updatePIPMediaObject(collageInfo.getMediaObject(), i >= len);
            }
        }
    }

    /**
     * Does the same as updateWatermark: the collage's media replaces the current watermark.
     */
    public static void insertWatermark(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        if (null == collageInfo || virtualVideo == null)
            return;
        virtualVideo.setWatermark(collageInfo.getMediaObject());
    }

    public static void updateWatermark(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        if (null == collageInfo || virtualVideo == null)
            return;
        virtualVideo.setWatermark(collageInfo.getMediaObject());
    }

    /**
     * The collageInfo is only checked for null. The watermark is cleared no matter which collage
     * is passed. The cast selects the MediaObject overload of setWatermark for the null value.
     */
    public static void removeWatermark(VirtualVideo virtualVideo, CollageInfo collageInfo) {
        if (null == collageInfo || virtualVideo == null)
            return;
        virtualVideo.setWatermark((MediaObject) null);
    }

    /**
     * Updating is handed to the graffiti item, which updates its own subtitle object in the video.
     */
    public static void upInsertGraffiti(VirtualVideo virtualVideo, GraffitiInfo graffitiInfo) {
        if (null == virtualVideo || graffitiInfo == null)
            return;
        graffitiInfo.updateSubtitleObject(virtualVideo);
    }

}
