package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.template.TemplateInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The head of a template's config: version, name, description, size, duration (s), cover and
 * preview video (file names in the template folder, or urls of a listed template), whether it is
 * a draft, and how many pictures, videos and texts the user has to supply.
 */
public class TemplateBase {
    /**
     * Version written by this code.
     */
    public static final int VERSION = 4;

    private static final String KEY_VER = "ver";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_COVER = "cover";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_COVER_WEBP = "coverWebp";
    private static final String KEY_DRAFT = "draft";
    private static final String KEY_PICTURE_NEED = "pictureNeed";
    private static final String KEY_VIDEO_NEED = "videoNeed";
    private static final String KEY_TEXT_NEED = "textNeed";

    public int mVersion = VERSION;
    public String mName;
    public String mDescription;
    public int mWidth, mHeight;
    public float mDuration;
    public String mCover;
    public String mVideo;
    public boolean mIsCoverWebp;
    public boolean mIsDraft;
    public int mPictureNeed, mVideoNeed, mTextNeed;

    public int getVersion() {
        return mVersion;
    }

    /**
     * The cover file in the template folder.
     */
    public String getCoverPath(String dir) {
        String name = !TextUtils.isEmpty(mCover) && !mCover.contains("/") ? mCover
                : (mIsCoverWebp ? TemplateInfo.COVER_WEBP : TemplateInfo.COVER);
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * The preview video file in the template folder.
     */
    public String getVideoPath(String dir) {
        String name = !TextUtils.isEmpty(mVideo) && !mVideo.contains("/") ? mVideo : TemplateInfo.VIDEO;
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Writes the head into the config object. The version written is this code's.
     */
    public void toJson(JSONObject jsonObject) throws JSONException {
        jsonObject.put(KEY_VER, VERSION);
        jsonObject.put(KEY_NAME, mName);
        jsonObject.put(KEY_DESCRIPTION, mDescription);
        jsonObject.put(KEY_WIDTH, mWidth);
        jsonObject.put(KEY_HEIGHT, mHeight);
        jsonObject.put(KEY_DURATION, mDuration);
        jsonObject.put(KEY_COVER, mCover);
        jsonObject.put(KEY_VIDEO, mVideo);
        jsonObject.put(KEY_COVER_WEBP, mIsCoverWebp);
        jsonObject.put(KEY_DRAFT, mIsDraft);
        jsonObject.put(KEY_PICTURE_NEED, mPictureNeed);
        jsonObject.put(KEY_VIDEO_NEED, mVideoNeed);
        jsonObject.put(KEY_TEXT_NEED, mTextNeed);
    }

    public void toInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        mVersion = jsonObject.optInt(KEY_VER, VERSION);
        mName = jsonObject.optString(KEY_NAME);
        mDescription = jsonObject.optString(KEY_DESCRIPTION);
        mWidth = jsonObject.optInt(KEY_WIDTH);
        mHeight = jsonObject.optInt(KEY_HEIGHT);
        mDuration = (float) jsonObject.optDouble(KEY_DURATION, 0);
        mCover = jsonObject.optString(KEY_COVER);
        mVideo = jsonObject.optString(KEY_VIDEO);
        mIsCoverWebp = jsonObject.optBoolean(KEY_COVER_WEBP);
        mIsDraft = jsonObject.optBoolean(KEY_DRAFT);
        mPictureNeed = jsonObject.optInt(KEY_PICTURE_NEED);
        mVideoNeed = jsonObject.optInt(KEY_VIDEO_NEED);
        mTextNeed = jsonObject.optInt(KEY_TEXT_NEED);
    }
}
