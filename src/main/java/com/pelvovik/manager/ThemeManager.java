/*
 * Turns a theme's template into a reusable Material, then applies it to an editor's scenes or
 * strips it from them and from the overlay lists. setTheme runs on a pool thread. There,
 * analyzeTheme builds the Material once from TemplateManager's current TemplateInfo: it splits
 * template scenes into head, replaceable and foot packs and slices each timed overlay onto the
 * packs it overlaps. Material.theme then applies the result to the callback's scene list. Scene
 * edits save a draft through the EditDataHandler, and addSceneList also records a theme step and
 * lets the Material add the new scenes. cancelTheme removes theme-flagged transitions,
 * backgrounds, animations, head and foot scenes and list entries, and the asynchronous paths
 * report completion through OnThemeCallback.onEnd.
 */
package com.pelvovik.manager;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.bean.TemplateDoodleInfo;
import com.pelvovik.model.template.bean.TemplateEffect;
import com.pelvovik.model.template.bean.TemplateFilter;
import com.pelvovik.model.template.bean.TemplateMosaics;
import com.pelvovik.model.template.bean.TemplateMusics;
import com.pelvovik.model.template.bean.TemplateOverlay;
import com.pelvovik.model.template.bean.TemplateParticle;
import com.pelvovik.model.template.bean.TemplateScenes;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.model.theme.Material;
import com.pelvovik.model.theme.MaterialPackItem;
import com.pelvovik.model.theme.PackTimeLine;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state besides its singleton instance; all theme data lives in the ThemeData, Material
 * and EditDataHandler objects reached through the arguments and the callback.
 */
