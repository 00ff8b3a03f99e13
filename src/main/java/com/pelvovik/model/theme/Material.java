/*
 * Applies a theme's material to a video edit held by an EditDataHandler. Body packs are assigned
 * to scenes in rotation, head and foot packs add opening and closing scenes, and collages and
 * music are tiled across the timeline. Each piece of material created for a scene carries a theme
 * id, and the scene operations use that id to find the material again to split, rescale or remove
 * it. The public scene methods first sum the head and foot lengths, may adjust the stored editing
 * duration, and then do their scene-specific work. All but splitScene then end with
 * addGlobalMaterial, which discards and rebuilds this material's own collages and sounds to fit
 * the current length.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The add methods fill the configuration lists and the edit methods only read them; the edit
 * methods change the handler's lists and, in theme, the passed scene list.
 */
public class Material implements Parcelable {

    /**
     * 特效时间线分割
     * @param editDataHandler
     * @param srcId
     * @param desId
     * @param time 秒
     */
    private void split(EditDataHandler editDataHandler, int srcId, int desId, float time){
        // Splits at `time`, in seconds, each piece of theme srcId whose range strictly contains
        // time. The original is cut to end at time, and a copy relabelled with desId and given a
        // fresh id is placed from time onward. A piece that only touches time at its start or end
        // is left alone. Copies are gathered in side lists and added after each loop, because
        // adding to a list while a for-each walks it would throw ConcurrentModificationException.
        List<EffectInfo> mEffectInfos = new ArrayList<>();
        for (EffectInfo info: editDataHandler.getEffectList()){
            // Effects belong to a theme only through an EffectsTag, so an effect with any other
            // tag, or none, is never split.
            if(!(info.getTag() instanceof EffectsTag)){
                continue;
            }
            EffectsTag tag = (EffectsTag) info.getTag();
            if(tag.getThemeId() != srcId){
                continue;
            }
            // Effect times are compared with time directly in seconds, unlike the millisecond
            // lists below.
            if(info.getStartTime() >= time || info.getEndTime() <= time){
                continue;
            }

            EffectInfo effectInfo = info.copy();
            EffectsTag effectsTag;
            if(effectInfo.getTag() instanceof EffectsTag){
                effectsTag = (EffectsTag)effectInfo.getTag();
            }else {
                effectInfo.setTag(effectsTag = new EffectsTag("", "无效果", null, Utils.getId()));
            }
            effectsTag.setThemeId(desId);
            effectsTag.setId(Utils.getRandomId());

            info.setTimelineRange(info.getStartTime(), time);
            effectInfo.setTimelineRange(time, info.getEndTime());
            mEffectInfos.add(effectInfo);
        }
        editDataHandler.getEffectList().addAll(mEffectInfos);

        //collage
        ArrayList<CollageInfo> contactList = new ArrayList<>();
        for (CollageInfo info: editDataHandler.getCollageList()){
            // Collage start and end are in milliseconds, so time goes through s2ms for the test,
            // while updateLineTime takes seconds. Example: time 2.5 gives 2500, and a collage
            // spanning 1000 to 4000 ms becomes 1.0–2.5 s and 2.5–4.0 s.
            if(info.getThemeId() != srcId || info.getStart() >= Utils.s2ms(time) || info.getEnd() <= Utils.s2ms(time)){
                continue;
            }
            CollageInfo copy = info.copy();
            copy.setThemeId(desId);
            copy.setId(Utils.getId());
            info.updateLineTime(Utils.ms2s(info.getStart()), time);
            copy.updateLineTime(time, Utils.ms2s(copy.getEnd()));
            contactList.add(copy);
        }
        // Unlike the other lists, collage copies are placed ahead of the existing entries, and the
        // handler is given a new list object.
        contactList.addAll(editDataHandler.getCollageList());
        editDataHandler.setCollageList(contactList);

        //word ext
        List<WordInfoExt> list = new ArrayList<>();
        for (WordInfoExt ext: editDataHandler.getWordNewList()){
            // Word, sticker and filter ranges are in milliseconds and their setters take
            // milliseconds, so only time is converted.
            if(ext.getThemeId() != srcId || ext.getStart() >= Utils.s2ms(time) || ext.getEnd() <= Utils.s2ms(time)){
                continue;
            }
            WordInfoExt copy = ext.copy();
            copy.setThemeId(desId);
            copy.setId(Utils.getRandomId());
            ext.setTimeline(ext.getStart(), Utils.s2ms(time));
            copy.setTimeline(Utils.s2ms(time), copy.getEnd());
            list.add(copy);
        }
        editDataHandler.getWordNewList().addAll(list);
        //sticker
        List<StickerInfo> mStickerInfos = new ArrayList<>();
        for (StickerInfo info: editDataHandler.getStickerInfo()){
            if(info.getThemeId() != srcId || info.getStart() >= Utils.s2ms(time) || info.getEnd() <= Utils.s2ms(time)){
                continue;
            }
            StickerInfo mStickerInfo = info.copy();
            mStickerInfo.setThemeId(desId);
            mStickerInfo.setId(Utils.getRandomId());
            info.setTimelineRange(info.getStart(), Utils.s2ms(time));
            mStickerInfo.setTimelineRange(Utils.s2ms(time), mStickerInfo.getEnd());
            mStickerInfos.add(mStickerInfo);
        }
        editDataHandler.getStickerInfo().addAll(mStickerInfos);
        //filter
        List<FilterInfo> mFilterInfos = new ArrayList<>();
        for (FilterInfo info: editDataHandler.getFilterList()){
            if(info.getThemeId() != srcId || info.getStartTime() >= Utils.s2ms(time) || info.getEndTime() <= Utils.s2ms(time)){
                continue;
            }
            FilterInfo mFilterInfo = info.copy();
            mFilterInfo.setThemeId(desId);
            mFilterInfo.setId(Utils.getRandomId());
            info.setLineTime(info.getStartTime(), Utils.s2ms(time));
            mFilterInfo.setLineTime(Utils.s2ms(time), mFilterInfo.getEndTime());
            mFilterInfos.add(mFilterInfo);
        }
        editDataHandler.getFilterList().addAll(mFilterInfos);
        //doodle
        List<DoodleInfo> mDoodleInfos = new ArrayList<>();
        for (DoodleInfo info: editDataHandler.getDoodleList()){
            // Doodle and particle timelines are in seconds and are compared with time as is.
            if(info.getThemeId() != srcId || info.getTimeLineStart() >= time || info.getTimeLineEnd() <= time){
                continue;
            }
            DoodleInfo mDoodleInfo = info.copy();
            mDoodleInfo.setThemeId(desId);
            mDoodleInfo.setId();
            info.setTimeLine(info.getTimeLineStart(), time);
            mDoodleInfo.setTimeLine(time, mDoodleInfo.getTimeLineEnd());
            mDoodleInfos.add(mDoodleInfo);
        }
        editDataHandler.getDoodleList().addAll(mDoodleInfos);
        //mo
        List<MOInfo> mMoInfos = new ArrayList<>();
        for (MOInfo info: editDataHandler.getMaskList()){
            // Mask ranges are in milliseconds; they are brought to seconds for the test, and the
            // split point goes back through s2ms for the setters.
            if(info.getThemeId() != srcId || Utils.ms2s(info.getTimeLineFrom()) >= time || Utils.ms2s(info.getTimeLineTo()) <= time){
                continue;
            }
            MOInfo mMoInfo = info.copy();
            mMoInfo.setThemeId(desId);
            mMoInfo.setId(Utils.getId());
            info.setTimelineRange(info.getTimeLineFrom(), Utils.s2ms(time));
            mMoInfo.setTimelineRange(Utils.s2ms(time), mMoInfo.getTimeLineTo());
            mMoInfos.add(mMoInfo);
        }
        editDataHandler.getMaskList().addAll(mMoInfos);
        //particle
        List<ParticleInfo> mParticleInfos = new ArrayList<>();
        for (ParticleInfo info: editDataHandler.getParticleList()){
            if(info.getThemeId() != srcId || info.getTimelineStart() >= time || info.getTimelineEnd() <= time){
                continue;
            }
            ParticleInfo mParticleInfo = info.copy();
            mParticleInfo.setThemeId(desId);
            mParticleInfo.setId(Utils.getId());
            info.setTimeline(info.getTimelineStart(), time);
            mParticleInfo.setTimeline(time, mParticleInfo.getTimelineEnd());
            mParticleInfos.add(mParticleInfo);
        }
        editDataHandler.getParticleList().addAll(mParticleInfos);
    }

