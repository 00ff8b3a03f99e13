/*
 * Describes one overlay media item of a template and produces two editor views of it, each built
 * once and cached. getReplace gives a ReplaceMedia entry for picture-in-picture replacement, and
 * getCollage gives a CollageInfo placed on the timeline. The fields come from readJson or from
 * setMedia, which takes an existing ReplaceMedia, and toJson writes them back. Path updates, file
 * moves, reverse and context are passed on to the wrapped TemplateMedia.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.utils.Utils;
import com.alvaza.models.MediaObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板中的叠加媒体
 */
public class TemplateOverlay
{
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_GROUP = "groupId";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_IDENTIFIER_SCENE = "identifierScene";
    /**
     * Cached result of getCollage.
     */
    private CollageInfo mCollageInfo;
    public TemplateMedia media;
    public String identifier; //标记
    public int groupId;
    public float timelineFrom, timelineTo;
    /**
     * Cached result of getReplace; once built it is returned as is, so an id passed on a later
     * call is ignored.
     */
    private ReplaceMedia mReplaceMedia;
    /**
     * Scene identifier, passed on as the replace entry's other identifier and as the collage's
     * bound scene id.
     */
    public String identifierScene;


    /**
     * Returns null without media or when the media yields no MediaObject; id becomes the entry's
     * position.
     */
    public ReplaceMedia getReplace(int id, String rootPath) {
        if (media == null) {
            return null;
        }
        /**叠加**/
        if (mReplaceMedia == null) {
            MediaObject mediaObject = media.getData(rootPath);
            if (mediaObject == null) {
                return null;
            }
            mReplaceMedia = new ReplaceMedia(ReplaceType.TypePip);
            mReplaceMedia.setLockingType(media.replaceType);
            //裁剪时长为0时用timelineTo与timelineFrom来做duration
            int duration = Utils.s2ms(media.trimTimeEnd - media.trimTimeStart);
            // Worked case: a trim of 0 to 0 gives 0, so a timeline of 1.5 to 4 s supplies
            // Utils.s2ms(2.5) as the duration instead.
            mReplaceMedia.setDuration(duration == 0 ? Utils.s2ms(timelineTo - timelineFrom) : duration);
            mReplaceMedia.setPosition(id);
            mReplaceMedia.setGroup(groupId);
            mReplaceMedia.setCover(mediaObject.getMediaPath());
            mReplaceMedia.setIdentifierOther(identifierScene);
            // Only a VideoOb tag carries a segment to copy.
            Object t = mediaObject.getTag();
            if (t instanceof VideoOb) {
                mReplaceMedia.setSegment(((VideoOb) t).getSegment());
            }
            // Only locked media keeps its MediaObject on the entry; other types carry just the
            // cover path.
            if (media.replaceType == LockingType.Locking) {
                mReplaceMedia.setLocking(true);
                mReplaceMedia.setMediaObject(mediaObject);
            }
        }
        return mReplaceMedia;
    }

    /**
     * Builds the collage only when the media resolves and the timeline span is positive. For
     * example, timelineFrom 3 and timelineTo 3 yield null, and since nothing is cached a later
     * call tries again.
     */
    public CollageInfo getCollage(String rootPath) {
        /**画中画**/
        if (mCollageInfo == null && media != null) {
            MediaObject mediaObject = media.getData(rootPath);
            if (mediaObject == null || (timelineTo - timelineFrom <= 0)) {
                return null;
            }
            mCollageInfo = new CollageInfo(mediaObject, null, null);
            mCollageInfo.updateLineTime(timelineFrom, timelineTo);
            mCollageInfo.setId(Utils.getId());
            mCollageInfo.identifier = identifier;
            mCollageInfo.groupId = groupId;
            mCollageInfo.setBindSceneId(identifierScene);
            mCollageInfo.setImportMorph(media.mIsImportMorph);
        }
        return mCollageInfo;
    }

    /**
     * Takes its state from an existing ReplaceMedia, whose MediaObject supplies the timeline and
     * so has to be present.
     */
    public void setMedia(ReplaceMedia replaceMedia) {
        if (replaceMedia == null) {
            return;
        }
        // An entry without an identifier gets a new "overlay_" one that is also written back, so
        // the entry and this overlay share it.
        if (replaceMedia.getIdentifier() == null) {
            identifier = "overlay_" + Utils.getId();
            replaceMedia.setIdentifier(identifier);
        } else {
            identifier = replaceMedia.getIdentifier();
        }
        groupId = replaceMedia.getGroup();
        MediaObject mediaObject = replaceMedia.getMediaObject();
        timelineFrom = mediaObject.getTimelineFrom();
        timelineTo = mediaObject.getTimelineTo();
        media = new TemplateMedia();
        media.setReplace(replaceMedia);
        // The TemplateMedia receives the start and the object's duration, not the end time.
        media.setTimeLine(timelineFrom, mediaObject.getDuration());
        identifierScene = replaceMedia.getIdentifierOther();
    }

    /**
     * Updates the media path only for a non-empty identifier equal to this overlay's and a
     * non-empty path, and reports whether it did.
     */
    public boolean updatePath(String currentIdentifier, String path) {
        if (!TextUtils.isEmpty(currentIdentifier)) {
            if (currentIdentifier.equals(identifier)) {
                if (!TextUtils.isEmpty(path)) {
                    media.updatePath(path);
                    return true;
                }
            }
        }
        return false;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void enabledReverse(boolean enabled) {
        if (media != null) {
            media.enabledReverse(enabled);
        }
    }

    /**
     * Returns true for any non-null object. The media is created even when the media key is
     * missing, and a negative start is clamped to 0.
     */
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        identifier = jsonObject.optString(KEY_IDENTIFIER);
        groupId = jsonObject.optInt(KEY_GROUP);
        JSONObject mediaObj = jsonObject.optJSONObject(KEY_MEDIA);
        media = new TemplateMedia();
        media.readJson(mediaObj);
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        identifierScene = jsonObject.optString(KEY_IDENTIFIER_SCENE);
        return true;
    }

    /**
     * The media key is written only when media is set; a JSONException ends the try block, and the
     * partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_IDENTIFIER, identifier);
            obj.put(KEY_GROUP, groupId);
            if (media != null) {
                obj.put(KEY_MEDIA, media.toJson());
            }
            obj.put(KEY_TIME_LINE_FROM, timelineFrom);
            obj.put(KEY_TIME_LINE_TO, timelineTo);
            obj.put(KEY_IDENTIFIER_SCENE, identifierScene);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns false without media, otherwise the media's own result.
     */
    public boolean moveFile(String oldRoot, String newRoot, String localPath) {
        if (media != null) {
            return media.moveFile(oldRoot, newRoot, localPath);
        }
        return false;
    }

    public void setContent(Context context) {
        if (media != null) {
            media.setContext(context);
        }
    }

    public int getGroupId() {
        return groupId;
    }
}
