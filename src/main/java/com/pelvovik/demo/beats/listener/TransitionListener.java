/*
 * Supplies the current Scene, the Scene list, the VirtualVideo and a maximum transition value, and
 * takes preview-toggle and confirm callbacks.
 */
package com.pelvovik.demo.beats.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.ArrayList;

public interface TransitionListener {

    Scene getScene();

    VirtualVideo getVirtualVideo();

    void onPreview(boolean isPreview);

    void onSure();

    float getMaxTransition();

    ArrayList<Scene> getSceneList();

}
