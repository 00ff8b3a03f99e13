/*
 * Holds the editor's working data: the lists of captions, stickers, graffiti, doodles, mosaics,
 * pip, effects, filters, particles and four kinds of sound, plus watermark, cover, theme, volume
 * settings and the module being edited. setShortVideoInfo puts new lists in place, but the list
 * setters and undo refill the existing lists, so references callers got afterwards stay live. Add
 * methods skip items already present and call the listener's onRefresh when asked. The
 * getXxxTimeData methods wrap each item in a TimeData object whose DeleteListener edits the same
 * list by index. Undo and redo move Step snapshots between two stacks, and saving a new step
 * clears the redo stack.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.widget.FrameLayout;

import com.pelvovik.listener.TimeDataListener;
import com.pelvovik.manager.DraftManager;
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
import com.pelvovik.model.theme.Material;
import com.pelvovik.model.theme.MaterialPackItem;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataDoodle;
import com.pelvovik.model.timedata.TimeDataEffect;
import com.pelvovik.model.timedata.TimeDataExtWord;
import com.pelvovik.model.timedata.TimeDataFilter;
import com.pelvovik.model.timedata.TimeDataGraffiti;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataMask;
import com.pelvovik.model.timedata.TimeDataParticle;
import com.pelvovik.model.timedata.TimeDataSound;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 编辑数据: every list the editor adds to the video (captions, stickers, pip, effects, filters,
 * masks, doodles, particles, music, sounds, watermark, cover, theme), the edit mode now shown, the
 * undo steps and the draft. Lists are handed out as they are; callers add and remove through them
 * too. A draft given with setShortVideoInfo is read in (as copies); saving goes through the
 * DraftManager.
 */
public class EditDataHandler {

    /**
     * May be null; setWatermark then names its undo step with a fixed string, and the value is
     * passed on to every TimeData item built here.
     */
    private final Context mContext;
    /**
     * Nullable: each use is guarded, so without a listener refreshes, scene snapshots and undo
     * notifications are skipped.
     */
    private OnChangeDataListener mListener;
    /**
     * Kept so getCoverInfo can read the draft's cover lazily.
     */
    private ShortVideoInfoImp mShortVideoInfo;

    /**
     * 0 main menu, 1 media, 3 text and sticker, 4 audio, 5 pip, 6 effect, 7 filter, 9 mask,
     * 10 watermark, 12 graffiti, 16 particle
     */
    private int mEditMode = EditStaticCode.MODE_PREVIEW;
    private int mEditingVideoDuration = 0;

    /**
     * Old-style captions: kept, copied from the draft and undone like the rest, but
     * getWordTimeData gives them no time line items.
     */
    private ArrayList<WordInfo> mWordList = new ArrayList<>();
    private ArrayList<WordInfoExt> mWordNewList = new ArrayList<>();
    /**
     * 智能识别出的字幕, a part of mWordNewList
     */
    private final ArrayList<WordInfoExt> mExtractWordNewList = new ArrayList<>();
    private ArrayList<WordTemplateInfo> mWordTemplateList = new ArrayList<>();
    private ArrayList<StickerInfo> mStickerList = new ArrayList<>();
    private ArrayList<GraffitiInfo> mGraffitiList = new ArrayList<>();
    private ArrayList<DoodleInfo> mDoodleList = new ArrayList<>();
    private ArrayList<MOInfo> mMaskList = new ArrayList<>();
    private ArrayList<CollageInfo> mCollageList = new ArrayList<>();
    private ArrayList<EffectInfo> mEffectList = new ArrayList<>();
    private ArrayList<FilterInfo> mFilterList = new ArrayList<>();
    private ArrayList<ParticleInfo> mParticleList = new ArrayList<>();
    /**
     * Reached only through getMarkList; it is not filled from the draft and is not part of undo
     * steps.
     */
    private ArrayList<DewatermarkObject> mMarkList = new ArrayList<>();
    /**
     * 配乐
     */
    private ArrayList<SoundInfo> mMusicInfoList = new ArrayList<>();
    /**
     * 音效
     */
    private ArrayList<SoundInfo> mSoundInfoList = new ArrayList<>();
    /**
     * 录音
     */
    private ArrayList<SoundInfo> mAudios = new ArrayList<>();
    /**
     * 文字转语音
     */
    private ArrayList<SoundInfo> mFictitiousCvList = new ArrayList<>();
    /**
     * Taken from the draft by reference, not copied, and restored by undo.
     */
    private CollageInfo mWatermark;
    /**
     * Set only through initEnding; neither the draft nor the undo steps touch it.
     */
    private MediaObject mEnding;
    private WordInfo mEndingText;
    private MediaCoverInfo mCoverInfo;
    /**
     * Part of each undo step; setting a new theme clears mRemoveMVMusic.
     */
    private ThemeData mThemeInfo;

    /**
     * 原音音量 (0 - 500, 100 is the original level)
     */
    private int mFactor = 100;
    /**
     * The last volume above 0, brought back when unmuting finds the volume at 0.
     */
    private int mOldFactor = 100;
    private boolean mMute = false;
    private int mSoundEffectId = 0;
    private float mMusicPitch = 0.5f;
    /**
     * Only ever set to false in this class; isRemoveMVMusic also counts added music.
     */
    private boolean mRemoveMVMusic = false;
    /**
     * Written only by setPreviousAsp, which also moves mAsp when the ratio is positive.
     */
    private float mPreviousAsp = 0;
    private float mAsp = 0;
    /**
     * State of the speech recognition, as EditTextHandler reports it: 0 done or failed,
     * 1 no more quota, 2 nothing recognized, 3 running.
     */
    private int mAIIdentify = 0;

