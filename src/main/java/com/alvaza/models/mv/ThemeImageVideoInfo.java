/*
 * Holds one theme image entry and turns it into an ImageObject through
 * EnhanceVideoEditor.createMediaObject, with filters off, layout mode 2, a time range from
 * begintime and duration, and an optional half-width crop chosen by clip. When creation gives
 * null, a warning is logged and null is returned.
 */
package com.alvaza.models.mv;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.utils.Log;

class ThemeImageVideoInfo {

    public boolean isHead() {
        return isHead;
    }

    public void setHead(boolean isHead) {
        this.isHead = isHead;
    }

    private boolean isHead;
    private String src;
    private int begintime;
    private int duration;
    private String music;
    /**
     * 1 keeps the left half, 2 keeps the right half, and any other value keeps the whole image.
     */
    private int clip;
    private boolean isBackground;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getBegintime() {
        return begintime;
    }

    public void setBegintime(int begintime) {
        this.begintime = begintime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public int getClip() {
        return clip;
    }

    public void setClip(int clip) {
        this.clip = clip;
    }

    @Override
    public String toString() {
        return "ThemeVideoInfo [src=" + src + ", begintime=" + begintime + ", duration=" + duration + ", music=" + music + "]";
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void setBackground(boolean isBackground) {
        this.isBackground = isBackground;
    }

    public MediaObject2 toMediaObjects() {
        // The cast throws ClassCastException if the editor returns a non-image object for src.
        ImageObject imageParams = (ImageObject) EnhanceVideoEditor.createMediaObject(src);
        if (imageParams != null) {
            imageParams.setFilterDisable(true);
            imageParams.setLayoutMode(2);
            // Only background entries are placed on the timeline here, while the source time range
            // is set for every entry.
            if (isBackground) {
                imageParams.setTimelineRange(begintime, begintime + duration);
            }
            imageParams.setTimeRange(begintime, begintime + duration);
            if (clip == 1) {
                // Width 1080 gives left [0,540) for clip 1 and right [540,1080) for clip 2; an odd
                // width 1081 splits at 540, so the right half gets the extra column.
                Rect r = new Rect(0, 0, imageParams.getWidth() / 2, imageParams.getHeight());
                imageParams.setClipRectangle(r, r);
            } else if (clip == 2) {
                Rect r = new Rect(imageParams.getWidth() / 2, 0, imageParams.getWidth(), imageParams.getHeight());
                imageParams.setClipRectangle(r, r);
            }
        } else {
            Log.w(TAG, "Media path" + src + " create object failed.");
        }

        return imageParams;
    }

    private static final String TAG = "AlvaZa";


}
