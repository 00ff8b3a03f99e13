/*
 * Supplies the VirtualVideo, a FrameLayout container, the current Scene and the Scene list, and
 * handles video pause.
 */
package com.pelvovik.demo.beats.listener;

import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.ArrayList;

public interface BackgroundListener {


    VirtualVideo getVirtualVideo();
    FrameLayout getContainer();
    Scene getScene();
    void onVideoPause();
    ArrayList<Scene> getSceneList();

}
