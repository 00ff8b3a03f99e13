/*
 * Callbacks for drag editing: edit flags, save, reset, keyframe toggle, preview toggle and
 * release.
 */
package com.pelvovik.listener;

public interface IDragHandlerListener {
    void edit(int isMirror, int isPlay);

    void onSave();

    void onReset();

    void addKeyframe(boolean state);

    void onPreview(boolean state);

    void release();
}