    /***
     * 删除
     * @param editDataHandler
     * @param id
     */
    private void delete(EditDataHandler editDataHandler, int id){
        // Removes each piece whose theme id equals id from the handler's eight material lists;
        // music entries are not touched. An explicit iterator is used so entries can be removed
        // during the walk without ConcurrentModificationException. Effects without an EffectsTag
        // are always kept.
        for(ListIterator<EffectInfo> iterator = editDataHandler.getEffectList().listIterator(); iterator.hasNext(); ){
            EffectInfo info = iterator.next();
            Object o = info.getTag();
            if(!(o instanceof EffectsTag)){
                continue;
            }
            if(((EffectsTag)o).getThemeId() == id){
                iterator.remove();
            }
        }
        for(ListIterator<CollageInfo> iterator = editDataHandler.getCollageList().listIterator(); iterator.hasNext(); ){
            CollageInfo info = iterator.next();
            if(info.getThemeId() == id){
                iterator.remove();
            }
        }
        for(ListIterator<WordInfoExt> iterator = editDataHandler.getWordNewList().listIterator(); iterator.hasNext(); ){
            WordInfoExt info = iterator.next();
            if(info.getThemeId() == id){
                iterator.remove();
            }
        }
        for(ListIterator<StickerInfo> iterator = editDataHandler.getStickerInfo().listIterator(); iterator.hasNext(); ){
            StickerInfo info = iterator.next();
            if(info.getThemeId() == id){
                iterator.remove();
            }
        }
        for(ListIterator<FilterInfo> iterator = editDataHandler.getFilterList().listIterator(); iterator.hasNext(); ){
            FilterInfo info = iterator.next();
            if(info.getThemeId() == id){
                iterator.remove();
            }
        }
        for(ListIterator<DoodleInfo> iterator = editDataHandler.getDoodleList().listIterator(); iterator.hasNext(); ){
            DoodleInfo info = iterator.next();
            if(info.getThemeId() == id){
                iterator.remove();
            }
        }
        for(ListIterator<MOInfo> iterator = editDataHandler.getMaskList().listIterator(); iterator.hasNext(); ){
            MOInfo info = iterator.next();
            if(info.getThemeId() == id){
                iterator.remove();
            }
        }
        for(ListIterator<ParticleInfo> iterator = editDataHandler.getParticleList().listIterator(); iterator.hasNext(); ){
            ParticleInfo info = iterator.next();
            if(info.getThemeId() == id){
                iterator.remove();
            }
        }
    }

