package com.pelvovik.listener.pad;

import com.pelvovik.handler.edit.EditDragHandler;

/**
 * Pad layout host of the OSD panel.
 */
public interface Callback {

    EditDragHandler getDragHandler();

    void updateItem(int id);
}
