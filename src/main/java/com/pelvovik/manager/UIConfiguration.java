/*
 * Carries the editor's settings from the host into the editing screens: the addresses for each
 * kind of online material, the template upload addresses, minimum material versions, the cloud
 * music licence text and the layout switches. Builder fills one object in place and get() returns
 * it, and setBooks on the built object can still flip the album switch afterwards. As a Parcelable
 * it writes twelve strings, one byte, five ints, the licence object and four bytes, and the Parcel
 * constructor reads them back in exactly that order. A new field must go at the same place in
 * both.
 */
package com.pelvovik.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.CloudAuthorizationInfo;

/**
 * 编辑界面的配置: 网络素材的地址与界面开关
 */
public class UIConfiguration implements Parcelable {

    /**
     * 素材分类的地址
     */
    public String mResTypeUrl;
    /**
     * 素材(特效等)数据的地址
     */
    public String mEffectUrl;
    /**
     * The sound and the subtitle/font addresses are set in pairs, by setSound and setSubtitleUrl.
     * Each of the other addresses has its own setter.
     */
    public String soundTypeUrl;
    public String soundUrl;
    public String subUrl;
    public String fontUrl;
    public String stickerUrl;
    public String filterUrl;
    public String transitionUrl;
    public String backgroundUrl;
    /**
     * 模板上传: 内容与分类的地址
     */
    public String uploadContent;
    public String uploadType;
    /**
     * 制作模板时按组填写
     */
    public boolean templateWriteGroup;
    /**
     * 各类网络素材的最低版本
     */
    public int mMinVerSub;
    public int mMinVerTransition;
    public int mMinVerEffect;
    public int mMinVerSticker;
    public int mMinVerFilter;
    /**
     * 云音乐的授权说明
     */
    public CloudAuthorizationInfo mCloudAuthorizationInfo;
    /**
     * Layout switches, all false unless the Builder sets them. Of these, only mIsBooks also has a
     * setter on the built object.
     */
    private boolean mIsPad;
    private boolean mIsDeluxe;
    private boolean mIsBooks;
    /**
     * 媒体由宿主自己的相册选择 (ISdkCallBack.onGetPhoto / onGetVideo, 选好后 SdkEntry.onSelectMedia)
     */
    private boolean mUseCustomAlbum;

    /**
     * Private, so instances come from Builder or from a Parcel; every field starts at null, 0 or
     * false.
     */
    private UIConfiguration() {
    }

    public String getEffectUrl() {
        return mEffectUrl;
    }

    /**
     * 平板界面
     */
    public boolean isPad() {
        return mIsPad;
    }

    /**
     * 豪华版界面
     */
    public boolean isDeluxe() {
        return mIsDeluxe;
    }

    /**
     * 电子相册
     */
    public boolean isBooks() {
        return mIsBooks;
    }

    public void setBooks(boolean books) {
        mIsBooks = books;
    }

    public boolean isUseCustomAlbum() {
        return mUseCustomAlbum;
    }

    public static class Builder {
        /**
         * The one object being built. get() returns this same instance rather than a copy, so
         * later setter calls on the Builder still change it.
         */
        private final UIConfiguration mConfiguration = new UIConfiguration();

        public Builder setResTypeUrl(String url) {
            mConfiguration.mResTypeUrl = url;
            return this;
        }

        public Builder setEffectUrl(String url) {
            mConfiguration.mEffectUrl = url;
            return this;
        }

        /**
         * typeUrl becomes the sound category address and url the sound data address; both are
         * replaced on every call.
         */
        public Builder setSound(String typeUrl, String url) {
            mConfiguration.soundTypeUrl = typeUrl;
            mConfiguration.soundUrl = url;
            return this;
        }

        /**
         * Subtitles and their fonts are given together, so one call sets both addresses.
         */
        public Builder setSubtitleUrl(String subUrl, String fontUrl) {
            mConfiguration.subUrl = subUrl;
            mConfiguration.fontUrl = fontUrl;
            return this;
        }

        public Builder setStickerUrl(String url) {
            mConfiguration.stickerUrl = url;
            return this;
        }

        public Builder setFilterUrl(String url) {
            mConfiguration.filterUrl = url;
            return this;
        }

        public Builder setTransitionUrl(String url) {
            mConfiguration.transitionUrl = url;
            return this;
        }

        public Builder setBackgroundUrl(String url) {
            mConfiguration.backgroundUrl = url;
            return this;
        }

        public Builder setUpload(String contentUrl, String typeUrl) {
            mConfiguration.uploadContent = contentUrl;
            mConfiguration.uploadType = typeUrl;
            return this;
        }

