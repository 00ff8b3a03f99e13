package com.pelvovik.model;

/**
 * A background picture in a list: its file url, its cover (url or drawable id) and the local
 * file once downloaded.
 */
public class ImageBean {
    private final String mFileUrl;
    private String mCover;
    private int mCoverId;
    private String mLocalPath;

    public ImageBean(String fileUrl, String cover) {
        mFileUrl = fileUrl;
        mCover = cover;
    }

    public ImageBean(String fileUrl, int coverId) {
        mFileUrl = fileUrl;
        mCoverId = coverId;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public String getCover() {
        return mCover;
    }

    public int getCoverId() {
        return mCoverId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }
}
