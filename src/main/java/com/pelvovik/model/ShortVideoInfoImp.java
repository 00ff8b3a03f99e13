/*
 * Keeps one draft as plain fields so the draft store can write it out and read it back as a whole.
 * After reading, restoreData rebuilds what the engine holds only per session: transitions,
 * animations, masks, effects and caption bubbles. The list getters hand out the held lists
 * themselves, so callers edit the draft in place, and every list setter replaces null with a new
 * empty list. setSceneList copies its argument, while the other list setters keep the caller's
 * object. Creation and update times start equal, and only setUpdateTime moves the second.
 */
package com.pelvovik.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.manager.EffectManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 草稿: everything the editor made of one video, as the draft store keeps it (Gson; the clips'
 * VideoOb tags go as parcels). Scenes, every timeline item list, music and voice, cover and
 * watermark, ending, proportion and preview size, duration (s), the configurations the editor was
 * opened with, and the upload state.
 */
public class ShortVideoInfoImp {

    /**
     * getBasePath names the draft's folder after this id. It stays 0 until setId is called, so set
     * it before asking for the folder.
     */
    private int mId;
    private String mName;
    /**
     * Epoch milliseconds taken from System.currentTimeMillis in the constructor; there is no
     * setter.
     */
    private long mCreateTime;
    private long mUpdateTime;
    /**
     * Set by callers through setDuration; nothing here computes it from the scenes.
     */
    private float mDuration;
    private int mCurProportion;
    private float mProportionAsp;
    /**
     * Stored only through setPreviewSize; both are 0 until then.
     */
    private int mPreviewWidth, mPreviewHeight;

    /**
     * Scenes in play order. isNoExit and restoreData walk this list and skip null entries. Every
     * list field starts empty rather than null.
     */
    private ArrayList<Scene> mSceneList = new ArrayList<>();
    private ArrayList<CollageInfo> mCollageInfos = new ArrayList<>();
    private ArrayList<EffectInfo> mEffectInfos = new ArrayList<>();
    private ArrayList<FilterInfo> mFilterInfos = new ArrayList<>();
    private ArrayList<StickerInfo> mStickerList = new ArrayList<>();
    private ArrayList<WordInfo> mWordInfoList = new ArrayList<>();
    private ArrayList<WordInfoExt> mWordNewList = new ArrayList<>();
    private ArrayList<WordTemplateInfo> mWordTemplateList = new ArrayList<>();
    private ArrayList<MOInfo> mMOInfos = new ArrayList<>();
    private ArrayList<GraffitiInfo> mGraffitiList = new ArrayList<>();
    private ArrayList<DoodleInfo> mDoodleList = new ArrayList<>();
    private ArrayList<ParticleInfo> mParticleList = new ArrayList<>();
    //配乐
    private ArrayList<SoundInfo> mMusicInfos = new ArrayList<>();
    //音效
    private ArrayList<SoundInfo> mSoundInfos = new ArrayList<>();
    //录音
    private ArrayList<SoundInfo> mAudioInfoList = new ArrayList<>();
    //配音 (文字转语音)
    private ArrayList<SoundInfo> mFictitiousCvInfos = new ArrayList<>();
    /**
     * No default is given, so this stays null until setRulerInfo is called.
     */
    private RulerInfo mRulerInfo;

    //旧版配乐与整体设置
    private Music mMusic;
    /**
     * Starts at the ordinal of MUSIC_FILTER_NORMAL. A stored ordinal follows the enum's order, so
     * reordering MusicFilterType would change what saved drafts mean.
     */
    private int mSoundEffectId = MusicFilterType.MUSIC_FILTER_NORMAL.ordinal();
    private float mMusicPitch;
    private int mFilterId;
    private VisualFilterConfig mLookupConfig;
    private boolean mMute;

    private MediaCoverInfo mCoverInfo;
    private CaptionLiteObject mCoverCaption;
    private CollageInfo mWatermark;
    /**
     * mEnding and mEndingText change together, only through setEnding.
     */
    private boolean mEnding;
    private WordInfo mEndingText;

    /**
     * The configurations stay null until set, and the getters return them as stored.
     */
    private UIConfiguration mUIConfiguration;
    private ExportConfiguration mExportConfiguration;

    //由模板生成, 打开时重新应用模板
    private boolean mTemplate;
    /**
     * Only read and written through its accessors; no method in this class acts on it.
     */
    private boolean mAfreshApply;

    private String mUBid;
    private boolean mUpload;
    private boolean mBackup;

