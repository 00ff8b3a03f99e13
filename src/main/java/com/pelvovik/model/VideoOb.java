package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.models.MediaObject;

/**
 * The editor's tag on a clip's MediaObject (setTag): what the engine object does not keep itself.
 * The trim regions (seconds, 不变速 n / 变速 r / 计算 T), the source before a frame interpolation
 * or reverse, animations, filter/toning parameters, face and segmentation settings, volume when
 * the audio is separated, alpha while hidden, and the theme it came from.
 */
public class VideoOb implements Parcelable {

    private static final String VER_TAG = "230110VideoOb";
    private static final int VER = 1;

    public float nStart;//不变速区域起点
    public float nEnd;//不变速区域终点
    public float rStart;//变速区域起点
    public float rEnd;//变速区域终点
    public float TStart;//变速区域-计算时使用的起点
    public float TEnd;//变速区域-计算时使用的终点
    //1: 文字图片
    public int isExtPic = 0;

    private String mPath;
    //文字图片
    private Parcelable mExtpic;
    private int mMediaType = 1;
    private SrcMedia mSrcMedia;
    private VideoObjectPack mVideoObjectPack;
    private AnimInfo mInAnimInfo, mOutAnimInfo, mGroupAnimInfo;
    private AnimInfo mAnimInfo;
    private MediaAnimParam mAnimParam;
    private IMediaParamImp mMediaParamImp;
    private CurveInfo mCurveInfo;
    private BeautyFaceInfo mBeautyFaceInfo;
    private float mBigEyes, mFaceLift;
    //0 无, 1 人像抠图, 2 反转
    private int mSegment;
    private String mSegmentReversePath;
    private boolean mAudioSeparate;
    private int mMixFactor = 100;
    private float mAlpha = 1f;
    private boolean mVisible = true;
    private boolean mIsImportMorph;
    private int mThemeId;

    public VideoOb(String path) {
        mPath = path;
    }

    /**
     * A tag with its regions (seconds) given: 不变速 n, 变速 r and 计算 T, whether the clip is a
     * text picture (isExtPic 1) with that picture, and the kind of media (1 a plain clip).
     */
    public VideoOb(float nStart, float nEnd, float rStart, float rEnd, float TStart, float TEnd,
                   int isExtPic, Parcelable extpic, int mediaType) {
        this.nStart = nStart;
        this.nEnd = nEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
        this.TStart = TStart;
        this.TEnd = TEnd;
        this.isExtPic = isExtPic;
        mExtpic = extpic;
        mMediaType = mediaType;
    }

    /**
     * A tag for a media as it is now: every region spans its trim.
     */
    public VideoOb(MediaObject mediaObject) {
        this(mediaObject.getMediaPath());
        resetTrim(mediaObject);
    }

    /**
     * A tag for a clip of the whole file.
     */
    public static VideoOb createVideoOb(String path) {
        return new VideoOb(path);
    }

