/*
 * Adds, removes and clears media objects through the generic player-object base, which builds each
 * entry through createPlayerObjectEx. The background choice is passed in through a field rather
 * than a parameter, so that factory sees the value stored by the latest addMediaObject call.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;

import java.io.IOException;

public class MediaObjectUtil extends RecorderPlayerUtil<MediaObject, MediaObjectEx, RecorderMediaObjectCtrl> {
    private boolean mBackground;

    MediaObjectUtil(RecorderPreviewUtil previewUtil) {
        super(previewUtil);
    }

    @Override
    protected RecorderMediaObjectCtrl createPlayerObjectEx(MediaObject mediaObjectInfo) throws IOException {
        return new MediaObjectEx(recorderPreviewUtil, mediaObjectInfo, mBackground);
    }

    RecorderMediaObjectCtrl addMediaObject(MediaObject mediaObject, boolean background) {
        // The flag is stored before addPlayerObject runs, so an object built during this add
        // receives this call's background value.
        mBackground = background;
        return addPlayerObject(mediaObject);
    }

    boolean removeMediaObject(MediaObject mediaObject) {
        return removePlayerObject(mediaObject);
    }

    boolean clearMediaObjects() {
        return clearPlayerObjects();
    }

}
