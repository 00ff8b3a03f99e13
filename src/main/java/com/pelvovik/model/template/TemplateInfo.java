/*
 * Holds a video template or draft as lists of serializable bean objects and converts it both ways.
 * setShortVideo and setReplaceList fill the beans from a live ShortVideoInfoImp and a list of
 * replaceable media. restoreShortInfoImp and getShortInfoImp rebuild a project from those beans.
 * writeInfo copies referenced files through moveFile, rebuilds the sorted mediaInfo list and
 * writes config.json built by toJson; readInfo parses it back through toInfo, and
 * saveDraft/readDraft do the same with JSON text. Beans resolve files against mLocalPath, and a
 * config with ver below 1 switches the object into a legacy mode backed by TemplateOldInfo.
 */
package com.pelvovik.model.template;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.model.template.bean.TemplateCover;
import com.pelvovik.model.template.bean.TemplateDoodle;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMedia;
import com.pelvovik.model.template.bean.TemplateMediaInfo;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateMusics;
import com.pelvovik.model.template.bean.TemplateOldInfo;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateRuler;
import com.pelvovik.model.template.bean.TemplateScenes;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateSubtitle;
import com.pelvovik.model.template.bean.TemplateToning;
import com.pelvovik.model.template.bean.TemplateWatermark;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.template.bean.TemplateWordTemplate;
import com.pelvovik.model.template.group.GroupFragment;
import com.pelvovik.model.template.group.GroupInfo;
import com.pelvovik.model.template.old.ExportInfoOld;
import com.pelvovik.model.template.old.MediaOld;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only writeInfo and saveDraft are synchronized, on this instance; every other method reads and
 * mutates the same lists without locking.
 */
public class TemplateInfo {
    /**
     * File names inside the template folder: moveFile names the cover COVER_WEBP when the base's
     * webp flag is set and COVER otherwise, and writeInfo and writeBaseInfo write CONFIG.
     */
    public static final String COVER = "cover.jpg";
    public static final String COVER_WEBP = "cover.webp";
    public static final String CONFIG = "config.json";
    public static final String VIDEO = "video.mp4";
    /**
     * Values for mExportType. Only EXPORT_DRAFT writes the cover section and copies cover media.
     * Only EXPORT_COMICS writes group info and fills group fragment covers.
     */
    public static final int EXPORT_TEMPLATE = 0;    //模板
    public static final int EXPORT_DRAFT = 1;       //草稿
    public static final int EXPORT_COMICS = 2;

    /**
     * Key under which a config with ver below 1 keeps its whole legacy payload; toInfo hands that
     * object to TemplateOldInfo.
     */
    private static final String KEY_OLD_TEMPLATE = "virtualVideo";
    /**
     * Folder that every bean resolves its files against. It is derived lazily by getPath, or set
     * by readInfo and setLocalPath.
     */
    private String mLocalPath;
    private int mExportType;
    /**
     * Error label set by the cover copy callback in moveFile; moveFile and moveDraftFile reset it
     * to null before copying.
     */
    private String mWriteStatue;

    /**
     * Source file of the cover image to copy into the template folder; when empty, moveFile skips
     * the cover copy.
     */
    private String mShowCoverPath;
    /**
     * Cache built by getReplace. mReplaceList holds every replaceable item including locked ones,
     * and mReplaceMediaList holds only the unlocked ones.
     */
    private final ArrayList<ReplaceMedia> mReplaceList = new ArrayList<>();
    private final ArrayList<ReplaceMedia> mReplaceMediaList = new ArrayList<>();

    /**
     * Header data such as size, duration, version, need counts and flags; toJson writes it first
     * and toInfo reads it first.
     */
    private final TemplateBase mTemplateBase = new TemplateBase();
    /**
     * Summary of the replaceable scene and overlay media. It is rebuilt from mScenesList and
     * mOverlayList before each write, and it is read back from the mediaInfo key so readInfo and
     * readDraft can count needs.
     */
    private final ArrayList<TemplateMediaInfo> mMediaInfoList = new ArrayList<>();
    private final TemplateCover mCoverInfo = new TemplateCover();
    private final ArrayList<TemplateWordExt> mWordExtList = new ArrayList<>();
    /**
     * Text items extracted from speech are kept apart from plain extended texts and are saved
     * under their own key.
     */
    private final ArrayList<TemplateWordExt> mSpeechWordExtList = new ArrayList<>();
    private final ArrayList<TemplateWordTemplate> mWordTemplateList = new ArrayList<>();

    /**
     * JSON keys of config.json; toJson, toDraftJson and toInfo use the same key for each list, so
     * renaming one breaks reading of existing files.
     */
    private static final String KEY_MEDIA_INFO = "mediaInfo";
    private static final String KEY_WATERMARKS = "logoOverlay";
    private static final String KEY_STICKER = "stickers";
    private static final String KEY_WORD_TEMPLATE = "subtitlesTemplate";
    private static final String KEY_WORD_EXT = "subtitleExs";
    private static final String KEY_SPEECH_WORD_EXT = "speechSubtitles";
    /**
     * Stickers, written under KEY_STICKER and copied into the Sticker folder.
     */
    private final ArrayList<TemplateSticker> mStickerList = new ArrayList<>();
    private static final String KEY_CAPTIONS = "subtitles";
    /**
     * Plain subtitles; when mIsEnding is true, setShortVideo puts the ending text first in this
     * list.
     */
    private final ArrayList<TemplateSubtitle> mSubtitleList = new ArrayList<>();
    private static final String KEY_DOODLE = "doodles";
    /**
     * Old-style graffiti beans copied into the Media folder; the newer doodle pens are kept in
     * mDoodleNewList.
     */
    private final ArrayList<TemplateDoodle> mDoodleList = new ArrayList<>();
    /**
     * Live project. setShortVideo sets it, getShortInfoImp creates it lazily, and setReplaceList
     * reads its effects.
     */
    private ShortVideoInfoImp mShortInfoImp;

    private static final String KEY_TONING = "tonings";
    /**
     * Toning beans; restoreShortInfoImp merges them with mFilterList into one FilterInfo list.
     */
    private final ArrayList<TemplateToning> mToningList = new ArrayList<>();
    /**
     * Single watermark bean. It is updated in place by setReplaceList and written only when it has
     * a path.
     */
    private final TemplateWatermark mWatermark = new TemplateWatermark();

    private static final String KEY_MOSAICS = "mosaics";
    private final ArrayList<TemplateMosaics> mMosaicsList = new ArrayList<>();

    private static final String KEY_DUBBING = "dubbings";
    private static final String KEY_SOUND_EFFECT = "soundEffects";
    private static final String KEY_MUSIC = "musics";
    private static final String KEY_SPEECH = "speechs";

    /**
     * Four audio categories share one bean type. Dubbing maps to the project's audio list, sounds
     * to sound effects and musics to background music. Speech maps to the fictitious CV list,
     * whose paths are linked to text items by id and path.
     */
    private final ArrayList<TemplateMusics> mDubbingList = new ArrayList<>();
    private final ArrayList<TemplateMusics> mSoundList = new ArrayList<>();
    private final ArrayList<TemplateMusics> mMusicsList = new ArrayList<>();
    private final ArrayList<TemplateMusics> mSpeechList = new ArrayList<>();
    private static final String KEY_EFFECT = "specialEffects";
    /**
     * Effect beans. setShortVideo clears them, setReplaceList appends the project's effects to
     * them, and toInfo reads them.
     */
    private final ArrayList<TemplateEffect> mEffectList = new ArrayList<>();
    private static final String KEY_PARTICLE = "particles";
    private final ArrayList<TemplateParticle> mParticleList = new ArrayList<>();
    private static final String KEY_FILTER = "customFilters";
    /**
     * Lookup filter beans, filled from FilterInfo entries that carry a lookup config.
     */
    private final ArrayList<TemplateFilter> mFilterList = new ArrayList<>();

    private static final String KEY_OVERLAY = "overlays";
    /**
     * Picture-in-picture overlay beans, rebuilt from the replacement list by setReplaceList.
     */
    private final ArrayList<TemplateOverlay> mOverlayList = new ArrayList<>();

    private static final String KEY_RULER = "ruler";
    /**
     * Optional; when null, no ruler key is written.
     */
    private TemplateRuler mTemplateRuler;
    private static final String KEY_DOODLE2 = "doodlePens";
    /**
     * Newer doodle-pen beans, stored under KEY_DOODLE2 and copied into the Doodle folder.
     */
    private final ArrayList<TemplateDoodleInfo> mDoodleNewList = new ArrayList<>();

    /**
     * When true, the ending text is counted among the subtitles, so every text need count
     * subtracts one.
     */
    private static final String KEY_END_SCENE = "isHasEndScene";
    private boolean mIsEnding = false;
    private static final String KEY_SCENES = "scenes";
    /**
     * Main-timeline scene beans, laid end to end in list order when start times are computed.
     */
    private final ArrayList<TemplateScenes> mScenesList = new ArrayList<>();
    private static final String KEY_GROUPS_INFO = "groupsInfo";
    /**
     * Groups for comics export; writeInfo fills each fragment's cover path from the scenes and
     * overlays.
     */
    private final ArrayList<GroupInfo> mGroupInfoList = new ArrayList<>();

    /**
     * Non-null only after toInfo reads a config with ver below 1. Then getShortInfoImp, getReplace
     * and writeBaseInfo take the legacy path.
     */
    private TemplateOldInfo mTemplateOldInfo;

    public TemplateInfo() {
        mExportType = EXPORT_TEMPLATE;
    }

    /**
     * Takes EXPORT_TEMPLATE, EXPORT_DRAFT or EXPORT_COMICS; the no-argument form uses template
     * export.
     */
    public TemplateInfo(int exportType){
        mExportType = exportType;
    }

    /**
     * Derives the folder from the base name on the first call and keeps it, so a later name change
     * does not move the folder unless setLocalPath is called.
     */
    public String getPath() {
        if (this.mLocalPath == null) {
            this.mLocalPath = PathUtils.getSaveTemplate(mTemplateBase.mName);
        }
        return this.mLocalPath;
    }

    public TemplateBase getBase() {
        return this.mTemplateBase;
    }

    public int getWidth() {
        return this.mTemplateBase.mWidth;
    }

    public int getHeight() {
        return this.mTemplateBase.mHeight;
    }

    public float getDuration() {
        return this.mTemplateBase.mDuration;
    }

