/*
 * Describes a video layer blended over the main picture or another source, with its blend type in
 * the low 32 bits of external property 3 and a mask type in the high 32 bits. The mix source can
 * be a media file, a top-level MGroup, or the main picture. When there is no mix file, an
 * ImageObject with path "Main_Picture" is created and bound to native array slot (2, 1). A mix
 * group goes into slot (2, 2), and the copy constructor, recycle and parceling keep these two
 * references alongside the base object state.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.BlendParameters;

/**
 * 视频的混合模式
 */
@SuppressWarnings("unused")
public class BlendVisualM extends VisualM {

    public static final int BLEND_TYPE_OVERLAY_ALPHA = 0x1;

    public static final int BLEND_TYPE_SCREEN = 0x2;

    public static final int BLEND_TYPE_SCREEN_REVERSE = 0x3;

    public static final int BLEND_TYPE_MASK = 0x4;

    public static final int BLEND_TYPE_MASK_REVERSE = 0x5;

    public static final int BLEND_TYPE_GRAY_ALPHA = 0x6;

    public static final int BLEND_TYPE_CHROMA_KEY = 0x8;

    public static final int BLEND_TYPE_CHROMA_KEY_2 = 0x9;

    public static final int BLEND_TYPE_DARKEN = 0xa;

    public static final int BLEND_TYPE_OVERLAY = 0xb;

    public static final int BLEND_TYPE_MULTIPLY = 0xc;

    public static final int BLEND_TYPE_LIGHTEN = 0xd;

    public static final int BLEND_TYPE_HARD_LIGHT = 0xe;

    public static final int BLEND_TYPE_SOFT_LIGHT = 0xf;

    public static final int BLEND_TYPE_LINEAR_BURN = 0x10;

    public static final int BLEND_TYPE_COLOR_BLEND = 0x11;

    public static final int BLEND_TYPE_COLOR_BURN = 0x12;

    public static final int BLEND_TYPE_COLOR_DODGE = 0x13;

    /**
     * Mask types, stored by setBlendMaskType; only the BLEND_TYPE_MASK type keeps them.
     */
    public static final int BLEND_MASK_TYPE_NONE = 0;

    public static final int BLEND_MASK_TYPE_LR = 1;

    public static final int BLEND_MASK_TYPE_TB = 2;

    /**
     * 集合特效
     */
    public static final int BLEND_TYPE_ACV_FILTER = 0x10000;


    public static final Parcelable.Creator<BlendVisualM> CREATOR = new Parcelable.Creator<BlendVisualM>() {
        @Override
        public BlendVisualM createFromParcel(Parcel source) {
            BlendVisualM mFMedia = new BlendVisualM();
            mFMedia.readFromParcel(source);
            return mFMedia;
        }


        @Override
        public BlendVisualM[] newArray(int size) {
            return new BlendVisualM[size];
        }

    };

    private ImageObject mainImage;

    /**
     * Top-level group used as the blend source; null unless the group constructor was used.
     */
    private MGroup mixGroup;


    /**
     * 创建指定图像格式的混合滤镜对象
     *
     * @param imageFormat 图像格式
     * @param blendType   混合滤镜类型
     */
    public BlendVisualM(int imageFormat, int blendType) {
        // Blend type is set before mask type because setBlendMaskType reads the type back. This
        // constructor sets no duration, size or media path.
        setImageFormat(imageFormat, null);
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
    }

    /**
     * 创建以主画面为混合源的混合滤镜对象
     *
     * @param blendType     混合滤镜类型
     * @param maskMediaPath 遮罩媒体文件路径
     */
    public BlendVisualM(int blendType, String maskMediaPath) {
        // Passes a null mix path, so the main picture becomes the mix source and only the mask
        // path is kept.
        this(null, 0, 0, 0, blendType, maskMediaPath);
    }

    /**
     * 创建混合滤镜的对象，可用于预设的混合滤镜和集合特效中。
     */
    public BlendVisualM(String mixMediaPath, int duration, int width, int height) {
        this(mixMediaPath, duration, width, height, BLEND_TYPE_SCREEN, null);
    }

    /**
     * 创建混合滤镜的对象
     *
     * @param mixMediaPath  混合的媒体文件路径
     * @param duration      混合滤镜的效果时长
     * @param width         宽度(像素)
     * @param height        高度(像素)
     * @param blendFilterId 混合滤镜类型
     */
    public BlendVisualM(String mixMediaPath, int duration, int width, int height, int blendFilterId) {
        this(mixMediaPath, duration, width, height, blendFilterId, null);
    }

