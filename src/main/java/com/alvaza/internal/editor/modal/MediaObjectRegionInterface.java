/*
 * Declares one callback that gives an object the output width, height and editor.
 */
package com.alvaza.internal.editor.modal;

import com.alvaza.internal.editor.EnhanceVideoEditor;

public interface MediaObjectRegionInterface {
    void applyOutputRectangle(int outWidth, int outHeight, EnhanceVideoEditor editor);

}