   /**
    * Pulls per-media effects out of overlay and scene media into a flat list without touching any
    * ShortVideoInfoImp. Effects tagged with the "定格" type stay on their media. Every other effect
    * is copied into the result and removed from the media, so the returned effects and the effects
    * left on each media never overlap.
    */
   public  ArrayList<EffectInfo>    recoverEffect(){
        ArrayList<EffectInfo> effectInfos = new ArrayList<>();
       for (TemplateOverlay overlay:mOverlayList) {
           CollageInfo  collageInfo = overlay.getCollage(mLocalPath);
           if (collageInfo!=null){
               MediaObject mediaobject =  collageInfo.getMediaObject();
               ArrayList<EffectInfo> mediaEffects = mediaobject.getEffectInfos();
               // A media object with a null or empty effect list is left unchanged.
               if (mediaEffects != null && mediaEffects.size() > 0) {
                   for (int i = 0; i < mediaEffects.size(); i++) {
                       EffectInfo effectInfo = mediaEffects.get(i);
                       EffectsTag tag = (EffectsTag) effectInfo.getTag();
                       if (tag != null && "定格".equals(tag.getEffectType())) {
                           // For version 3 and later, a kept effect is shifted by minus its
                           // media's timelineFrom; for example, with timelineFrom 4 it gets
                           // offset(-4). Older versions keep its times unchanged.
                           if (mTemplateBase.getVersion() >= 3) {
                               effectInfo.offset(-mediaobject.getTimelineFrom());
                           }
                       } else {
                           // The copy gets apply range 0 and a link to its overlay media. Its tag
                           // carries the collage id, so the effect can be traced back to its
                           // picture-in-picture item.
                           EffectInfo effect = effectInfo.copy();
                           effect.setApplyRange(0);
                           // Only templates of version 2 or lower shift the extracted copy forward
                           // by the media start, for example offset(4) when timelineFrom is 4.
                           if (mTemplateBase.getVersion() <= 2) {
                               effect.offset(mediaobject.getTimelineFrom());
                           }
                           effect.setPIPMediaobject(mediaobject);//设置媒体对象
                           // An untagged effect gets a new EffectsTag so that the pip id can be
                           // stored on it.
                           if (tag == null){
                               tag = new EffectsTag();
                               effect.setTag(tag);
                           }
                           tag.setPipId(collageInfo.getId());
                           effectInfos.add(effect);
                           // Removing at i and then stepping i back keeps the loop on the element
                           // that slid into slot i. For example, removing index 1 of three moves
                           // the old index 2 to index 1, which the next pass reads.
                           mediaEffects.remove(i);
                           i--;
                       }
                   }
                   // The stripped list is set back on the media object, leaving only the kept
                   // effects there.
                   mediaobject.setEffectInfos(mediaEffects);
               }
           }
       }
       // Scenes get the same split, but only from their first media object, and scenes with no
       // media are skipped. Unlike overlay effects, the copies keep their apply range and get no
       // pip link or pip id.
       for (TemplateScenes scenes:mScenesList){
           Scene scene = scenes.getScene(mLocalPath);
           if (scene!=null && scene.getAllMedia().size()>0){
               MediaObject mediaObject =  scene.getAllMedia().get(0);
               ArrayList<EffectInfo> mediaEffects = mediaObject.getEffectInfos();
               if (mediaEffects != null && mediaEffects.size() > 0) {
                   for (int i = 0; i < mediaEffects.size(); i++) {
                       EffectInfo effectInfo = mediaEffects.get(i);
                       EffectsTag tag = (EffectsTag) effectInfo.getTag();
                       if (tag != null && "定格".equals(tag.getEffectType())) {
                           if (mTemplateBase.getVersion() >= 3) {
                               effectInfo.offset(-mediaObject.getTimelineFrom());
                           }
                       } else {
                           EffectInfo effect = effectInfo.copy();
                           if (mTemplateBase.getVersion() <= 2) {
                               effect.offset(mediaObject.getTimelineFrom());
                           }
                           effectInfos.add(effect);     //特效修复到 特效列表里
                           mediaEffects.remove(i);
                           i--;
                       }
                   }
                   mediaObject.setEffectInfos(mediaEffects);    //去除 特效
               }
           }
       }
       return effectInfos;
   }
    /**
     * Pushes every bean list into the given project, converting each bean with getData(mLocalPath)
     * and dropping any that return null. It reads mLocalPath directly rather than calling getPath,
     * so the folder must already be set. A null argument does nothing.
     */
    public void restoreShortInfoImp(ShortVideoInfoImp shortInfoImp) {
        if (shortInfoImp != null) {

            // setEnding receives null as its first argument, together with the stored ending flag.
            shortInfoImp.setEnding(null, mIsEnding);
            shortInfoImp.setPreviewSize(mTemplateBase.mWidth,mTemplateBase.mHeight);
            // A zero height skips the proportion, which avoids dividing by zero; for example, 1080
            // by 1920 gives 0.5625.
            if (mTemplateBase.mHeight > 0){
                shortInfoImp.setProportion(0,1.0f * mTemplateBase.mWidth / mTemplateBase.mHeight);
            }
            shortInfoImp.setDuration(this.mTemplateBase.mDuration);
            // The cover data is resolved against the folder, and its caption is also set on the
            // project separately from the cover info.
            MediaCoverInfo ovInfo = this.mCoverInfo.getData(this.mLocalPath);
            if (ovInfo != null) {
                shortInfoImp.setCoverInfo(ovInfo);
                shortInfoImp.setCoverCaption(ovInfo.getCover());
            }

            // fictitiousCvInfos starts empty here; the speech audio is passed to the same setter
            // further down.
            ArrayList<SoundInfo> soundInfoList = new ArrayList<>();
            ArrayList<SoundInfo> fictitiousCvInfos = new ArrayList<>();
            for (TemplateMusics musics : this.mMusicsList) {
                SoundInfo soundInfo = musics.getData(this.mLocalPath);
                if (soundInfo != null) {
                    soundInfoList.add(soundInfo);
                }
            }
            shortInfoImp.setMusicInfos(soundInfoList);
            shortInfoImp.setFictitiousCvInfos(fictitiousCvInfos);

            // Each audio kind gets a new list, so each setter receives its own list instance.
            soundInfoList = new ArrayList<>();
            for (TemplateMusics musics : this.mSoundList) {
                SoundInfo soundInfo = musics.getData(this.mLocalPath);
                if (soundInfo != null) {
                    soundInfoList.add(soundInfo);
                }
            }
            shortInfoImp.setSoundInfos(soundInfoList);

            soundInfoList = new ArrayList<>();
            for (TemplateMusics musics : this.mDubbingList) {
                SoundInfo soundInfo = musics.getData(this.mLocalPath);
                if (soundInfo != null) {
                    soundInfoList.add(soundInfo);
                }
            }
            shortInfoImp.setAudioInfoList(soundInfoList);

            soundInfoList = new ArrayList<>();
            for (TemplateMusics musics : this.mSpeechList) {
                SoundInfo soundInfo = musics.getData(this.mLocalPath);
                if (soundInfo != null) {
                    soundInfoList.add(soundInfo);
                }
            }
            shortInfoImp.setFictitiousCvInfos(soundInfoList);

            // Old-style graffiti is restored here; new doodle pens are restored last, from
            // mDoodleNewList.
            ArrayList<GraffitiInfo> graffitiInfoList = new ArrayList<>();
            for (TemplateDoodle doodle : this.mDoodleList) {
                GraffitiInfo graffitiInfo = doodle.getData(this.mLocalPath);
                if (graffitiInfo != null) {
                    graffitiInfoList.add(graffitiInfo);
                }
            }
            shortInfoImp.setGraffitiList(graffitiInfoList);

            // Tonings come first and lookup filters second, both in one FilterInfo list, because
            // setShortVideo splits that list back by which parts each entry carries.
            ArrayList<FilterInfo> filterInfolist = new ArrayList<>();
            for (TemplateToning toning : this.mToningList) {
                FilterInfo filterInfo = toning.getData(this.mLocalPath);
                if (filterInfo != null) {
                    filterInfolist.add(filterInfo);
                }
            }
            for (TemplateFilter filter : this.mFilterList){
                FilterInfo filterInfo = filter.getData(this.mLocalPath);
                if (filterInfo != null) {
                    filterInfolist.add(filterInfo);
                }
            }
            shortInfoImp.setFilterInfos(filterInfolist);

            // The project's watermark is replaced only when the bean yields data.
            CollageInfo collageInfo = this.mWatermark.getData(this.mLocalPath);
            if (collageInfo != null) {
                shortInfoImp.setWatermark(collageInfo);
            }

            ArrayList<StickerInfo> stickerInfoList = new ArrayList<>();
            for (TemplateSticker sticker : this.mStickerList) {
                StickerInfo stickerInfo = sticker.getData(this.mLocalPath);
                if (stickerInfo != null) {
                    stickerInfoList.add(stickerInfo);
                }
            }
            shortInfoImp.setStickerList(stickerInfoList);

            ArrayList<MOInfo> moInfoList = new ArrayList<>();
            for (TemplateMosaics mosaics : this.mMosaicsList) {
                MOInfo moInfo = mosaics.getData(this.mLocalPath);
                if (moInfo != null) {
                    moInfoList.add(moInfo);
                }
            }
            shortInfoImp.setMOInfos(moInfoList);

            // Global effects are collected here but set only after overlays and scenes have added
            // the effects stripped from their media, so one setEffectInfos call carries all of
            // them.
            ArrayList<EffectInfo> effectInfoList = new ArrayList<>();
            for (TemplateEffect effect : this.mEffectList) {
                EffectInfo effectInfo = effect.getData(this.mLocalPath);
                if (effectInfo != null) {
                    effectInfoList.add(effectInfo);
                }
            }

            ArrayList<ParticleInfo> particleInfoList = new ArrayList<>();
            for (TemplateParticle particle : this.mParticleList) {
                ParticleInfo particleInfo = particle.getData(this.mLocalPath);
                if (particleInfo != null) {
                    particleInfoList.add(particleInfo);
                }
            }
            shortInfoImp.setParticleList(particleInfoList);
            ArrayList<CollageInfo> collageInfoList = new ArrayList<>();
            // This is the same split as in recoverEffect, but here the overlay collages are also
            // handed to the project. The collage list is set before text is processed because mask
            // subtitles look collages up through getCollageInfos.
            for (TemplateOverlay overlay : this.mOverlayList) {
                CollageInfo collage = overlay.getCollage(this.mLocalPath);
                if (collage != null) {
                    collageInfoList.add(collage);
                    MediaObject mediaobject =  collage.getMediaObject();
                    // Overlays whose effect list is null or empty keep their media unchanged.
                    ArrayList<EffectInfo> effectInfos = mediaobject.getEffectInfos();
                    if (effectInfos != null && effectInfos.size() > 0) {
                        for (int i = 0; i < effectInfos.size(); i++) {
                            EffectInfo effectInfo = effectInfos.get(i);
                            EffectsTag tag = (EffectsTag) effectInfo.getTag();
                            if (tag != null && "定格".equals(tag.getEffectType())) {
                                if (mTemplateBase.getVersion() >= 3) {
                                    effectInfo.offset(-mediaobject.getTimelineFrom());
                                }
                            } else {
                                EffectInfo effect = effectInfo.copy();
                                effect.setApplyRange(0);
                                if (mTemplateBase.getVersion() <= 2) {
                                    effect.offset(mediaobject.getTimelineFrom());
                                }
                                effect.setPIPMediaobject(mediaobject);//设置媒体对象
                                if (tag == null){
                                    tag = new EffectsTag();
                                    effect.setTag(tag);
                                }
                                tag.setPipId(collage.getId());
                                // The extracted copy goes into the same list as global effects;
                                // its pip link and pip id set it apart.
                                effectInfoList.add(effect);
                                effectInfos.remove(i);
                                i--;
                            }
                        }
                        mediaobject.setEffectInfos(effectInfos);
                    }
                }
            }
            shortInfoImp.setCollageInfos(collageInfoList);
            // Only scenes with at least one media object are handed to the project.
            ArrayList<Scene> sceneInfoList = new ArrayList<>();
            for (TemplateScenes scenes:this.mScenesList){
                Scene scene = scenes.getScene(this.mLocalPath);
                if (scene!=null && scene.getAllMedia().size()>0){
                    sceneInfoList.add(scene);
                    MediaObject mediaObject =  scene.getAllMedia().get(0);
                    ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
                    if (effectInfos != null && effectInfos.size() > 0) {
                        for (int i = 0; i < effectInfos.size(); i++) {
                            EffectInfo effectInfo = effectInfos.get(i);
                            EffectsTag tag = (EffectsTag) effectInfo.getTag();
                            if (tag != null && "定格".equals(tag.getEffectType())) {
                                if (mTemplateBase.getVersion() >= 3) {
                                    effectInfo.offset(-mediaObject.getTimelineFrom());
                                }
                            } else {
                                EffectInfo effect = effectInfo.copy();
                                if (mTemplateBase.getVersion() <= 2) {
                                    effect.offset(mediaObject.getTimelineFrom());
                                }
                                effectInfoList.add(effect);     //特效修复到 特效列表里
                                effectInfos.remove(i);
                                i--;
                            }
                        }
                        mediaObject.setEffectInfos(effectInfos);    //去除 特效

                    }
                }
            }
            // Scenes are set before the combined effect list, which by now also holds the effects
            // stripped from overlay and scene media.
            shortInfoImp.setSceneList(sceneInfoList);
            shortInfoImp.setEffectInfos(effectInfoList);

            // For a CV text, the speech bean whose stored path equals the text bean's speechPath
            // gives the text its resolved path, and that SoundInfo takes the text's id. Mask texts
            // never reach the project's text list; they become a text mask on the matching
            // collage.
            ArrayList<WordInfoExt> wordExtInfoList = new ArrayList<>();
            for (TemplateWordExt wordExt : this.mWordExtList) {
                WordInfoExt wordInfoExt = wordExt.getData(this.mLocalPath);
                if (wordInfoExt != null) {
                    if (wordInfoExt.isCV()) {
                        for (TemplateMusics musics : this.mSpeechList) {
                            // Every speech bean with an equal path is applied, so if several
                            // match, the last one's path is the one left on the text.
                            if (musics.path.equals(wordExt.speechPath)) {
                                SoundInfo speechSoundInfo = musics.getData(this.mLocalPath);
                                if (speechSoundInfo != null) {
                                    speechSoundInfo.setId(wordInfoExt.getId());
                                    wordInfoExt.setSpeechPath(speechSoundInfo.getPath());
                                }
                            }
                        }
                    }
                    // The mask flag is read from the bean, not from the rebuilt text object.
                    if (wordExt.mIsMask){
                        mediaMaskSubtitle(wordInfoExt, shortInfoImp.getCollageInfos());
                    }else {
                        wordExtInfoList.add(wordInfoExt);
                    }
                }
            }
            // Speech-extracted texts get the same speech linking and are flagged as extracted, so
            // setShortVideo can route them back to mSpeechWordExtList.
            for (TemplateWordExt wordExt : this.mSpeechWordExtList) {
                WordInfoExt wordInfoExt = wordExt.getData(this.mLocalPath);
                if (wordInfoExt != null) {
                    if (wordInfoExt.isCV()) {
                        for (TemplateMusics musics : this.mSpeechList) {
                            if (musics.path.equals(wordExt.speechPath)) {
                                SoundInfo speechSoundInfo = musics.getData(this.mLocalPath);
                                if (speechSoundInfo != null) {
                                    speechSoundInfo.setId(wordInfoExt.getId());
                                    wordInfoExt.setSpeechPath(speechSoundInfo.getPath());
                                }
                            }
                        }
                    }
                    wordInfoExt.setIsExtractWord(true);
                    wordExtInfoList.add(wordInfoExt);
                }
            }
            // Legacy subtitles are converted to the extended text type and appended after all
            // other texts.
            for (TemplateSubtitle subtitle : this.mSubtitleList) {
                WordInfoExt wordInfoExt = subtitle.getWordExt(this.mLocalPath);
                if (wordInfoExt != null) {
                    wordExtInfoList.add(wordInfoExt);
                }
            }
            shortInfoImp.setWordNewList(wordExtInfoList);

            // Word templates get the same speech linking, matched by the template bean's
            // speechPath.
            ArrayList<WordTemplateInfo> wordTemplateInfoList = new ArrayList<>();
            for (TemplateWordTemplate word : this.mWordTemplateList) {
                WordTemplateInfo templateInfo = word.getData(this.mLocalPath);
                if (templateInfo != null) {
                    if (templateInfo.isCV()) {
                        for (TemplateMusics musics : this.mSpeechList) {
                            if (musics.path.equals(word.speechPath)) {
                                SoundInfo soundInfo = musics.getData(this.mLocalPath);
                                if (soundInfo != null) {
                                    soundInfo.setId(templateInfo.getId());
                                    templateInfo.setSpeechPath(soundInfo.getPath());
                                }
                            }
                        }
                    }
                    wordTemplateInfoList.add(templateInfo);
                }
            }
            shortInfoImp.setWordTemplateList(wordTemplateInfoList);
            // Without a ruler bean, the project's ruler is left as it was.
            if (mTemplateRuler != null) {
                shortInfoImp.setRulerInfo(mTemplateRuler.getData(this.mLocalPath));
            }

            ArrayList<DoodleInfo> doodleInfoList = new ArrayList<>();
            for (TemplateDoodleInfo doodleInfo : this.mDoodleNewList) {
                DoodleInfo doodleData = doodleInfo.getData(mLocalPath);
                if (doodleData != null) {
                    doodleInfoList.add(doodleData);
                }
            }
            shortInfoImp.setDoodleList(doodleInfoList);
        }
    }
    /**
     * Masks an overlay with a text item. The text's identifier names an overlay bean's media
     * identifier, and each collage is matched to its overlay bean through the collage identifier.
     * The first collage whose overlay media identifier matches gets a text mask built from the
     * caption. If several overlay beans share a collage identifier, the last one wins because the
     * inner loop does not break.
     */
    private void mediaMaskSubtitle(WordInfoExt info, ArrayList<CollageInfo> list){
        String collageId = info.getIdentifier();
        if (TextUtils.isEmpty(collageId))
            return;
        // recoverBubble runs for every text with an identifier and before any collage is matched,
        // so it runs even when no collage matches.
        info.recoverBubble();//配置气泡
        for (CollageInfo collageInfo : list){
            if (TextUtils.isEmpty(collageInfo.identifier))
                continue;
            String name = null;
            for (TemplateOverlay overlay:mOverlayList){
                if (collageInfo.identifier.equals(overlay.identifier)){
                    name = overlay.media.identifier;
                }
            }
            // A collage whose identifier matched no overlay leaves name null, and it never matches
            // because collageId is non-empty.
            if (collageId.equals(name)){    //画中画相等
                MaskObject maskObject = new MaskObject();
                maskObject.buildTextMask(info.getCaption());
                collageInfo.getMediaObject().setMaskObject(maskObject);
                break;
            }
        }
    }
    /**
     * Legacy templates build a project from TemplateOldInfo on each call. Otherwise the cached
     * project is reused and refilled from the beans on each call, so values that
     * restoreShortInfoImp sets overwrite edits made to the project directly.
     */
    public ShortVideoInfoImp getShortInfoImp() {
        if (mTemplateOldInfo != null) {
            return mTemplateOldInfo.getShortInfoImp(mLocalPath);
        }
        if (mShortInfoImp == null) {
            mShortInfoImp = new ShortVideoInfoImp();
        }
        restoreShortInfoImp(mShortInfoImp);
        return mShortInfoImp;
    }

