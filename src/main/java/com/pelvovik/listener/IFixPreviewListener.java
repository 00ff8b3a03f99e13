package com.pelvovik.listener;

/**
 * Result of IEditHelper.fixCover: the path of the cover image it made.
 */
public interface IFixPreviewListener {
    void onResult(String coverPath);
}