    /**
     * 修改
     * @param editDataHandler
     * @param id
     * @param duration
     */
    private void modify(EditDataHandler editDataHandler, int id, float duration){
        // Rescales each piece of theme id by the factor duration while keeping its start: new end
        // = start + old length × duration. Example: an effect from 2 s to 6 s with factor 0.5
        // becomes 2 s to 4 s; a factor of 1.0 leaves it unchanged.
        for(EffectInfo info: editDataHandler.getEffectList()){
            Object o = info.getTag();
            if(!(o instanceof EffectsTag)){
                continue;
            }
            if(((EffectsTag)o).getThemeId() != id){
                continue;
            }
            float effectDuration = info.getEndTime() - info.getStartTime();
            float endTime = info.getStartTime() + effectDuration * duration;
            info.setTimelineRange(info.getStartTime(), endTime);
        }
        for(CollageInfo info: editDataHandler.getCollageList()){
            if(info.getThemeId() != id){
                continue;
            }
            // The collage's new end is built from its MediaObject's timeline start and length, not
            // from the collage's own start and end fields, and is passed to updateLineTime in the
            // same units.
            MediaObject mediaObject = info.getMediaObject();
            float endTime = mediaObject.getDuration() * duration + mediaObject.getTimelineFrom();
            info.updateLineTime(mediaObject.getTimelineFrom(), endTime);
        }
        for(WordInfoExt info: editDataHandler.getWordNewList()){
            if(info.getThemeId() != id){
                continue;
            }
            // For the integer timelines, the cast truncates toward zero. Example: a 1001 ms length
            // scaled by 0.5 gives 500.5, stored as 500.
            int endTime = (int) (info.getDuration() * duration) + info.getStart();
            info.setTimeline(info.getStart(), endTime);
        }
        for(StickerInfo info: editDataHandler.getStickerInfo()){
            if(info.getThemeId() != id){
                continue;
            }
            int endTime = (int) (info.getDuration() * duration + info.getStart());
            info.setTimelineRange(info.getStart(), endTime);
        }
        for(FilterInfo info: editDataHandler.getFilterList()){
            if(info.getThemeId() != id){
                continue;
            }
            // The filter length goes through s2ms before scaling and is added to the start, which
            // is in milliseconds as in split.
            int endTime = (int) (Utils.s2ms(info.getDuration()) * duration + info.getStartTime());
            info.setLineTime(info.getStartTime(), endTime);
        }
        for(DoodleInfo info: editDataHandler.getDoodleList()){
            if(info.getThemeId() != id){
                continue;
            }
            float endTime = info.getDuration() * duration + info.getTimeLineStart();
            info.setTimeLine(info.getTimeLineStart(), endTime);
        }
        for(MOInfo info: editDataHandler.getMaskList()){
            if(info.getThemeId() != id){
                continue;
            }
            int endTime = (int) (info.getDuration() * duration + info.getTimeLineFrom());
            info.setTimelineRange(info.getTimeLineFrom(), endTime);
        }
        for(ParticleInfo info: editDataHandler.getParticleList()){
            if(info.getThemeId() != id){
                continue;
            }
            float endTime = info.getDuration() * duration + info.getTimelineStart();
            info.setTimeline(info.getTimelineStart(), endTime);
        }
    }

