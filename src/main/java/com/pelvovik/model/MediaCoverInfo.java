/*
 * Holds the whole state of a video cover and carries it between components as a Parcelable. It
 * keeps the cover caption, source flag and time, change flag and photo path. Beside these sit
 * three lists of texts and stickers, and an optional template with the items it made. setData
 * copies another cover's state into new list objects, reset returns to the defaults, and
 * getMediaCover turns the caption's file into a MediaObject. The two template lists may be null,
 * and null stays distinct from empty, so they are parceled behind a presence byte.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面: the cover picture (a frame taken from the video at coverTime seconds, or an imported
 * photo) shown as a full-frame caption, the texts and stickers placed on it, the cover template
 * applied and which of those items it made, and whether the cover changed. It travels to the
 * cover screen and back in a parcel.
 */
public class MediaCoverInfo implements Parcelable {
    private CaptionLiteObject mCover;
    /**
     * True by default: the cover is a video frame until setCoverVideo says otherwise.
     */
    private boolean mCoverVideo = true;
    private float mCoverTime;
    private boolean mChange;
    private String mPhotoPath;
    private ArrayList<WordInfo> mWordInfoList = new ArrayList<>();
    private ArrayList<WordInfoExt> mWordInfoExtList = new ArrayList<>();
    private ArrayList<StickerInfo> mStickerList = new ArrayList<>();
    private CoverTemplateInfo mCoverTemplateInfo;
    /**
     * Null means no template items; this is kept apart from an empty list, such as the one left by
     * clearCoverTemplateWordExtList.
     */
    private List<WordInfoExt> mCoverTemplateWordExtList;
    private List<StickerInfo> mCoverTemplateStickerList;

    public MediaCoverInfo() {
    }

