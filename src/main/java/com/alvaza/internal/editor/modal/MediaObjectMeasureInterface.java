/*
 * Declares one method that reports a display aspect ratio for a given frame aspect ratio.
 */
package com.alvaza.internal.editor.modal;

public interface MediaObjectMeasureInterface {
    float getDisAspectRatio(float frameRatio);
}
