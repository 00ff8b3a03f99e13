package com.pelvovik.listener;

/**
 * Owner of a time-data item: told when the item deletes itself, asked for the play position.
 */
public interface TimeDataListener<T> {

    void onDelete(int index);

    int getCurrentPosition();
}