    protected MediaCoverInfo(Parcel in) {
        // Reads in write order; a null cover written by writeParcelable comes back null.
        mCover = in.readParcelable(CaptionLiteObject.class.getClassLoader());
        mCoverVideo = in.readByte() != 0;
        mCoverTime = in.readFloat();
        mChange = in.readByte() != 0;
        mPhotoPath = in.readString();
        mWordInfoList = in.createTypedArrayList(WordInfo.CREATOR);
        mWordInfoExtList = in.createTypedArrayList(WordInfoExt.CREATOR);
        mStickerList = in.createTypedArrayList(StickerInfo.CREATOR);
        mCoverTemplateInfo = in.readParcelable(CoverTemplateInfo.class.getClassLoader());
        // The presence byte keeps null and empty apart: 0 gives null, while 1 reads a list that
        // may be empty.
        mCoverTemplateWordExtList = in.readByte() != 0 ? in.createTypedArrayList(WordInfoExt.CREATOR) : null;
        mCoverTemplateStickerList = in.readByte() != 0 ? in.createTypedArrayList(StickerInfo.CREATOR) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match MediaCoverInfo(Parcel) field for field.
        dest.writeParcelable(mCover, flags);
        dest.writeByte((byte) (mCoverVideo ? 1 : 0));
        dest.writeFloat(mCoverTime);
        dest.writeByte((byte) (mChange ? 1 : 0));
        dest.writeString(mPhotoPath);
        dest.writeTypedList(mWordInfoList);
        dest.writeTypedList(mWordInfoExtList);
        dest.writeTypedList(mStickerList);
        dest.writeParcelable(mCoverTemplateInfo, flags);
        // Each template list is preceded by a presence byte and follows it only when it is
        // non-null. This must match the byte checks in the Parcel constructor.
        dest.writeByte((byte) (mCoverTemplateWordExtList != null ? 1 : 0));
        if (mCoverTemplateWordExtList != null) {
            dest.writeTypedList(mCoverTemplateWordExtList);
        }
        dest.writeByte((byte) (mCoverTemplateStickerList != null ? 1 : 0));
        if (mCoverTemplateStickerList != null) {
            dest.writeTypedList(mCoverTemplateStickerList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaCoverInfo> CREATOR = new Creator<MediaCoverInfo>() {
        @Override
        public MediaCoverInfo createFromParcel(Parcel in) {
            return new MediaCoverInfo(in);
        }

        @Override
        public MediaCoverInfo[] newArray(int size) {
            return new MediaCoverInfo[size];
        }
    };

    /**
     * Takes everything from another cover (the lists as new lists).
     */
    public void setData(MediaCoverInfo info) {
        if (info == null) {
            // A null source changes nothing.
            return;
        }
        // The caption and template are shared with the source, not copied.
        mCover = info.mCover;
        mCoverVideo = info.mCoverVideo;
        mCoverTime = info.mCoverTime;
        mChange = info.mChange;
        mPhotoPath = info.mPhotoPath;
        // New ArrayLists let either cover add or remove items without touching the other, though
        // the items themselves are shared.
        mWordInfoList = new ArrayList<>(info.mWordInfoList);
        mWordInfoExtList = new ArrayList<>(info.mWordInfoExtList);
        mStickerList = new ArrayList<>(info.mStickerList);
        mCoverTemplateInfo = info.mCoverTemplateInfo;
        mCoverTemplateWordExtList = info.mCoverTemplateWordExtList != null ? new ArrayList<>(info.mCoverTemplateWordExtList) : null;
        mCoverTemplateStickerList = info.mCoverTemplateStickerList != null ? new ArrayList<>(info.mCoverTemplateStickerList) : null;
    }

    /**
     * Back to a cover taken from the video with nothing on it.
     */
    public void reset() {
        // The caption and photo path are dropped. The lists are replaced rather than cleared, so
        // lists handed out earlier keep their items.
        mCover = null;
        mCoverVideo = true;
        mCoverTime = 0;
        mChange = false;
        mPhotoPath = null;
        mWordInfoList = new ArrayList<>();
        mWordInfoExtList = new ArrayList<>();
        mStickerList = new ArrayList<>();
        mCoverTemplateInfo = null;
        mCoverTemplateWordExtList = null;
        mCoverTemplateStickerList = null;
    }

    public CaptionLiteObject getCover() {
        return mCover;
    }

    public void setCover(CaptionLiteObject cover) {
        mCover = cover;
    }

    /**
     * The cover picture's file.
     */
    public String getCoverPath() {
        // Null without a cover caption; otherwise whatever path the caption holds.
        return mCover != null ? mCover.getPath() : null;
    }

    /**
     * The cover as a media (shown at the end of the export), null without one.
     */
    public MediaObject getMediaCover(int proportion) {
        String path = getCoverPath();
        // A null or empty path gives null before any MediaObject is built.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // If no MediaObject can be built from the path, the exception is printed and null is
        // returned.
        try {
            MediaObject mediaObject = new MediaObject(path);
            if (mCover != null) {
                // The media takes the caption's show rectangle, so it keeps the cover's placement.
                mediaObject.setShowRectF(mCover.getShowRectF());
            }
            return mediaObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isCoverVideo() {
        return mCoverVideo;
    }

    public void setCoverVideo(boolean coverVideo) {
        mCoverVideo = coverVideo;
    }

    /**
     * @param atTime where in the video (s) the frame was taken
     */
    public void setCoverVideo(boolean coverVideo, float atTime) {
        // Sets the source and the time together; the one-argument setter leaves the time
        // unchanged.
        mCoverVideo = coverVideo;
        mCoverTime = atTime;
    }

    public float getCoverTime() {
        return mCoverTime;
    }

    public boolean isChange() {
        return mChange;
    }

    public void setChange(boolean change) {
        mChange = change;
    }

    public String getPhotoPath() {
        return mPhotoPath;
    }

    public void setPhotoPath(String photoPath) {
        mPhotoPath = photoPath;
    }

    public ArrayList<WordInfo> getWordInfoList() {
        return mWordInfoList;
    }

    public void setWordInfoList(ArrayList<WordInfo> wordInfoList) {
        // Null becomes a new empty list, so the getter never returns null after a set. The given
        // list is kept, not copied, so the caller's later changes show here.
        mWordInfoList = wordInfoList != null ? wordInfoList : new ArrayList<WordInfo>();
    }

    public ArrayList<WordInfoExt> getWordInfoExtList() {
        return mWordInfoExtList;
    }

    public void setWordInfoExtList(ArrayList<WordInfoExt> wordInfoExtList) {
        // Same rule as setWordInfoList: null becomes empty, and the list is kept, not copied.
        mWordInfoExtList = wordInfoExtList != null ? wordInfoExtList : new ArrayList<WordInfoExt>();
    }

    public ArrayList<StickerInfo> getStickerList() {
        return mStickerList;
    }

    public void setStickerInfos(ArrayList<StickerInfo> stickerList) {
        // Same rule for stickers: null becomes empty, and the list is kept, not copied.
        mStickerList = stickerList != null ? stickerList : new ArrayList<StickerInfo>();
    }

    public CoverTemplateInfo getCoverTemplateInfo() {
        return mCoverTemplateInfo;
    }

    public List<WordInfoExt> getCoverTemplateWordExtList() {
        return mCoverTemplateWordExtList;
    }

    public List<StickerInfo> getCoverTemplateStickerList() {
        return mCoverTemplateStickerList;
    }

    /**
     * The template applied (null for none) and the texts and stickers it made.
     */
    public void setCoverTemplateInfo(CoverTemplateInfo info, List<WordInfoExt> wordExtList, List<StickerInfo> stickerList) {
        // Each list is stored as given, not copied, and may be null.
        mCoverTemplateInfo = info;
        mCoverTemplateWordExtList = wordExtList;
        mCoverTemplateStickerList = stickerList;
    }

    public void clearCoverTemplateWordExtList() {
        // Empties the list in place and keeps it non-null, so a later parcel writes presence 1 and
        // an empty list. A null list stays null.
        if (mCoverTemplateWordExtList != null) {
            mCoverTemplateWordExtList.clear();
        }
    }
}