    /**
     * Builds both replace lists once and then returns the cached ones; isAll selects the list that
     * also holds locked items. The cache counts as built only when the unlocked list is non-empty,
     * so a template whose items are all locked rebuilds on every call.
     */
    public ArrayList<ReplaceMedia> getReplace(boolean isAll){
        if (mReplaceMediaList.size() <= 0){
            mReplaceList.clear();
            mReplaceMediaList.clear();
            int number = 0;
            if (mTemplateOldInfo != null){
                ArrayList<MediaOld> sceneList = mTemplateOldInfo.getSceneList();
                // Legacy scenes are always unlocked, take positions 0, 1, 2 in list order, and use
                // their media path as cover.
                for (MediaOld mediaOld :sceneList) {
                    ReplaceMedia replaceMedia = new ReplaceMedia(ReplaceType.TypeScene);
                    replaceMedia.setLockingType(LockingType.LockingNone);
                    // The duration is the trimmed length, trimOut minus trimIn, passed through
                    // Utils.s2ms, and the start is the media's timelineFrom passed the same way.
                    replaceMedia.setDuration(Utils.s2ms(mediaOld.trimOut - mediaOld.trimIn));
                    replaceMedia.setTimeLineStart(Utils.s2ms(mediaOld.timelineFrom));
                    replaceMedia.setPosition(number);
                    replaceMedia.setCover(mediaOld.path);
                    mReplaceMediaList.add(replaceMedia);
                    mReplaceList.add(replaceMedia);
                    number++;
                }
            }else {
                // Scene starts are laid end to end from each scene's own duration: durations 3000
                // and 2000 give starts 0 and 3000. Locked scenes still advance the running time.
                int scenesTime  = 0;
                for (int i = 0; i< this.mScenesList.size(); i++){
                    TemplateScenes scenes = this.mScenesList.get(i);
                    ReplaceMedia replaceMedia = scenes.getReplace(i,mLocalPath);
                    if (replaceMedia!=null){
                        replaceMedia.setTimeLineStart(scenesTime);
                        scenesTime +=  replaceMedia.getDuration();
                        // Locked items go only into the all-items list.
                        if(!replaceMedia.isLocking())
                            mReplaceMediaList.add(replaceMedia);
                        mReplaceList.add(replaceMedia);
                    }
                }

                // Overlays keep their own timeline start from the bean instead of the running
                // scene time.
                for (int i = 0; i< this.mOverlayList.size(); i++){
                    TemplateOverlay overlay = this.mOverlayList.get(i);
                    ReplaceMedia replaceMedia = overlay.getReplace(i,mLocalPath);
                    if (replaceMedia!=null){
                        replaceMedia.setTimeLineStart(Utils.s2ms(overlay.timelineFrom));
                        if(!replaceMedia.isLocking())
                            mReplaceMediaList.add(replaceMedia);
                        mReplaceList.add(replaceMedia);
                    }
                }
                // The watermark spans the whole template duration.
                ReplaceMedia replaceMedia = mWatermark.getReplace(0,mLocalPath);
                if (replaceMedia!=null){
                    replaceMedia.setDuration(Utils.s2ms(mTemplateBase.mDuration));
                    if(!replaceMedia.isLocking())
                        mReplaceMediaList.add(replaceMedia);
                    mReplaceList.add(replaceMedia);
                }
            }
        }

        // Both returned lists are the cached fields themselves, so callers' edits change the
        // cache.
        if (isAll){
            return mReplaceList;
        }
        return mReplaceMediaList;
    }

