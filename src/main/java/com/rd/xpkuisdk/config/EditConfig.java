package com.rd.xpkuisdk.config;

/**
 * How the caller sets up the SDK's editor.
 */
public class EditConfig {
    /** 0 follows the sensor, 1 portrait, 2 landscape. */
    public int orientation;
    /** With quickImport the editor opens at proportionType: 0 original, 1 square, 2 16:9. */
    public boolean quickImport;
    public int proportionType;
    /** Media are added through the caller's own album (see AlbumLauncher). */
    public boolean useCustomAlbum;
    /** 0 videos and pictures, 1 videos, 2 pictures. */
    public int addMediaType;
    /** Leaving the editor asks first. */
    public boolean exitConfirmEnabled = true;
    /** After an export the editor stays open. */
    public boolean keepEditing;
}
