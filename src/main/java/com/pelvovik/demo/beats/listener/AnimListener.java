/*
 * Supplies the current Scene, the Scene list and the VirtualVideo, and takes pause, preview-toggle
 * and confirm callbacks.
 */
package com.pelvovik.demo.beats.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.ArrayList;

public interface AnimListener {

    Scene getScene();

    VirtualVideo getVirtualVideo();

    void onVideoPause();

    void onPreview(boolean isPreview);

    void onSure();

    ArrayList<Scene> getSceneList();

}
