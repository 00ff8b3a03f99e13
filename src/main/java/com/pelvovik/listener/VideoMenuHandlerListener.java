/*
 * Menu-side contract of the editor host: it exposes the EditMenuFragment, switches menu levels and
 * forwards activity results and back presses. It also receives requests to add stickers,
 * adjustments, effects, PIP, text, filters, freezes, doodles, watermarks, keyframes and canvases,
 * and to release resources.
 */
package com.pelvovik.listener;

import android.content.Intent;

import com.pelvovik.fragment.EditMenuFragment;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

public interface VideoMenuHandlerListener {

    EditMenuFragment getMenuFragment();

    /**
     * Overloaded: one form takes only a position, the other also names the level.
     */
    void onLevelMenu(int position);

    void onLevelMenu(int level, int position);

    void onProportion();

    void transition(float duration, Transition transition);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onReset();

    void switchScene();

    void onBackPressed();

    void setSound();

    void release();

    void addSticker();

    void addAdjust();

    void addEffect();

    void addPIP();

    void onSelectPIP(int position);

    void onDeletePIP();

    void addText();

    void onEditText(boolean isDelete);

    void addFilter();

    void addFreeze();

    void addDoodle();

    void addWatermark(Scene scene);//添加水印

    void addKeyframe();

    /**
     * Unlike onBackPressed, this returns an int to the caller.
     */
    int onBack();

    void loadMenu(boolean isLongClick);

    /**
     * 预览添加画布
     *
     * @param mPath:在预览添加一个画布
     */
    void addCanvasPath(String mPath);

    void pauseAudio();
}
