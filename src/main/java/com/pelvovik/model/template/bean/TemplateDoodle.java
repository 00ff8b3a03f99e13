/*
 * Converts a drawing-board doodle between its template form (a TemplateMedia image, timeline
 * bounds in seconds and a level) and a GraffitiInfo whose times are in milliseconds. readJson and
 * setData fill the fields. getData builds a new GraffitiInfo from them on every call, and toJson
 * or toDraftJson write them back out; only toDraftJson includes the level. moveFile returns false
 * and setContent does nothing while media is null.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;

import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  画板涂鸦
 */
public class TemplateDoodle implements BaseInfo<GraffitiInfo> {

    private final static String KEY_MEDIA = "media";
    private final static String KEY_TIME_LINE_FROM = "timelineFrom";
    private final static String KEY_TIME_LINE_TO = "timelineTo";
    private final static String KEY_LEVEL = "level";
    /**
     * Null when readJson found no valid media object; getData then returns only a GraffitiInfo
     * built earlier, or null.
     */
    public TemplateMedia media;
    /**
     * Timeline bounds in seconds; Utils.s2ms and Utils.ms2s convert them to and from the
     * millisecond times of GraffitiInfo.
     */
    public float timelineFrom;
    public float timelineTo;
    private int level = 0; //层级
    private GraffitiInfo mGraffitiInfo;

    @Override
    public GraffitiInfo getData(String path) {
        // Rebuilds on every call rather than caching; with no media, the last built GraffitiInfo,
        // if any, is returned.
        if (media != null) {
            String imagePath = TemplateUtils.getPath(path, media.path);
            mGraffitiInfo = new GraffitiInfo(Utils.s2ms(timelineFrom), Utils.s2ms(timelineTo));
            mGraffitiInfo.setPath(imagePath);
            mGraffitiInfo.createObject();
            mGraffitiInfo.setLevel(level);
            // The show rectangle is copied onto the lite object of the GraffitiInfo only after
            // createObject has run.
            mGraffitiInfo.getLiteObject().setShowRectF(media.showRectF.getShowRectF());
        }

        return mGraffitiInfo;
    }

    @Override
    public boolean setData(GraffitiInfo graffitiInfo) {
        if (graffitiInfo != null) {
            try {
                // If building the media throws InvalidArgumentException, false is returned before
                // the timeline fields and the level are changed.
                MediaObject mediaObject = new MediaObject(graffitiInfo.getPath());
                media = new TemplateMedia();
                media.setData(mediaObject);
                CaptionLiteObject captionLiteObject = graffitiInfo.getLiteObject();
                // Without a lite object, the show rectangle of the media is not set here.
                if (captionLiteObject != null) {
                    media.showRectF.setShowRectF(captionLiteObject.getShowRectF());
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                return false;
            }
            timelineFrom = Utils.ms2s(graffitiInfo.getTimelineFrom());
            timelineTo = Utils.ms2s(graffitiInfo.getTimelineTo());
            level = graffitiInfo.getLevel();
            return true;
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        media = new TemplateMedia();
        // An invalid or missing media object leaves media null rather than half filled.
        if (!media.readJson(jsonObject.optJSONObject(KEY_MEDIA))) {
            media = null;
        }
        // optDouble gives NaN for a missing key. NaN fails the < 0 test, so only a negative start
        // is clamped to 0, and timelineTo is never clamped.
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        level = jsonObject.optInt(KEY_LEVEL);
        return true;
    }

    @Override
    public JSONObject toJson() {
        // Template output leaves out the level, unlike toDraftJson.
        JSONObject jsonObject = new JSONObject();
        try {
            if (media != null) {
                jsonObject.put(KEY_MEDIA, media.toJson());
            }
            jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
            jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same keys as toJson plus the level.
     */
    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (media != null) {
                jsonObject.put(KEY_MEDIA, media.toJson());
            }
            jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
            jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
            jsonObject.put(KEY_LEVEL, level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean moveFile(String projectPath, String targetPath, String relativeFolder) {
        // Copying is handed to the media; with no media nothing is moved and the result is false.
        if (media != null) {
            return media.moveFile(projectPath, targetPath, relativeFolder);
        }
        return false;
    }

    public void setContent(Context context) {
        if (media != null) {
            media.setContext(context);
        }
    }
}