    protected VideoOb(Parcel in) {
        int lastPos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            in.readInt();
        } else {
            in.setDataPosition(lastPos);
        }
        nStart = in.readFloat();
        nEnd = in.readFloat();
        rStart = in.readFloat();
        rEnd = in.readFloat();
        TStart = in.readFloat();
        TEnd = in.readFloat();
        isExtPic = in.readInt();
        mPath = in.readString();
        mExtpic = in.readParcelable(VideoOb.class.getClassLoader());
        mMediaType = in.readInt();
        mSrcMedia = in.readParcelable(SrcMedia.class.getClassLoader());
        mVideoObjectPack = in.readParcelable(VideoObjectPack.class.getClassLoader());
        mInAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        mOutAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        mGroupAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        mAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        mAnimParam = in.readParcelable(MediaAnimParam.class.getClassLoader());
        mMediaParamImp = in.readParcelable(IMediaParamImp.class.getClassLoader());
        mCurveInfo = in.readParcelable(CurveInfo.class.getClassLoader());
        mBeautyFaceInfo = in.readParcelable(BeautyFaceInfo.class.getClassLoader());
        mBigEyes = in.readFloat();
        mFaceLift = in.readFloat();
        mSegment = in.readInt();
        mSegmentReversePath = in.readString();
        mAudioSeparate = in.readByte() != 0;
        mMixFactor = in.readInt();
        mAlpha = in.readFloat();
        mVisible = in.readByte() != 0;
        mIsImportMorph = in.readByte() != 0;
        mThemeId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match VideoOb(Parcel) field for field.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeFloat(nStart);
        dest.writeFloat(nEnd);
        dest.writeFloat(rStart);
        dest.writeFloat(rEnd);
        dest.writeFloat(TStart);
        dest.writeFloat(TEnd);
        dest.writeInt(isExtPic);
        dest.writeString(mPath);
        dest.writeParcelable(mExtpic, flags);
        dest.writeInt(mMediaType);
        dest.writeParcelable(mSrcMedia, flags);
        dest.writeParcelable(mVideoObjectPack, flags);
        dest.writeParcelable(mInAnimInfo, flags);
        dest.writeParcelable(mOutAnimInfo, flags);
        dest.writeParcelable(mGroupAnimInfo, flags);
        dest.writeParcelable(mAnimInfo, flags);
        dest.writeParcelable(mAnimParam, flags);
        dest.writeParcelable(mMediaParamImp, flags);
        dest.writeParcelable(mCurveInfo, flags);
        dest.writeParcelable(mBeautyFaceInfo, flags);
        dest.writeFloat(mBigEyes);
        dest.writeFloat(mFaceLift);
        dest.writeInt(mSegment);
        dest.writeString(mSegmentReversePath);
        dest.writeByte((byte) (mAudioSeparate ? 1 : 0));
        dest.writeInt(mMixFactor);
        dest.writeFloat(mAlpha);
        dest.writeByte((byte) (mVisible ? 1 : 0));
        dest.writeByte((byte) (mIsImportMorph ? 1 : 0));
        dest.writeInt(mThemeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoOb> CREATOR = new Creator<VideoOb>() {
        @Override
        public VideoOb createFromParcel(Parcel in) {
            return new VideoOb(in);
        }

        @Override
        public VideoOb[] newArray(int size) {
            return new VideoOb[size];
        }
    };

    public String getPath() {
        return mPath;
    }

    /**
     * The text picture a text clip (isExtPic 1) was made from.
     */
    public Parcelable getExtpic() {
        return mExtpic;
    }

    public SrcMedia getSrcMedia() {
        return mSrcMedia;
    }

    public void setSrcMedia(SrcMedia srcMedia) {
        mSrcMedia = srcMedia;
    }

    /**
     * The clip now plays a new media (e.g. interpolated frames) in full: every region spans its
     * whole trim.
     */
    public void resetTrim(MediaObject mediaObject) {
        if (mediaObject == null) {
            return;
        }
        float start = mediaObject.getTrimStart();
        float end = mediaObject.getTrimEnd();
        if (end <= start) {
            end = start + mediaObject.getIntrinsicDuration();
        }
        nStart = rStart = TStart = start;
        nEnd = rEnd = TEnd = end;
    }

    /**
     * Back to the regions kept with the source.
     */
    public void resetTrim(SrcMedia srcMedia) {
        if (srcMedia == null) {
            return;
        }
        nStart = srcMedia.nStart;
        nEnd = srcMedia.nEnd;
        rStart = srcMedia.rStart;
        rEnd = srcMedia.rEnd;
        TStart = srcMedia.TStart;
        TEnd = srcMedia.TEnd;
    }

    public VideoObjectPack getVideoObjectPack() {
        return mVideoObjectPack;
    }

    public void setVideoObjectPack(VideoObjectPack videoObjectPack) {
        mVideoObjectPack = videoObjectPack;
    }

    public AnimInfo getInAnimInfo() {
        return mInAnimInfo;
    }

    public void setInAnimInfo(AnimInfo animInfo) {
        mInAnimInfo = animInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return mOutAnimInfo;
    }

    public void setOutAnimInfo(AnimInfo animInfo) {
        mOutAnimInfo = animInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return mGroupAnimInfo;
    }

    public void setGroupAnimInfo(AnimInfo animInfo) {
        mGroupAnimInfo = animInfo;
    }

    /**
     * A keyframe-type animation turned into frames on this clip (see MediaAnimParam).
     */
    public AnimInfo getAnimInfo() {
        return mAnimInfo;
    }

    public void setAnimInfo(AnimInfo animInfo) {
        mAnimInfo = animInfo;
    }

    public MediaAnimParam getAnimParam() {
        return mAnimParam;
    }

    public void setAnimParam(MediaAnimParam animParam) {
        mAnimParam = animParam;
    }

    public IMediaParamImp getMediaParamImp() {
        return mMediaParamImp;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        mMediaParamImp = mediaParamImp;
    }

    public CurveInfo getCurveInfo() {
        return mCurveInfo;
    }

    public void setCurveInfo(CurveInfo curveInfo) {
        mCurveInfo = curveInfo;
    }

    public BeautyFaceInfo getBeautyFaceInfo() {
        return mBeautyFaceInfo;
    }

    public void setBeautyFaceInfo(BeautyFaceInfo beautyFaceInfo) {
        mBeautyFaceInfo = beautyFaceInfo;
    }

    public float getBigEyes() {
        return mBigEyes;
    }

    public float getFaceLift() {
        return mFaceLift;
    }

    /**
     * 大眼, 瘦脸 (0 off).
     */
    public void setFaceAdjust(float bigEyes, float faceLift) {
        mBigEyes = bigEyes;
        mFaceLift = faceLift;
    }

    /**
     * Face detection is needed while big eyes, face lift or the five senses are on.
     */
    public boolean isFaceAdjust() {
        return mBigEyes > 0 || mFaceLift > 0 || (mBeautyFaceInfo != null && mBeautyFaceInfo.isAdjust());
    }

    public int getSegment() {
        return mSegment;
    }

    public void setSegment(int segment) {
        mSegment = segment;
    }

    public String getSegmentReversePath() {
        return mSegmentReversePath;
    }

    public void setSegmentReversePath(String path) {
        mSegmentReversePath = path;
    }

    public boolean isAudioSeparate() {
        return mAudioSeparate;
    }

    public void setAudioSeparate(boolean audioSeparate) {
        mAudioSeparate = audioSeparate;
    }

    /**
     * Volume (0-100) kept for a clip whose sound is separated or set by the volume panels.
     */
    public int getMixFactor() {
        return mMixFactor;
    }

    public void setMixFactor(int mixFactor) {
        mMixFactor = mixFactor;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isImportMorph() {
        return mIsImportMorph;
    }

    public void setImportMorph(boolean importMorph) {
        mIsImportMorph = importMorph;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    @Override
    public String toString() {
        return "VideoOb{path='" + mPath + "', n=" + nStart + "-" + nEnd + ", r=" + rStart + "-" + rEnd
                + ", T=" + TStart + "-" + TEnd + ", segment=" + mSegment + ", srcMedia=" + mSrcMedia + '}';
    }
}