    /**
     * 创建混合滤镜的对象
     *
     * @param mixMediaPath  混合的媒体文件路径，为空时以主画面为混合源
     * @param duration      混合滤镜的效果时长
     * @param width         宽度(像素)
     * @param height        高度(像素)
     * @param blendType     混合滤镜类型
     * @param maskMediaPath 遮罩媒体文件路径，可以为空值
     * @throws IllegalArgumentException 两个路径都为空时；或类型为BLEND_TYPE_MASK、
     *                                  BLEND_TYPE_MASK_REVERSE 且 mixMediaPath 和 maskMediaPath 都为空时。
     */
    public BlendVisualM(String mixMediaPath, int duration, int width, int height, int blendType, String maskMediaPath) {
        // Blend type is written before setBlendMaskType, which checks it.
        setIntrinsicDuration(duration);
        setWidth(width);
        setHeight(height);
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
        setMediaFilePath(mixMediaPath);

        // A null mix path means the main picture is the source, so a placeholder image is created
        // and bound to native slot (2, 1).
        if (mixMediaPath == null) {
            mainImage = new ImageObject();
            mainImage.setMediaFilePath("Main_Picture");
            native_setArrayData(2, 1, mainImage.m_lNativeHandle);
        }
        // For non-mask types at least one path must be given. For mask types a mask path is
        // preferred as source 1, and otherwise the mix path is reused with left/right masking.
        if (blendType != BLEND_TYPE_MASK && blendType != BLEND_TYPE_MASK_REVERSE) {
            if (mixMediaPath == null && maskMediaPath == null) {
                throw new IllegalArgumentException("Mix media path invalid.");
            }
        } else if (maskMediaPath != null) {
            setMediaSourcePath(1, 0L, maskMediaPath);
        } else {
            if (mixMediaPath == null) {
                throw new IllegalArgumentException("Mix media path invalid.");
            }
            setMediaSourcePath(1, 0L, mixMediaPath);
            // This takes effect only for BLEND_TYPE_MASK; with BLEND_TYPE_MASK_REVERSE
            // setBlendMaskType does nothing.
            setBlendMaskType(BLEND_MASK_TYPE_LR);
        }
    }

    /**
     * 创建混合滤镜的对象
     */
    public BlendVisualM(String maskMediaPath, int blendType) {
        if (maskMediaPath == null) {
            throw new IllegalArgumentException("Blend media invalid.");
        }

        // The mask file is opened only to copy its duration, width and height, then released
        // before any of this object's own settings are made.
        VisualM media = (VisualM) EnhanceVideoEditor.createMediaObject(maskMediaPath);
        if (media == null) {
            throw new IllegalArgumentException("Blend media invalid.");
        }
        setIntrinsicDuration(media.getIntrinsicDuration());
        setWidth(media.getWidth());
        setHeight(media.getHeight());
        media.recycle();

        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);