    /**
     * 添加主题
     * @param editDataHandler
     * @param scenes
     */
    public void theme(EditDataHandler editDataHandler, List<Scene> scenes){
        // firstTime and lastTime are the summed lengths of the head and foot packs, added below to
        // the edit length in seconds.
        float firstTime = 0, lastTime = 0;
        if(headPackList.size() > 0){
            for(MaterialPackItem item:headPackList){
                firstTime += item.getTimeLine().getDuration();
            }
        }
        if(footPackList.size() > 0){
            for(MaterialPackItem item:footPackList){
                lastTime += item.getTimeLine().getDuration();
            }
        }

        // Example: 20 s of scenes with a 3 s head and a 5 s foot gives 28 s, which is stored back
        // in milliseconds.
        float totalTime = Utils.ms2s(editDataHandler.getEditingVideoDuration()) + firstTime + lastTime;

        editDataHandler.setEditingVideoDuration(Utils.s2ms(totalTime));

        float startTime = 0;
        if(packList.size() > 0) {
            // Body packs are reused in rotation: with 3 packs and 5 scenes, the scenes get packs
            // 0, 1, 2, 0, 1. Each scene starts after the head, at firstTime plus the lengths of
            // the scenes before it. totalTime − lastTime is passed as the point where the foot
            // begins.
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = scenes.get(i);
                packList.get(i % packList.size()).themeApply(editDataHandler, scene, totalTime - lastTime, startTime + firstTime);
                startTime += scene.getDuration();
            }
        }
        // Head and foot scenes are inserted only after the body loop, because inserting them
        // earlier would shift the indices that pair scenes with packs. Inserting head scene i at
        // index i keeps the head packs in listed order at the front; foot scenes are appended at
        // the end.
        if(headPackList.size() > 0){
            for(int i = 0; i < headPackList.size(); i++){
                MaterialPackItem item = headPackList.get(i);
                scenes.add(i, item.themeHead(editDataHandler, totalTime));
            }
        }
        if(footPackList.size() > 0){
            for(int i = 0; i < footPackList.size(); i++){
                MaterialPackItem item = footPackList.get(i);
                scenes.add(item.themeFoot(editDataHandler, totalTime, totalTime - lastTime));
            }
        }

