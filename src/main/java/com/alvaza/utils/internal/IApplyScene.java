/*
 * A contract for adding, removing and updating Scene objects; each call reports success as a
 * boolean and can take a flag to build the scene.
 */
package com.alvaza.utils.internal;

import com.alvaza.models.Scene;

public interface IApplyScene {

    boolean addScene(Scene scene, int index, boolean buildScene);

    boolean addScene(Scene scene, int index);

    boolean removeScene(Scene scene);

    boolean updateScene(Scene scene, boolean build);

    boolean updateScene(Scene scene);

    boolean updateSceneTimeline(Scene scene, boolean buildScene);
}
