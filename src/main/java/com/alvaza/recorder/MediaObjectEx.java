/*
 * Wraps a copied MediaObject for use while recording, building a Frame the size of the media with
 * its clip rectangle and angle, and a PlayerObjectExImpl that plays the media path into it.
 * Timeline and visibility calls are forwarded to the player, and the background flag picks the
 * frame type.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.modal.Frame;

import java.io.IOException;

class MediaObjectEx extends MediaObject implements PlayerObjectEx.Getter, RecorderMediaObjectCtrl {
    private static final String TAG = "RecorderCore(mediaObject)";
    private boolean mBackground;
    private final PlayerObjectExImpl mPlayerObjectEx;

    public MediaObjectEx(final RecorderPreviewUtil recorderPreviewUtil, final MediaObject mediaObject, final boolean isBackground) throws IOException {
        super(mediaObject);
        mBackground = isBackground;
        final Frame frame = Frame.createFrame(mediaObject.getWidth(), mediaObject.getHeight(), recorderPreviewUtil);
        // The clip rectangle and angle come from the fields the super constructor copied from
        // mediaObject.
        frame.setClipRectangle(getClipRect());
        frame.setAngle(getAngle());
        // A background object uses frame type 2 and any other object type 1.
        final int frameType = isBackground ? 2 : 1;
        mPlayerObjectEx = new PlayerObjectExImpl(TAG, recorderPreviewUtil, getMediaPath(), frame, frameType, mediaObject.isForceSWDecoder());
        // Must run after mPlayerObjectEx is assigned, because the override forwards the range and
        // duration to the player.
        setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
    }

    @Override
    public MediaObject setTimelineRange(float startTime, float endTime) {
        super.setTimelineRange(startTime, endTime);
        mPlayerObjectEx.setTimelineRange(startTime, endTime);
        // Duration is read after the superclass has stored the new range, so the player gets the
        // value for that range.
        mPlayerObjectEx.setDuration(getDuration());
        return this;
    }

    @Override
    public PlayerObjectEx get() {
        return mPlayerObjectEx;
    }

    @Override
    public void setVisibility(boolean visibility) {
        mPlayerObjectEx.setVisibility(visibility);
    }

    @Override
    public boolean isVisibility() {
        return mPlayerObjectEx.isVisibility();
    }

    @Override
    public boolean isBackground() {
        return mBackground;
    }

    @Override
    public MediaObject getMediaObject() {
        return this;
    }
}