    /**
     * The newest step is the last element; undo and reduction take from the end.
     */
    private final ArrayList<Step> mUndoList = new ArrayList<>();
    /**
     * Cleared whenever a new step is saved, so reduction only follows a run of undos.
     */
    private final ArrayList<Step> mRedoList = new ArrayList<>();

    public EditDataHandler(Context context, ShortVideoInfoImp shortVideoInfo, OnChangeDataListener listener) {
        mContext = context;
        mListener = listener;
        // Without a draft the empty lists made by the field initializers are used.
        if (shortVideoInfo != null) {
            setShortVideoInfo(shortVideoInfo);
        }
    }

    public void setListener(OnChangeDataListener listener) {
        mListener = listener;
    }

    /**
     * Takes the draft's data (as copies: the draft changes only when it is saved).
     */
    public void setShortVideoInfo(ShortVideoInfoImp info) {
        // Stored even when null, so getCoverInfo later falls back to an empty cover.
        mShortVideoInfo = info;
        if (info == null) {
            return;
        }
        // Each list is replaced by a new one, so lists a caller got before this call no longer
        // belong to the handler.
        mWordList = copy(info.getWordInfoList());
        mWordNewList = copy(info.getWordNewList());
        mWordTemplateList = copy(info.getWordTemplateList());
        mStickerList = copy(info.getStickerList());
        mGraffitiList = copy(info.getGraffitiList());
        mDoodleList = copy(info.getDoodleList());
        mMaskList = copy(info.getMOInfos());
        mCollageList = copy(info.getCollageInfos());
        mEffectList = copy(info.getEffectInfos());
        mFilterList = copy(info.getFilterInfos());
        mParticleList = copy(info.getParticleList());
        mAudios = copy(info.getAudioInfoList());
        mSoundInfoList = copy(info.getSoundInfos());
        mFictitiousCvList = copy(info.getFictitiousCvInfos());
        mMusicInfoList = copy(info.getMusicInfos());
        // Watermark, ending text and cover are kept by reference, not copied like the lists.
        mWatermark = info.getWatermark();
        mEndingText = info.getEndingText();
        mCoverInfo = info.getCoverInfo();
        mSoundEffectId = info.getSoundEffectId();
        mMusicPitch = info.getMusicPitch();
        // Recognition marks of an earlier draft are dropped, since those captions are not in the
        // new caption list.
        mExtractWordNewList.clear();
    }