    /**
     * These getters return the live lists, so changes made by callers go straight into what toJson
     * writes and what restoreShortInfoImp rebuilds.
     */
    public ArrayList<TemplateFilter>  getFilterList(){
        return mFilterList;
    }

    public ArrayList<TemplateEffect> getEffectList(){
        return mEffectList;
    }

    public ArrayList<TemplateMusics> getMusicsList(){
        return mMusicsList;
    }

    public ArrayList<TemplateOverlay> getOverlayList(){
        return mOverlayList;
    }
    public ArrayList<TemplateScenes> getScenesList(){
        return mScenesList;
    }
    public ArrayList<TemplateSubtitle> getSubtitleList(){
        return mSubtitleList;
    }
    public ArrayList<TemplateWordExt> getWordExtList(){
        return mWordExtList;
    }
    public ArrayList<TemplateSticker> getStickerList(){
        return mStickerList;
    }
    public ArrayList<TemplateWordExt> getSpeechWordExtList(){
        return mSpeechWordExtList;
    }
    public ArrayList<TemplateWordTemplate> getWordTemplateList(){
        return mWordTemplateList;
    }
    public ArrayList<TemplateMosaics> getMosaicsList(){
        return  mMosaicsList;
    }
    public ArrayList<TemplateParticle> getParticleList(){
        return  mParticleList;
    }
    public ArrayList<TemplateDoodleInfo> getDoodleNewList(){
        return  mDoodleNewList;
    }
    public ArrayList<GroupInfo> getGroupInfoList(){
        return  mGroupInfoList;
    }

    /**
     * A cover set here is later copied as cover.webp, because the flag is forced on.
     */
    public void setCoverPath(String coverPath) {
        this.mShowCoverPath = coverPath;
        mTemplateBase.mIsCoverWebp = true;
    }
    /**
     * Rebuilds scenes, overlays and the watermark from the user's replacement list and recomputes
     * the need counts. If a project is attached, its effects are first written back: global
     * effects and those without pip media become beans, and pip effects are copied onto the
     * matching replacement media. mEffectList is appended to here, not cleared. A null list does
     * nothing.
     */
    public void setReplaceList(ArrayList<ReplaceMedia> replaceList){
        if (replaceList == null)
            return;
        ShortVideoInfoImp shortInfoImp = this.mShortInfoImp;
        if (shortInfoImp != null) {
            ArrayList<EffectInfo> effectInfoList =  shortInfoImp.getEffectInfos();
            ArrayList<MediaObject> mediaObjectList = new ArrayList<>();
            for (ReplaceMedia replaceMedia : replaceList){
                MediaObject object = replaceMedia.getMediaObject();
                ReplaceType type = replaceMedia.getMediaType();
                // Only picture-in-picture items can receive pip effects, matched later by media
                // id.
                if (object!=null && type == ReplaceType.TypePip){ //当前是画中画
                    mediaObjectList.add(object);
                }
            }
            // Pip effects whose media is not in the replacement list, or that start at or after
            // that media's end, are not carried over.
            if (effectInfoList != null && effectInfoList.size()>0){
                for (EffectInfo effectInfo : effectInfoList){
                    // Apply range 1 marks a global effect.
                    if (effectInfo.getApplyRange() == 1){  //是全局特效
                        TemplateEffect templateEffect = new TemplateEffect();
                        templateEffect.setData(effectInfo);
                        mEffectList.add(templateEffect);
                    }else {
                        MediaObject effectObject =  effectInfo.getPIPMediaobject();
                        // An effect with no pip media belongs to the main timeline and is stored
                        // as a plain bean.
                        if (effectObject == null) {
                            //设置主时间轴媒体对象
                            TemplateEffect templateEffect = new TemplateEffect();
                            templateEffect.setData(effectInfo);
                            mEffectList.add(templateEffect);
                        }else {
                            // The effect is attached only when it starts before the media's
                            // timelineTo, and its times are made relative to the media: start 5
                            // and end 7 on media starting at 4 become 1 to 3.
                            float time = effectInfo.getStartTime(); //当前 特效开始的时间
                            for (int i = 0; i < mediaObjectList.size(); i++){
                                MediaObject mediaObject = mediaObjectList.get(i);
                                if (mediaObject.getId() == effectObject.getId()){
                                    float mediaTime = mediaObject.getTimelineFrom();
                                    if (time < mediaObject.getTimelineTo()){    //当前添加的特效在 该片段的时间范围内
                                        EffectInfo effect = effectInfo.copy();
                                        ArrayList<EffectInfo> effectList = mediaObject.getEffectInfos();
                                        effect.setTimelineRange(effect.getStartTime() - mediaTime, effect.getEndTime() - mediaTime);
                                        effectList.add(effect);
                                        mediaObject.setEffectInfos(effectList);
                                    }
                                    // Setting i to the size ends the search after the first id
                                    // match, whether or not the effect was attached.
                                    i = mediaObjectList.size();     //退出当前循环
                                }
                            }

                        }

                    }
                }
            }
        }

        // Scenes and overlays are rebuilt entirely from the replacement list, in its order.
        mScenesList.clear();
        mOverlayList.clear();

        int imageNeed = 0,videoNeed = 0;
        for (ReplaceMedia replaceMedia : replaceList){
            MediaObject object = replaceMedia.getMediaObject();
            ReplaceType type = replaceMedia.getMediaType();
            if (object == null)
                continue;

            MediaObject mediaObject = replaceMedia.getMediaObject();
            // A text mask on the media becomes a mask text item that takes the media id as a
            // string, and the mask is removed from the media so the config stores it as text.
            // restoreShortInfoImp later turns it back into a mask.
            if (mediaObject!=null && mediaObject.getMaskObject()!=null){ //字幕蒙版
                MaskObject maskObject = mediaObject.getMaskObject();
                if (maskObject.getCaption()!=null){
                    TemplateWordExt wordExt = new TemplateWordExt();
                    wordExt.setMask(maskObject.getCaption(),replaceMedia.getMediaObject().getId()+"");
                    mWordExtList.add(wordExt);
                    mediaObject.setMaskObject(null);
                }
            }


            // Scene and overlay beans take the whole replacement, while the watermark bean is
            // updated in place rather than re-created.
            if (type == ReplaceType.TypeScene){
                TemplateScenes scenes = new TemplateScenes();
                scenes.setMedia(replaceMedia);
                mScenesList.add(scenes);
            }else if (type == ReplaceType.TypePip){
                //画中画
                TemplateOverlay overlay = new TemplateOverlay();
                overlay.setMedia(replaceMedia);
                mOverlayList.add(overlay);
            }else if (type == ReplaceType.TypeWater){
                // Other types are skipped and not counted.
                mWatermark.setReplace(replaceMedia);
            }else {
                continue;
            }
            // Locked items are not counted. Unlocked image-locking items count as pictures, while
            // video-locking and unlocking items count as videos.
            if(!replaceMedia.isLocking()){
                if (replaceMedia.getLockingType() == LockingType.LockingImage)
                    imageNeed++;
                else if (replaceMedia.getLockingType() == LockingType.LockingVideo
                 || replaceMedia.getLockingType() == LockingType.LockingNone){
                    videoNeed++;
                }
            }
        }
        mTemplateBase.mPictureNeed = imageNeed;
        mTemplateBase.mVideoNeed = videoNeed;
        // Text need counts all four text lists minus one for the ending text. For example, 2
        // subtitles including the ending plus 1 extended text gives 2.
        int textNumber = mSubtitleList.size()+mWordExtList.size()+ mSpeechWordExtList.size()+mWordTemplateList.size();
        mTemplateBase.mTextNeed = textNumber - (mIsEnding?1:0);
    }

