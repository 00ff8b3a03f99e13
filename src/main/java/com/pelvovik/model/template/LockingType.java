package com.pelvovik.model.template;

/**
 * How a template item may be replaced by the user: freely (none), not at all (locked), or only
 * by a picture or only by a video. Templates store it as the ordinal.
 */
public enum LockingType {
    LockingNone, Locking, LockingImage, LockingVideo
}
