package com.pelvovik.fragment.cover;

import com.pelvovik.handler.edit.EditDataHandler;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * The video's own parts the cover preview needs beside its scenes.
 */
public class CoverModel {

    private final EditDataHandler mDataHandler;

    public CoverModel(EditDataHandler dataHandler) {
        mDataHandler = dataHandler;
    }

    /**
     * Adds the video's ending (片尾) after its scenes, so the cover can be taken from it too; its
     * text comes with the rest of the data (DataManager.loadPreview).
     */
    public void addShortVideoData(VirtualVideo virtualVideo) {
        if (virtualVideo == null || mDataHandler == null) {
            return;
        }
        MediaObject ending = mDataHandler.getEnding();
        if (ending != null) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(ending.copy());
            virtualVideo.addScene(scene);
        }
    }
}