    /**
     * Captures the live project into beans, clearing and refilling each list and dropping items
     * whose setData returns false. Scenes, overlays and the watermark are not touched and come
     * from setReplaceList. mEffectList is cleared but not refilled, so effects return only when
     * setReplaceList appends them from the project. A null argument leaves the beans as they are
     * but still replaces mShortInfoImp.
     */
    public void setShortVideo(ShortVideoInfoImp shortVideo) {
        mShortInfoImp = shortVideo;
        ShortVideoInfoImp infoImp = mShortInfoImp;
        if (infoImp != null) {
            // Duration and the ending flag are copied into this object first, because the subtitle
            // step below depends on the ending flag.
            this.mTemplateBase.mDuration = mShortInfoImp.getDuration();
            this.mIsEnding = mShortInfoImp.isEnding();
            MediaCoverInfo ovInfo = mShortInfoImp.getCoverInfo();
            if (ovInfo != null) {
                mCoverInfo.setData(ovInfo);
                // The cover source path is remembered so that moveFile can copy it.
                this.mShowCoverPath = ovInfo.getCoverPath();
            }

            // All audio lists are cleared before refilling, so a category that is absent from the
            // project empties its bean list.
            mMusicsList.clear();
            mSoundList.clear();
            mDubbingList.clear();
            mSpeechList.clear();

            ArrayList<SoundInfo> musicInfos = mShortInfoImp.getMusicInfos();
            if (musicInfos != null && musicInfos.size() > 0) {
                for (SoundInfo soundInfo : musicInfos) {
                    TemplateMusics musics = new TemplateMusics();
                    if (musics.setData(soundInfo)) {
                        mMusicsList.add(musics);
                    }
                }
            }
            // Fictitious CV audio is stored as speech, the list that writeInfo links to text items
            // by id.
            ArrayList<SoundInfo> fictitiousCvInfos = mShortInfoImp.getFictitiousCvInfos();
            if (fictitiousCvInfos != null && fictitiousCvInfos.size() >0){
                for (SoundInfo soundInfo : fictitiousCvInfos) {
                    TemplateMusics musics = new TemplateMusics();
                    if (musics.setData(soundInfo)) {
                        mSpeechList.add(musics);
                    }
                }
            }

            ArrayList<SoundInfo> soundInfos = mShortInfoImp.getSoundInfos();
            if (soundInfos != null && soundInfos.size() > 0) {
                for (SoundInfo soundInfo : soundInfos) {
                    TemplateMusics musics = new TemplateMusics();
                    if (musics.setData(soundInfo)) {
                        mSoundList.add(musics);
                    }
                }
            }

            ArrayList<SoundInfo> audioInfoList = mShortInfoImp.getAudioInfoList();
            if (audioInfoList!=null && audioInfoList.size() > 0){
                for (SoundInfo soundInfo : audioInfoList) {
                    TemplateMusics musics = new TemplateMusics();
                    if (musics.setData(soundInfo)) {
                        mDubbingList.add(musics);
                    }
                }
            }

            mStickerList.clear();
            ArrayList<StickerInfo> stickerList = mShortInfoImp.getStickerList();
            if (stickerList != null && stickerList.size() > 0) {
                for (StickerInfo stickerInfo : stickerList) {
                    // Stickers without a parent size are sized against the template canvas.
                    if (stickerInfo.getParentWidth() <= 0 || stickerInfo.getParentHeight() <= 0) {
                        stickerInfo.setParent(mTemplateBase.mWidth, mTemplateBase.mHeight);
                    }
                    TemplateSticker sticker = new TemplateSticker();
                    if (sticker.setData(stickerInfo)) {
                        mStickerList.add(sticker);
                    }
                }
            }

            mSubtitleList.clear();
            // The ending text goes first so that it is the item the need counts subtract.
            if (mIsEnding) {
                WordInfo wordInfo = mShortInfoImp.getEndingText();
                if (wordInfo != null) {
                    TemplateSubtitle subtitle = new TemplateSubtitle();
                    if (subtitle.setData(wordInfo)) {
                        mSubtitleList.add(subtitle);
                    }
                }
            }
            // Regular word infos follow the ending text in the same list.
            ArrayList<WordInfo> wordInfoList = mShortInfoImp.getWordInfoList();
            if (wordInfoList != null && wordInfoList.size() > 0) {
                for (WordInfo wordInfo : wordInfoList) {
                    TemplateSubtitle subtitle = new TemplateSubtitle();
                    if (subtitle.setData(wordInfo)) {
                        mSubtitleList.add(subtitle);
                    }
                }
            }

            mWordTemplateList.clear();
            ArrayList<WordTemplateInfo> templateInfoList = mShortInfoImp.getWordTemplateList();
            if (templateInfoList != null && templateInfoList.size() > 0) {
                for (WordTemplateInfo templateInfo : templateInfoList) {
                    TemplateWordTemplate wordTemplate = new TemplateWordTemplate();
                    if (wordTemplate.setData(templateInfo)) {
                        mWordTemplateList.add(wordTemplate);
                    }
                }
            }

            mWordExtList.clear();
            mSpeechWordExtList.clear();
            // Both extended text lists are cleared before refilling.
            ArrayList<WordInfoExt> wordInfoExts = mShortInfoImp.getWordNewList();
            if (wordInfoExts != null && wordInfoExts.size() > 0) {
                for (WordInfoExt wordInfoExt : wordInfoExts) {
                    TemplateWordExt wordExt = new TemplateWordExt();
                    if (wordExt.setData(wordInfoExt)) {
                        // Texts extracted from speech go to their own list, matching the flag that
                        // restoreShortInfoImp sets.
                        if(wordInfoExt.getIsExtractWord())
                            mSpeechWordExtList.add(wordExt);
                        else
                            mWordExtList.add(wordExt);
                    }
                }
            }

            mToningList.clear();
            mFilterList.clear();
            ArrayList<FilterInfo> filterInfos = mShortInfoImp.getFilterInfos();
            if (filterInfos != null && filterInfos.size() > 0) {
                for (FilterInfo filterInfo : filterInfos) {
                    // A filter can carry both a toning part and a lookup part, and then it
                    // produces one bean of each.
                    if (filterInfo.getMediaParamImp() != null) {
                        //调色
                        TemplateToning toning = new TemplateToning();
                        if (toning.setData(filterInfo)) {
                            mToningList.add(toning);
                        }
                    }
                    if (filterInfo.getLookupConfig() != null) {
                        //添加滤镜
                        TemplateFilter templateFilter = new TemplateFilter();
                        if (templateFilter.setData(filterInfo)) {
                            mFilterList.add(templateFilter);
                        }
                    }

                }
            }

            // Effects are cleared with no refill here; see setReplaceList.
            mEffectList.clear();
            mDoodleList.clear();

            ArrayList<GraffitiInfo> graffitiInfos = mShortInfoImp.getGraffitiList();
            if (graffitiInfos != null && graffitiInfos.size() > 0) {
                for (GraffitiInfo graffiti : graffitiInfos) {
                    TemplateDoodle doodle = new TemplateDoodle();
                    if (doodle.setData(graffiti)) {
                        mDoodleList.add(doodle);
                    }
                }
            }

            mMosaicsList.clear();
            ArrayList<MOInfo> moInfos = mShortInfoImp.getMOInfos();
            if (moInfos != null && moInfos.size() > 0) {
                for (MOInfo moInfo : moInfos) {
                    TemplateMosaics mosaics = new TemplateMosaics();
                    if (mosaics.setData(moInfo)) {
                        mMosaicsList.add(mosaics);
                    }
                }
            }

            mParticleList.clear();
            ArrayList<ParticleInfo> particleList = mShortInfoImp.getParticleList();
            if (particleList != null && particleList.size() > 0) {
                for (ParticleInfo particleInfo : particleList) {
                    TemplateParticle particle = new TemplateParticle();
                    if (particle.setData(particleInfo)) {
                        mParticleList.add(particle);
                    }
                }
            }

            // The ruler is reset first, so a project without a ruler leaves none.
            mTemplateRuler = null;
            if (mShortInfoImp.getRulerInfo() != null) {
                mTemplateRuler = new TemplateRuler();
                mTemplateRuler.setData(mShortInfoImp.getRulerInfo());
            }

            mDoodleNewList.clear();
            ArrayList<DoodleInfo> doodleInfoList = mShortInfoImp.getDoodleList();
            if (doodleInfoList != null && doodleInfoList.size() > 0) {
                for (DoodleInfo doodleInfo : doodleInfoList) {
                    TemplateDoodleInfo templateDoodleInfo = new TemplateDoodleInfo();
                    if (templateDoodleInfo.setData(doodleInfo)) {
                        mDoodleNewList.add(templateDoodleInfo);
                    }
                }
            }
        }
    }

    /**
     * Only sound effects are searched, and the first bean whose updatePath accepts the info stops
     * the search.
     */
    public void updateMusic(SoundInfo info) {
        if (mSoundList.size() > 0) {
            for (TemplateMusics musics :
                    mSoundList) {
                if (musics.updatePath(info)) {
                    break;
                }
            }
        }
    }

