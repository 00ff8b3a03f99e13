/*
 * Reports a tapped list item, with its position, to the listener.
 */
package com.pelvovik.listener;

public interface OnItemClickListener<T> {
    void onItemClick(int position, T item);
}
