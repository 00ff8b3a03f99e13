/*
 * Keyframe operations the editor host provides for each kind of timeline item: music, MOInfo,
 * filter lists, text in three forms, stickers, media and PIP collages. Each add method takes the
 * item plus an hsv flag. Each progress setter takes a progress value, the item and the drag view
 * that shows it.
 */
package com.pelvovik.listener;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.alvaza.Music;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

public interface VideoKeyframeHandlerListener {

    /**
     * Two overloads accept either a SoundInfo or a Music for audio keyframes.
     */
    void addKeyframeMusic(SoundInfo info,boolean hsv);

    void addKeyframeMusic(Music music,boolean hsv);

    void addKeyframeMoInfo(MOInfo moInfo,boolean hsv);

    void addKeyframeFilter(ArrayList<EffectInfo> list,boolean hsv);

    void addKeyframeText(WordInfo wordInfo,boolean hsv);

    void addKeyframeWordTemplate(WordTemplateInfo wordInfo, boolean hsv);

    void addKeyframeWordExt(WordInfoExt wordInfo,boolean hsv);

    void addKeyframeSticker(StickerInfo stickerInfo,boolean hsv);

    /**
     * Media keyframes also need a selectTime array alongside the MediaObject, as setMediaProgress
     * does.
     */
    void addKeyframeMedia(MediaObject mediaObject, int[] selectTime,boolean hsv);

    void addKeyframePIP(CollageInfo collageInfo,boolean hsv);

    /**
     * MOInfo, text and sticker setters take an EditDragView, while PIP and media take an
     * EditDragMediaView.
     */
    void setMoInfoProgress(int progress, EditDragView editDragMediaView, MOInfo mMOInfo);

    void setWordExtProgress(int progress, EditDragView dragView, WordInfoExt wordInfoExt);

    void setWordProgress(int progress, EditDragView dragView, WordInfo wordInfo);

    void setStickerProgress(int progress, EditDragView dragView, StickerInfo stickerInfo);

    void setPIPProgress(int progress, CollageInfo collageInfo, EditDragMediaView dragView);

    void setMediaProgress(int progress,MediaObject mediaObject,int[] selectTime,EditDragMediaView dragView);
}