    /**
     * Scenes are tried first, and a scene match returns without checking overlays; otherwise the
     * first overlay that accepts the new path stops the search.
     */
    public void updateMedia(String replacePath,String path) {
        // The new path is wrapped in a one-element list because scene beans take a list of paths.
        if (mScenesList.size() > 0) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            for (TemplateScenes scenes : mScenesList) {
                if (scenes.updatePath(replacePath, paths)) {
                    return;
                }
            }
        }
        if (mOverlayList.size() > 0) {
            for (TemplateOverlay overlay : mOverlayList) {
                if (overlay.updatePath(replacePath, path)){
                    break;
                }
            }
        }

    }

    /**
     * Copies references into the owned list; a null or empty argument clears it.
     */
    public void setGroupInfoList(ArrayList<GroupInfo> groupInfos) {
        mGroupInfoList.clear();
        if (groupInfos != null && groupInfos.size() > 0) {
            mGroupInfoList.addAll(groupInfos);
        }
    }
    public void setDraft(boolean isDraft) {
        mTemplateBase.mIsDraft = isDraft;
    }
    /**
     * Forwards the reverse switch to every scene and overlay bean.
     */
    public void enabledReverse(boolean rever){
        for (TemplateScenes scenes:mScenesList){
            scenes.enabledReverse(rever);
        }
        for (TemplateOverlay overlay:mOverlayList){
            overlay.enabledReverse(rever);
        }
    }
    /**
     * Turning comics off sets template export, which also replaces a draft export type.
     */
    public void setWriteGroup(boolean isWriteGroup) {
        this.mExportType = isWriteGroup? EXPORT_COMICS : EXPORT_TEMPLATE;
    }
    /**
     * Overrides the folder that getPath would derive from the name.
     */
    public void setLocalPath(String path){
        this.mLocalPath = path;
    }
    /**
     * Rewrites only config.json for the folder, without copying files. Unlike writeInfo, it
     * includes locked scenes and overlays and does not sort the media info. Legacy templates are
     * left untouched.
     */
    public void writeBaseInfo(){
        if (mTemplateOldInfo != null)        //不用更新 草稿
            return;
        String localPath = getPath();
        mMediaInfoList.clear();
        float timelineFrom = 0;
        for (TemplateScenes scenes : mScenesList) {
            TemplateMediaInfo mediaInfo = new TemplateMediaInfo();
            // Each scene receives the running start, and the returned value is fed to the next
            // scene, chaining scenes end to end.
            timelineFrom = mediaInfo.setTemplateScenes(scenes, timelineFrom);
            mMediaInfoList.add(mediaInfo);
        }
        for (TemplateOverlay overlay : mOverlayList) {
            TemplateMediaInfo mediaInfo = new TemplateMediaInfo();
            mediaInfo.setTemplateOverlay(overlay);
            mMediaInfoList.add(mediaInfo);
        }

        // The config is written into the folder from getPath, which derives the folder from the
        // template name if it is not yet set.
        File configFile = new File(localPath, CONFIG);
        FileUtils.writeText2File(toJson(), configFile);
    }
    /**
     * Exports the template: it copies files, rebuilds the media info, fills group covers, links
     * speech paths and writes config.json. It returns null on success, or "Move <label> file"
     * naming the first category that failed, in which case config.json is not written.
     */
    public synchronized String writeInfo() {
        String strPath = getPath();
        // Files are copied before any JSON is built, so a failed copy returns early and leaves
        // config.json unchanged.
        String state = moveFile(strPath);
        if (!TextUtils.isEmpty(state)) {
            return "Move " + state + " file";
        }
        mMediaInfoList.clear();
        float timelineFrom = 0;
        for (TemplateScenes scenes : mScenesList) {
            ArrayList<TemplateMedia> mediaList = scenes.getMediaList();
            // Scenes with no media, or whose first media is fully locked, are left out of the
            // media info and do not advance the running start.
            if (mediaList==null || mediaList.size() <=0 || mediaList.get(0).replaceType == LockingType.Locking)
                continue;
            TemplateMediaInfo mediaInfo = new TemplateMediaInfo();
            timelineFrom = mediaInfo.setTemplateScenes(scenes, timelineFrom);
            mMediaInfoList.add(mediaInfo);
        }
        for (TemplateOverlay overlay : mOverlayList) {
            // Overlays without media, or with fully locked media, are left out.
            if (overlay.media == null || overlay.media.replaceType == LockingType.Locking)
                continue;
            TemplateMediaInfo mediaInfo = new TemplateMediaInfo();
            mediaInfo.setTemplateOverlay(overlay);
            mMediaInfoList.add(mediaInfo);
        }
        // Media info is ordered by timeline start, so overlays fall between scenes; null entries
        // compare as equal.
        Collections.sort(mMediaInfoList, (lhs, rhs) -> {
            if(lhs == null||rhs == null){
                return 0;
            }
          return Float.compare(lhs.timelineFrom, rhs.timelineFrom);
        });
        // For comics export, each group fragment takes its cover from the first media path of the
        // scene it names, or from the media path of the overlay named first in its overlay list.
        // Matched scenes also learn whether they are the default fragment. Fragments that match
        // nothing keep their cover.
        if (mExportType == EXPORT_COMICS && mGroupInfoList.size() > 0){
            for (GroupInfo groupInfo:mGroupInfoList) {
                ArrayList<GroupFragment> fragmentList = groupInfo.fragmentList;
                for (int i= 0; i< fragmentList.size();i++){
                    GroupFragment groupFragment = fragmentList.get(i);
                    // A non-empty scene identifier means the fragment refers to a scene; otherwise
                    // its first overlay identifier is used when present.
                    if (!TextUtils.isEmpty(groupFragment.sceneIdentifiers)){    //非素材
                        for (int j = 0; j< mScenesList.size();j++){
                            TemplateScenes scenes = mScenesList.get(j);
                            if (groupFragment.sceneIdentifiers.equals(scenes.identifier)){ //场景一致
                                groupFragment.coverPath = scenes.getMediaList().get(0).path;  //首图
                                scenes.setDefault(groupFragment.isDefaultFragment);
                                // Setting j to the size stops the scan at the first matching
                                // scene.
                                j = mScenesList.size();
                            }
                        }
                    }else if (groupFragment.overlayList.size()>0 && !TextUtils.isEmpty(groupFragment.overlayList.get(0))){   //素材 画中画
                        // Only the first overlay identifier of the fragment is looked up, and the
                        // first matching overlay ends the scan.
                        for (int j = 0; j< mOverlayList.size();j++){
                            TemplateOverlay overlay = mOverlayList.get(j);
                            if (groupFragment.overlayList.get(0).equals(overlay.identifier)){
                                groupFragment.coverPath = overlay.media.path;
                                j = mOverlayList.size();
                            }
                        }
                    }
                }
            }
        }

        // Each speech audio is linked to the first text item with the same id, searching plain
        // texts, then speech texts, then word templates, and its path is written into that item's
        // speechPath. restoreShortInfoImp later matches on that path.
        for (TemplateMusics musics:mSpeechList){
            boolean isFind = false;
            for (TemplateWordExt wordExt:mWordExtList){
                if (musics.id == wordExt.id){
                    isFind = true;
                    wordExt.speechPath = musics.path;
                    break;
                }
            }
            if (isFind)
                continue;
            for (TemplateWordExt wordExt:mSpeechWordExtList){
                if (musics.id == wordExt.id){
                    isFind = true;
                    wordExt.speechPath = musics.path;
                    break;
                }
            }
            if (isFind)
                continue;
            for (TemplateWordTemplate template:mWordTemplateList){
                if (musics.id == template.id){
                    template.speechPath = musics.path;
                    break;
                }
            }
        }

        // config.json is written only after all copies succeeded, and null is returned once the
        // write call is made.
        File configFile = new File(strPath, CONFIG);
        FileUtils.writeText2File(toJson(), configFile);
        return null;
    }

    /**
     * Loads config.json from the location that PathUtils.getConfigPath resolves and sets
     * mLocalPath to the folder holding it. Need counts come from the mediaInfo entries:
     * image-locking and unlocking count as pictures, and video-locking counts as videos. The text
     * count leaves out speech-extracted texts. Returns false for empty input, an unresolved path
     * or unparseable JSON.
     */
    public boolean readInfo(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        // A null from getConfigPath means no config could be located.
        String strFilePath = PathUtils.getConfigPath(path, CONFIG);
        if (strFilePath == null)
            return false;
        File file = new File(strFilePath);
        String strLocalPath = file.getParent();
        // The config is read from the parent folder of the resolved file by name, so only the
        // folder of getConfigPath's result is used.
        String info = PathUtils.readFile(strLocalPath, CONFIG);
        if (!toInfo(info)) {
            return false;
        }
        int imageNeed = 0,videoNeed = 0;
        for (TemplateMediaInfo mediaInfo : mMediaInfoList) {
            if (mediaInfo.replaceType == LockingType.LockingImage
                    || mediaInfo.replaceType == LockingType.LockingNone)
                imageNeed++;
            else if (mediaInfo.replaceType == LockingType.LockingVideo){
                videoNeed++;
            }
        }
        mTemplateBase.mPictureNeed = imageNeed;
        mTemplateBase.mVideoNeed = videoNeed;
        int textNumber = mSubtitleList.size()+mWordExtList.size()+ mWordTemplateList.size();
        mTemplateBase.mTextNeed = textNumber - (mIsEnding?1:0);
        // mLocalPath is set only on success and after parsing, so the beans parsed above do not
        // depend on it.
        mLocalPath = strLocalPath;
        return true;
    }

    /**
     * Copies particle and doodle-pen files into path, rebuilds the sorted media info the same way
     * writeInfo does, and returns the draft JSON instead of writing it. On a copy failure it
     * returns "Move <label> file". mLocalPath is not changed by this call.
     */
    public synchronized String saveDraft(String path) {
        // Only particles and doodle pens are copied for drafts.
        String state = moveDraftFile(path);
        if (!TextUtils.isEmpty(state)) {
            return "Move " + state + " file";
        }
        mMediaInfoList.clear();
        float timelineFrom = 0;
        for (TemplateScenes scenes : mScenesList) {
            ArrayList<TemplateMedia> mediaList = scenes.getMediaList();
            if (mediaList==null || mediaList.size() <=0 || mediaList.get(0).replaceType == LockingType.Locking)
                continue;
            TemplateMediaInfo mediaInfo = new TemplateMediaInfo();
            timelineFrom = mediaInfo.setTemplateScenes(scenes, timelineFrom);
            mMediaInfoList.add(mediaInfo);
        }
        for (TemplateOverlay overlay : mOverlayList) {
            if (overlay.media == null || overlay.media.replaceType == LockingType.Locking)
                continue;
            TemplateMediaInfo mediaInfo = new TemplateMediaInfo();
            mediaInfo.setTemplateOverlay(overlay);
            mMediaInfoList.add(mediaInfo);
        }
        Collections.sort(mMediaInfoList, (lhs, rhs) -> {
            if(lhs == null||rhs == null){
                return 0;
            }
          return Float.compare(lhs.timelineFrom, rhs.timelineFrom);
        });
        return toDraftJson();
    }
    /**
     * Takes the draft JSON text itself rather than a path, since the text goes to toInfo for
     * parsing. Need counts follow readInfo's rules, and mLocalPath is left as it was.
     */
    public boolean readDraft(String strPath) {
        if (!toDraftInfo(strPath)) {
            return false;
        }
        int imageNeed = 0,videoNeed = 0;
        for (TemplateMediaInfo mediaInfo : mMediaInfoList) {
            if (mediaInfo.replaceType == LockingType.LockingImage
                || mediaInfo.replaceType == LockingType.LockingNone)
                imageNeed++;
            else if (mediaInfo.replaceType == LockingType.LockingVideo){
                videoNeed++;
            }
        }
        mTemplateBase.mPictureNeed = imageNeed;
        mTemplateBase.mVideoNeed = videoNeed;
        int textNumber = mSubtitleList.size()+mWordExtList.size()+ mWordTemplateList.size();
        mTemplateBase.mTextNeed = textNumber - (mIsEnding?1:0);
        return true;
    }


    /**
     * Builds the config.json text. Empty lists are omitted, except scenes, which are always
     * written, possibly as an empty array. A JSONException stops the remaining sections, but what
     * was built so far is still returned.
     */
    private String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            mTemplateBase.toJson(jsonObject);
            // Cover data is written only for drafts.
            if (mExportType == EXPORT_DRAFT) {
                mCoverInfo.toJson(jsonObject);
            }
            // Media info is written only when the list is non-empty, so callers rebuild it before
            // calling this.
            if (mMediaInfoList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMediaInfo mediaInfo : mMediaInfoList) {
                    jsonArray.put(mediaInfo.toJson());
                }
                jsonObject.put(KEY_MEDIA_INFO, jsonArray);
            }
            jsonObject.put(KEY_END_SCENE, this.mIsEnding);
            // The watermark is written only when it has a path.
            if (!TextUtils.isEmpty(mWatermark.waterPath)) {
                jsonObject.put(KEY_WATERMARKS, mWatermark.toJson());
            }
            if (this.mStickerList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateSticker sticker : this.mStickerList) {
                    jsonArray.put(sticker.toJson());
                }
                jsonObject.put(KEY_STICKER, jsonArray);
            }
            if (this.mWordTemplateList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateWordTemplate wordTemplate : this.mWordTemplateList) {
                    JSONObject itemJson = wordTemplate.toJson();
                    // Text beans may yield null, which is skipped rather than written as an empty
                    // item.
                    if (itemJson != null) {
                        jsonArray.put(itemJson);
                    }
                }
                jsonObject.put(KEY_WORD_TEMPLATE, jsonArray);
            }
            if (this.mWordExtList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateWordExt wordExt : this.mWordExtList) {
                    JSONObject itemJson = wordExt.toJson();
                    if (itemJson != null) {
                        jsonArray.put(itemJson);
                    }
                }
                jsonObject.put(KEY_WORD_EXT, jsonArray);
            }
            if (this.mSpeechWordExtList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateWordExt wordExt : this.mSpeechWordExtList) {
                    JSONObject itemJson = wordExt.toJson();
                    if (itemJson != null) {
                        jsonArray.put(itemJson);
                    }
                }
                jsonObject.put(KEY_SPEECH_WORD_EXT, jsonArray);
            }
            if (this.mSubtitleList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateSubtitle subtitle : this.mSubtitleList) {
                    JSONObject itemJson = subtitle.toJson();
                    if (itemJson != null) {
                        jsonArray.put(itemJson);
                    }
                }
                jsonObject.put(KEY_CAPTIONS, jsonArray);
            }
            if (this.mDoodleList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateDoodle doodle : this.mDoodleList) {
                    jsonArray.put(doodle.toJson());
                }
                jsonObject.put(KEY_DOODLE, jsonArray);
            }
            if (this.mToningList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateToning toning : this.mToningList) {
                    jsonArray.put(toning.toJson());
                }
                jsonObject.put(KEY_TONING, jsonArray);
            }

            if (mMosaicsList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMosaics mosaics : this.mMosaicsList) {
                    jsonArray.put(mosaics.toJson());
                }
                jsonObject.put(KEY_MOSAICS, jsonArray);
            }
            if (mDubbingList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMusics musics : this.mDubbingList) {
                    jsonArray.put(musics.toJson());
                }
                jsonObject.put(KEY_DUBBING, jsonArray);
            }
            if (mSoundList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMusics musics : this.mSoundList) {
                    jsonArray.put(musics.toJson());
                }
                jsonObject.put(KEY_SOUND_EFFECT, jsonArray);
            }
            if (mMusicsList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMusics musics : this.mMusicsList) {
                    jsonArray.put(musics.toJson());
                }
                jsonObject.put(KEY_MUSIC, jsonArray);
            }
            if (mSpeechList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMusics musics : this.mSpeechList) {
                    jsonArray.put(musics.toJson());
                }
                jsonObject.put(KEY_SPEECH, jsonArray);
            }
            if (mEffectList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateEffect effect : this.mEffectList) {
                    jsonArray.put(effect.toJson());
                }
                jsonObject.put(KEY_EFFECT, jsonArray);
            }
            if (mParticleList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateParticle particle : this.mParticleList) {
                    jsonArray.put(particle.toJson());
                }
                jsonObject.put(KEY_PARTICLE, jsonArray);
            }
            if (mFilterList.size() > 0){
                JSONArray jsonArray = new JSONArray();
                for (TemplateFilter filter:this.mFilterList){
                    jsonArray.put(filter.toJson());
                }
                jsonObject.put(KEY_FILTER, jsonArray);
            }
            if (mOverlayList.size() > 0){
                JSONArray jsonArray = new JSONArray();
                for (TemplateOverlay overlay : this.mOverlayList) {
                    jsonArray.put(overlay.toJson());
                }
                jsonObject.put(KEY_OVERLAY, jsonArray);
            }
            if (this.mTemplateRuler != null) {
                jsonObject.put(KEY_RULER, mTemplateRuler.toJson());
            }
            if (mDoodleNewList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateDoodleInfo doodleInfo : this.mDoodleNewList) {
                    jsonArray.put(doodleInfo.toJson());
                }
                jsonObject.put(KEY_DOODLE2, jsonArray);
            }
            // Scenes are always written, even as an empty array.
            JSONArray jsonArray = new JSONArray();
            for (TemplateScenes scenes : this.mScenesList) {
                jsonArray.put(scenes.toJson());
            }
            jsonObject.put(KEY_SCENES, jsonArray);
            // Group info is written only for comics export with at least one group.
            if (mExportType==EXPORT_COMICS && mGroupInfoList.size()>0){
                jsonArray = new JSONArray();
                for (GroupInfo info:mGroupInfoList) {
                    jsonArray.put(info.toJson());
                }
                jsonObject.put(KEY_GROUPS_INFO, jsonArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Parses the JSON text passed as path and replaces every list with the entries whose readJson
     * accepts them; a missing key leaves that list empty. It sets the static
     * TemplateUtils.tempVersion, shared across the process, before any bean list is read. Returns
     * false for empty text or malformed JSON, possibly after some lists were already replaced.
     */
    private boolean toInfo(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        try {
            JSONObject jsonObject = new JSONObject(path);
            JSONArray jsonArray;
            int version = jsonObject.optInt("ver");
            //兼容老版模板
            if(version<1){
                 TemplateUtils.tempVersion = 0;
                mTemplateOldInfo = new TemplateOldInfo();
                mTemplateOldInfo.readInfo(jsonObject.optJSONObject(KEY_OLD_TEMPLATE));
                ExportInfoOld oldInfo = mTemplateOldInfo.getExportInfo();
                mTemplateBase.mWidth = oldInfo.width;
                mTemplateBase.mHeight = oldInfo.height;
                return true;
            }else {
                mTemplateBase.toInfo(jsonObject);
                TemplateUtils.tempVersion = mTemplateBase.mVersion;
            }
            // Cover data is read for every export type, while toJson writes it only for drafts.
            this.mCoverInfo.readJson(jsonObject);

            this.mIsEnding = jsonObject.optBoolean(KEY_END_SCENE);
            mMediaInfoList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_MEDIA_INFO);
            TemplateMediaInfo mediaInfo;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    mediaInfo = new TemplateMediaInfo();
                    // Entries whose readJson returns false are skipped; optJSONObject gives null
                    // for items that are not objects.
                    if (mediaInfo.readJson(itemJson)) {
                        mMediaInfoList.add(mediaInfo);
                    }
                }
            }
            // The watermark's readJson receives null when the key is absent.
            this.mWatermark.readJson(jsonObject.optJSONObject(KEY_WATERMARKS));
            TemplateSticker mediaSticker;
            this.mStickerList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_STICKER);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    mediaSticker = new TemplateSticker();
                    if (mediaSticker.readJson(itemJson)) {
                        this.mStickerList.add(mediaSticker);
                    }
                }
            }
            jsonArray = jsonObject.optJSONArray(KEY_WORD_TEMPLATE);
            this.mWordTemplateList.clear();
            TemplateWordTemplate wordTemplate;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    wordTemplate = new TemplateWordTemplate();
                    if (wordTemplate.readJson(itemJson)) {
                        this.mWordTemplateList.add(wordTemplate);
                    }
                }
            }
            this.mWordExtList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_WORD_EXT);
            TemplateWordExt wordExt;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    wordExt = new TemplateWordExt();
                    if (wordExt.readJson(itemJson)) {
                        this.mWordExtList.add(wordExt);
                    }
                }
            }
            this.mSpeechWordExtList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_SPEECH_WORD_EXT);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    wordExt = new TemplateWordExt();
                    if (wordExt.readJson(itemJson)) {
                        this.mSpeechWordExtList.add(wordExt);
                    }
                }
            }

            this.mSubtitleList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_CAPTIONS);
            TemplateSubtitle mediaSubtitle;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    mediaSubtitle = new TemplateSubtitle();
                    if (mediaSubtitle.readJson(itemJson)) {
                        this.mSubtitleList.add(mediaSubtitle);
                    }
                }
            }
            this.mDoodleList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_DOODLE);
            TemplateDoodle mediaDoodle;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    mediaDoodle = new TemplateDoodle();
                    if (mediaDoodle.readJson(itemJson)) {
                        mDoodleList.add(mediaDoodle);
                    }
                }
            }

            mToningList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_TONING);
            TemplateToning toning;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    toning = new TemplateToning();
                    if (toning.readJson(itemJson)) {
                        mToningList.add(toning);
                    }
                }
            }

            mMosaicsList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_MOSAICS);
            TemplateMosaics mediaMosaics;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    mediaMosaics = new TemplateMosaics();
                    if (mediaMosaics.readJson(itemJson)) {
                        mMosaicsList.add(mediaMosaics);
                    }
                }
            }

            mDubbingList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_DUBBING);
            TemplateMusics musics;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    musics = new TemplateMusics();
                    if (musics.readJson(itemJson)) {
                        mDubbingList.add(musics);
                    }
                }
            }
            mSoundList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_SOUND_EFFECT);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    musics = new TemplateMusics();
                    if (musics.readJson(itemJson)) {
                        mSoundList.add(musics);
                    }
                }
            }

            mMusicsList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_MUSIC);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    musics = new TemplateMusics();
                    if (musics.readJson(itemJson)) {
                        mMusicsList.add(musics);
                    }
                }
            }
            mSpeechList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_SPEECH);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    musics = new TemplateMusics();
                    if (musics.readJson(itemJson)) {
                        mSpeechList.add(musics);
                    }
                }
            }
            mEffectList.clear();
            TemplateEffect effect;
            jsonArray = jsonObject.optJSONArray(KEY_EFFECT);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    effect = new TemplateEffect();
                    if (effect.readJson(itemJson)) {
                        mEffectList.add(effect);
                    }
                }
            }
            mParticleList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_PARTICLE);
            TemplateParticle particle;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    particle = new TemplateParticle();
                    if (particle.readJson(itemJson)) {
                        mParticleList.add(particle);
                    }
                }
            }
            mFilterList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_FILTER);
            TemplateFilter filter;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    filter = new TemplateFilter();
                    if (filter.readJson(itemJson)) {
                        mFilterList.add(filter);
                    }
                }
            }
            mOverlayList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_OVERLAY);
            TemplateOverlay overlay;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    overlay = new TemplateOverlay();
                    if (overlay.readJson(itemJson)) {
                        mOverlayList.add(overlay);
                    }
                }
            }
            // Scenes are read after overlays, keeping the order from the file, which sets their
            // end-to-end timing.
            mScenesList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_SCENES);
            TemplateScenes scenes;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    scenes = new TemplateScenes();
                    if (scenes.readJson(itemJson)) {
                        mScenesList.add(scenes);
                    }
                }
            }
            // Groups are read regardless of export type.
            mGroupInfoList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_GROUPS_INFO); //群组
            GroupInfo templateGroup;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    templateGroup = new GroupInfo();
                    if (templateGroup.readJson(itemJson)) {
                        mGroupInfoList.add(templateGroup);
                    }
                }
            }
            // The ruler is reset so that a config without one clears any earlier ruler.
            this.mTemplateRuler = null;
            JSONObject ruler = jsonObject.optJSONObject(KEY_RULER);
            if (ruler != null) {
                mTemplateRuler = new TemplateRuler();
                mTemplateRuler.readJson(ruler);
            }
            mDoodleNewList.clear();
            jsonArray = jsonObject.optJSONArray(KEY_DOODLE2); //涂鸦笔
            TemplateDoodleInfo doodleInfo;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    doodleInfo = new TemplateDoodleInfo();
                    if (doodleInfo.readJson(itemJson)) {
                        mDoodleNewList.add(doodleInfo);
                    }
                }
            }
         } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Draft counterpart of toJson that uses each bean's toDraftJson where one is called. It writes
     * no mediaInfo or subtitle array and no group info. Overlays, scenes and the ruler use their
     * regular toJson.
     */
    private String toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            mTemplateBase.toJson(jsonObject);
            // Cover data depends on mExportType, as in toJson.
            if (mExportType == EXPORT_DRAFT) {
                mCoverInfo.toJson(jsonObject);
            }

            jsonObject.put(KEY_END_SCENE, this.mIsEnding);
            if (!TextUtils.isEmpty(mWatermark.waterPath)) {
                jsonObject.put(KEY_WATERMARKS, mWatermark.toJson());
            }
            if (this.mStickerList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateSticker sticker : this.mStickerList) {
                    jsonArray.put(sticker.toDraftJson());
                }
                jsonObject.put(KEY_STICKER, jsonArray);
            } if (this.mWordTemplateList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateWordTemplate wordTemplate : this.mWordTemplateList) {
                    JSONObject itemJson = wordTemplate.toDraftJson();
                    if (itemJson != null) {
                        jsonArray.put(itemJson);
                    }
                }
                jsonObject.put(KEY_WORD_TEMPLATE, jsonArray);
            }
            if (this.mWordExtList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateWordExt wordExt : this.mWordExtList) {
                    JSONObject itemJson = wordExt.toDraftJson();
                    if (itemJson != null) {
                        jsonArray.put(itemJson);
                    }
                }
                jsonObject.put(KEY_WORD_EXT, jsonArray);
            }
            if (this.mSpeechWordExtList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateWordExt wordExt : this.mSpeechWordExtList) {
                    JSONObject itemJson = wordExt.toDraftJson();
                    if (itemJson != null) {
                        jsonArray.put(itemJson);
                    }
                }
                jsonObject.put(KEY_SPEECH_WORD_EXT, jsonArray);
            }
            if (this.mDoodleList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateDoodle doodle : this.mDoodleList) {
                    jsonArray.put(doodle.toDraftJson());
                }
                jsonObject.put(KEY_DOODLE, jsonArray);
            }
            if (this.mToningList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateToning toning : this.mToningList) {
                    jsonArray.put(toning.toDraftJson());
                }
                jsonObject.put(KEY_TONING, jsonArray);
            }

            if (mMosaicsList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMosaics mosaics : this.mMosaicsList) {
                    jsonArray.put(mosaics.toDraftJson());
                }
                jsonObject.put(KEY_MOSAICS, jsonArray);
            }
            if (mDubbingList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMusics musics : this.mDubbingList) {
                    jsonArray.put(musics.toDraftJson());
                }
                jsonObject.put(KEY_DUBBING, jsonArray);

            }
            if (mSoundList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMusics musics : this.mSoundList) {
                    jsonArray.put(musics.toDraftJson());
                }
                jsonObject.put(KEY_SOUND_EFFECT, jsonArray);
            }
            if (mMusicsList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMusics musics : this.mMusicsList) {
                    jsonArray.put(musics.toDraftJson());
                }
                jsonObject.put(KEY_MUSIC, jsonArray);
            }
            if (mSpeechList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMusics musics : this.mSpeechList) {
                    jsonArray.put(musics.toDraftJson());
                }
                jsonObject.put(KEY_SPEECH, jsonArray);
            }
            if (mEffectList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateEffect effect : this.mEffectList) {
                    jsonArray.put(effect.toDraftJson());
                }
                jsonObject.put(KEY_EFFECT, jsonArray);
            }
            if (mParticleList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateParticle particle : this.mParticleList) {
                    jsonArray.put(particle.toDraftJson());
                }
                jsonObject.put(KEY_PARTICLE, jsonArray);
            }
            if (this.mTemplateRuler != null) {
                jsonObject.put(KEY_RULER, mTemplateRuler.toJson());
            }
            if (mDoodleNewList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateDoodleInfo doodleInfo : this.mDoodleNewList) {
                    jsonArray.put(doodleInfo.toDraftJson());
                }
                jsonObject.put(KEY_DOODLE2, jsonArray);
            }
            if (mFilterList.size() > 0){
                JSONArray jsonArray = new JSONArray();
                for (TemplateFilter filter:this.mFilterList){
                    jsonArray.put(filter.toDraftJson());
                }
                jsonObject.put(KEY_FILTER, jsonArray);
            }
            if (mOverlayList.size() > 0){
                JSONArray jsonArray = new JSONArray();
                for (TemplateOverlay overlay : this.mOverlayList) {
                    jsonArray.put(overlay.toJson());
                }
                jsonObject.put(KEY_OVERLAY, jsonArray);
            }
            // Scenes are always written, as in toJson.
            JSONArray jsonArray = new JSONArray();
            for (TemplateScenes scenes : this.mScenesList) {
                jsonArray.put(scenes.toJson());
            }
            jsonObject.put(KEY_SCENES, jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    /**
     * Drafts use the same parser as templates.
     */
    private boolean toDraftInfo(String path) {
        return toInfo(path);
    }

    /**
     * Copies every referenced file into category folders under strPath, stopping at the first
     * failure and returning a label for it; null means every checked copy succeeded. Folders are
     * created only for categories that have items, except Media, which is always created.
     */
    private String moveFile(String strPath) {
        Context context = Utils.getContext();
        mWriteStatue = null;
        // The cover is copied first, and an empty cover path skips it.
        if (!TextUtils.isEmpty(mShowCoverPath)) {
            File srcFile = new File(mShowCoverPath);
            File cover;
            if (mTemplateBase.mIsCoverWebp)
                cover = new File(strPath, COVER_WEBP);
            else
                cover = new File(strPath, COVER);
            // The cover name is recorded in the base before copying, so it is set even if the copy
            // fails.
            mTemplateBase.mCover = cover.getName();
            // No copy is made when the cover source is already the target file.
            if (!mShowCoverPath.equals(PathUtils.getFilePath(cover))) {
                FileUtils.syncCopyFile(srcFile, cover, new FileUtils.IExport2() {
                    @Override
                    public void onError() {
                        mWriteStatue = "Cover";
                    }

                    @Override
                    public boolean onProgress(int position, int count) {
                        return false;
                    }
                });
                // A label set by onError aborts the remaining copies.
                if (!TextUtils.isEmpty(mWriteStatue)) {
                    return mWriteStatue;
                }
            }
        }

        // folderName is reused for each category and doubles as the failure label wherever a
        // literal label is not given.
        int i;
        String folderName = "";
//贴图
        if (this.mStickerList.size() > 0) {
            folderName = "Sticker";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mStickerList.size(); i++) {
                if (!this.mStickerList.get(i).moveFile(strPath, folderPath, folderName))
                    return folderName;
            }
        }

//粒子
        if (this.mParticleList.size() > 0) {
            folderName = "Particle";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mParticleList.size(); i++) {
                if (!this.mParticleList.get(i).moveFile(strPath, folderPath, folderName))
                    return folderName;
            }
        }