    private static <T> ArrayList<T> copy(List<T> list) {
        // Only the list is new; its items are the same objects as in the draft, and a null list
        // becomes an empty one.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    //------------------------------------------------ 模式与时长

    public int getEditMode() {
        return mEditMode;
    }

    public void setEditMode(int editMode) {
        mEditMode = editMode;
    }

    public int getEditingVideoDuration() {
        return mEditingVideoDuration;
    }

    public void setEditingVideoDuration(int duration) {
        mEditingVideoDuration = duration;
    }

    public float getAsp() {
        return mAsp;
    }

    public float getPreviousAsp() {
        return mPreviousAsp;
    }

    /**
     * The ratio before a theme changed it; the current one is kept too, so the next call can save it.
     */
    public void setPreviousAsp(float asp) {
        mPreviousAsp = asp;
        // A ratio of 0 or less is still stored as previous but leaves mAsp as it was.
        if (asp > 0) {
            mAsp = asp;
        }
    }

    //------------------------------------------------ 字幕

    public ArrayList<WordInfo> getWordList() {
        return mWordList;
    }

    public void setWordList(List<WordInfo> list) {
        // Passing the handler's own list would clear it before addAll and leave it empty, so that
        // case returns early.
        if (list == mWordList) {
            return;
        }
        mWordList.clear();
        if (list != null) {
            mWordList.addAll(list);
        }
    }

    public void addWordInfoList(List<WordInfo> list) {
        if (list != null) {
            mWordList.addAll(list);
        }
        // Refreshes even when list is null.
        onRefresh();
    }

    public void deleteAllWord() {
        mWordList.clear();
        onRefresh();
    }

    public ArrayList<WordInfoExt> getWordNewList() {
        return mWordNewList;
    }

    public void setWordNewList(List<WordInfoExt> list) {
        if (list == mWordNewList) {
            return;
        }
        mWordNewList.clear();
        // Recognition marks go too, since the captions they pointed at are replaced.
        mExtractWordNewList.clear();
        if (list != null) {
            mWordNewList.addAll(list);
        }
    }

    public void addWordNewInfo(WordInfoExt info, boolean refresh) {
        if (info == null) {
            return;
        }
        // contains uses equals, so an equal caption already in the list is not added a second
        // time.
        if (!mWordNewList.contains(info)) {
            mWordNewList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    /**
     * The added captions are counted as recognized ones (getExtractWordNewList).
     */
    public void addWordNewInfoList(List<WordInfoExt> list) {
        if (list == null) {
            return;
        }
        for (WordInfoExt info : list) {
            if (!mWordNewList.contains(info)) {
                mWordNewList.add(info);
            }
            // Each item ends up both as a caption and marked as recognized, once in each list.
            if (!mExtractWordNewList.contains(info)) {
                mExtractWordNewList.add(info);
            }
        }
        onRefresh();
    }

    public void deleteWordNewInfo(WordInfoExt info) {
        if (info == null) {
            return;
        }
        mWordNewList.remove(info);
        mExtractWordNewList.remove(info);
        onRefresh();
    }

    public void deleteWordNewAll() {
        for (WordInfoExt info : mWordNewList) {
            if (info.getCaption() != null) {
                info.getCaption().removeListLiteObject();
            }
        }
        mWordNewList.clear();
        mExtractWordNewList.clear();
        onRefresh();
    }

    public ArrayList<WordInfoExt> getExtractWordNewList() {
        // retainAll drops marks of captions taken out of mWordNewList elsewhere, e.g. through
        // getWordNewList or by undo, so the returned list is always a subset of the captions.
        mExtractWordNewList.retainAll(mWordNewList);
        return mExtractWordNewList;
    }

    public ArrayList<WordTemplateInfo> getWordTemplateList() {
        return mWordTemplateList;
    }

    public void addWordTemplateInfo(WordTemplateInfo info, boolean refresh) {
        if (info != null && !mWordTemplateList.contains(info)) {
            mWordTemplateList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    public void deleteWordTemplateInfo(WordTemplateInfo info) {
        mWordTemplateList.remove(info);
        onRefresh();
    }

    public boolean isHideAIIdentify() {
        // Hidden only in state 1, when there is no more quota.
        return mAIIdentify == 1;
    }

    /**
     * 智能字幕: not while recognition runs, and only when there are media to listen to.
     */
    public boolean isShowAISubtitle() {
        if (mAIIdentify == 3) {
            return false;
        }
        // With no listener or no scene list it shows; only an empty scene list hides it.
        return mListener == null || mListener.getSceneList() == null || mListener.getSceneList().size() > 0;
    }

    /**
     * 智能歌词: not while recognition runs, and only with music.
     */
    public boolean isShowAILyrics() {
        // With no music the lyrics option is hidden whatever the recognition state.
        return mAIIdentify != 3 && mMusicInfoList.size() > 0;
    }

    public void setShowAIIdentify(int state) {
        mAIIdentify = state;
    }

    //------------------------------------------------ 贴纸、涂鸦、马赛克

    public ArrayList<StickerInfo> getStickerInfo() {
        // The same list object as getStickerList.
        return mStickerList;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return mStickerList;
    }

    public void setStickerList(List<StickerInfo> list) {
        if (list == mStickerList) {
            return;
        }
        mStickerList.clear();
        if (list != null) {
            mStickerList.addAll(list);
        }
    }

    /**
     * @return the sticker's index in the list
     */
    public int addSticker(StickerInfo info, boolean refresh) {
        if (info != null && !mStickerList.contains(info)) {
            mStickerList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
        // For a new sticker appended to a list of two this returns 2; for one already present, its
        // old index; for null, -1.
        return mStickerList.indexOf(info);
    }

    public void addStickerList(List<StickerInfo> list) {
        if (list != null) {
            for (StickerInfo info : list) {
                // Each add skips its own refresh, and one refresh follows the whole list.
                addSticker(info, false);
            }
        }
        onRefresh();
    }

    /**
     * Replaces the item with the same object, or adds it.
     */
    public void updateSticker(StickerInfo info) {
        // An item already in the list (by equals) stays at its place and only a refresh follows;
        // any other item is appended.
        addSticker(info, true);
    }

    /**
     * @return whether it was in the list
     */
    public boolean deleteSticker(Object info) {
        boolean removed = mStickerList.remove(info);
        // Captions may be deleted through this path too, so a miss on the sticker list tries the
        // caption lists.
        if (!removed && info instanceof WordInfoExt) {
            removed = mWordNewList.remove(info);
            mExtractWordNewList.remove(info);
        }
        // Refreshes even when nothing was removed.
        onRefresh();
        return removed;
    }

    public ArrayList<GraffitiInfo> getGraffitiList() {
        return mGraffitiList;
    }

    public void addGraffiti(GraffitiInfo info, boolean refresh) {
        if (info != null && !mGraffitiList.contains(info)) {
            mGraffitiList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    public void updateGraffiti(GraffitiInfo info) {
        addGraffiti(info, true);
    }

    public void deleteGraffiti(GraffitiInfo info) {
        mGraffitiList.remove(info);
        onRefresh();
    }

    public ArrayList<DoodleInfo> getDoodleList() {
        return mDoodleList;
    }

    public void addDoodle(DoodleInfo info, boolean refresh) {
        if (info != null && !mDoodleList.contains(info)) {
            mDoodleList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    public void deleteDoodle(DoodleInfo info) {
        mDoodleList.remove(info);
        onRefresh();
    }

    public ArrayList<MOInfo> getMaskList() {
        return mMaskList;
    }

    /**
     * 添加马赛克
     */
    public void addMack(MOInfo info, boolean refresh) {
        // Null and items already present are ignored; the refresh flag still applies.
        if (info != null && !mMaskList.contains(info)) {
            mMaskList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    public void updateMask(MOInfo info) {
        addMack(info, true);
    }

    public ArrayList<DewatermarkObject> getMarkList() {
        return mMarkList;
    }

    //------------------------------------------------ 画中画、水印、片尾、封面

    public ArrayList<CollageInfo> getCollageList() {
        return mCollageList;
    }

    public void setCollageList(List<CollageInfo> list) {
        if (list == mCollageList) {
            return;
        }
        mCollageList.clear();
        if (list != null) {
            mCollageList.addAll(list);
        }
    }

    public void addCollage(CollageInfo info, boolean refresh) {
        if (info != null && !mCollageList.contains(info)) {
            mCollageList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    /**
     * The pip at index of the list, null outside it.
     */
    public CollageInfo getCollageInfo(int index) {
        // Indexes outside the list, negative or too large, give null instead of an exception.
        if (index >= 0 && index < mCollageList.size()) {
            return mCollageList.get(index);
        }
        return null;
    }

    public CollageInfo getWatermark() {
        return mWatermark;
    }

    /**
     * @param step save an undo step first
     */
    public void setWatermark(CollageInfo watermark, boolean step) {
        if (step) {
            // The step is saved before the watermark changes, so undo brings back the old one.
            onSaveStep(mContext == null ? "watermark" : mContext.getString(com.pelvovik.R.string.edit_menu_watermark), EditStaticCode.MODE_WATERMARK);
        }
        mWatermark = watermark;
        onRefresh();
    }

    public void initEnding(MediaObject ending) {
        mEnding = ending;
    }

    public MediaObject getEnding() {
        return mEnding;
    }

    public WordInfo getEndingText() {
        return mEndingText;
    }

    public MediaCoverInfo getCoverInfo() {
        // The draft's cover is read only on first access and then kept here.
        if (mCoverInfo == null && mShortVideoInfo != null) {
            mCoverInfo = mShortVideoInfo.getCoverInfo();
        }
        // an edit without a cover has an empty one (its caption null), as its readers take it
        if (mCoverInfo == null) {
            mCoverInfo = new MediaCoverInfo();
        }
        return mCoverInfo;
    }

    //------------------------------------------------ 特效、滤镜、粒子

    public ArrayList<EffectInfo> getEffectList() {
        return mEffectList;
    }

    public void addEffect(EffectInfo info, boolean refresh) {
        if (info != null && !mEffectList.contains(info)) {
            mEffectList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    public void upDateEffect(EffectInfo info, boolean refresh) {
        addEffect(info, refresh);
    }

    /**
     * The effect being edited: kept in the list (added when it isn't there).
     */
    public void replaceEffect(EffectInfo info, boolean refresh) {
        // Null is ignored without a refresh; an effect already present stays where it is.
        if (info == null) {
            return;
        }
        if (!mEffectList.contains(info)) {
            mEffectList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    /**
     * 特效与滤镜(调色) as the player takes them: the effects, then each filter's effects.
     */
    public List<EffectInfo> getEffectAndFilter() {
        // A new list each call, so adding to it leaves mEffectList alone; effects come first, then
        // each filter's effects in filter order, skipping filters without any.
        ArrayList<EffectInfo> list = new ArrayList<>(mEffectList);
        for (FilterInfo info : mFilterList) {
            List<EffectInfo> effects = info.getEffectInfo();
            if (effects != null) {
                list.addAll(effects);
            }
        }
        return list;
    }

    public ArrayList<FilterInfo> getFilterList() {
        return mFilterList;
    }

    public void addFilterInfo(FilterInfo info, boolean refresh) {
        if (info != null && !mFilterList.contains(info)) {
            mFilterList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    public void updateFilter(FilterInfo info, boolean refresh) {
        addFilterInfo(info, refresh);
    }

    public void deleteFilterInfo(FilterInfo info) {
        mFilterList.remove(info);
        onRefresh();
    }

    /**
     * The number the next toning filter is named with: 1 + those named already.
     */
    public int getToningFilterSize() {
        int size = 0;
        for (FilterInfo info : mFilterList) {
            // E.g. filters with toning names "warm", "" and null: one counts as named, so 2 is
            // returned.
            if (info.getToningNmae() != null && info.getToningNmae().length() > 0) {
                size++;
            }
        }
        return size + 1;
    }

    public ArrayList<ParticleInfo> getParticleList() {
        return mParticleList;
    }

    public void addParticle(ParticleInfo info, boolean refresh) {
        if (info != null && !mParticleList.contains(info)) {
            mParticleList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    //------------------------------------------------ 音频

    public ArrayList<SoundInfo> getMusicInfoList() {
        return mMusicInfoList;
    }

    public ArrayList<SoundInfo> getMusicList() {
        return mMusicInfoList;
    }

    public boolean isPresenceMusic() {
        return mMusicInfoList.size() > 0;
    }

    public void addMusic(SoundInfo info, boolean refresh) {
        if (info != null && !mMusicInfoList.contains(info)) {
            mMusicInfoList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    /**
     * Puts info where the music with the same id stood.
     */
    public void updateMusic(SoundInfo info, boolean refresh) {
        if (info == null) {
            return;
        }
        // The lists are searched in order music, sound effects, recordings, text-to-speech; the
        // first holding info or an item with its id wins, and only when none does is info appended
        // to music.
        if (!replaceById(mMusicInfoList, info) && !replaceById(mSoundInfoList, info)
                && !replaceById(mAudios, info) && !replaceById(mFictitiousCvList, info)) {
            mMusicInfoList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    private static boolean replaceById(ArrayList<SoundInfo> list, SoundInfo info) {
        // An item already present (by equals) counts as found and is left in place.
        if (list.contains(info)) {
            return true;
        }
        for (int i = 0; i < list.size(); i++) {
            // The first item with the same id is overwritten at its own position, so the order of
            // the list is kept.
            if (list.get(i).getId() == info.getId()) {
                list.set(i, info);
                return true;
            }
        }
        return false;
    }

    public ArrayList<SoundInfo> getSoundInfoList() {
        return mSoundInfoList;
    }

    public void addSound(SoundInfo info, boolean refresh) {
        if (info != null && !mSoundInfoList.contains(info)) {
            mSoundInfoList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    public ArrayList<SoundInfo> getAudios() {
        return mAudios;
    }

    public void addAudio(SoundInfo info) {
        if (info != null && !mAudios.contains(info)) {
            mAudios.add(info);
        }
        onRefresh();
    }

    /**
     * Removes the last recording (undo of a recording).
     *
     * @return the removed recording, null when there is none
     */
    public SoundInfo deleteAudio() {
        if (mAudios.isEmpty()) {
            return null;
        }
        // Recordings are removed newest first, as they were added.
        SoundInfo info = mAudios.remove(mAudios.size() - 1);
        onRefresh();
        return info;
    }

    public ArrayList<SoundInfo> getFictitiousCvList() {
        return mFictitiousCvList;
    }

    public void addFictitiousCv(SoundInfo info, boolean refresh) {
        if (info != null && !mFictitiousCvList.contains(info)) {
            mFictitiousCvList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    public void replaceFictitiousCv(SoundInfo info, boolean refresh) {
        if (info == null) {
            return;
        }
        // Unlike updateMusic, only the text-to-speech list is searched before appending.
        if (!replaceById(mFictitiousCvList, info)) {
            mFictitiousCvList.add(info);
        }
        if (refresh) {
            onRefresh();
        }
    }

    public int getFactor() {
        return mFactor;
    }

    /**
     * A volume above 0 ends the mute; the last volume is kept for unmuting.
     */
    public void setFactor(int factor) {
        mFactor = factor;
        // A volume of 0 keeps mOldFactor and the mute flag: setting 80, then 0, then
        // setMute(false) brings the volume back to 80.
        if (factor > 0) {
            mOldFactor = factor;
            mMute = false;
        }
    }

    public boolean isMute() {
        return mMute;
    }

    /**
     * Unmuting brings back the last volume.
     */
    public void setMute(boolean mute) {
        mMute = mute;
        // Only a volume of 0 is replaced; unmuting at 60 keeps 60.
        if (!mute && mFactor == 0) {
            mFactor = mOldFactor;
        }
    }

    public int getSoundEffectId() {
        return mSoundEffectId;
    }

    public void setSoundEffectId(int id) {
        mSoundEffectId = id;
    }

    public float getMusicPitch() {
        return mMusicPitch;
    }

    public void setMusicPitch(float pitch) {
        mMusicPitch = pitch;
    }

    /**
     * The theme's own music is taken off once music was added by hand.
     */
    public boolean isRemoveMVMusic() {
        // True as soon as any music is in the list, even if the flag is false.
        return mRemoveMVMusic || mMusicInfoList.size() > 0;
    }

    //------------------------------------------------ 主题

    public ThemeData getThemeInfo() {
        return mThemeInfo;
    }

    public void setThemeInfo(ThemeData themeInfo) {
        mThemeInfo = themeInfo;
        // A new theme starts with its own music kept, until music is added by hand.
        mRemoveMVMusic = false;
    }

    /**
     * 主题片头时长(毫秒)
     */
    public int getThemeHeader() {
        return getThemePackDuration(true);
    }

    /**
     * 主题片尾时长(毫秒)
     */
    public int getThemeLast() {
        return getThemePackDuration(false);
    }

    private int getThemePackDuration(boolean header) {
        if (mThemeInfo == null || mThemeInfo.getMaterial() == null) {
            return 0;
        }
        Material material = mThemeInfo.getMaterial();
        ArrayList<MaterialPackItem> list = header ? material.getHeadPackList() : material.getFootPackList();
        float duration = 0;
        if (list != null) {
            for (MaterialPackItem item : list) {
                // Item durations are summed in seconds and turned into milliseconds once, by
                // Utils.s2ms, at the end.
                duration += item.getTimeLine().getDuration();
            }
        }
        return Utils.s2ms(duration);
    }

    //------------------------------------------------ 时间偏移 (页面复制、删除)

    /**
     * Items starting at or after start (up to end) move by offset ms.
     */
    public void addOffsetTime(int start, int end, int offset) {
        for (WordInfoExt info : mWordNewList) {
            // Both ends are inclusive: with start 2000, end 5000 and offset 1000, a caption
            // starting at 5000 moves to 6000 and one at 5001 stays. Only captions, stickers and
            // effects move.
            if (info.getStart() >= start && info.getStart() <= end) {
                info.setTimeline(info.getStart() + offset, info.getEnd() + offset);
            }
        }
        for (StickerInfo info : mStickerList) {
            if (info.getStart() >= start && info.getStart() <= end) {
                info.offset(offset);
            }
        }
        for (EffectInfo info : mEffectList) {
            // Effect times are in seconds, so they are compared in milliseconds and the offset is
            // turned into seconds.
            if (Utils.s2ms(info.getStartTime()) >= start && Utils.s2ms(info.getStartTime()) <= end) {
                info.offset(Utils.ms2s(offset));
            }
        }
    }

    /**
     * Removes the items lying in [deleteStart, deleteEnd), then moves those starting at or after
     * start (up to end) by offset ms.
     */
    public void deleteOffsetTime(int deleteStart, int deleteEnd, int start, int end, int offset) {
        for (Iterator<WordInfoExt> it = mWordNewList.iterator(); it.hasNext(); ) {
            WordInfoExt info = it.next();
            // The range is half-open: an item starting exactly at deleteEnd is kept and may then
            // be shifted.
            if (info.getStart() >= deleteStart && info.getStart() < deleteEnd) {
                if (info.getCaption() != null) {
                    info.getCaption().removeListLiteObject();
                }
                // The recognition mark goes with the caption so the two lists stay in step.
                mExtractWordNewList.remove(info);
                it.remove();
            }
        }
        for (Iterator<StickerInfo> it = mStickerList.iterator(); it.hasNext(); ) {
            StickerInfo info = it.next();
            if (info.getStart() >= deleteStart && info.getStart() < deleteEnd) {
                it.remove();
            }
        }
        for (Iterator<EffectInfo> it = mEffectList.iterator(); it.hasNext(); ) {
            int time = Utils.s2ms(it.next().getStartTime());
            if (time >= deleteStart && time < deleteEnd) {
                it.remove();
            }
        }
        // Shifting comes after removal, so removed items are never moved.
        addOffsetTime(start, end, offset);
    }

    //------------------------------------------------ 时间线数据

    public ArrayList<TimeDataInfo> getWordTimeData() {
        // 旧字幕(WordInfo) have no time line item of their own.
        return new ArrayList<>();
    }

    /**
     * 字幕模板 are captions too: they show as caption items.
     */
    public ArrayList<TimeDataInfo> getWordTemplateTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mWordTemplateList.size(); i++) {
            TimeDataExtWord data = new TimeDataExtWord(mContext, mWordTemplateList.get(i), i);
            // The raw cast lets a DeleteListener typed for WordInfoExt act on the template list;
            // onDelete removes from it by index.
            data.setListener(new DeleteListener<WordInfoExt>((List) mWordTemplateList));
            list.add(data);
        }
        return list;
    }

    public ArrayList<TimeDataInfo> getWordNewTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mWordNewList.size(); i++) {
            // The index i given to each item is the position DeleteListener.onDelete removes, so
            // it holds only until the list changes.
            TimeDataExtWord data = new TimeDataExtWord(mContext, mWordNewList.get(i), i);
            // Recognized captions are flagged so the time line can tell them from others.
            data.setIsExtractWord(mExtractWordNewList.contains(mWordNewList.get(i)));
            data.setListener(new DeleteListener<>(mWordNewList));
            list.add(data);
        }
        return list;
    }

    public ArrayList<TimeDataInfo> getStickerTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mStickerList.size(); i++) {
            TimeDataSticker data = new TimeDataSticker(mContext, mStickerList.get(i), i);
            data.setListener(new DeleteListener<>(mStickerList));
            list.add(data);
        }
        return list;
    }

    public ArrayList<TimeDataInfo> getCollageTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mCollageList.size(); i++) {
            TimeDataCollage data = new TimeDataCollage(mContext, mCollageList.get(i), i);
            data.setListener(new DeleteListener<>(mCollageList));
            list.add(data);
        }
        return list;
    }

    public ArrayList<TimeDataInfo> getFilterTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mFilterList.size(); i++) {
            FilterInfo info = mFilterList.get(i);
            // A filter with a lookup shows as a filter (7), one with toning only as an adjustment (35).
            boolean lookup = info.getMediaParamImp() != null && info.getMediaParamImp().getLookupConfig() != null;
            TimeDataFilter data = new TimeDataFilter(mContext, info, lookup ? EditValueUtils.COLOR_FILTER : EditValueUtils.COLOR_ADJUST,
                    info.getName(), info.getToningNmae(), i, lookup ? EditStaticCode.MODE_FILTER : EditStaticCode.MODE_ADJUST);
            data.setListener(new DeleteListener<>(mFilterList));
            list.add(data);
        }
        return list;
    }

    public ArrayList<TimeDataInfo> getParticleTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mParticleList.size(); i++) {
            TimeDataParticle data = new TimeDataParticle(mContext, mParticleList.get(i), i);
            data.setListener(new DeleteListener<>(mParticleList));
            list.add(data);
        }
        return list;
    }

    /**
     * @param isEdit for the effects' own row (effect mode) or the overview rows; both show every effect
     */
    public ArrayList<TimeDataInfo> getEffectTimeData(boolean isEdit) {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mEffectList.size(); i++) {
            EffectInfo info = mEffectList.get(i);
            // The effect panel tags each effect with its name.
            String name = info.getTag() instanceof EffectsTag ? ((EffectsTag) info.getTag()).getName()
                    : info.getEffectType() == null ? "" : info.getEffectType().name();
            // The tag's id when the effect panel set one, else the list index.
            int id = info.getTag() instanceof EffectsTag ? ((EffectsTag) info.getTag()).getNId() : i;
            TimeDataEffect data = new TimeDataEffect(mContext, info, name, id, i);
            data.setListener(new DeleteListener<>(mEffectList));
            list.add(data);
        }
        return list;
    }

    public ArrayList<TimeDataInfo> getGraffitiTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mGraffitiList.size(); i++) {
            TimeDataGraffiti data = new TimeDataGraffiti(mContext, mGraffitiList.get(i), i);
            data.setListener(new DeleteListener<>(mGraffitiList));
            list.add(data);
        }
        return list;
    }

    public ArrayList<TimeDataInfo> getDoodleTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mDoodleList.size(); i++) {
            TimeDataDoodle data = new TimeDataDoodle(mContext, mDoodleList.get(i), i);
            data.setListener(new DeleteListener<>(mDoodleList));
            list.add(data);
        }
        return list;
    }

    /**
     * Music, sound effects, recordings and text-to-speech voices, each with its type.
     */
    public ArrayList<TimeDataInfo> getSoundTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        // Rows come in the order music, sound effects, recordings, text-to-speech; indexes restart
        // for each list, but each listener edits only its own list.
        addSoundTimeData(list, mMusicInfoList, EditStaticCode.MODE_MUSIC);
        addSoundTimeData(list, mSoundInfoList, EditStaticCode.MODE_SOUND);
        addSoundTimeData(list, mAudios, EditStaticCode.MODE_RECORDING);
        addSoundTimeData(list, mFictitiousCvList, EditStaticCode.MODE_FICTITIOUS_CV);
        return list;
    }

    private void addSoundTimeData(ArrayList<TimeDataInfo> list, ArrayList<SoundInfo> sounds, int type) {
        for (int i = 0; i < sounds.size(); i++) {
            TimeDataSound data = new TimeDataSound(mContext, sounds.get(i), type, i);
            data.setListener(new DeleteListener<>(sounds));
            list.add(data);
        }
    }

    public ArrayList<TimeDataInfo> getMaskTimeData() {
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        for (int i = 0; i < mMaskList.size(); i++) {
            TimeDataMask data = new TimeDataMask(mContext, mMaskList.get(i), i);
            data.setListener(new DeleteListener<>(mMaskList));
            list.add(data);
        }
        return list;
    }

    /**
     * The time line items of the module now edited.
     */
    public ArrayList<TimeDataInfo> getTimeData() {
        // Modes without a case here, such as media or watermark, get an empty list.
        switch (mEditMode) {
            case EditStaticCode.MODE_AUDIO:
                return getSoundTimeData();
            case EditStaticCode.MODE_TEXT_STICKER: {
                ArrayList<TimeDataInfo> list = new ArrayList<>(getWordNewTimeData());
                list.addAll(getWordTimeData());
                list.addAll(getWordTemplateTimeData());
                list.addAll(getStickerTimeData());
                return list;
            }
            case EditStaticCode.MODE_PIP:
                return getCollageTimeData();
            case EditStaticCode.MODE_EFFECT:
                return getEffectTimeData(true);
            case EditStaticCode.MODE_FILTER:
                return getFilterTimeData();
            case EditStaticCode.MODE_MOSAIC:
                return getMaskTimeData();
            case EditStaticCode.MODE_DOODLE: {
                // getGraffitiTimeData returns a new list, so adding the doodles to it changes no
                // field.
                ArrayList<TimeDataInfo> list = getGraffitiTimeData();
                list.addAll(getDoodleTimeData());
                return list;
            }
            case EditStaticCode.MODE_PARTICLE:
                return getParticleTimeData();
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Every time line item, of every module.
     */
    public ArrayList<TimeDataInfo> getAllTimeDataInfo() {
        // A new list in this fixed order; sound items are not part of it.
        ArrayList<TimeDataInfo> list = new ArrayList<>();
        list.addAll(getMaskTimeData());
        list.addAll(getEffectTimeData(false));
        list.addAll(getFilterTimeData());
        list.addAll(getParticleTimeData());
        list.addAll(getGraffitiTimeData());
        list.addAll(getDoodleTimeData());
        list.addAll(getStickerTimeData());
        list.addAll(getWordTimeData());
        list.addAll(getWordTemplateTimeData());
        list.addAll(getWordNewTimeData());
        list.addAll(getCollageTimeData());
        return list;
    }

    /**
     * Keeps a time line item's list: the item deletes itself from it, or adds its copy or part.
     */
    private class DeleteListener<T> implements TimeDataListener<T> {
        private final List<T> mList;

        DeleteListener(List<T> list) {
            mList = list;
        }

        @Override
        public void onDelete(int index) {
            // An index outside the list is ignored, without a refresh.
            if (index >= 0 && index < mList.size()) {
                Object removed = mList.remove(index);
                // For items that are not recognized captions this removes nothing, so one listener
                // class serves every list.
                mExtractWordNewList.remove(removed);
                onRefresh();
            }
        }

        @Override
        public void onAdd(T data, boolean refresh) {
            // Null and items already present are ignored; the refresh flag still applies.
            if (data != null && !mList.contains(data)) {
                mList.add(data);
            }
            if (refresh) {
                onRefresh();
            }
        }

        @Override
        public int getCurrentPosition() {
            // 0 when no listener is set.
            return mListener == null ? 0 : mListener.getCurrentTime();
        }

        @Override
        public VirtualVideo getVideo() {
            return mListener == null ? null : mListener.getEditorVideo();
        }
    }

    //------------------------------------------------ 撤销步骤与草稿

    /**
     * One undo step: its name, the module code, and the lists as they were.
     */
    private class Step {
        final String name;
        final int mode;
        /**
         * Field initializers run when the Step is made, so each list is a snapshot taken then; the
         * items are shared, so changes made inside an item are not undone.
         */
        final ArrayList<WordInfo> words = new ArrayList<>(mWordList);
        final ArrayList<WordInfoExt> wordNews = new ArrayList<>(mWordNewList);
        final ArrayList<WordTemplateInfo> wordTemplates = new ArrayList<>(mWordTemplateList);
        final ArrayList<StickerInfo> stickers = new ArrayList<>(mStickerList);
        final ArrayList<GraffitiInfo> graffiti = new ArrayList<>(mGraffitiList);
        final ArrayList<DoodleInfo> doodles = new ArrayList<>(mDoodleList);
        final ArrayList<MOInfo> masks = new ArrayList<>(mMaskList);
        final ArrayList<CollageInfo> collages = new ArrayList<>(mCollageList);
        final ArrayList<EffectInfo> effects = new ArrayList<>(mEffectList);
        final ArrayList<FilterInfo> filters = new ArrayList<>(mFilterList);
        final ArrayList<ParticleInfo> particles = new ArrayList<>(mParticleList);
        final ArrayList<SoundInfo> musics = new ArrayList<>(mMusicInfoList);
        final ArrayList<SoundInfo> sounds = new ArrayList<>(mSoundInfoList);
        final ArrayList<SoundInfo> audios = new ArrayList<>(mAudios);
        final ArrayList<SoundInfo> cvs = new ArrayList<>(mFictitiousCvList);
        final CollageInfo watermark = mWatermark;
        final ThemeData theme = mThemeInfo;
        final List<Scene> scenes;

        Step(String name, int mode, boolean withScenes) {
            this.name = name;
            this.mode = mode;
            List<Scene> list = null;
            // Scenes are kept only when asked and a listener gives a scene list; otherwise scenes
            // stays null and restore leaves the media alone.
            if (withScenes && mListener != null && mListener.getSceneList() != null) {
                list = new ArrayList<>();
                for (Scene scene : mListener.getSceneList()) {
                    list.add(scene.copy());
                }
            }
            scenes = list;
        }
    }

    /**
     * Saves an undo step before a change.
     *
     * @param name shown for the step
     * @param mode the module code (1 media, 3 text, 4 audio, 5 pip, ...)
     */
    public void onSaveStep(String name, int mode) {
        // A step of the media module keeps the scenes too: its panels change the clips.
        mUndoList.add(new Step(name, mode, mode == EditStaticCode.MODE_SPINDLE));
        // A new change cuts off the redo history.
        mRedoList.clear();
    }

    /**
     * Saves an undo step that also keeps the media (scenes).
     */
    public void onSaveMediaStep(String name) {
        mUndoList.add(new Step(name, EditStaticCode.MODE_SPINDLE, true));
        mRedoList.clear();
    }

    /**
     * Saves an undo step before a theme is applied or taken off.
     */
    public void onSaveThemeStep() {
        // A theme step uses module code 1 and keeps the scenes, like a media step.
        mUndoList.add(new Step("theme", 1, true));
        mRedoList.clear();
    }

    /**
     * 撤销: the data goes back to how it was before the last step; the state now is kept for
     * reduction. The screen is told through onUndoReduction (the step's module, true).
     *
     * @return false when there is no step
     */
    public boolean onUndo() {
        return move(mUndoList, mRedoList, true);
    }

    /**
     * 还原: puts back what the last undo took away.
     *
     * @return false when nothing was undone
     */
    public boolean onReduction() {
        return move(mRedoList, mUndoList, false);
    }

    /**
     * The last step of from is restored, and the state now is kept in to as a step of the same module.
     */
    private boolean move(ArrayList<Step> from, ArrayList<Step> to, boolean isUndo) {
        if (from.isEmpty()) {
            return false;
        }
        Step step = from.remove(from.size() - 1);
        // The current state is saved to the other stack before restoring, with scenes only when
        // the popped step had them, so redoing a media step brings the media back too.
        to.add(new Step(step.name, step.mode, step.scenes != null));
        restore(step);
        if (mListener != null) {
            // The step's module code and whether this was an undo let the screen reopen the right
            // panel.
            mListener.onUndoReduction(step.mode, isUndo);
        }
        return true;
    }

    public boolean isUndo() {
        return !mUndoList.isEmpty();
    }

    public boolean isReduction() {
        return !mRedoList.isEmpty();
    }

    /**
     * The lists are filled again in place: callers keep them.
     */
    private void restore(Step step) {
        set(mWordList, step.words);
        set(mWordNewList, step.wordNews);
        set(mWordTemplateList, step.wordTemplates);
        set(mStickerList, step.stickers);
        set(mGraffitiList, step.graffiti);
        set(mDoodleList, step.doodles);
        set(mMaskList, step.masks);
        set(mCollageList, step.collages);
        set(mEffectList, step.effects);
        set(mFilterList, step.filters);
        set(mParticleList, step.particles);
        set(mMusicInfoList, step.musics);
        set(mSoundInfoList, step.sounds);
        set(mAudios, step.audios);
        set(mFictitiousCvList, step.cvs);
        // Watermark and theme are restored by reference along with the lists.
        mWatermark = step.watermark;
        mThemeInfo = step.theme;
        if (step.scenes != null && mListener != null) {
            // A new list is handed to the screen; the Scene objects in it are those held by the
            // step.
            mListener.setSceneList(new ArrayList<>(step.scenes));
        }
    }

    private static <T> void set(List<T> list, List<T> from) {
        // Never called with the same list twice: the sources are a Step's own lists.
        list.clear();
        list.addAll(from);
    }

    /**
     * Drops the last step: the change it was saved for did not happen.
     */
    public void onDeleteStep() {
        if (mUndoList.size() > 0) {
            // Only the undo stack changes; the redo stack is left as it is.
            mUndoList.remove(mUndoList.size() - 1);
        }
    }

    /**
     * Saves the draft after a change of the given module: the draft manager takes the data of the
     * editing screen it serves (its OnDraftListener), so a handler of another screen (a cover)
     * never writes its own lists into the draft.
     */
    public void onSaveDraft(int mode) {
        DraftManager.getInstance().onSaveDraftAllCompulsory();
    }

    /**
     * The data changed (the screen marks it).
     */
    public void onChange(boolean refresh) {
        if (mListener != null) {
            // Passes the flag straight on; nothing in this class changes.
            mListener.onChange(refresh);
        }
    }

    private void onRefresh() {
        if (mListener != null) {
            // Always asks the screen to refresh its views as well.
            mListener.onRefresh(true);
        }
    }

    /**
     * The editor screen that shows this data.
     */
    public interface OnChangeDataListener {

        void setSceneList(ArrayList<Scene> sceneList);

        void setAsp(float asp);

        boolean isMenuShow();

        List<Scene> getSceneList();

        VirtualVideoView getEditor();

        VirtualVideo getEditorVideo();

        void onRefresh(boolean bRefreshView);

        int getCurrentTime();

        void onSelectData(int position);

        void onSeekTo(int msec, boolean bPlay);

        void onFreshCover();

        FrameLayout getContainer();

        void onChange(boolean selected);

        void updateDate(TimeDataInfo result, int opType);

        void pipInvalidate();

        /**
         * oldcode is the module code of the step moved; bUndo is true for an undo and false for a
         * reduction.
         */
        void onUndoReduction(int oldcode, boolean bUndo);
    }
}