        setMediaFilePath(maskMediaPath);

    }

    public BlendVisualM(BlendVisualM rv) {
        super(rv);
        // The copy refers to the same main image and group objects, and binds their handles into
        // its own native slots.
        mainImage = rv.mainImage;
        mixGroup = rv.mixGroup;
        native_setArrayData(2, 1, mainImage == null ? 0L : mainImage.m_lNativeHandle);
        native_setArrayData(2, 2, mixGroup == null ? 0L : mixGroup.m_lNativeHandle);
    }

    private BlendVisualM() {
    }

    public BlendVisualM(int blendType, MGroup group) {

        if (group == null) {
            throw new NullPointerException("Blend mix group  is null");
        }
        // Only a top-level group is accepted.
        if (group.getParentGroup() != null) {
            throw new IllegalArgumentException("Blend mix group can`t be child group.");
        }


        setIntrinsicDuration(0);
        setWidth(0);
        setHeight(0);
        setBlendType(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);

        setMediaFilePath(null);

        mainImage = new ImageObject();
        mainImage.setMediaFilePath("Main_Picture");

        this.mixGroup = group;
        // The group is reset to a zero timeline range, and each direct child of type SEO has
        // enableForceGroup turned off.
        group.setTimelineRange(0, 0);
        VisualM child;
        for (int i = 0; i < group.getChildCount(); i++) {
            child = group.getChildAt(i);
            if (child instanceof SEO) {
                ((SEO) child).enableForceGroup(false);
            }
        }
        // The placeholder image goes into slot 1 and the group into slot 2; both are non-null
        // here.
        native_setArrayData(2, 1, mainImage == null ? 0L : mainImage.m_lNativeHandle);
        native_setArrayData(2, 2, mixGroup == null ? 0L : mixGroup.m_lNativeHandle);
    }

    /**
     * 混合类型保存在扩展属性3的低32位
     */
    private void setBlendType(int type) {
        long flags = getExternalProperty(0x3);
        // Clears the low 32 bits and keeps any mask type above them: with mask type 1 and blend
        // type 4 the property is 0x100000004.
        flags &= ~0xffffffffL;
        flags |= type;
        setExternalProperty(0x3, flags);
    }

    @Override
    public MediaObject2 clone() {
        return new BlendVisualM(this);
    }

    public void enableForceSW(boolean enable) {
        if (enable) {
            appendFlag(0x10);
        } else {
            removeFlag(0x10);
        }
    }


    public boolean forceSWEnabled() {
        return existsFlag(0x10);
    }

    public int getBlendType() {
        // The cast to int keeps only the low 32 bits, dropping the mask type.
        return (int) getExternalProperty(0x3);
    }

    @Override
    protected int getMediaObjectType() {
        return 6;
    }

    public MGroup getMixGroup() {
        return mixGroup;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Each optional child is preceded by a byte that is 1 when present; this must mirror
        // writeToParcel exactly.
        if (in.readByte() == 1) {
            mainImage = in.readParcelable(ImageObject.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            mixGroup = in.readParcelable(MGroup.class.getClassLoader());
        }
    }

    /**
     * 释放资源。
     */
    @Override
    public void recycle() {
        // The Java references and both native slots are cleared before the base object releases
        // its own resources.
        mainImage = null;
        mixGroup = null;
        native_setArrayData(2, 1, 0L);
        native_setArrayData(2, 2, 0L);
        super.recycle();
    }

    /**
     * 遮罩类型保存在扩展属性3的高32位，仅对BLEND_TYPE_MASK有效
     */
    public void setBlendMaskType(int maskType) {
        // Has no effect for any other blend type, including BLEND_TYPE_MASK_REVERSE.
        if (getBlendType() == BLEND_TYPE_MASK) {
            long flags = getExternalProperty(0x3);
            // Keeps the blend type in the low 32 bits and replaces the mask type above it.
            flags &= 0xffffffffL;
            flags |= ((long) maskType) << 32;
            setExternalProperty(0x3, flags);
        }
    }

    @Override
    @Deprecated
    public VisualM setBlendParameters(BlendParameters blendParameters) {
        return this;
    }

    public boolean setBlendSourceFilterType(int mFilterType) {
        return setBlendSourceFilterType(mFilterType, null);
    }

    /**
     * 设置混合主画面上的滤镜
     */
    public boolean setBlendSourceFilterType(int mFilterType, VisualM.FilterParameters p) {
        // Returns false when there is no main image, which is the case when a mix file was given.
        if (mainImage != null) {
            mainImage.setNeedAppendNormalFilter(false);
            mainImage.setFilterType(mFilterType, p);
            return true;
        }
        return false;
    }

    /**
     * 设置混合滤镜为BLEND_TYPE_CHROMA_KEY或者BLEND_TYPE_CHROMA_KEY_2时需要使用的区分混合层和主层的颜色
     *
     * @param color 模式颜色 rgb
     */
    public void setChromaColor(int color) {
        // Ignored for any type other than the two chroma key types; the color goes to filter type
        // 0 under the key "colorKey".
        if (getBlendType() == BLEND_TYPE_CHROMA_KEY || getBlendType() == BLEND_TYPE_CHROMA_KEY_2) {

            setFilterType(0, new VisualM.FilterParameters(color).put("colorKey", color));
        }
    }

    @Override
    public void setIntrinsicDuration(int intrinsicDuration) {
        super.setIntrinsicDuration(intrinsicDuration);
    }

    /**
     * 集合特效不支持
     */
    @Override
    public boolean setTimeRange(int start, int end) {
        if (getBlendType() == BlendVisualM.BLEND_TYPE_ACV_FILTER) {
            throw new IllegalArgumentException("Not supported!");
        }
        return super.setTimeRange(start, end);
    }

    /**
     * @param start 时间线开始时间戳。
     * @param end   时间线结束时间戳。
     */
    @Override
    public boolean setTimelineRange(int start, int end) {

        // Only checked when both ends are positive: start 500 with end 300 throws, while a 0 on
        // either end skips the check.
        if (end > 0 && start > 0) {
            if (end - start < 0) {
                throw new IllegalArgumentException("Timeline range invalid!");
            }
        }
        return super.setTimelineRange(start, end);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Writes a presence byte before each optional child, in the same order that readFromParcel
        // reads them.
        if (mainImage != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mainImage, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (mixGroup != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(mixGroup, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}