//涂鸦笔
        if (mDoodleNewList.size() > 0) {
            folderName = "Doodle";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < mDoodleNewList.size(); i++) {
                if (!mDoodleNewList.get(i).moveFile(strPath, folderPath, folderName))
                    return folderName;
            }
        }
//文字模板
        if (mWordTemplateList.size() > 0) {
            // Word templates, extended texts and subtitles share the Subtitle folder but return
            // different labels.
            folderName = "Subtitle";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mWordTemplateList.size(); i++) {
                if (!this.mWordTemplateList.get(i).moveFile(strPath, folderPath, folderName))
                    return "SubtitleTemplate";
            }
        }

        if (mWordExtList.size() > 0) {
            folderName = "Subtitle";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mWordExtList.size(); i++) {
                if (!this.mWordExtList.get(i).moveFile(strPath, folderPath, folderName))
                    return "SubtitleExt";
            }
        }
        if (mSpeechWordExtList.size() > 0) {
            folderName = "Subtitle";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mSpeechWordExtList.size(); i++) {
                if (!this.mSpeechWordExtList.get(i).moveFile(strPath, folderPath, folderName))
                    return "SubtitleExt";
            }
        }

        if (this.mSubtitleList.size() > 0) {
            folderName = "Subtitle";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mSubtitleList.size(); i++) {
                if (!this.mSubtitleList.get(i).moveFile(strPath, folderPath, folderName))
                    return "Subtitle";
            }
        }

        // All four audio kinds share the Music folder but return different labels.
        if (mDubbingList.size() > 0) {
            folderName = "Music";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mDubbingList.size(); i++) {
                if (!this.mDubbingList.get(i).moveFile(strPath, folderPath, folderName))
                    return "Audio";
            }
        }
        if (mSoundList.size() > 0) {
            folderName = "Music";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mSoundList.size(); i++) {
                if (!this.mSoundList.get(i).moveFile(strPath, folderPath, folderName))
                    return "Sound";
            }
        }
        if (mMusicsList.size() > 0) {
            folderName = "Music";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mMusicsList.size(); i++) {
                if (!this.mMusicsList.get(i).moveFile(strPath, folderPath, folderName))
                    return "Music";
            }
        }
        if (mSpeechList.size() > 0) {
            folderName = "Music";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mSpeechList.size(); i++) {
                if (!this.mSpeechList.get(i).moveFile(strPath, folderPath, folderName))
                    return "Speech";
            }
        }

        // Effect and filter folders are made inside the loop, so no folder is created when the
        // list is empty.
        for (i = 0; i < this.mEffectList.size(); i++) {
            folderName = "Effect";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            if (!this.mEffectList.get(i).moveFile(strPath, folderPath, folderName))
                return "Effect";
        }

        for (i = 0; i < mFilterList.size(); i++) {
            folderName = "Filter";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            if (!this.mFilterList.get(i).moveFile(strPath, folderPath, folderName))
                return "Filter";
        }

        // Media is always created, even with no media to copy.
        folderName = "Media";
        String folderPath = TemplateUtils.mkDir(strPath, folderName);

        // Draft export also copies the cover media into Media.
        if (mExportType == EXPORT_DRAFT) {
            if (!mCoverInfo.moveFile(strPath, folderPath, folderName))
                return "Cover";
        }

        for (i = 0; i < mDoodleList.size(); i++) {
            TemplateDoodle doodle = mDoodleList.get(i);
            // Doodles, the watermark, overlays and scenes get the app context before copying.
            doodle.setContent(context);
            if (!doodle.moveFile(strPath, folderPath, folderName))
                return "Doodle";
        }
        mWatermark.setContext(context);
        // The watermark copy result is not checked, so its outcome does not stop the export.
        mWatermark.moveFile(strPath, folderPath, folderName);

        for (i = 0; i < mOverlayList.size(); i++) {
            TemplateOverlay overlay = mOverlayList.get(i);
            overlay.setContent(context);
            if (!overlay.moveFile(strPath, folderPath, folderName))
                return "Overlay";
        }
        for (i = 0; i < mScenesList.size(); i++) {
            TemplateScenes scenes = mScenesList.get(i);
            scenes.setContent(context);
            if (!scenes.moveFile(strPath, folderPath, folderName))
                return "Scene";
        }

        // Reaching here returns mWriteStatue, which is null unless the cover callback set it.
        return mWriteStatue;
    }
    /**
     * Draft copy covering only particles and doodle pens. Each folder is emptied and recreated
     * first, so files from an earlier save do not remain.
     */
    private String moveDraftFile(String strPath) {
        mWriteStatue = null;
        int i;
        String folderName = "";
//粒子
        if (this.mParticleList.size() > 0) {
            folderName = "Particle";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            // The copies use the path returned before deletion, which names the same folder that
            // mkDir recreates.
            FileUtils.deleteAll(folderPath);//清除历史数据
            TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < this.mParticleList.size(); i++) {
                if (!this.mParticleList.get(i).moveFile(strPath, folderPath, folderName))
                    return folderName;
            }
        }
//涂鸦笔
        if (mDoodleNewList.size() > 0) {
            folderName = "Doodle";
            String folderPath = TemplateUtils.mkDir(strPath, folderName);
            FileUtils.deleteAll(folderPath);//清除历史数据
            TemplateUtils.mkDir(strPath, folderName);
            for (i = 0; i < mDoodleNewList.size(); i++) {
                if (!mDoodleNewList.get(i).moveFile(strPath, folderPath, folderName))
                    return folderName;
            }
        }

        return mWriteStatue;
    }
}
