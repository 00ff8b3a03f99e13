/*
 * Contract a video editing host fulfils, extending VideoListener. Callers read host state here:
 * the preview container and player, the VirtualVideo, the scene and collage lists, the current
 * index and index times. Callbacks report selection, refresh, aspect and theme changes, effects
 * and freeze, speed, transitions, preview timing and confirmation. It also handles adding media
 * and renaming. PreviewPositionListener objects are attached and detached through the register and
 * unregister pair.
 */
package com.pelvovik.listener;

import android.widget.FrameLayout;

import com.pelvovik.model.CollageInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.List;

public interface VideoHandlerListener extends VideoListener {

    boolean isNoPreview();

    boolean isBind();

    FrameLayout getContainer();

    VirtualVideoView getEditor();

    VirtualVideo getEditorVideo();

    List<Scene> getSceneList();

    int getSceneNum();

    Scene getCurrentScene();

    List<CollageInfo> getCollageList();

    int getCurrentIndex();

    int[] getIndexTime();

    void onSelectData(int position);

    void onEditSelectData(int position);

    void freshDataGroup();

    void onRefresh(boolean isPreview);

    void setAsp(float asp);

    void changeTheme();//主题变化

    void enabledHsvTime(boolean enabled);

    /**
     * Both effect callbacks take an EffectInfo and a path; onFreeze also returns a boolean to the
     * caller.
     */
    void onEffect(EffectInfo effectInfo,String path,int type);

    boolean onFreeze(EffectInfo effectInfo,String path,boolean isHsv);

    void onKadian();

    void onChangeEffectFilter();

    /**
     * 时间变化回调
     */
    void onSpeed(boolean isSplit, int[] times);

    void onOriginalMixFactor();

    void onTransition(ArrayList<Transition> playTransitionList);

    void onPreview(int mAnimTime, int mCurrentTime, int hsvTime);

    int getTransitionIndex();

    /**
     * 确认到预览界面回调
     *
     * @param isPreview 是否为预览界面
     */
    void onSure(boolean isPreview);

    void addMedia(String path);

    void onVideoStart();

    boolean isCanAdd(int position);

    void updateName(int position,String name);

    void registerPositionListener(PreviewPositionListener listener);

    void unregisterPositionListener(PreviewPositionListener listener);

}