        public Builder setTemplateWriteGroup(boolean group) {
            mConfiguration.templateWriteGroup = group;
            return this;
        }

        /**
         * Argument order is sub, transition, effect, sticker, filter. Swapping two ints still
         * compiles but stores the wrong minimum for both kinds.
         */
        public Builder setMinVersion(int sub, int transition, int effect, int sticker, int filter) {
            mConfiguration.mMinVerSub = sub;
            mConfiguration.mMinVerTransition = transition;
            mConfiguration.mMinVerEffect = effect;
            mConfiguration.mMinVerSticker = sticker;
            mConfiguration.mMinVerFilter = filter;
            return this;
        }

        public Builder setCloudAuthorizationInfo(CloudAuthorizationInfo info) {
            mConfiguration.mCloudAuthorizationInfo = info;
            return this;
        }

        public Builder setPad(boolean pad) {
            mConfiguration.mIsPad = pad;
            return this;
        }

        public Builder setDeluxe(boolean deluxe) {
            mConfiguration.mIsDeluxe = deluxe;
            return this;
        }

        public Builder setBooks(boolean books) {
            mConfiguration.mIsBooks = books;
            return this;
        }

        public Builder setUseCustomAlbum(boolean custom) {
            mConfiguration.mUseCustomAlbum = custom;
            return this;
        }

        public UIConfiguration get() {
            return mConfiguration;
        }
    }

    /**
     * Must read exactly what writeToParcel writes, in its order: twelve strings, the template
     * group byte, the five minimum versions, the licence object, then the four layout bytes. Any
     * mismatch shifts every later field.
     */
    protected UIConfiguration(Parcel in) {
        mResTypeUrl = in.readString();
        mEffectUrl = in.readString();
        soundTypeUrl = in.readString();
        soundUrl = in.readString();
        subUrl = in.readString();
        fontUrl = in.readString();
        stickerUrl = in.readString();
        filterUrl = in.readString();
        transitionUrl = in.readString();
        backgroundUrl = in.readString();
        uploadContent = in.readString();
        uploadType = in.readString();
        templateWriteGroup = in.readByte() != 0;
        mMinVerSub = in.readInt();
        mMinVerTransition = in.readInt();
        mMinVerEffect = in.readInt();
        mMinVerSticker = in.readInt();
        mMinVerFilter = in.readInt();
        // readValue returns the object writeValue stored, or null when no licence was set. The
        // licence class's loader is passed so the nested Parcelable can be rebuilt.
        mCloudAuthorizationInfo = (CloudAuthorizationInfo) in.readValue(CloudAuthorizationInfo.class.getClassLoader());
        mIsPad = in.readByte() != 0;
        mIsDeluxe = in.readByte() != 0;
        mIsBooks = in.readByte() != 0;
        mUseCustomAlbum = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mResTypeUrl);
        dest.writeString(mEffectUrl);
        dest.writeString(soundTypeUrl);
        dest.writeString(soundUrl);
        dest.writeString(subUrl);
        dest.writeString(fontUrl);
        dest.writeString(stickerUrl);
        dest.writeString(filterUrl);
        dest.writeString(transitionUrl);
        dest.writeString(backgroundUrl);
        dest.writeString(uploadContent);
        dest.writeString(uploadType);
        // Booleans travel as one byte each, 1 or 0, read back with != 0.
        dest.writeByte((byte) (templateWriteGroup ? 1 : 0));
        dest.writeInt(mMinVerSub);
        dest.writeInt(mMinVerTransition);
        dest.writeInt(mMinVerEffect);
        dest.writeInt(mMinVerSticker);
        dest.writeInt(mMinVerFilter);
        // writeValue also accepts null, so a configuration built without licence info can still be
        // written.
        dest.writeValue(mCloudAuthorizationInfo);
        dest.writeByte((byte) (mIsPad ? 1 : 0));
        dest.writeByte((byte) (mIsDeluxe ? 1 : 0));
        dest.writeByte((byte) (mIsBooks ? 1 : 0));
        dest.writeByte((byte) (mUseCustomAlbum ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform finds this public static field by name to rebuild a UIConfiguration from a
     * Parcel.
     */
    public static final Creator<UIConfiguration> CREATOR = new Creator<UIConfiguration>() {
        @Override
        public UIConfiguration createFromParcel(Parcel in) {
            return new UIConfiguration(in);
        }

        @Override
        public UIConfiguration[] newArray(int size) {
            return new UIConfiguration[size];
        }
    };
}