        // Rebuilds this material's collages and music for the extended length.
        addGlobalMaterial(editDataHandler, firstTime, lastTime, totalTime);
    }

    /**
     * 添加场景
     * @param editDataHandler
     * @param scenes
     * @param position
     * @param time
     */
    public void addScene(EditDataHandler editDataHandler, List<Scene> scenes, int position, float time){
        // Applies body packs to newly added scenes, starting at `time` on the timeline.
        float firstTime = 0, lastTime = 0;
        if(headPackList.size() > 0){
            for(MaterialPackItem item:headPackList){
                firstTime += item.getTimeLine().getDuration();
            }
        }
        if(footPackList.size() > 0){
            for(MaterialPackItem item:footPackList){
                lastTime += item.getTimeLine().getDuration();
            }
        }
        // The stored edit length is read as is, not extended, and serves as the bound for pack
        // application and global material.
        float totalTime = Utils.ms2s(editDataHandler.getEditingVideoDuration());

        float startTime = 0;
        if(packList.size() > 0) {
            // The rotation continues from the insertion point. Example: position 4, one head, one
            // foot and 3 packs give (4 + 1 − 1 − 1) % 3 = 0, so the first new scene uses pack 0
            // and the next uses pack 1.
            int mPosition = (position + 1 - headPackList.size() - footPackList.size()) % packList.size();
            for (int i = 0; i < scenes.size(); i++) {
                Scene scene = scenes.get(i);
                packList.get((i + mPosition) % packList.size()).themeApply(editDataHandler, scene, totalTime - lastTime, time + startTime);
                startTime += scene.getDuration();
            }
        }

        addGlobalMaterial(editDataHandler, firstTime, lastTime, totalTime);
    }

    /**
     * 删除场景
     * @param editDataHandler
     * @param scene
     */
    public void deleteScene(EditDataHandler editDataHandler, Scene scene){
        // Shortens the edit length, removes the deleted scene's theme material, then rebuilds
        // collages and music for the new length.
        float firstTime = 0, lastTime = 0;
        if(headPackList.size() > 0){
            for(MaterialPackItem item:headPackList){
                firstTime += item.getTimeLine().getDuration();
            }
        }
        if(footPackList.size() > 0){
            for(MaterialPackItem item:footPackList){
                lastTime += item.getTimeLine().getDuration();
            }
        }
        // Example: 28 s minus a 4 s scene leaves 24 s, stored back in milliseconds before the
        // global material is rebuilt.
        float totalTime = Utils.ms2s(editDataHandler.getEditingVideoDuration()) - scene.getDuration();

        editDataHandler.setEditingVideoDuration(Utils.s2ms(totalTime));

        Object o = scene.getTag();
        // Only scenes tagged as theme scenes own material to remove; for any other scene only the
        // length changes.
        if(o instanceof ExtSceneParam){
            ExtSceneParam param = (ExtSceneParam) o;
            if(param.isTheme()){
                delete(editDataHandler, param.getThemeId());
            }
        }

        addGlobalMaterial(editDataHandler, firstTime, lastTime, totalTime);
    }

    /**
     * 修改场景
     * @param editDataHandler
     * @param scene
     * @param duration
     */
    public void modifyScene(EditDataHandler editDataHandler, Scene scene, float duration){
        float firstTime = 0, lastTime = 0;
        if(headPackList.size() > 0){
            for(MaterialPackItem item:headPackList){
                firstTime += item.getTimeLine().getDuration();
            }
        }
        if(footPackList.size() > 0){
            for(MaterialPackItem item:footPackList){
                lastTime += item.getTimeLine().getDuration();
            }
        }
        // The edit length is read unchanged; only the scene's own material is rescaled by the
        // factor duration, and then collages and music are rebuilt.
        float totalTime = Utils.ms2s(editDataHandler.getEditingVideoDuration());

        Object o = scene.getTag();
        if(o instanceof ExtSceneParam){
            ExtSceneParam param = (ExtSceneParam) o;
            if(param.isTheme()){
                modify(editDataHandler, param.getThemeId(), duration);
            }
        }

        addGlobalMaterial(editDataHandler, firstTime, lastTime, totalTime);
    }

    /**
     * 分割场景
     * @param editDataHandler
     * @param scene
     * @param identifier
     * @param time
     */
    public void splitScene(EditDataHandler editDataHandler, Scene scene, String identifier, float time){
        // Without an ExtSceneParam tag, id stays 0 and is matched against the packs like any other
        // id.
        int id = 0;
        Object o = scene.getTag();
        if(o instanceof ExtSceneParam){
            ExtSceneParam param = (ExtSceneParam) o;
            id = param.getThemeId();
        }
        // The first body pack that reports the split scene's theme id for scene.identifier
        // supplies the id for the new identifier, and only that pair of ids is split. If no pack
        // matches, nothing changes.
        for(MaterialPackItem item:packList){
            int thid = item.getThemeId(scene.identifier);
            if(thid == id){
                int mId = item.getThemeId(identifier);
                split(editDataHandler, id, mId, time);
                break;
            }
        }
    }

    /**
     * 添加公共素材（拼贴、音乐）
     * @param editDataHandler
     * @param firstTime
     * @param lastTime
     * @param totalTime
     */
    private void addGlobalMaterial(EditDataHandler editDataHandler, float firstTime, float lastTime, float totalTime){
        //collage
        for(ListIterator<CollageInfo> iterator = editDataHandler.getCollageList().listIterator(); iterator.hasNext(); ){
            // This material's collages are removed first, so that repeated calls replace earlier
            // copies instead of piling up. This removal happens even when no collage templates are
            // configured.
            CollageInfo info = iterator.next();
            if(info.getThemeId() == themeId){
                iterator.remove();
            }
        }
        if(collageList.size() > 0) {
            ArrayList<CollageInfo> mCollageInfos = new ArrayList<>();
            for (CollageInfo info : collageList) {
                // Each template is repeated every themeDuration, shifted past the head, until its
                // start would reach the foot. Example: themeDuration 10, template start 2 s,
                // firstTime 3, totalTime 40 and lastTime 5 give starts of 5, 15 and 25 s; the loop
                // stops at 35 because 35 ≥ 35.
                for (int i = 0; ; i++) {
                    if (i * themeDuration + Utils.ms2s(info.getStart()) + firstTime >= totalTime - lastTime) {
                        break;
                    }
                    CollageInfo mCollageInfo = info.copy();
                    mCollageInfo.setThemeId(themeId);
                    mCollageInfo.setId(Utils.getId());
                    mCollageInfo.offset(i * themeDuration + firstTime);
                    // A copy that would run past the start of the foot is cut to end there.
                    if (mCollageInfo.getEnd() > Utils.s2ms(totalTime - lastTime)) {
                        mCollageInfo.updateLineTime(Utils.ms2s(mCollageInfo.getStart()), totalTime - lastTime);
                    }
                    mCollageInfos.add(mCollageInfo);
                }
            }
            // New copies go ahead of the remaining collages, and the handler receives the combined
            // list.
            mCollageInfos.addAll(editDataHandler.getCollageList());
            editDataHandler.setCollageList(mCollageInfos);
        }
        //music
        for(ListIterator<SoundInfo> iterator = editDataHandler.getMusicInfoList().listIterator(); iterator.hasNext(); ){
            // As with collages, this material's earlier sounds are dropped before retiling.
            SoundInfo info = iterator.next();
            if(info.getThemeId() == themeId){
                iterator.remove();
            }
        }
        // soundInfos is the handler's own list, so copies are added to it directly; the loop walks
        // soundList, not this list.
        List<SoundInfo> soundInfos = editDataHandler.getMusicInfoList();
        for(SoundInfo info: soundList){
            float duration = info.getDuration();
            // Each sound is repeated back to back over the whole length, including head and foot,
            // with its own duration as the period. The last copy is cut at totalTime. Example: a
            // 30 s sound at 0 with totalTime 70 gives copies at 0, 30 and 60 s, the last ending at
            // 70 s.
            for(int i = 0; ; i++){
                if(Utils.ms2s(info.getStart()) + i * duration >= totalTime){
                    break;
                }
                SoundInfo mSoundInfo = info.copy();
                mSoundInfo.setThemeId(themeId);
                mSoundInfo.offset(Utils.s2ms(i * duration));
                mSoundInfo.setId(Utils.getId());
                if(mSoundInfo.getEnd() > Utils.s2ms(totalTime)){
                    mSoundInfo.setLineTime(mSoundInfo.getStart(), Utils.s2ms(totalTime));
                }
                soundInfos.add(mSoundInfo);
            }
        }
    }

    /**
     * 添加拼贴信息
     * @param collageInfo
     */
    public void addCollage(CollageInfo collageInfo){
        // Templates are kept in call order, and duplicates are allowed.
        this.collageList.add(collageInfo);
    }

    /**
     * 添加音乐信息
     * @param soundInfo
     */
    public void addSound(SoundInfo soundInfo){
        this.soundList.add(soundInfo);
    }

    /**
     * 添加主体场景素材
     * @param packList
     */
    public void addPack(MaterialPackItem packList){
        // The order of addPack calls fixes the rotation order in theme and addScene and the
        // indexes returned by getIndex.
        this.packList.add(packList);
    }
    /**
     * 添加片头场景素材
     * @param packList
     */
    public void addHeadPack(MaterialPackItem packList){
        this.headPackList.add(packList);
    }
    /**
     * 添加片尾场景素材
     * @param packList
     */
    public void addFootPack(MaterialPackItem packList){
        this.footPackList.add(packList);
    }

    /**
     * @return 主体场景素材
     */
    public ArrayList<MaterialPackItem> getPackList() {
        // The live list is returned, so changes made by a caller alter this material's
        // configuration; the same holds for the head and foot getters.
        return packList;
    }

    /**
     * @return 片头场景素材
     */
    public ArrayList<MaterialPackItem> getHeadPackList() {
        return headPackList;
    }

    /**
     * @return 片尾场景素材
     */
    public ArrayList<MaterialPackItem> getFootPackList() {
        return footPackList;
    }

    /***
     * 获取包的索引（片头-1，片尾-2）
     * @param startTime
     * @param endTime
     * @return
     */
    public int[] getIndex(float startTime, float endTime) {
        // Head packs are checked first, then foot packs, using only startTime against half-open
        // ranges [lineFrom, lineTo). A hit returns the marker together with that list's index.
        if(headPackList.size() > 0){
            for(int i = 0; i < headPackList.size(); i++){
                PackTimeLine timeLine = headPackList.get(i).getTimeLine();
                if(startTime >= timeLine.getLineFrom() && startTime < timeLine.getLineTo()){
                    return new int[]{-1, i};
                }
            }
        }
        if(footPackList.size() > 0){
            for(int i = 0; i < footPackList.size(); i++){
                PackTimeLine timeLine = footPackList.get(i).getTimeLine();
                if(startTime >= timeLine.getLineFrom() && startTime < timeLine.getLineTo()){
                    return new int[]{-2, i};
                }
            }
        }
        // For body packs, first is the pack containing startTime and last is the pack containing
        // endTime, and the scan stops at last. The defaults 0 and size − 1 stay when nothing
        // matches, so an empty list gives {0, −1}. Example: ranges 0–10, 10–20 and 20–30 with
        // start 12 and end 25 give {1, 2}.
        int first = 0, last = packList.size() - 1;
        for (int i = 0; i < packList.size(); i++) {
            PackTimeLine timeLine = packList.get(i).getTimeLine();

            if (startTime >= timeLine.getLineFrom() && startTime < timeLine.getLineTo()) {
                first = i;
            }
            if (endTime >= timeLine.getLineFrom() && endTime < timeLine.getLineTo()) {
                last = i;
                break;
            }
        }
        return new int[]{first, last};
    }

    //主体场景素材
    private ArrayList<MaterialPackItem> packList = new ArrayList<>();
    //片头视频
    private ArrayList<MaterialPackItem> headPackList = new ArrayList<>();
    //片尾视频
    private ArrayList<MaterialPackItem> footPackList = new ArrayList<>();
    //拼贴
    private ArrayList<CollageInfo> collageList = new ArrayList<>();
    /**
     * Sound templates; each one's own duration is its repeat period in addGlobalMaterial.
     */
    private ArrayList<SoundInfo> soundList = new ArrayList<>();

    /**
     * Period, in the loop test's seconds, at which the collage templates repeat.
     */
    private float themeDuration;
    /**
     * Marks the collages and sounds this material creates so addGlobalMaterial can find and
     * replace them. It is separate from the per-scene theme ids used by split, delete and modify.
     */
    private int themeId;

    public Material(float themeDuration, int themeId) {
        this.themeDuration = themeDuration;
        this.themeId = themeId;
    }

    protected Material(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that readFromParcel reads back one for one; changing
        // the order in only one of the two methods would misread every later field.
        dest.writeFloat(themeDuration);
        dest.writeInt(themeId);
        dest.writeTypedList(packList);
        dest.writeTypedList(collageList);
        dest.writeTypedList(soundList);
        dest.writeTypedList(headPackList);
        dest.writeTypedList(footPackList);
    }

    public void readFromParcel(Parcel in) {
        // The lists are replaced with newly created ones rather than appended to, so calling this
        // on a used instance discards its earlier configuration.
        themeDuration = in.readFloat();
        themeId = in.readInt();
        packList = in.createTypedArrayList(MaterialPackItem.CREATOR);
        collageList = in.createTypedArrayList(CollageInfo.CREATOR);
        soundList = in.createTypedArrayList(SoundInfo.CREATOR);
        headPackList = in.createTypedArrayList(MaterialPackItem.CREATOR);
        footPackList = in.createTypedArrayList(MaterialPackItem.CREATOR);
    }

    /**
     * Parcel's typed-list helpers and Android use this creator to rebuild instances written by
     * writeToParcel.
     */
    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel in) {
            return new Material(in);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the parcel contents hold no file descriptors.
        return 0;
    }
}
