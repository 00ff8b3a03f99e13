package com.pelvovik.model.template;

import android.text.TextUtils;

import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.utils.DateTimeUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;

/**
 * A template in a list: an online one (id, name, cover, package file, description, update time,
 * preview video) or one on the device, whose file is its folder. Once a template's folder is
 * known (downloaded or local), its preview video, aspect and length come from it.
 */
public class TemplateShowInfo {
    private String mId;
    private String mName;
    private String mCover;
    private String mFile;
    private String mDescription;
    private String mCreateTime;
    private String mVideo;
    private String mLocalPath;
    private float mAsp;
    private String mInfo;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public String getFile() {
        return mFile;
    }

    public void setFile(String file) {
        mFile = file;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public void setVideo(String video) {
        mVideo = video;
    }

    /**
     * The preview video: given with an online template, else the one in its folder.
     */
    public String getVideo() {
        if (TextUtils.isEmpty(mVideo) && !TextUtils.isEmpty(mLocalPath)) {
            return new File(mLocalPath, TemplateInfo.VIDEO).getAbsolutePath();
        }
        return mVideo;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
        mAsp = 0;
        mInfo = null;
    }

    /**
     * A template on the device (made here): its file is a folder, not a url.
     */
    public boolean isLocal() {
        return !TextUtils.isEmpty(mFile) && mFile.startsWith("/");
    }

    public boolean isExists() {
        return !TextUtils.isEmpty(mLocalPath) && FileUtils.isExist(new File(mLocalPath, TemplateInfo.CONFIG).getAbsolutePath());
    }

    public void setAsp(float asp) {
        mAsp = asp;
    }

    /**
     * Width / height of the template, read from its folder when not given; portrait 9:16 until
     * it is known.
     */
    public float getAsp() {
        if (mAsp <= 0) {
            TemplateBase base = readBase();
            if (base != null && base.mWidth > 0 && base.mHeight > 0) {
                mAsp = base.mWidth * 1f / base.mHeight;
            }
        }
        return mAsp > 0 ? mAsp : 9f / 16;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    /**
     * A line about the template: given, or its length read from its folder.
     */
    public String getInfo() {
        if (TextUtils.isEmpty(mInfo)) {
            TemplateBase base = readBase();
            if (base != null && base.mDuration > 0) {
                mInfo = DateTimeUtils.stringForTime((long) (base.mDuration * 1000));
            }
        }
        return mInfo;
    }

    private TemplateBase readBase() {
        if (!isExists()) {
            return null;
        }
        TemplateInfo templateInfo = new TemplateInfo();
        return templateInfo.readInfo(mLocalPath) ? templateInfo.getBase() : null;
    }
}
