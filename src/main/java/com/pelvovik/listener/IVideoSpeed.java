/*
 * Callbacks to update selection state and redraw the nail line.
 */
package com.pelvovik.listener;

public interface IVideoSpeed {
    void updateSelected(boolean isSelected);
    void refreshNailLine();
}