    /**
     * Both times come from one clock reading, so a new draft reports equal creation and update
     * times until setUpdateTime is called.
     */
    public ShortVideoInfoImp() {
        mCreateTime = System.currentTimeMillis();
        mUpdateTime = mCreateTime;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * 草稿名, 没有改过时为 null
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    /**
     * Seconds.
     */
    public float getDuration() {
        return mDuration;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    public int getCurProportion() {
        return mCurProportion;
    }

    public float getProportionAsp() {
        return mProportionAsp;
    }

    /**
     * The proportion picked (its index in the proportion menu; 0 the original) and its aspect
     * (width / height).
     */
    public void setProportion(int curProportion, float asp) {
        mCurProportion = curProportion;
        mProportionAsp = asp;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    public ArrayList<Scene> getSceneList() {
        return mSceneList;
    }

    public void setSceneList(List<Scene> sceneList) {
        // Null becomes an empty list. Because the list is copied, later edits to the caller's list
        // leave the draft's copy unchanged.
        mSceneList = sceneList != null ? new ArrayList<>(sceneList) : new ArrayList<Scene>();
    }

    /**
     * Whether a clip's file was deleted since the draft was saved.
     */
    public boolean isNoExit() {
        // Scenes that are null or have no media list are skipped, and the walk stops at the first
        // clip whose file is missing.
        for (Scene scene : mSceneList) {
            if (scene == null || scene.getAllMedia() == null) {
                continue;
            }
            for (MediaObject mediaObject : scene.getAllMedia()) {
                String path = mediaObject.getMediaPath();
                if (!TextUtils.isEmpty(path) && !path.startsWith("asset") && !path.contains("://")
                        && !FileUtils.isExist(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ArrayList<CollageInfo> getCollageInfos() {
        return mCollageInfos;
    }

    public void setCollageInfos(ArrayList<CollageInfo> collageInfos) {
        // Keeps the caller's list object, so later edits the caller makes to that list show in the
        // draft.
        mCollageInfos = collageInfos != null ? collageInfos : new ArrayList<CollageInfo>();
    }

    public ArrayList<EffectInfo> getEffectInfos() {
        return mEffectInfos;
    }

    public void setEffectInfos(ArrayList<EffectInfo> effectInfos) {
        mEffectInfos = effectInfos != null ? effectInfos : new ArrayList<EffectInfo>();
    }

    public ArrayList<FilterInfo> getFilterInfos() {
        return mFilterInfos;
    }

    public void setFilterInfos(ArrayList<FilterInfo> filterInfos) {
        mFilterInfos = filterInfos != null ? filterInfos : new ArrayList<FilterInfo>();
    }

    public ArrayList<StickerInfo> getStickerList() {
        return mStickerList;
    }

    public void setStickerList(ArrayList<StickerInfo> stickerList) {
        mStickerList = stickerList != null ? stickerList : new ArrayList<StickerInfo>();
    }

    public ArrayList<WordInfo> getWordInfoList() {
        return mWordInfoList;
    }

    public void setWordInfoList(ArrayList<WordInfo> wordInfoList) {
        mWordInfoList = wordInfoList != null ? wordInfoList : new ArrayList<WordInfo>();
    }

    public ArrayList<WordInfoExt> getWordNewList() {
        return mWordNewList;
    }

    public void setWordNewList(ArrayList<WordInfoExt> wordNewList) {
        mWordNewList = wordNewList != null ? wordNewList : new ArrayList<WordInfoExt>();
    }

    public ArrayList<WordTemplateInfo> getWordTemplateList() {
        return mWordTemplateList;
    }

    public void setWordTemplateList(ArrayList<WordTemplateInfo> wordTemplateList) {
        mWordTemplateList = wordTemplateList != null ? wordTemplateList : new ArrayList<WordTemplateInfo>();
    }

    public ArrayList<MOInfo> getMOInfos() {
        return mMOInfos;
    }

    public void setMOInfos(ArrayList<MOInfo> moInfos) {
        mMOInfos = moInfos != null ? moInfos : new ArrayList<MOInfo>();
    }

    public ArrayList<GraffitiInfo> getGraffitiList() {
        return mGraffitiList;
    }

    public void setGraffitiList(ArrayList<GraffitiInfo> graffitiList) {
        mGraffitiList = graffitiList != null ? graffitiList : new ArrayList<GraffitiInfo>();
    }

    public ArrayList<DoodleInfo> getDoodleList() {
        return mDoodleList;
    }

    public void setDoodleList(ArrayList<DoodleInfo> doodleList) {
        mDoodleList = doodleList != null ? doodleList : new ArrayList<DoodleInfo>();
    }

    public ArrayList<ParticleInfo> getParticleList() {
        return mParticleList;
    }

    public void setParticleList(ArrayList<ParticleInfo> particleList) {
        mParticleList = particleList != null ? particleList : new ArrayList<ParticleInfo>();
    }

    public ArrayList<SoundInfo> getMusicInfos() {
        return mMusicInfos;
    }

    public void setMusicInfos(ArrayList<SoundInfo> musicInfos) {
        mMusicInfos = musicInfos != null ? musicInfos : new ArrayList<SoundInfo>();
    }

    /**
     * How many music tracks the video has.
     */
    public int getMusicNum() {
        // Counts the music list plus one for the legacy mMusic when it is set. Two SoundInfo items
        // and a set mMusic give 3. Sound effects, recordings and dubbing are not counted.
        return mMusicInfos.size() + (mMusic != null ? 1 : 0);
    }

    public ArrayList<SoundInfo> getSoundInfos() {
        return mSoundInfos;
    }

    public void setSoundInfos(ArrayList<SoundInfo> soundInfos) {
        mSoundInfos = soundInfos != null ? soundInfos : new ArrayList<SoundInfo>();
    }

    public ArrayList<SoundInfo> getAudioInfoList() {
        return mAudioInfoList;
    }

    public void setAudioInfoList(ArrayList<SoundInfo> audioInfoList) {
        mAudioInfoList = audioInfoList != null ? audioInfoList : new ArrayList<SoundInfo>();
    }

    public ArrayList<SoundInfo> getFictitiousCvInfos() {
        return mFictitiousCvInfos;
    }

    public void setFictitiousCvInfos(ArrayList<SoundInfo> fictitiousCvInfos) {
        mFictitiousCvInfos = fictitiousCvInfos != null ? fictitiousCvInfos : new ArrayList<SoundInfo>();
    }

    public RulerInfo getRulerInfo() {
        return mRulerInfo;
    }

    public void setRulerInfo(RulerInfo rulerInfo) {
        mRulerInfo = rulerInfo;
    }

    public Music getMusic() {
        return mMusic;
    }

    public void setMusic(Music music) {
        mMusic = music;
    }

    /**
     * The voice effect on the whole video (MusicFilterType ordinal).
     */
    public int getSoundEffectId() {
        return mSoundEffectId;
    }

    public void setSoundEffectId(int soundEffectId) {
        mSoundEffectId = soundEffectId;
    }

    public float getMusicPitch() {
        return mMusicPitch;
    }

    public void setMusicPitch(float musicPitch) {
        mMusicPitch = musicPitch;
    }

    /**
     * A built-in filter on the whole video, 0 for none; a lookup config takes precedence.
     */
    public int getFilterId() {
        return mFilterId;
    }

    public void setFilterId(int filterId) {
        mFilterId = filterId;
    }

    public VisualFilterConfig getLookupConfig() {
        return mLookupConfig;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        mLookupConfig = lookupConfig;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public MediaCoverInfo getCoverInfo() {
        return mCoverInfo;
    }

    public void setCoverInfo(MediaCoverInfo coverInfo) {
        mCoverInfo = coverInfo;
    }

    public CaptionLiteObject getCoverCaption() {
        return mCoverCaption;
    }

    public void setCoverCaption(CaptionLiteObject coverCaption) {
        mCoverCaption = coverCaption;
    }

    public CollageInfo getWatermark() {
        return mWatermark;
    }

    public void setWatermark(CollageInfo watermark) {
        mWatermark = watermark;
    }

    public boolean isEnding() {
        return mEnding;
    }

    public WordInfo getEndingText() {
        return mEndingText;
    }

    /**
     * 片尾: whether the video ends with the ending clip, and its text (null keeps none).
     */
    public void setEnding(WordInfo endingText, boolean ending) {
        mEndingText = endingText;
        mEnding = ending;
    }

    public UIConfiguration getUIConfiguration() {
        return mUIConfiguration;
    }

    public void setUIConfiguration(UIConfiguration uiConfiguration) {
        mUIConfiguration = uiConfiguration;
    }

    public ExportConfiguration getExportConfiguration() {
        return mExportConfiguration;
    }

    public void setExportConfiguration(ExportConfiguration exportConfiguration) {
        mExportConfiguration = exportConfiguration;
    }

    /**
     * The draft's own folder (files made for it, such as doodle thumbnails).
     */
    public String getBasePath() {
        // Builds the root path plus draft/<id>, so id 7 ends in draft/7. As a side effect of this
        // getter, the folder is created on first use. The path is returned after the mkdirs
        // attempt either way.
        File dir = new File(PathUtils.getRdRootPath(), "draft" + File.separator + mId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public boolean isTemplate() {
        return mTemplate;
    }

    public void setTemplate(boolean template) {
        mTemplate = template;
    }

    public boolean isAfreshApply() {
        return mAfreshApply;
    }

    public void setAfreshApply(boolean afreshApply) {
        mAfreshApply = afreshApply;
    }

    public String getUBid() {
        return mUBid;
    }

    /**
     * Id the upload service gave the draft's video; null when not uploaded.
     */
    public void setUBid(String uBid) {
        mUBid = uBid;
    }

    public boolean isUpload() {
        return mUpload;
    }

    public void setUpload(boolean upload) {
        mUpload = upload;
    }

    /**
     * Backed up (under getUBid); while isUpload is false the backup is current.
     */
    public boolean isBackup() {
        return mBackup;
    }

    public void setBackup(boolean backup) {
        mBackup = backup;
    }

    /**
     * After the draft was read back, registers again what only lives in the engine while the
     * app runs: scene transitions, clip and picture-in-picture animations, masks (by name),
     * sticker animations, downloaded effects (by their tag's URL) and caption bubbles. refresh also
     * re-lays the captions.
     */
    public void restoreData(Context context, boolean refresh) {
        // Scenes come first: each non-null scene gets its transition recovered, then its clips'
        // masks and animations.
        for (Scene scene : mSceneList) {
            if (scene == null) {
                continue;
            }
            // This runs before the media null check, so a scene with no media list still gets its
            // transition back.
            if (scene.getTransition() != null) {
                TransitionManager.getInstance().recoverTransition(context, scene.getTransition());
            }
            if (scene.getAllMedia() == null) {
                continue;
            }
            for (MediaObject mediaObject : scene.getAllMedia()) {
                recoverMask(mediaObject);
                recoverAnim(mediaObject);
            }
        }
        // Picture-in-picture items go through the same mask and animation recovery as clips.
        for (CollageInfo collageInfo : mCollageInfos) {
            recoverMask(collageInfo.getMediaObject());
            recoverAnim(collageInfo.getMediaObject());
        }
        // All three sticker animations are registered before animInfoAll is called on the sticker.
        for (StickerInfo stickerInfo : mStickerList) {
            TemplateUtils.registeredAnim(stickerInfo.getInAnimInfo());
            TemplateUtils.registeredAnim(stickerInfo.getOutAnimInfo());
            TemplateUtils.registeredAnim(stickerInfo.getGroupAnimInfo());
            stickerInfo.animInfoAll();
        }
        // Only effects tagged with EffectsTag are looked up, by their URL. A result of 0 means
        // that URL is not registered in this session, and the effect keeps its stored id.
        for (EffectInfo effectInfo : mEffectInfos) {
            if (effectInfo.getTag() instanceof EffectsTag) {
                int id = EffectManager.getInstance().getRegistered(((EffectsTag) effectInfo.getTag()).getUrl());
                if (id != 0) {
                    effectInfo.setFilterId(id);
                }
            }
        }
        // Bubbles are recovered before the optional refresh, so the re-layout works with them.
        // Captions and text templates are handled alike.
        for (WordInfoExt wordInfoExt : mWordNewList) {
            wordInfoExt.recoverBubble();
            if (refresh) {
                wordInfoExt.refresh(true);
            }
        }
        for (WordTemplateInfo templateInfo : mWordTemplateList) {
            templateInfo.recoverBubble();
            if (refresh) {
                templateInfo.refresh(true);
            }
        }
    }

    /**
     * A clip's (or a picture in picture's) animations, from its VideoOb tag.
     */
    private static void recoverAnim(MediaObject mediaObject) {
        // A tag other than VideoOb, or a null tag, leaves the media untouched.
        if (!(mediaObject.getTag() instanceof VideoOb)) {
            return;
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        AnimInfo group = videoOb.getGroupAnimInfo();
        // A registered group animation is applied alone, and in and out are skipped. Otherwise in
        // and out are each applied on their own when registered, so a clip can end up with one,
        // both or neither.
        if (group != null && TemplateUtils.registeredAnim(group)) {
            mediaObject.setAnimation(3, group.getAnimId(), group.getAnimDuration());
            return;
        }
        AnimInfo in = videoOb.getInAnimInfo();
        if (in != null && TemplateUtils.registeredAnim(in)) {
            mediaObject.setAnimation(1, in.getAnimId(), in.getAnimDuration());
        }
        AnimInfo out = videoOb.getOutAnimInfo();
        if (out != null && TemplateUtils.registeredAnim(out)) {
            mediaObject.setAnimation(2, out.getAnimId(), out.getAnimDuration());
        }
    }

    /**
     * A mask takes the id its package (by name) is registered with in this session.
     */
    private static void recoverMask(MediaObject mediaObject) {
        if (mediaObject.getMaskObject() != null) {
            // A result of 0 means no package of that name is registered now, and the stored mask
            // id is kept.
            int id = MaskManager.getInstance().getRegistered(mediaObject.getMaskObject().getName());
            if (id != 0) {
                mediaObject.getMaskObject().setMaskId(id);
            }
        }
    }
}