public class ThemeManager {

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a reference to an instance whose construction it has not yet observed.
     */
    private volatile static ThemeManager sInstance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (ThemeManager.class) {
                if (sInstance == null) {
                    sInstance = new ThemeManager();
                }
            }
        }
        return sInstance;
    }

    public void setTheme(final OnThemeCallback callback) {
        // The handler and scene list are read from the callback inside the background task, so
        // they reflect the state when the task runs, not when setTheme was called.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                ThemeData themeInfo = callback.getParamHandler().getThemeInfo();
                // Without theme data the task returns before any analysis, and nothing is applied
                // to the scenes.
                if (themeInfo == null) {
                    return;
                }
                // On first use analyzeTheme stores a Material in themeInfo; when one already
                // exists it returns at once, so repeated setTheme calls reuse the same packs. The
                // Material can still be null after this if TemplateManager held no template, hence
                // the check below.
                analyzeTheme(themeInfo);
                Material material = themeInfo.getMaterial();
                if (material != null) {
                    material.theme(callback.getParamHandler(), callback.getSceneList());
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The callback's onEnd is reached through the pool runnable's end hook, after its
                // own super.onEnd.
                callback.onEnd();
            }
        });
    }

    /**
     * 添加场景
     *
     * @param sceneList
     * @param startTime
     */
    public void addSceneList(final List<Scene> sceneList, final float startTime, final OnThemeCallback callback) {
        // The theme is read on the caller's thread to choose between the background path and the
        // direct path in the else branch.
        final ThemeData themeInfo = callback.getParamHandler().getThemeInfo();
        if (themeInfo != null) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    Material material = themeInfo.getMaterial();
                    if (material != null) {
                        // The theme step is saved before addScene changes anything, so the step
                        // holds the state from before the insertion.
                        onSaveStep(callback.getParamHandler());
                        // The current size of the callback's scene list is passed as the fourth
                        // argument, e.g. 5 when five scenes are already present. The sceneList
                        // being added is a separate list from callback.getSceneList().
                        material.addScene(callback.getParamHandler(), sceneList, callback.getSceneList().size(), startTime);
                    }
                    // The draft is saved even when the theme has no Material, so the added scenes
                    // are stored either way.
                    onSaveDraft(callback.getParamHandler());
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    callback.onEnd();
                }
            });
        }else{
            // With no theme there is no background task: the draft is saved and onEnd is called
            // synchronously on the caller's thread.
            onSaveDraft(callback.getParamHandler());
            callback.onEnd();
        }
    }

    /**
     * 删除场景
     *
     * @param scene
     * @param callback
     */
    public void deleteScene(Scene scene, OnThemeCallback callback) {
        // Saves the draft and reports completion synchronously on the caller's thread; no Material
        // call is made here.
        onSaveDraft(callback.getParamHandler());
        callback.onEnd();
    }

    /**
     * 修改场景
     */
    public void modifyScene(final EditDataHandler paramHandler, Scene source, int[] sceneIndex, final int[] timeStampList) {
        // Saves the draft through onSaveDraft in EditStaticCode.MODE_SPINDLE; no callback is
        // invoked, so the caller carries on by itself.
        onSaveDraft(paramHandler);
    }

    /**
     * 拆分场景
     *
     * @param source    操作源
     * @param splitPath 被拆分出的场景视频路径
     */
    public void splitScene(final EditDataHandler paramHandler, Scene source, String splitPath, final float splitTime) {
        // As with modifyScene, only the draft is saved; a null handler makes the call do nothing.
        onSaveDraft(paramHandler);
    }


    /**
     * Runs synchronously and mutates sceneList and the handler's lists in place. Precondition:
     * when sceneList is non-empty, paramHandler is read for the duration before any null check, so
     * a handler must be supplied in that case.
     */
    public void cancelTheme(EditDataHandler paramHandler, List<Scene> sceneList) {
        if (sceneList != null && sceneList.size() > 0) {
            // The duration is read once, lowered as head and foot scenes are removed, and written
            // back once; e.g. from D, a head of duration h and a foot of duration f leave D -
            // Utils.s2ms(h) - Utils.s2ms(f).
            int editingVideoDuration = paramHandler.getEditingVideoDuration();
            for (Scene scene : sceneList) {
                Transition transition = scene.getTransition();
                if (transition != null) {
                    Object transitionTag = transition.getTag();
                    // Only transitions whose tag is a TransitionTagInfo marked as theme are
                    // dropped; transitions with other tags or none stay.
                    if ((transitionTag instanceof TransitionTagInfo) && ((TransitionTagInfo) transitionTag).isTheme()) {
                        scene.setTransition(null);
                    }
                }
                //去除主题的背景视频
                MediaObject background = scene.getBackground();
                if (background != null) {
                    // The background is cleared only when its tag is a VideoOb marked as theme.
                    if (background.getTag() instanceof VideoOb) {
                        VideoOb tag = (VideoOb) background.getTag();
                        if (tag != null && tag.isTheme()) {
                            scene.setBackground(null);
                        }
                    }
                }
                //去除主题动画
                MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                if (mediaObject.getTag() instanceof VideoOb) {
                    VideoOb tag = (VideoOb) mediaObject.getTag();
                    AnimInfo animInfo = tag.getAnimInfo();
                    // The in, out and group animations are checked independently; clearing one
                    // leaves the others untouched.
                    if (animInfo != null && animInfo.isTheme()) {
                        tag.setInAnimInfo(null);
                        mediaObject.setAnimation(1, 0, 0);
                    }
                    AnimInfo outAnimInfo = tag.getOutAnimInfo();
                    if (outAnimInfo != null && outAnimInfo.isTheme()) {
                        tag.setOutAnimInfo(null);
                        mediaObject.setAnimation(2, 0, 0);
                    }
                    AnimInfo groupAnimInfo = tag.getGroupAnimInfo();
                    if (groupAnimInfo != null && groupAnimInfo.isTheme()) {
                        tag.setGroupAnimInfo(null);
                        // The group animation is reset with the same first setAnimation argument
                        // as the in-animation.
                        mediaObject.setAnimation(1, 0, 0);
                    }
                }
            }
            //去除片头片尾
            Iterator<Scene> iterator = sceneList.iterator();
            // Head and foot scenes are removed through the iterator because removing from the list
            // inside a for-each loop can throw ConcurrentModificationException.
            while (iterator.hasNext()) {
                Scene next = iterator.next();
                if (next.getTag() instanceof ExtSceneParam) {
                    ExtSceneParam framework = (ExtSceneParam) next.getTag();
                    if (framework != null) {
                        // A scene tagged as either head or foot is removed, and its duration is
                        // subtracted before the next scene is examined.
                        if (framework.isHead() || framework.isFoot()) {
                            iterator.remove();
                            //刷新总时长
                            editingVideoDuration -= Utils.s2ms(next.getDuration());
                        }
                    }
                }
            }
            // Written once after the loop, so a list with no head or foot scenes writes back the
            // unchanged value.
            paramHandler.setEditingVideoDuration(editingVideoDuration);
        }

        // The handler's lists are cleaned even when sceneList is null or empty.
        if (paramHandler != null) {
            //去除拼接
            Iterator<CollageInfo> collageIterator = paramHandler.getCollageList().iterator();
            // Each list below is filtered the same way: entries whose isTheme() is true are
            // removed in place through the iterator, and the rest keep their order.
            while (collageIterator.hasNext()) {
                CollageInfo next = collageIterator.next();
                if (next.isTheme()) {
                    collageIterator.remove();
                }
            }
            //移除大头贴
            Iterator<EffectInfo> effectInfoIterator = paramHandler.getEffectList().iterator();
            while (effectInfoIterator.hasNext()) {
                EffectInfo next = effectInfoIterator.next();
                // Effects carry their theme flag on the tag, so only effects tagged with an
                // EffectsTag marked as theme are removed; effects with other tags or none stay.
                if (next.getTag() instanceof EffectsTag) {
                    EffectsTag tag = (EffectsTag) next.getTag();
                    if (tag != null) {
                        if (tag.isTheme())
                            effectInfoIterator.remove();
                    }
                }
            }
            //去除滤镜
            Iterator<FilterInfo> filterInfoIterator = paramHandler.getFilterList().iterator();
            while (filterInfoIterator.hasNext()) {
                FilterInfo next = filterInfoIterator.next();
                if (next.isTheme()) {
                    filterInfoIterator.remove();
                }
            }
            //去除字幕
            Iterator<WordInfoExt> wordInfoExtIterator = paramHandler.getWordNewList().iterator();
            while (wordInfoExtIterator.hasNext()) {
                WordInfoExt next = wordInfoExtIterator.next();
                if (next.isTheme()) {
                    wordInfoExtIterator.remove();
                }
            }
            //去除贴纸
            Iterator<StickerInfo> stickerInfoIterator = paramHandler.getStickerInfo().iterator();
            while (stickerInfoIterator.hasNext()) {
                StickerInfo next = stickerInfoIterator.next();
                if (next.isTheme()) {
                    stickerInfoIterator.remove();
                }
            }
            //去除特效
            Iterator<ParticleInfo> particleInfoIterator = paramHandler.getParticleList().iterator();
            while (particleInfoIterator.hasNext()) {
                ParticleInfo next = particleInfoIterator.next();
                if (next.isTheme()) {
                    particleInfoIterator.remove();
                }
            }
            //去除马赛克
            Iterator<MOInfo> moInfoIterator = paramHandler.getMaskList().iterator();
            while (moInfoIterator.hasNext()) {
                MOInfo next = moInfoIterator.next();
                if (next.isTheme()) {
                    moInfoIterator.remove();
                }
            }
            //移除涂鸦
            Iterator<DoodleInfo> doodleInfoIterator = paramHandler.getDoodleList().iterator();
            while (doodleInfoIterator.hasNext()) {
                DoodleInfo next = doodleInfoIterator.next();
                if (next.isTheme()) {
                    doodleInfoIterator.remove();
                }
            }
            //移除音频
            Iterator<SoundInfo> musicInfoIterator = paramHandler.getMusicInfoList().iterator();
            // Theme sounds are removed last; sounds not flagged as theme are kept.
            while (musicInfoIterator.hasNext()) {
                SoundInfo next = musicInfoIterator.next();
                if (next.isTheme()) {
                    musicInfoIterator.remove();
                }
            }
        }
    }

    /**
     * 解析主题
     *
     * @param themeInfo
     */
    private void analyzeTheme(ThemeData themeInfo) {
        // Builds a Material at most once. An existing Material ends the call, and without a
        // current TemplateInfo no Material is created and themeInfo is left unchanged.
        if (themeInfo != null) {
            Material material = themeInfo.getMaterial();
            if (material != null) {
                return;
            }
            TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
            if (templateInfo == null) {
                return;
            }
            // Every template list is read up front and iterated without null checks, so
            // TemplateInfo must return non-null lists; the template is recycled only after all of
            // them are placed.
            ArrayList<EffectInfo> recoverEffect = templateInfo.recoverEffect();
            String folderPath = templateInfo.getPath();
            ArrayList<TemplateOverlay> collageList = templateInfo.getOverlayList();
            ArrayList<TemplateFilter> filterList = templateInfo.getFilterList();
            ArrayList<TemplateEffect> effectList = templateInfo.getEffectList();
            ArrayList<TemplateWordExt> wordList = templateInfo.getWordExtList();
            ArrayList<TemplateSticker> stickerList = templateInfo.getStickerList();
            ArrayList<TemplateParticle> particleList = templateInfo.getParticleList();
            ArrayList<TemplateDoodleInfo> doodlList = templateInfo.getDoodleNewList();
            ArrayList<TemplateMosaics> mosaicsList = templateInfo.getMosaicsList();
            ArrayList<TemplateScenes> scenesList = templateInfo.getScenesList();
            ArrayList<TemplateMusics> musicsList = templateInfo.getMusicsList();

            // The Material takes the template duration and the theme id; packs are then added in
            // template scene order.
            material = new Material(templateInfo.getDuration(), themeInfo.getId());

            //添加场景
            float sceneStartSecond = 0;
            //头场景时长
            float headSceneDuration = 0f;
            // sceneStartSecond is the running timeline position of the next kept scene, and
            // headSceneDuration is the summed length of head scenes.
            for (int index = 0; index < scenesList.size(); index++) {
                TemplateScenes templateScenes = scenesList.get(index);
                // A scene is skipped when its replace info or its scene is missing. A skipped
                // scene does not advance sceneStartSecond, so the following scenes close the gap.
                ReplaceMedia rmInfo = templateScenes.getReplace(index, folderPath);
                if (rmInfo == null) {
                    continue;
                }
                Scene scene = templateScenes.getScene(folderPath);
                if (scene == null) {
                    continue;
                }
                // Each pack's timeline spans from the running start to start plus duration; e.g.
                // durations 2, 3 and 4 give 0–2, 2–5 and 5–9.
                PackTimeLine timeLine = new PackTimeLine(sceneStartSecond, sceneStartSecond + scene.getDuration());
                MaterialPackItem packItem = new MaterialPackItem(scene, timeLine, templateInfo.getWidth(), templateInfo.getHeight());
                // Locked scenes seen before any replaceable pack become head packs; a locked scene
                // after at least one replaceable pack becomes a foot pack. E.g. locked, free,
                // locked with durations 2, 3 and 4 give head 0–2 (headSceneDuration 2), pack 2–5
                // and foot 5–9.
                if (rmInfo.isLocking()) {
                    //不可替换,头尾打包
                    if (material.getPackList().size() > 0) {
                        //放到尾场景打包
                        material.addFootPack(packItem);
                    } else {
                        material.addHeadPack(packItem);
                        headSceneDuration += scene.getDuration();
                    }
                } else {
                    //可替换场景打包
                    material.addPack(packItem);
                }
                sceneStartSecond += scene.getDuration();
            }

            //添加拼块
            for (TemplateOverlay overlay : collageList) {
                // Overlays that yield no CollageInfo are skipped.
                CollageInfo collage = overlay.getCollage(folderPath);
                if(collage==null){
                    continue;
                }
                // getIndex gets the start and end passed through Utils.ms2s. The code reads the
                // result as: first element -1 for a head pack or -2 for a foot pack, with that
                // pack's index in the second element; otherwise an inclusive range of replaceable
                // pack indices.
                int[] indexInfo = material.getIndex(Utils.ms2s(collage.getStart()), Utils.ms2s(collage.getEnd()));
                // Head items are added with their times unchanged. Foot items are shifted by minus
                // the foot pack's start, e.g. a collage at 6–7 in a foot pack starting at 5
                // becomes 1–2.
                if (indexInfo[0] == -1) {
                    //放到头部
                    ((MaterialPackItem) material.getHeadPackList().get(indexInfo[1])).addCollage(collage);
                } else if (indexInfo[0] == -2) {
                    //放到尾部
                    MaterialPackItem packItem = (MaterialPackItem) material.getFootPackList().get(indexInfo[1]);
                    collage.offset(-packItem.getTimeLine().getLineFrom());
                    packItem.addCollage(collage);
                } else {
                    //放在场景上
                    if (collage.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        //如果拼块内容是视频，则不被打在包上
                        collage.offset(-headSceneDuration);
                        // A video collage is held by the Material itself rather than a pack and is
                        // shifted back by the total head duration; e.g. with 2 of head, a video
                        // collage at 4–8 becomes 2–6.
                        material.addCollage(collage);
                        continue;
                    }
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    // A collage spanning several packs is copied once per pack. Each copy is
                    // clipped to the overlap of pack and collage, then shifted to the pack's
                    // start: packs 2–5 and 5–9 with a collage at 4–7 give 2–3 in the first and 0–2
                    // in the second.
                    for (int index = indexInfo[0]; index <= indexInfo[1]; index++) {
                        MaterialPackItem packItem = packList.get(index);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        CollageInfo copyCollage = collage.copy();
                        copyCollage.updateLineTime(Math.max(timeLine.getLineFrom(), collage.getMediaObject().getTimelineFrom()),
                                Math.min(timeLine.getLineTo(), collage.getMediaObject().getTimelineTo()));
                        copyCollage.offset(-timeLine.getLineFrom());
                        packItem.addCollage(copyCollage);
                    }
                }
            }

            //添加音效数据
            for (TemplateMusics musics : musicsList) {
                // Template sounds without data are skipped; sounds are not split across packs but
                // go to the Material directly.
                SoundInfo data = musics.getData(folderPath);
                if(data!=null){
                    // A sound starting at or before zero with no leading trim is reset: its trim
                    // end is cleared and it runs from 0 for Utils.s2ms of its duration without
                    // speed. Other sounds keep their template timing.
                    if(data.getStart()<=0&&data.getTrimStart()<=0){
                        data.getMusic();
                        data.setTrimEnd(0);
                        data.setLineTime(0, Utils.s2ms(data.getDurationNoneSpeed()));
                    }
                    material.addSound(data);
                }
            }

            //贴图
            for (TemplateSticker uiInfo : stickerList) {
                // Stickers follow the collage placement, but their times go through Utils.ms2s for
                // getIndex while pack bounds go through Utils.s2ms for clipping and shifting.
                StickerInfo info = uiInfo.getData(folderPath);
                if (info == null) {
                    continue;
                }
                int[] indexInfo = material.getIndex(Utils.ms2s(info.getTimeLineFrom()), Utils.ms2s(info.getTimeLineTo()));
                if (indexInfo[0] == -1) {
                    //放到头部
                    ((MaterialPackItem) material.getHeadPackList().get(indexInfo[1])).addSticker(info);
                } else if (indexInfo[0] == -2) {
                    //放到尾部
                    MaterialPackItem packItem = (MaterialPackItem) material.getFootPackList().get(indexInfo[1]);
                    // The foot pack's start is converted with Utils.s2ms so the offset matches the
                    // sticker's own time values.
                    info.offset(-Utils.s2ms(packItem.getTimeLine().getLineFrom()));
                    packItem.addSticker(info);
                } else {
                    //放在场景上
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int index = indexInfo[0]; index <= indexInfo[1]; index++) {
                        MaterialPackItem packItem = packList.get(index);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        StickerInfo copyInfo = info.copy();
                        // Each copy keeps the overlap of the pack's converted bounds and the
                        // sticker range, then moves to the pack start; the original info itself is
                        // never added in this branch.
                        copyInfo.setTimelineRange(Math.max(Utils.s2ms(timeLine.getLineFrom()), info.getTimeLineFrom()),
                                Math.min(Utils.s2ms(timeLine.getLineTo()), info.getTimeLineTo()));
                        copyInfo.offset(-Utils.s2ms(timeLine.getLineFrom()));
                        packItem.addSticker(copyInfo);
                    }
                }
            }

            //添加滤镜
            for (TemplateFilter uiInfo : filterList) {
                // Filters are placed like stickers: start and end go through Utils.ms2s for the
                // lookup, and pack bounds through Utils.s2ms for clipping and offset.
                FilterInfo info = uiInfo.getData(folderPath);
                if (info == null) {
                    continue;
                }
                int[] indexInfo = material.getIndex(Utils.ms2s(info.getStartTime()), Utils.ms2s(info.getEndTime()));
                if (indexInfo[0] == -1) {
                    //放到头部
                    ((MaterialPackItem) material.getHeadPackList().get(indexInfo[1])).addFilter(info);
                } else if (indexInfo[0] == -2) {
                    //放到尾部
                    MaterialPackItem packItem = (MaterialPackItem) material.getFootPackList().get(indexInfo[1]);
                    info.offset(-Utils.s2ms(packItem.getTimeLine().getLineFrom()));
                    packItem.addFilter(info);
                } else {
                    //放在场景上
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int index = indexInfo[0]; index <= indexInfo[1]; index++) {
                        MaterialPackItem packItem = packList.get(index);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        FilterInfo copyInfo = info.copy();
                        copyInfo.setLineTime(Math.max(Utils.s2ms(timeLine.getLineFrom()), info.getStartTime()),
                                Math.min(Utils.s2ms(timeLine.getLineTo()), info.getEndTime()));
                        copyInfo.offset(-Utils.s2ms(timeLine.getLineFrom()));
                        packItem.addFilter(copyInfo);
                    }
                }
            }

            //添加粒子特效
            for (TemplateParticle uiInfo : particleList) {
                // Particles pass their own timeline values straight to getIndex and clip against
                // the pack bounds without conversion.
                ParticleInfo info = uiInfo.getData(folderPath);
                if (info == null) {
                    continue;
                }
                // start and end are captured once and reused for clipping every copy in the pack
                // branch.
                float start = info.getTimelineStart();
                float end = info.getTimelineEnd();
                int[] indexInfo = material.getIndex(start, end);
                if (indexInfo[0] == -1) {
                    //放到头部
                    ((MaterialPackItem) material.getHeadPackList().get(indexInfo[1])).addParticle(info);
                } else if (indexInfo[0] == -2) {
                    //放到尾部
                    MaterialPackItem packItem = (MaterialPackItem) material.getFootPackList().get(indexInfo[1]);
                    info.offset(-packItem.getTimeLine().getLineFrom());
                    packItem.addParticle(info);
                } else {
                    //放在场景上
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int index = indexInfo[0]; index <= indexInfo[1]; index++) {
                        MaterialPackItem packItem = packList.get(index);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        ParticleInfo copyInfo = info.copy();
                        copyInfo.setTimeline(Math.max(timeLine.getLineFrom(), start),
                                Math.min(timeLine.getLineTo(), end));
                        copyInfo.offset(-timeLine.getLineFrom());
                        packItem.addParticle(copyInfo);
                    }
                }
            }

            //添加马赛克
            for (TemplateMosaics uiInfo : mosaicsList) {
                // Mosaics are placed like stickers: Utils.ms2s for the lookup, Utils.s2ms for
                // clipping and offset.
                MOInfo info = uiInfo.getData(folderPath);
                if (info == null) {
                    continue;
                }
                int[] indexInfo = material.getIndex(Utils.ms2s(info.getStart()), Utils.ms2s(info.getEnd()));
                if (indexInfo[0] == -1) {
                    //放到头部
                    ((MaterialPackItem) material.getHeadPackList().get(indexInfo[1])).addMoInfo(info);
                } else if (indexInfo[0] == -2) {
                    //放到尾部
                    MaterialPackItem packItem = (MaterialPackItem) material.getFootPackList().get(indexInfo[1]);
                    info.offset(-Utils.s2ms(packItem.getTimeLine().getLineFrom()));
                    packItem.addMoInfo(info);
                } else {
                    //放在场景上
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int index = indexInfo[0]; index <= indexInfo[1]; index++) {
                        MaterialPackItem packItem = packList.get(index);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        MOInfo copyInfo = info.copy();
                        copyInfo.setTimelineRange(Math.max(Utils.s2ms(timeLine.getLineFrom()), info.getTimeLineFrom()),
                                Math.min(Utils.s2ms(timeLine.getLineTo()), info.getTimeLineTo()));
                        copyInfo.offset(-Utils.s2ms(timeLine.getLineFrom()));
                        packItem.addMoInfo(copyInfo);
                    }
                }
            }

            //添加涂鸦
            for (TemplateDoodleInfo uiInfo : doodlList) {
                // Doodles use their raw timeline values for lookup and clipping, as particles do.
                DoodleInfo info = uiInfo.getData(folderPath);
                if (info == null) {
                    continue;
                }
                float start = info.getTimeLineStart();
                float end = info.getTimeLineEnd();
                int[] indexInfo = material.getIndex(start, end);
                if (indexInfo[0] == -1) {
                    //放到头部
                    ((MaterialPackItem) material.getHeadPackList().get(indexInfo[1])).addDoodle(info);
                } else if (indexInfo[0] == -2) {
                    //放到尾部
                    MaterialPackItem packItem = (MaterialPackItem) material.getFootPackList().get(indexInfo[1]);
                    info.offset(-packItem.getTimeLine().getLineFrom());
                    packItem.addDoodle(info);
                } else {
                    //放在场景上
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int index = indexInfo[0]; index <= indexInfo[1]; index++) {
                        MaterialPackItem packItem = packList.get(index);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        DoodleInfo copyInfo = info.copy();
                        copyInfo.setTimeLine(Math.max(timeLine.getLineFrom(), start),
                                Math.min(timeLine.getLineTo(), end));
                        copyInfo.offset(-timeLine.getLineFrom());
                        packItem.addDoodle(copyInfo);
                    }
                }
            }

            //添加字幕
            for (TemplateWordExt uiInfo : wordList) {
                // Subtitles use Utils.ms2s for the lookup and Utils.s2ms on pack bounds for
                // clipping; the foot and per-pack offsets subtract the pack start as read from the
                // timeline.
                WordInfoExt info = uiInfo.getData(folderPath);
                if (info == null) {
                    continue;
                }
                int[] indexInfo = material.getIndex(Utils.ms2s(info.getTimeLineFrom()), Utils.ms2s(info.getTimeLineTo()));
                if (indexInfo[0] == -1) {
                    //放到头部
                    ((MaterialPackItem) material.getHeadPackList().get(indexInfo[1])).addWordInfo(info);
                } else if (indexInfo[0] == -2) {
                    //放到尾部
                    MaterialPackItem packItem = (MaterialPackItem) material.getFootPackList().get(indexInfo[1]);
                    info.offset(-packItem.getTimeLine().getLineFrom());
                    packItem.addWordInfo(info);
                } else {
                    //放在场景上
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int index = indexInfo[0]; index <= indexInfo[1]; index++) {
                        MaterialPackItem packItem = packList.get(index);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        WordInfoExt copyInfo = info.copy();
                        copyInfo.setTimeline(Math.max(Utils.s2ms(timeLine.getLineFrom()), info.getTimeLineFrom()),
                                Math.min(Utils.s2ms(timeLine.getLineTo()), info.getTimeLineTo()));
                        copyInfo.offset(-timeLine.getLineFrom());
                        packItem.addWordInfo(copyInfo);
                    }
                }
            }
            //添加动图
            for (TemplateEffect uiInfo : effectList) {
                // Template effects use their raw start and end times for the lookup and clipping,
                // as particles do.
                EffectInfo info = uiInfo.getData(folderPath);
                if (info == null) {
                    continue;
                }
                float start = info.getStartTime();
                float end = info.getEndTime();
                int[] indexInfo = material.getIndex(start, end);
                if (indexInfo[0] == -1) {
                    //放到头部
                    ((MaterialPackItem) material.getHeadPackList().get(indexInfo[1])).addEffect(info);
                } else if (indexInfo[0] == -2) {
                    //放到尾部
                    MaterialPackItem packItem = (MaterialPackItem) material.getFootPackList().get(indexInfo[1]);
                    info.offset(-packItem.getTimeLine().getLineFrom());
                    packItem.addEffect(info);
                } else {
                    //放在场景上
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int index = indexInfo[0]; index <= indexInfo[1]; index++) {
                        MaterialPackItem packItem = packList.get(index);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        EffectInfo copyInfo = info.copy();
                        copyInfo.setTimelineRange(Math.max(timeLine.getLineFrom(), start),
                                Math.min(timeLine.getLineTo(), end));
                        copyInfo.offset(-timeLine.getLineFrom());
                        packItem.addEffect(copyInfo);
                    }
                }
            }
            //添加大头贴
            for (EffectInfo info : recoverEffect) {
                // Effects from templateInfo.recoverEffect, fetched before the Material existed, go
                // through the same placement as template effects.
                float start = info.getStartTime();
                float end = info.getEndTime();
                int[] indexInfo = material.getIndex(start, end);
                if (indexInfo[0] == -1) {
                    //放到头部
                    ((MaterialPackItem) material.getHeadPackList().get(indexInfo[1])).addEffect(info);
                } else if (indexInfo[0] == -2) {
                    //放到尾部
                    MaterialPackItem packItem = (MaterialPackItem) material.getFootPackList().get(indexInfo[1]);
                    info.offset(-packItem.getTimeLine().getLineFrom());
                    packItem.addEffect(info);
                } else {
                    //放在场景上
                    ArrayList<MaterialPackItem> packList = material.getPackList();
                    for (int index = indexInfo[0]; index <= indexInfo[1]; index++) {
                        MaterialPackItem packItem = packList.get(index);
                        PackTimeLine timeLine = packItem.getTimeLine();
                        EffectInfo copyInfo = info.copy();
                        copyInfo.setTimelineRange(Math.max(timeLine.getLineFrom(), start),
                                Math.min(timeLine.getLineTo(), end));
                        copyInfo.offset(-timeLine.getLineFrom());
                        packItem.addEffect(copyInfo);
                    }
                }
            }
            //回收模板template对象
            TemplateManager.getInstance().recycler();
            // The Material is stored only after every item is placed, so a later call sees it and
            // skips the whole build.
            themeInfo.setMaterial(material);
        }
    }


    /**
     * Saves in EditStaticCode.MODE_SPINDLE; a null handler is ignored, so callers can pass
     * whatever the callback returns.
     */
    private void onSaveDraft(EditDataHandler paramHandler) {
        if (paramHandler != null) {
            paramHandler.onSaveDraft(EditStaticCode.MODE_SPINDLE);
        }
    }

    /**
     * Records a theme step; addSceneList is its only caller and calls it just before
     * Material.addScene changes the scenes.
     */
    private void onSaveStep(EditDataHandler paramHandler) {
        if (paramHandler != null) {
            paramHandler.onSaveThemeStep();
        }
    }

    /**
     * Link between ThemeManager and the editing screen: setTheme and addSceneList query the
     * handler and scene list inside their background tasks, and onEnd signals completion.
     */
    public interface OnThemeCallback {

        /**
         * Called after the background work of setTheme and addSceneList, and synchronously by
         * deleteScene and by addSceneList when there is no theme.
         */
        void onEnd();

        /**
         * Queried several times within one operation, so it should return the same handler each
         * time.
         */
        EditDataHandler getParamHandler();

        /**
         * The scenes Material.theme works on; addSceneList uses only its size.
         */
        List<Scene> getSceneList();
    }
}
