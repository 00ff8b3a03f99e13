/*
 * Holds the state of a live room: scene media, stickers, subtitles, music, a BeautyData and the
 * collage that displays the effects. Each effect setter updates BeautyData. If a collage is set,
 * it then pushes a freshly built list through changeFilterList. Before setCollageInfo the changes
 * are only stored, and they reach the collage at the next push. Each setCollageInfo call also
 * appends the collage's media object to the foreground list.
 */
package com.pelvovik.demo.live.bean;

import android.graphics.PointF;

import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomData {
    /**
     * The getters return these live lists, so callers that change them change this room's state.
     */
    private final ArrayList<MediaObject> sceneList = new ArrayList<>();
    private final ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private final ArrayList<WordInfoExt> subtitlesList = new ArrayList<>();
    private SoundInfo music;
    private final BeautyData beautyData = new BeautyData();

    //用于直播间
    private CollageInfo collageInfo;

    //顺序
    private List<MediaObject> mForegroundList = new ArrayList<>();

    /**
     * 获取滤镜
     */
    public FilterInfo getFilterInfo() {
        return beautyData.getFilter();
    }

    /**
     * The green-screen flag is stored even without a collage and is applied at the next push.
     */
    public void setGreenScreen(boolean isGreen) {
        beautyData.setGreenScreen(isGreen);
        if (collageInfo != null) {
            collageInfo.changeFilterList(beautyData.getList());
        }
    }

    public boolean isGreenScreen() {
        return beautyData.isGreenScreen();
    }

    /**
     * 调整人脸位置
     */
    public void freshFacePoints(PointF[] fs, PointF[] fivePoint, float aspectRatio) {
        // Short-circuit: with no collage, setFacePoints is not called, so the points are not
        // stored at all. With a collage, the list is pushed only while a face effect is active.
        if (collageInfo != null && beautyData.setFacePoints(fs, fivePoint, aspectRatio)) {
            collageInfo.changeFilterList(beautyData.getList());
        }
    }

    /**
     * 更新滤镜
     */
    public void freshFilter(FilterInfo filterInfo) {
        beautyData.setFilter(filterInfo);
        if (collageInfo != null) {
            collageInfo.changeFilterList(beautyData.getList());
        }
    }

    /**
     * 更新脸型
     *
     * @param eye            大眼
     * @param face           瘦脸
     * @param beautyFaceInfo 五感
     */
    public void freshFace(float eye, float face, BeautyFaceInfo beautyFaceInfo) {
        beautyData.setFace(eye, face, beautyFaceInfo);

        if (collageInfo != null) {
            collageInfo.changeFilterList(beautyData.getList());
        }
    }

    public void freshBeauty(VisualFilterConfig.SkinBeauty beauty) {
        beautyData.setBeauty(beauty);

        if (collageInfo != null) {
            collageInfo.changeFilterList(beautyData.getList());
        }
    }

    public boolean isFace() {
        return beautyData.isFace();
    }

    public ArrayList<MediaObject> getSceneList() {
        return sceneList;
    }

    /**
     * Appends to the scene list; setMediaList replaces it instead.
     */
    public void setBG(MediaObject mediaObject) {
        sceneList.add(mediaObject);
    }

    /**
     * A null list leaves the scene list empty.
     */
    public void setMediaList(List<MediaObject> list) {
        sceneList.clear();
        if (list != null) {
            sceneList.addAll(list);
        }
    }

    public SoundInfo getMusic() {
        return music;
    }

    public void setMusic(SoundInfo music) {
        this.music = music;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    public ArrayList<WordInfoExt> getSubtitlesList() {
        return subtitlesList;
    }

    public CollageInfo getCollageInfo() {
        return collageInfo;
    }


    /**
     * collageInfo must not be null, since its media object is read right away. Stored effects are
     * not pushed here; they reach the collage at the next refresh call.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
        mForegroundList.add(collageInfo.getMediaObject());
    }

    public List<MediaObject> getForegroundList() {
        return mForegroundList;
    }

    /**
     * Rebuilds and pushes the whole effect list, not only the chroma key.
     */
    public void refreshChroma() {
        if (collageInfo != null)
            collageInfo.changeFilterList(beautyData.getList());
    }

    public VisualFilterConfig.ChromaKey getChromaGreen() {
        return beautyData.getChromaGreen();
    }

    public VisualFilterConfig.ChromaKey getChromaColor() {
        return beautyData.getChromaColor();
    }

    /**
     * Only stores the mode; it takes effect at the next push, such as refreshChroma.
     */
    public void changeCutMode(int cutoutMode) {
        beautyData.changeCutoutMode(cutoutMode);
    }
}
