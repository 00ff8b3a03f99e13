/*
 * Holds the editing state of a live room and maps it onto a VirtualVideo timeline: recorded
 * segments, the background scene, the camera overlay, stickers, subtitles, music and the
 * segmentation flags. Setters such as initMediaPath, setMediaList and setMusicInfo change
 * liveRoomData and then post a refresh tag through statueLiveData. An observer answers that tag by
 * calling addDataSource for a full build, or updateBg or updateMusic for a partial one.
 * addDataSource or updateBg must run first, because they store the VirtualVideo that
 * switchCameraSize and restore later use. The recording methods keep recorderList and its total
 * duration, and publish progress codes and counts through LiveData for the UI.
 */
package com.pelvovik.demo.live;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.demo.live.bean.LiveRoomData;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.AlvaZaHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LiveRoomViewModel extends ViewModel {

    public static final String TAG = "LiveRoomViewModel";
    /**
     * Count of recorded segments. It is set with setValue, so addRecorder and deleteRecorder must
     * run on the main thread.
     */
    private final MutableLiveData<Integer> recorderLiveData = new MutableLiveData<>();

    /**
     * Recorder state codes: recorderStart posts 0, recorderEnd posts 1 and recorderStatus posts 2.
     */
    private final MutableLiveData<Integer> recorderStatuesLiveData = new MutableLiveData<>();
    /**
     * Carries STATUE_MUSIC, STATUE_BG or STATUE_BUILD_ALL so observers know which part of the
     * timeline to rebuild.
     */
    private final MutableLiveData<String> statueLiveData = new MutableLiveData<>();
    /**
     * Stays null until setSegment is first called; isSegment reads null as true.
     */
    private final MutableLiveData<Boolean> segmentationLiveData = new MutableLiveData<>();
    /**
     * True means the camera is closed; isCloseCamera reads null as open.
     */
    private final MutableLiveData<Boolean> cameraLiveData = new MutableLiveData<>();
    /**
     * Only one of this and currentWordLiveData holds a value at a time, because setCurrentSticker
     * and setCurrentWord each post null to the other.
     */
    private final MutableLiveData<StickerInfo> currentStickerLiveData = new MutableLiveData<>();
    private final MutableLiveData<WordInfoExt> currentWordLiveData = new MutableLiveData<>();
    private final MutableLiveData<Float> updateSigmaSpace = new MutableLiveData<>();
    private final MutableLiveData<Float> updateLightWrapping = new MutableLiveData<>();

    public MutableLiveData<Float> getUpdateSigmaSpace() {
        return updateSigmaSpace;
    }

    public MutableLiveData<Float> getUpdateLightWrapping() {
        return updateLightWrapping;
    }

    /**
     * Segments in recording order; deleteRecorder removes from the tail.
     */
    private final ArrayList<MediaObject> recorderList = new ArrayList<>();
    private final LiveRoomData liveRoomData = new LiveRoomData();


    public MutableLiveData<Integer> getRecorderData() {
        return recorderLiveData;
    }


    public MutableLiveData<Integer> getRecorderStatueData() {
        return recorderStatuesLiveData;
    }

    public MutableLiveData<String> getStatueLiveData() {
        return statueLiveData;
    }

    public MutableLiveData<Boolean> getSegmentLiveData() {
        return segmentationLiveData;
    }

    public MutableLiveData<Boolean> getCameraLiveData() {
        return cameraLiveData;
    }

    public MutableLiveData<StickerInfo> getStickerLiveData() {
        return currentStickerLiveData;
    }


    public MutableLiveData<WordInfoExt> getWordLiveData() {
        return currentWordLiveData;
    }


    public LiveRoomData getLiveRoomData() {
        return liveRoomData;
    }

    /**
     * Sum of getDuration over recorderList, kept in step by addRecorder, deleteRecorder and
     * clearRecorder.
     */
    private float recorderDuration;

    /**
     * If the path cannot be opened, the exception is swallowed and only position is reset; the
     * list, the total and the count stay unchanged.
     */
    public void addRecorder(String path) {
        try {
            // The finished take's time now lives in recorderDuration, so its live progress is
            // zeroed to avoid counting it twice in getRecorderDuration.
            position = 0;
            MediaObject mediaObject = new MediaObject(path);
            recorderList.add(mediaObject);
            recorderDuration += mediaObject.getDuration();
            recorderLiveData.setValue(recorderList.size());
        } catch (InvalidArgumentException e) {
        }

    }

    /**
     * Undoes only the newest segment, then deletes its file after the list, the total and the
     * count are updated.
     */
    public void deleteRecorder() {
        position = 0;
        if (recorderList.size() > 0) {
            MediaObject mediaObject = recorderList.remove(recorderList.size() - 1);
            recorderDuration -= mediaObject.getDuration();
            recorderLiveData.setValue(recorderList.size());
            FileUtils.deleteAll(mediaObject.getMediaPath());
        }
    }

    /**
     * Deletes every segment file and resets the total, the live position and the fps shown by
     * getFps.
     */
    public void clearRecorder() {
        if (recorderList.size() > 0) {
            for (MediaObject mediaObject : recorderList) {
                FileUtils.deleteAll(mediaObject.getMediaPath());
            }
            recorderList.clear();
        }
        recorderDuration = 0;
        position = 0;
        fps = 0;
    }


    public ArrayList<MediaObject> getRecorderList() {
        return recorderList;
    }


    /**
     * Adds the stored total, converted by s2ms, to the live position of the take in progress. The
     * suffix is size + 1, the number of the take being recorded, so with three stored segments the
     * text ends in 4.
     */
    public String getRecorderDuration() {
        int duration = Utils.s2ms(recorderDuration) + position;
        String s = Utils.stringForTime(duration, false, true);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(s).append("  ").append(recorderList.size() + 1);
        return stringBuilder.toString();
    }

    /**
     * Live progress of the current take as reported by recorderStatus; it is reset to 0 whenever
     * the segment list changes.
     */
    private int position;
    private int fps;

    public String getFps() {
        return "fps:" + fps;
    }

    /**
     * Uses postValue, so the recorder may report progress from a background thread.
     */
    public void recorderStatus(int count, int fps) {
        position = count;
        this.fps = fps;
        recorderStatuesLiveData.postValue(2);
    }


    public void recorderStart() {
        recorderStatuesLiveData.postValue(0);
    }

    public void recorderEnd() {
        recorderStatuesLiveData.postValue(1);
    }

    /**
     * Preview aspect ratio read by setBG and cameraShow; it is 1 until initMediaPath supplies the
     * real value.
     */
    private float previewAsp = 1;

    /**
     * 设置背景
     *
     * @param path 新添加的背景path
     */
    public void initMediaPath(String path, float previewAsp) {
        // Stored before cameraShow and setBG, because both read it.
        this.previewAsp = previewAsp;
        try {
            // The camera overlay is created only once, from a bundled image; later calls only
            // replace the background.
            if (liveRoomData.getCollageInfo() == null) {
                MediaObject mediaObject = new MediaObject("asset:///camera.png");
                mediaObject.setClearImageDefaultAnimation(true);
                liveRoomData.setCollageInfo(new CollageInfo(mediaObject, null, null));
                cameraShow(previewAsp);
            }

            // Passing true makes setBG post STATUE_BUILD_ALL, which asks for a full rebuild
            // instead of a background-only refresh.
            setBG(new MediaObject(path), true);
        } catch (InvalidArgumentException e) {
            Log.e("LiveRoomViewModel", e.toString());
        }
    }

    /**
     * Computes a rect that lets the media cover the preview through showArea, stores it in
     * liveRoomData and posts the refresh tag chosen by build.
     */
    private void setBG(MediaObject mediaObject, boolean build) {
        float aspectRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
        RectF rectF = new RectF();
        showArea(previewAsp, aspectRatio, rectF);
        mediaObject.setShowRectF(rectF);
        mediaObject.setClearImageDefaultAnimation(true);
        liveRoomData.setBG(mediaObject);
        onRefresh(build ? STATUE_BUILD_ALL : STATUE_BG);
    }


    /**
     * An empty list is ignored, so the previous scene list stays in place.
     */
    public void setMediaList(List<MediaObject> mediaList) {
        if (mediaList.size() > 0) {
            liveRoomData.setMediaList(mediaList);
            onRefresh(STATUE_BG);
        }
    }

    /**
     * Passed to enableChildGroup for both the background and the camera media.
     */
    private final boolean enableChildGroup = false;
    /**
     * Scene media currently placed on the timeline; updateBg compares against it to find clips it
     * must delete.
     */
    private List<MediaObject> nAddedMediaList = new ArrayList<>();

    /**
     * Returns the lowest foreground clip as the insert anchor, the same way bottom() uses item 0,
     * so a new background goes beneath every foreground clip. It returns null when there is no
     * foreground.
     */
    private MediaObject getBgInsertAt() {
        List<MediaObject> mediaList = liveRoomData.getForegroundList();
        if (mediaList != null && mediaList.size() > 0) {
            return mediaList.get(0);
        }
        return null;
    }

    /**
     * Full build: only scene item 0 is added, as the background over 0..DURATION. Music, stickers
     * and subtitles get the whole range, and the camera overlay is added last so it sits above the
     * background.
     */
    public void addDataSource(VirtualVideo virtualVideo, float timelineAspectRatio, ExtraDrawFrameListener listener) {
        List<MediaObject> mediaList = liveRoomData.getSceneList();
        int size = mediaList.size();
        if (size <= 0) {
            return;
        }
        mVirtualVideo = virtualVideo;
        // Always true once the size check above has passed.
        if (size >= 1) {
            MediaObject mediaObject = mediaList.get(0);
            initBGMedia(mediaObject, timelineAspectRatio);
            mediaObject.setTimelineRange(0, DURATION);
            virtualVideo.addPIPMediaObject(mediaObject);
        }

        // Records the whole scene list, even though only item 0 was added, so updateBg can delete
        // whatever is replaced later.
        nAddedMediaList.clear();
        for (MediaObject obj : mediaList) {
            nAddedMediaList.add(obj);
        }

        // Millisecond form of DURATION for music, stickers and subtitles; the camera range
        // converts it back with ms2s.
        int duration = Utils.s2ms(DURATION);
        SoundInfo soundInfo = liveRoomData.getMusic();
        if (soundInfo != null) {
            soundInfo.setLineTime(0, duration);
            try {
                virtualVideo.addMusic(soundInfo.getMusic());
            } catch (InvalidArgumentException e) {
                Log.e("LiveRoomViewModel", e.toString());
            }
        }
        if (liveRoomData.getStickerList().size() > 0) {
            for (StickerInfo info : liveRoomData.getStickerList()) {
                // The sticker first gets the full range, then each caption takes the sticker's
                // start and end converted by ms2s.
                info.setTimelineRange(0, duration);
                ArrayList<CaptionLiteObject> captions = info.getList();

                if (captions != null && captions.size() > 0) {
                    for (CaptionLiteObject caption : captions) {
                        caption.setTimelineRange(Utils.ms2s(info.getStart()), Utils.ms2s(info.getEnd()));
                        virtualVideo.addSubtitle(caption);
                    }
                }
            }
        }

        if (liveRoomData.getSubtitlesList().size() > 0) {
            for (WordInfoExt w : liveRoomData.getSubtitlesList()) {
                w.setTimeline(0, duration);
                virtualVideo.addSubTemplate(w.getCaption());
            }
        }
        // The listener is attached only when the camera is open; a closed camera is never added
        // here.
        if (!isCloseCamera()) {
            CollageInfo info = liveRoomData.getCollageInfo();
            if (info != null) {
                info.updateLineTime(0, Utils.ms2s(duration));
                info.getMediaObject().setExtraDrawListener(listener);
                final MediaObject mediaObject = info.getMediaObject();
                mediaObject.enableChildGroup(enableChildGroup);
                virtualVideo.addPIPMediaObject(mediaObject);
            }
        }
    }

    /**
     * Closing removes the overlay; opening adds it again from 0.5 s after the current position to
     * the player's end, with a null anchor.
     */
    public void updateCamera(VirtualVideo virtualVideo, VirtualVideoView vv, boolean isClose) {
        CollageInfo info = liveRoomData.getCollageInfo();
        if (info == null) {
            return;
        }
        if (isClose) {
            virtualVideo.deletePIPMediaObject(info.getMediaObject(), true);
        } else {
            final MediaObject mediaObject = info.getMediaObject();
            mediaObject.setTimelineRange(0.5f + vv.getCurrentPosition(), vv.getDuration());
            virtualVideo.addPIPMediaObject(mediaObject, null);
        }
    }

    /**
     * Uses a fixed width of 1080 with a height taken from the timeline aspect; for example 0.5625
     * gives (int)(1080 / 0.5625) = 1920. MiscUtils then fills rectF for that box.
     */
    private void initBGMedia(MediaObject mediaObject, float timelineAspectRatio) {
        mediaObject.enableChildGroup(enableChildGroup);
        RectF rectF = new RectF();
        float aspectRatio = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
        int width = 1080;
        int height = (int) (width / timelineAspectRatio);
        MiscUtils.fixShowRectFByExpanding(aspectRatio, width, height, rectF);
        mediaObject.setShowRectF(rectF);
    }

    // number of picture-in-picture clips added by addPip
    int n = 0;

    /**
     * Swaps the background while playing: the new item 0 starts at the current position under the
     * lowest foreground clip. Each previously added scene clip missing from the new list is then
     * deleted.
     */
    public void updateBg(VirtualVideo virtualVideo, VirtualVideoView vv, float timelineAspectRatio) {
        List<MediaObject> mediaList = liveRoomData.getSceneList();
        int size = mediaList.size();
        if (size <= 0) {
            return;
        }
        mVirtualVideo = virtualVideo;
        float currentPosition = vv.getCurrentPosition();
        if (size >= 1) {
            MediaObject mediaObject = mediaList.get(0);
            initBGMedia(mediaObject, timelineAspectRatio);
            mediaObject.setTimelineRange(currentPosition, DURATION);
            virtualVideo.addPIPMediaObject(mediaObject, getBgInsertAt());
        }

        // list is the same object as nAddedMediaList, so the loop must finish before the clear
        // below.
        List<MediaObject> list = nAddedMediaList;
        for (MediaObject obj : list) {
            if (!mediaList.contains(obj)) {
                virtualVideo.deletePIPMediaObject(obj, true);
            }
        }
        nAddedMediaList.clear();

        for (MediaObject obj : mediaList) {
            nAddedMediaList.add(obj);
        }
    }

    /**
     * Removes all music, adds the current track again from the playback position to DURATION, then
     * pushes the change to the running player with updateMusic.
     */
    public void updateMusic(VirtualVideo virtualVideo, VirtualVideoView vv) {
        virtualVideo.clearMusic();
        SoundInfo musicInfo = liveRoomData.getMusic();
        float currentPosition = vv.getCurrentPosition();
        if (musicInfo != null) {
            musicInfo.setLineTime(Utils.s2ms(currentPosition), Utils.s2ms(DURATION));
            try {
                virtualVideo.addMusic(musicInfo.getMusic());
            } catch (InvalidArgumentException e) {
                Log.e("LiveRoomViewModel", e.toString());
            }
        }
        virtualVideo.updateMusic(vv);
    }

    /**
     * Adds a clip from a fixed file in external storage, starting 0.5 s after the current
     * position. Its rect 0.2..0.6 by 0.2..0.5 is shifted by a random 0..0.4 on each axis, so the
     * right edge stays at or below 1.0 and the bottom at or below 0.9.
     */
    public void addPip(VirtualVideo virtualVideo, VirtualVideoView vv) {

        try {
            MediaObject media = new MediaObject(Environment.getExternalStorageDirectory() + "/zt.mp4");
            media.enableChildGroup(false);
            media.setTimelineRange(0.5f + vv.getCurrentPosition(), vv.getDuration());
            RectF rf = new RectF(.2f, .2f, .6f, .5f);
            Random r = new Random();
            float x = r.nextFloat();
            float y = r.nextFloat();
            x *= 0.4f;
            y *= 0.4f;
            rf.offset(x, y);
            // Appended to the end of the foreground list, which matches the null anchor that puts
            // it on top.
            media.setShowRectF(new RectF(rf));
            virtualVideo.addPIPMediaObject(media, null);
            getLiveRoomData().getForegroundList().add(media);

            ++n;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * The foreground list mirrors stacking order, with the last item on top. The list is reordered
     * only when the engine reports success, and nothing happens with fewer than two clips.
     */
    public void top(VirtualVideo vv, MediaObject mediaObject) {
        if (liveRoomData.getForegroundList().size() > 1 &&
                liveRoomData.getForegroundList().contains(mediaObject)) {
            boolean success = vv.updatePIPMediaInsertAt(mediaObject, null, true);
            if (success) {
                liveRoomData.getForegroundList().remove(mediaObject);
                liveRoomData.getForegroundList().add(mediaObject);
            } else {
                Log.e(TAG, "top: failed");
            }
        }
    }

    /**
     * Anchors on the current first clip so mediaObject is placed beneath it, then moves it to
     * index 0 of the list.
     */
    public void bottom(VirtualVideo vv, MediaObject mediaObject) {
        if (liveRoomData.getForegroundList().size() > 1 &&
                liveRoomData.getForegroundList().contains(mediaObject)) {
            boolean success = vv.updatePIPMediaInsertAt(mediaObject, liveRoomData.getForegroundList().get(0), true);
            if (success) {
                liveRoomData.getForegroundList().remove(mediaObject);
                liveRoomData.getForegroundList().add(0, mediaObject);
            } else {
                Log.e(TAG, "bottom: failed");
            }
        }
    }


    /**
     * Tags posted through statueLiveData by onRefresh.
     */
    public static final String STATUE_MUSIC = "music";
    public static final String STATUE_BG = "bg";
    public static final String STATUE_BUILD_ALL = "_build_all";

    /**
     * postValue may merge several quick calls into one delivery of the last tag, because LiveData
     * keeps only the newest pending value.
     */
    public void onRefresh(String statue) {
        statueLiveData.postValue(statue);
    }

    /**
     * Timeline length given to every item. It is passed to setTimelineRange alongside
     * getCurrentPosition values, so it uses the same unit; getDuration returns its s2ms form.
     */
    private final float DURATION = 86400f;
    /**
     * Set by addDataSource and updateBg; restore uses it without a null check, so one of them must
     * run first.
     */
    private VirtualVideo mVirtualVideo;


    /**
     * 1 shows the camera as a small corner window and 0 shows it full screen; switchCameraSize
     * toggles it.
     */
    private int flagFullScreen = 1;

    /**
     * Does nothing while the camera is closed. Otherwise it flips the mode, recomputes the camera
     * rect, refreshes its position once a timeline exists and clears the current sticker and word
     * selection.
     */
    public void switchCameraSize() {
        if (isCloseCamera()) return;
        ++flagFullScreen;
        flagFullScreen %= 2;
        cameraShow(previewAsp);
        CollageInfo collageInfo = liveRoomData.getCollageInfo();
        if (null != collageInfo && mVirtualVideo != null) {
            collageInfo.getMediaObject().refresh(MediaRefreshType.POSITION);
        }
        setCurrentWord(null);
    }

    /**
     * A sticker whose id is already listed is ignored. The timeline shows the sticker only after
     * the next full build.
     */
    public void addSticker(StickerInfo info) {
        ArrayList<StickerInfo> list = liveRoomData.getStickerList();
        if (list.size() > 0) {
            for (StickerInfo s : list) {
                if (info.getId() == s.getId()) {
                    return;
                }
            }
        }
        list.add(info);
    }

    /**
     * Removes by equals, not by id.
     */
    public void deleteSticker(StickerInfo info) {
        ArrayList<StickerInfo> list = liveRoomData.getStickerList();
        if (list.size() > 0) {
            list.remove(info);
        }
    }


    public void addSubtitle(WordInfoExt wordInfo) {
        ArrayList<WordInfoExt> list = liveRoomData.getSubtitlesList();
        if (list.size() > 0) {
            for (WordInfoExt s : list) {
                if (wordInfo.getId() == s.getId()) {
                    return;
                }
            }
        }
        list.add(wordInfo);
    }

    public void deleteSubtitle(WordInfoExt info) {
        ArrayList<WordInfoExt> list = liveRoomData.getSubtitlesList();
        if (list.size() > 0) {
            list.remove(info);
        }
    }

    /**
     * Clears the word first, so only one selection is active.
     */
    public void setCurrentSticker(StickerInfo info) {
        currentWordLiveData.postValue(null);
        currentStickerLiveData.postValue(info);
    }

    public void setCurrentWord(WordInfoExt info) {
        currentStickerLiveData.postValue(null);
        currentWordLiveData.postValue(info);
    }

    public StickerInfo getCurrentSticker() {
        return currentStickerLiveData.getValue();
    }

    public WordInfoExt getCurrentWord() {
        return currentWordLiveData.getValue();
    }


    /**
     * The green-screen mode the user chose; liveRoomData's own flag is true only when both this
     * mode and segmentation are on.
     */
    private boolean mIsGreenScreen = false;
    /**
     * Holds the latest setSegment value at once, because the posted LiveData value arrives later
     * on the main thread.
     */
    private volatile Boolean mSegment;

    /**
     * Keeps the current segmentation choice, defaulting to true when it was never set, and calls
     * setSegment again so liveRoomData's flag is recomputed with the new mode.
     */
    public void setGreenScreen(boolean isGreenScreen) {
        mIsGreenScreen = isGreenScreen;
        Boolean segment = mSegment != null ? mSegment : segmentationLiveData.getValue();
        if (segment == null) {
            setSegment(true);
        } else {
            setSegment(segment);
        }
    }

    public boolean isGreenScreen() {
        return mIsGreenScreen;
    }

    /**
     * Full screen is flag 0; the initial value 1 starts the camera as a window.
     */
    public boolean isFullScreen() {
        return flagFullScreen == 0;
    }


    public boolean isCloseCamera() {
        if (cameraLiveData.getValue() == null) {
            return false;
        }
        return cameraLiveData.getValue();
    }

    /**
     * Posts only when the value changes. The check reads getValue, which can lag behind a pending
     * postValue.
     */
    public void setCamera(boolean close) {
        if (close != isCloseCamera()) {
            cameraLiveData.postValue(close);
        }
    }

    /**
     * In green-screen mode it returns liveRoomData's combined flag; otherwise it returns the
     * LiveData value, with null read as true.
     */
    public boolean isSegment() {
        if (mIsGreenScreen) {
            return liveRoomData.isGreenScreen();
        } else if (segmentationLiveData.getValue() == null) {
            return true;
        } else {
            return segmentationLiveData.getValue();
        }
    }

    public void setSegment(boolean segment) {
        mSegment = segment;
        segmentationLiveData.postValue(segment);
        // For example, green screen on with segment false stores false, and green screen off
        // always stores false.
        liveRoomData.setGreenScreen(isGreenScreen() && segment);
    }

    public int getDuration() {
        return Utils.s2ms(DURATION);
    }

    /**
     * A null music clears the track. Either way STATUE_MUSIC is posted so observers call
     * updateMusic.
     */
    public void setMusicInfo(Music music, String musicName) {

        if (null == music) {
            liveRoomData.setMusic(null);
        } else {
            SoundInfo info = new SoundInfo();
            info.setPath(music.getMusicPath());
            info.setMusic(music);
            info.setName(musicName);
            liveRoomData.setMusic(info);
        }
        onRefresh(STATUE_MUSIC);
    }


    /**
     * Builds a cover rect in normalized units for media of aspect `mediaAspect` shown in a frame of
     * aspect `frameAspect`. The overflowing side goes past 0..1 and the other side stays exact. For a
     * 16:9 clip in a 9:16 preview, v = (1.778 / 0.5625 - 1) / 2 ≈ 1.08, giving (-1.08, 0, 2.08,
     * 1).
     */
    private void showArea(float frameAspect, float mediaAspect, RectF rect) {
        float target = frameAspect;
        float now = mediaAspect;
        // Equal aspects take the else branch with v = 0, which gives the exact rect 0..1 on both
        // axes.
        if (now > target) {
            float v = (now / target - 1) / 2;
            rect.set(-v, 0, 1 + v, 1);
        } else {
            float v = (target / now - 1) / 2;
            rect.set(0, -v, 1, 1 + v);
        }
    }


    /**
     * Computes the same cover rect as showArea. When not in full-screen mode it shrinks that rect
     * to 40% and pins it to the bottom-right corner of the preview.
     */
    private void cameraShow(float aspectRatio) {
        final CollageInfo info = liveRoomData.getCollageInfo();
        if (info == null) return;
        final MediaObject picMedia = info.getMediaObject();

        float width = picMedia.getWidth();
        float height = picMedia.getHeight();
        float ratio = width * 1.0f / height;
        float target = aspectRatio;
        float now = ratio;
        RectF r = new RectF();
        if (now > target) {
            float v = (now / target - 1) / 2;
            r.set(-v, 0, 1 + v, 1);
        } else {
            float v = (target / now - 1) / 2;
            r.set(0, -v, 1, 1 + v);
        }
        if (flagFullScreen != 0) {
            // X is multiplied by aspectRatio so the scale happens in proportional space. For a
            // square image in a 0.5625 preview, r = (-0.389, 0, 1.389, 1) becomes (-0.219, 0,
            // 0.781, 1), then scales to (0.081, 0.3, 0.481, 0.7) and shifts to (0.1625, 0.6,
            // 0.5625, 1). Dividing back gives about (0.289, 0.6, 1, 1).
            RectF rf = new RectF(r.left * aspectRatio, r.top, r.right * aspectRatio, r.bottom);
            Matrix matrix = new Matrix();
            matrix.postScale(0.4f, 0.4f, rf.centerX(), rf.centerY());
            matrix.mapRect(rf, rf);
            rf.offset(aspectRatio - rf.right, 1 - rf.bottom);

            r.set(rf.left / aspectRatio, rf.top, rf.right / aspectRatio, rf.bottom);
        }
        picMedia.setShowRectF(r);
        picMedia.setShowAngle(0);

    }

    /**
     * A single-level undo buffer: only the most recent clip deleted by delPip can be restored.
     */
    private MediaObject deleteLast;

    /**
     * Removes the clip from the timeline and the foreground list, and replaces any clip held
     * earlier for restore.
     */
    public void delPip(VirtualVideo virtualVideo, VirtualVideoView vv, MediaObject mediaObject) {
        if (null != mediaObject) {
            virtualVideo.deletePIPMediaObject(mediaObject, true);
            liveRoomData.getForegroundList().remove(mediaObject);
            deleteLast = mediaObject;
        }
    }

    /**
     * Re-adds the clip on top and at the end of the list, so its former stacking position is not
     * kept.
     */
    public void restore() {
        if (null != deleteLast) {
            mVirtualVideo.addPIPMediaObject(deleteLast, null);
            liveRoomData.getForegroundList().add(deleteLast);
            deleteLast = null;
        }
    }

    /**
     * Sets two keyframes on the object: a wide rect at the bottom center 0.5 s from now, and a
     * smaller rect near the top at 10.5 s. It then refreshes the position so the animation takes
     * effect.
     */
    public void keyFrame(final VirtualVideoView vv, final MediaObject textObject) {
        List<AnimationObject> mAnimationList = new ArrayList<>();
        AnimationObject frame1 = new AnimationObject();
        frame1.setAtTime(vv.getCurrentPosition() + .5f);
        frame1.setRectPosition(new RectF(0.3f, 0.8f, 0.7f, 1f));
        mAnimationList.add(frame1);
        AnimationObject frame2 = new AnimationObject();
        frame2.setAtTime(vv.getCurrentPosition() + 10.5f);
        frame2.setRectPosition(new RectF(0.45f, 0.1f, 0.55f, 0.3f));
        mAnimationList.add(frame2);
        textObject.setAnimationList(mAnimationList);
        textObject.refresh(MediaRefreshType.POSITION);

    }

    /**
     * Builds the same two-frame animation from the given times and regions, but does not refresh
     * the media.
     */
    private void keyFrame(MediaObject mediaObject, float time1, RectF region1, float time2, RectF region2) {
        List<AnimationObject> mAnimationList = new ArrayList<>();
        AnimationObject frame1 = new AnimationObject();
        frame1.setAtTime(time1);
        frame1.setRectPosition(region1);
        mAnimationList.add(frame1);
        AnimationObject frame2 = new AnimationObject();
        frame2.setAtTime(time2);
        frame2.setRectPosition(region2);
        mAnimationList.add(frame2);
        mediaObject.setAnimationList(mAnimationList);
    }

    /**
     * Registers an effect from a folder in external storage and applies it as the media's filter;
     * if building the config fails, the trace is printed and the filter stays unchanged.
     */
    public void effect(VirtualVideoView vv, MediaObject mediaObject) {
        IEffect effect = AlvaZaHelper.registerEffect(Environment.getExternalStorageDirectory() + "/splitScreen_4");
        VisualFilterConfig visualFilterConfig = null;
        try {
            visualFilterConfig = new VisualFilterConfig(effect.getId());
            mediaObject.changeFilter(visualFilterConfig);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
