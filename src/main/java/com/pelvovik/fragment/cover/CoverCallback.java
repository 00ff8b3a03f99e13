package com.pelvovik.fragment.cover;

import com.pelvovik.model.MediaCoverInfo;

/**
 * What the cover editor tells its host.
 */
public interface CoverCallback {

    /**
     * The cover is done (null: no cover)
     */
    void onSure(MediaCoverInfo mediaCoverInfo);

    /**
     * A photo of the album is wanted as cover (pad: the host's album)
     */
    void onAddPhoto();

    /**
     * The cover photo at originalPath is to be cropped
     */
    void onEditPhoto(String originalPath);
}
