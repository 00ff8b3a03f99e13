/*
 * Filter settings that an editor collects and converts into VisualM.FilterParameters, a key/value
 * map keyed by fixed strings. The base class keeps the shared tone values inherited from
 * BaseVisualFilterConfig, plus a timeline range, a duration and key frames, and build() writes
 * them under fixed keys. Subclasses that override build() call super.build() and then add their
 * own keys, except AntiShake, which starts a fresh map holding one ffmpegFilter string. Subclasses
 * with parcel fields of their own write the base block first and append their fields, and their
 * readFromParcel reads back in the same order, so write and read lists must change together.
 * Several copy() methods reuse that path by writing to a Parcel, rewinding it and constructing a
 * new instance from it.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.internal.FilterConfigLimit;
import com.alvaza.utils.MiscUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 滤镜配置类
 * 提供设置滤镜的一些参数
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VisualFilterConfig extends BaseVisualFilterConfig implements Parcelable {

    /**
     * 常规滤镜
     */
    public static final int FILTER_ID_NORMAL = 0x0000;// 0
    /**
     * 黑白滤镜
     */
    public static final int FILTER_ID_GRAY = 0x0001;
    /**
     * 怀旧滤镜
     */
    public static final int FILTER_ID_SEPIA = 0x0002;
    /**
     * 暖色调滤镜
     */
    @Deprecated
    public static final int FILTER_ID_WARM = FILTER_ID_NORMAL;
    /**
     * 冷色调滤镜
     */
    @Deprecated
    public static final int FILTER_ID_COLD = FILTER_ID_NORMAL;

    /**
     * ACV类型滤镜 索引起始值
     */
    @Deprecated
    public static final int FILTER_ID_ACV_START = 0x0005;

    /**
     * 全景滤镜
     */
    private static final int FILTER_ID_PANORAMA = 0x0007;

    /**
     * Lookup 滤镜
     */
    public static final int FILTER_ID_LOOKUP = 0x010001;

    /**
     * 美颜滤镜
     */
    public static final int FILTER_ID_BEAUTIFY = 0x01_000D;

    /**
     * 高斯模糊
     *
     * @see com.alvaza.models.VisualFilterConfig.BlurConfig
     */
    public static final int FILTER_ID_GAUSSIAN_BLUR = 0x01_000C;

    /**
     * 昏暗滤镜
     */
    public static final int FILTER_ID_DARK = 0x01_000B;

    /**
     * 像素化{@link Pixelate}<br>
     */
    public static final int FILTER_ID_PIXELATE = 0x01_0012;

    /**
     * 回声滤镜
     */
    public static final int FILTER_ID_ECHO = 0x01_0015;

    /**
     * 暗角滤镜
     */
    public static final int FILTER_ID_VIGNETTE = 0x01_0011;

    /**
     * 滤镜类型,取值为本类的 FILTER_ID_* 常量
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FILTER_ID_NORMAL, FILTER_ID_GRAY, FILTER_ID_SEPIA, FILTER_ID_ACV_START, FILTER_ID_LOOKUP,
            FILTER_ID_BEAUTIFY, FILTER_ID_GAUSSIAN_BLUR, FILTER_ID_DARK, FILTER_ID_PIXELATE, FILTER_ID_ECHO,
            FILTER_ID_VIGNETTE})
    public @interface FilterType {
    }

    // Marker written ahead of the version number. readFromParcel compares the first string it
    // reads against it to tell a versioned layout from the older one, which starts directly with
    // the filter id.
    private static final String VER_TAG = "200108VisualFilter";
    // Highest layout written here. Each version's fields are written before those of lower
    // versions, so a reader at version v reads every block gated by ver >= n for n up to v, newest
    // first. Raising it needs a new block at the front of writeToParcel and a matching ver >=
    // check at the front of readFromParcel.
    private static final int VER = 6;

    private static final String TAG = "VisualFilterConfig";

    // Leaves every field at its default. Subclasses call it before reading a Parcel or choosing
    // their own id, and copy() fills the fields by hand afterwards.
    private VisualFilterConfig() {

    }

    // The public constructors differ only in which initial values they hand to
    // BaseVisualFilterConfig; whatever they set is what build() later reads from the inherited
    // fields.
    public VisualFilterConfig(int filterId) {
        super(filterId);
    }

    public VisualFilterConfig(int filterId, float defaultValue) {
        super(filterId, defaultValue);
    }

    public VisualFilterConfig(int filterId, float shadow, float highlight,
                              float lightenBlack, float fadeColor, float fade) {
        super(filterId, shadow, highlight, lightenBlack, fadeColor, fade);
    }

    @Deprecated
    public VisualFilterConfig(int filterId, String nativePath) {
        super(filterId, nativePath);
    }

    public VisualFilterConfig(String filterfilePath) {
        super(filterfilePath);
    }

    public VisualFilterConfig(int filterId, int colorValue) {
        super(filterId, colorValue);
    }

    public VisualFilterConfig(int filterId, float[] values) {
        super(filterId, values);
    }

    // This class's field initializers (type and the NaN times) run before this body, so
    // readFromParcel overwrites them and not the reverse. Subclasses instead call super() and then
    // readFromParcel themselves, because their own field initializers would otherwise run after
    // the read and undo it.
    protected VisualFilterConfig(Parcel in) {
        readFromParcel(in);
    }

    // Holds the runtime class name, so a Panorama or ChromaKey reports its nested class name here.
    // It is not written to the Parcel and is recomputed on every construction.
    public String type = getClass().getName();

    // NaN means no range or duration has been set. Every comparison with NaN is false, so build()
    // skips setTimelineRange, and it skips setDuration through the isNaN check, until real values
    // are stored.
    private float mStartTime = Float.NaN;
    private float mEndTime = Float.NaN;
    private float mDuration = Float.NaN;
    // 关键帧数据
    private List<VisualFilterConfigKeyFrame> mKeyFrames;

    // Returns the stored list itself, so changes made by the caller show up in later parcels and
    // copies.
    public List<VisualFilterConfigKeyFrame> getKeyFrames() {
        return mKeyFrames;
    }

    // Stores the caller's list by reference. writeToParcel writes it with writeTypedList, so a
    // null list round-trips as null.
    public void setKeyFrames(List<VisualFilterConfigKeyFrame> keyFrames) {
        mKeyFrames = keyFrames;
    }

    // These overrides only narrow the return type to VisualFilterConfig so calls can be chained;
    // the stored value is whatever the base setter keeps.
    @Override
    public VisualFilterConfig setId(int filterId) {
        super.setId(filterId);
        return this;
    }

    /**
     * 设置默认值
     *
     * @param value 滤镜的参数值
     * @return VisualFilterConfig
     */
    @Override
    public VisualFilterConfig setDefaultValue(float value) {
        super.setDefaultValue(value);
        return this;
    }

    @Override
    public VisualFilterConfig setDefaultValue(int value) {
        super.setDefaultValue(value);
        return this;
    }

    @Override
    public VisualFilterConfig setFeatherX(float featherX) {
        super.setFeatherX(featherX);
        return this;
    }

    /**
     * 设置滤镜的亮度
     */
    @Override
    public VisualFilterConfig setBrightness(float brightness) {
        super.setBrightness(brightness);
        return this;
    }

    /**
     * 设置滤镜的曝光度
     */
    @Override
    public VisualFilterConfig setExposure(float exposure) {
        super.setExposure(exposure);
        return this;
    }

    /**
     * 设置滤镜的对比度
     */
    @Override
    public VisualFilterConfig setContrast(float contrast) {
        super.setContrast(contrast);
        return this;
    }

    /**
     * 设置滤镜的饱和度
     */
    @Override
    public VisualFilterConfig setSaturation(float saturation) {
        super.setSaturation(saturation);
        return this;
    }

    /**
     * 白平衡
     *
     * @param white 白平衡值
     * @return 返回该滤镜配置对象
     * @deprecated 使用 {@link #setTemperature}, {@link #setTint}
     */
    @Override
    @Deprecated
    public VisualFilterConfig setWhiteBalance(float white) {
        super.setWhiteBalance(white);
        return this;
    }

    /**
     * 色温
     */
    @Override
    public VisualFilterConfig setTemperature(float temperature) {
        super.setTemperature(temperature);
        return this;
    }

    /**
     * 色调
     */
    @Override
    public VisualFilterConfig setTint(float tint) {
        super.setTint(tint);
        return this;
    }

    /**
     * 阴影
     *
     * @param shadow 阴影值
     */
    @Override
    public VisualFilterConfig setShadows(float shadow) {
        super.setShadows(shadow);
        return this;
    }

    /**
     * 高光
     *
     * @param highlights 高光值
     */
    @Override
    public VisualFilterConfig setHighlights(float highlights) {
        super.setHighlights(highlights);
        return this;
    }

    /**
     * 锐度
     */
    @Override
    public VisualFilterConfig setSharpen(float sharpen) {
        super.setSharpen(sharpen);
        return this;
    }

    /**
     * 粒效
     *
     * @param graininess 颗粒值
     */
    @Override
    public VisualFilterConfig setGraininess(float graininess) {
        super.setGraininess(graininess);
        return this;
    }

    /**
     * 光感
     *
     * @param lightSensation 光感值
     */
    @Override
    public VisualFilterConfig setLightSensation(float lightSensation) {
        super.setLightSensation(lightSensation);
        return this;
    }

    /**
     * 渐变色卡
     *
     * @param fadeValue 淡化值
     */
    @Override
    public VisualFilterConfig setFade(float fadeValue) {
        super.setFade(fadeValue);
        return this;
    }

    @Override
    public VisualFilterConfig setFilterFilePath(String filterFile) {
        super.setFilterFilePath(filterFile);
        return this;
    }

    @Override
    public void resetParams() {
        // Also drops the key frames. The timeline range and duration are left as they are.
        super.resetParams();
        mKeyFrames = null;
    }

    /**
     * 获取开始时间戳
     */
    public float getStartTime() {
        // NaN until setTimelineRange is called.
        return mStartTime;
    }

    /**
     * 获取结束时间戳
     */
    public float getEndTime() {
        return mEndTime;
    }

    public VisualFilterConfig setTimelineRange(float start, float end) {
        // No check is made here. The pair is stored as given and build() decides whether it is
        // usable.
        mStartTime = start;
        mEndTime = end;
        return this;
    }


    /**
     * 设置持续时间
     */
    public VisualFilterConfig setDuration(float duration) {
        // Stored as given. NaN, the initial value, keeps build() from sending a duration.
        mDuration = duration;
        return this;
    }

    public VisualM.FilterParameters build() {
        // Each call starts a new FilterParameters and fills it from the current fields.
        VisualM.FilterParameters fp = new VisualM.FilterParameters();
        // 公共作用值
        fp.filterType = getId();
        // default is always put as a float here. ChromaKey.build later puts its integer colour
        // under the same key.
        fp.put("default", mDefaultValue);

        // Brightness, contrast, temperature, tint, shadows, highlights and graininess pass through
        // FilterConfigLimit before being stored. Exposure, saturation, vibrance, light sensation,
        // fade, feather and sharpen go in unchanged.
        fp.put("brightness", FilterConfigLimit.getBrightness(mBrightness));
        fp.put("contrast", FilterConfigLimit.getContrast(mContrast));
        fp.put("exposure", mExposure);
        fp.put("saturation", mSaturation);
        fp.put("vibrance", mVibrance);
        fp.put("temperature", FilterConfigLimit.getTemperature(mTemperature));
        fp.put("tint", FilterConfigLimit.getTint(mTintValue));
        fp.put("shadows", FilterConfigLimit.getShadow(mShadowsValue));
        fp.put("highlights", FilterConfigLimit.getHighLight(mHighlightsValue));
        fp.put("graininess", FilterConfigLimit.getGraininess(mGraininess));
        fp.put("lightsensation", mLightSensation);
        fp.put("fadeColor", mFade);
        fp.put("feather", mFeatherX);
        fp.put("sharpen", mSharpenValue);
        // 独有参数
        if (!TextUtils.isEmpty(mFilterFilePath)
                && getId() == FILTER_ID_LOOKUP) {
            // Only a lookup filter with a non-empty path gets lookupfilterpath and the extra
            // setDefaultValue call. For any other id the file path is not sent by this method.
            fp.put("lookupfilterpath", mFilterFilePath);

            fp.setDefaultValue(mDefaultValue);
        }
        // Applied only when end lies after start and start is not negative. Example: start 1.5 and
        // end 4 pass; start 3 with end 3, or a NaN start, fail and no range is set. Both ends go
        // through MiscUtils.s2ms first.
        if (mEndTime > mStartTime && mStartTime >= 0) {
            fp.setTimelineRange(MiscUtils.s2ms(mStartTime), MiscUtils.s2ms(mEndTime));
        }

        // Independent of the range check: a duration is sent whenever it is not NaN, even when no
        // range is applied.
        if (!Float.isNaN(mDuration)) {
            fp.setDuration(MiscUtils.s2ms(mDuration));
        }
        return fp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout, newest first: tag, version, key frames (v6), graininess, light sensation and
        // fade (v5), tint, shadows and highlights (v4), start and end (v3), the integer default
        // (v2), sharpen (v1), then the unversioned block from the id through the file path and
        // feather X. Subclasses append their own fields after this.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeTypedList(mKeyFrames);
        // v5
        dest.writeFloat(mGraininess);
        dest.writeFloat(mLightSensation);
        dest.writeFloat(mFade);
        // v4
        dest.writeFloat(mTintValue);
        dest.writeFloat(mShadowsValue);
        dest.writeFloat(mHighlightsValue);
        // v3
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);
        // v2
        dest.writeInt(mDefaultIntegerValue);
        // v1
        dest.writeFloat(mSharpenValue);

        // v0
        dest.writeInt(mId);
        dest.writeFloat(mBrightness);
        dest.writeFloat(mExposure);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mTemperature);
        dest.writeFloat(mDefaultValue);
        // 后添加额外属性
        dest.writeString(mFilterFilePath);
        dest.writeFloat(mFeatherX);
    }

    protected void readFromParcel(Parcel in) {
        // The position is saved before the tag is read so that data without the tag can be rewound
        // and read as the older layout.
        final int startPos = in.dataPosition();
        final String readTag = in.readString();
        // Example: a parcel written at version 3 carries start, end, the integer default and
        // sharpen after the tag. The v4 to v6 checks fail, so tint, shadows, highlights, the v5
        // values and key frames keep the values they held before the read.
        if (VER_TAG.equals(readTag)) {
            final int ver = in.readInt();
            if (ver >= 6) {
                mKeyFrames = in.createTypedArrayList(VisualFilterConfigKeyFrame.CREATOR);
            }
            if (ver >= 5) {
                mGraininess = in.readFloat();
                mLightSensation = in.readFloat();
                mFade = in.readFloat();
            }
            if (ver >= 4) {
                mTintValue = in.readFloat();
                mShadowsValue = in.readFloat();
                mHighlightsValue = in.readFloat();
            }
            if (ver >= 3) {
                mStartTime = in.readFloat();
                mEndTime = in.readFloat();
            }
            if (ver >= 2) {
                mDefaultIntegerValue = in.readInt();
            }
            if (ver >= 1) {
                mSharpenValue = in.readFloat();
            }
        } else {
            // No tag: the bytes just consumed belong to the older layout, which begins directly
            // with the id, so the position goes back and reading restarts there.
            in.setDataPosition(startPos);
        }

        // Read in every case. The order must match the unversioned block of writeToParcel exactly.
        mId = in.readInt();
        mBrightness = in.readFloat();
        mExposure = in.readFloat();
        mContrast = in.readFloat();
        mSaturation = in.readFloat();
        mTemperature = in.readFloat();
        mDefaultValue = in.readFloat();

        // 后添加额外属性
        mFilterFilePath = in.readString();
        mFeatherX = in.readFloat();
    }

    /**
     * 复制配置
     */
    public VisualFilterConfig copy() {

        // Copies field by field into a plain VisualFilterConfig, so the result is always of the
        // base type whatever the runtime class of this object. Subclasses that need their own type
        // back override copy().
        VisualFilterConfig vf = new VisualFilterConfig();
        vf.mId = mId;
        vf.mDefaultValue = mDefaultValue;
        vf.mBrightness = mBrightness;
        vf.mExposure = mExposure;
        vf.mContrast = mContrast;
        vf.mSaturation = mSaturation;
        vf.mTemperature = mTemperature;
        vf.mSharpenValue = mSharpenValue;
        vf.mFilterFilePath = mFilterFilePath;
        vf.mFeatherX = mFeatherX;
        vf.mDefaultIntegerValue = mDefaultIntegerValue;
        vf.mStartTime = mStartTime;
        vf.mEndTime = mEndTime;
        vf.mTintValue = mTintValue;
        vf.mHighlightsValue = mHighlightsValue;
        vf.mShadowsValue = mShadowsValue;
        vf.mGraininess = mGraininess;
        vf.mLightSensation = mLightSensation;
        vf.mFade = mFade;
        // v6
        if (mKeyFrames != null) {
            // A new list holding the same key frame objects; the frames themselves are shared with
            // the source.
            vf.mKeyFrames = new ArrayList<>(mKeyFrames);
        }
        return vf;
    }

    @Override
    public String toString() {
        return "VisualFilterConfig{" +
                ", super='" + super.toString() + '\'' +
                '}';
    }

    // Rounds each point of the array in place through formatItem. A null element ends in a
    // NullPointerException.
    private static void formatArr(PointF[] pointFArr) {
        for (PointF p : pointFArr) {
            formatItem(p);
        }
    }

    private static void formatItem(PointF p) {
        // new BigDecimal takes the exact binary value of the coordinate, setScale(3, HALF_UP)
        // rounds it to three decimals, and the result is written back into the same PointF.
        // Example: (0.4567, 0.1234) becomes (0.457, 0.123). A NaN or infinite coordinate makes the
        // BigDecimal constructor throw NumberFormatException.
        BigDecimal x = new BigDecimal(p.x);
        BigDecimal y = new BigDecimal(p.y);
        x = x.setScale(3, RoundingMode.HALF_UP);
        y = y.setScale(3, RoundingMode.HALF_UP);
        p.set(x.floatValue(), y.floatValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Always creates the base type. Each nested subclass with fields of its own declares its own
    // CREATOR so those fields are read back.
    public static final Creator<VisualFilterConfig> CREATOR =
            new Creator<VisualFilterConfig>() {
                @Override
                public VisualFilterConfig createFromParcel(Parcel in) {
                    return new VisualFilterConfig(in);
                }

                @Override
                public VisualFilterConfig[] newArray(int size) {
                    return new VisualFilterConfig[size];
                }
            };

    /**
     * 全景滤镜
     */
    public static class Panorama extends VisualFilterConfig {

        /**
         * Panorama view settings: a clamped scale, a viewport aspect ratio and a rotation kept in
         * radians. build() adds them as scale, aspectRatio and viewRotate, and the parcel layout
         * is the base block followed by scale, ratio, rotate x and rotate y.
         */
        private float mScale;

        private float mViewportAspectRatio;

        // 旋转角度（弧度）
        private final PointF mRotate = new PointF();

        /**
         * setScale(1.0f, 1.0f) gives scale 1 and ratio 1 as starting values, both inside the
         * clamps.
         */
        public Panorama() {
            super(FILTER_ID_PANORAMA);
            setScale(1.0f, 1.0f);
        }

        Panorama(Parcel in) {
            // this() sets the panorama id and the default scale first; readFromParcel then
            // replaces all of them, including the id from the base block.
            this();
            readFromParcel(in);
        }

        public float getScale() {
            return mScale;
        }

        public float getViewportAspectRatio() {
            return mViewportAspectRatio;
        }

        /**
         * 设置缩放与视口宽高比
         *
         * @param scale               缩放，范围[0.8, 10]
         * @param viewportAspectRatio 视口宽高比，最小 0.001
         */
        public Panorama setScale(float scale, float viewportAspectRatio) {
            // The scale is clamped to [0.8, 10]; the ratio is clamped only from below. Example:
            // setScale(12, 0) stores 10 and 0.001, and setScale(0.5, 1.78) stores 0.8 and 1.78.
            mScale = Math.max(0.8f, Math.min(10.0f, scale));
            mViewportAspectRatio = Math.max(0.001f, viewportAspectRatio);
            return this;
        }

        public float getRotateX() {
            // The stored value is in radians; the getters convert it back to degrees on every
            // call.
            return EditorUtils.radiansToDegrees(mRotate.x);
        }

        public float getRotateY() {
            return EditorUtils.radiansToDegrees(mRotate.y);
        }

        /**
         * 设置旋转角度
         *
         * @param x 角度，范围[-180, 180]
         * @param y 角度，范围[-180, 180]
         */
        public Panorama setRotate(float x, float y) {
            // Degrees are clamped to [-180, 180] before conversion, so setRotate(200, -90) stores
            // the radian values for 180 and -90.
            float degreesX = Math.min(180.0f, Math.max(-180.0f, x));
            float degreesY = Math.min(180.0f, Math.max(-180.0f, y));
            mRotate.set(EditorUtils.degreesToRadians(degreesX), EditorUtils.degreesToRadians(degreesY));
            return this;
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters fp = super.build();
            // viewRotate receives the PointF field itself, which holds radians, not degrees.
            fp.put("viewRotate", mRotate);
            fp.put("aspectRatio", mViewportAspectRatio);
            fp.put("scale", mScale);
            return fp;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            // The order after the base block matches writeToParcel: scale, ratio, rotate x, rotate
            // y. The values are not clamped again on read.
            mScale = in.readFloat();
            mViewportAspectRatio = in.readFloat();
            mRotate.x = in.readFloat();
            mRotate.y = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(mScale);
            dest.writeFloat(mViewportAspectRatio);
            dest.writeFloat(mRotate.x);
            dest.writeFloat(mRotate.y);
        }

        @Override
        public Panorama copy() {
            // Copies through a Parcel round trip, so every field written by writeToParcel, key
            // frames included, reaches the copy. recycle hands the Parcel back once the copy has
            // been read.
            Parcel dest = Parcel.obtain();
            writeToParcel(dest, 0);
            dest.setDataPosition(0);
            Panorama copy = new Panorama(dest);
            dest.recycle();
            return copy;
        }

        public static final Creator<Panorama> CREATOR =
                new Creator<Panorama>() {
                    @Override
                    public Panorama createFromParcel(Parcel in) {
                        return new Panorama(in);
                    }

                    @Override
                    public Panorama[] newArray(int size) {
                        return new Panorama[size];
                    }
                };
    }


    /**
     * 像素化{@link #FILTER_ID_PIXELATE}<br>
     */
    public static class Pixelate extends VisualFilterConfig {

        /**
         * Kept as 0 or 1 because build() sends it as an int under strip and the parcel stores it
         * with writeInt; setStrip maps any boolean to one of these two values.
         */
        private int strip = 0;

        public Pixelate() {
            super(VisualFilterConfig.FILTER_ID_PIXELATE);
        }

        /**
         * 像素化
         *
         * @param strip 是否启用 strip 模式
         */
        public Pixelate(boolean strip) {
            super(VisualFilterConfig.FILTER_ID_PIXELATE);
            setStrip(strip);
        }

        public void setStrip(boolean strip) {
            if (strip) {
                this.strip = 1;
            } else {
                this.strip = 0;
            }
        }

        public boolean isStrip() {
            // Only 1 counts as true. A parcel carrying any other value reads as false here, while
            // build() still sends that value unchanged.
            return strip == 1;
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters fp = super.build();
            fp.put("strip", strip);
            return fp;
        }

        Pixelate(Parcel in) {
            // super() and then readFromParcel, so the strip initializer has already run and the
            // value read from the Parcel stays.
            super();
            readFromParcel(in);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            // A single int after the base block, matching writeToParcel.
            strip = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(strip);
        }

        @Override
        public Pixelate copy() {
            // The same Parcel round trip as Panorama.copy, so strip and every base field carry
            // over.
            Parcel dest = Parcel.obtain();
            writeToParcel(dest, 0);
            dest.setDataPosition(0);
            Pixelate copy = new Pixelate(dest);
            dest.recycle();
            return copy;
        }

        public static final Creator<Pixelate> CREATOR =
                new Creator<Pixelate>() {
                    @Override
                    public Pixelate createFromParcel(Parcel in) {
                        return new Pixelate(in);
                    }

                    @Override
                    public Pixelate[] newArray(int size) {
                        return new Pixelate[size];
                    }
                };
    }

    // Collects brush strokes (tracks) and railing point lists for an image of the given width and
    // height, and build() packs them into a byte array under resourceData together with the mask
    // image path. Tracks are opened with startTrack and extended with trackTo, so the order of
    // calls decides which points share a stroke.
    public static class Liquify extends VisualFilterConfig {
        /**
         * Every stroke started so far, in order. Each Track holds its own Pencil and point list.
         */
        private List<Track> mTrackList = new ArrayList<>();

        /**
         * Each entry is a separate list made from one appendRailing call. The PointF objects
         * inside are the caller's own.
         */
        private List<List<PointF>> mRailingList = new ArrayList<>();
        private String mMaskImagePath;
        /**
         * Pixel size of the target. getMaskRecommendSize and the build() header read it.
         */
        private int mWidth, mHeight;

        public Liquify(int width, int height) {
            super(VisualM.FILTER_TYPE_LIQUIFY);
            mWidth = width;
            mHeight = height;
        }

        public void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * Scales the longer side down to at most 1000 and keeps the aspect ratio, rounding up.
         * Example: 4000×3000 gives scale 0.25 and 1000×750, while 800×600 gives scale 1 and keeps
         * its size. With both sides 0 the scale is 0/0, which is NaN, and the int casts yield 0×0.
         */
        public BaseVirtual.Size getMaskRecommendSize() {
            final float scale = Math.min(1000, Math.max(mWidth, mHeight)) / (float) Math.max(mWidth, mHeight);
            return new BaseVirtual.Size((int) Math.ceil(mWidth * scale), (int) Math.ceil(mHeight * scale));
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public Liquify setMaskImagePath(String path) {
            mMaskImagePath = path;
            return this;
        }

        public String getMaskImagePath() {
            return mMaskImagePath;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Liquify startTrack(Pencil pencil, PointF pt) {
            return startTrack(pencil, pt.x, pt.y);
        }

        @SuppressWarnings({"SameParameterValue", "UnusedReturnValue"})
        public Liquify startTrack(Pencil pencil, float x, float y) {

            // A null pencil becomes Pencil(10), with radius 10 and the default hardness, intensity
            // and step ratio. Any other pencil is copied through the copy constructor.
            if (pencil == null) {
                pencil = new Pencil(10);
            } else {
                pencil = new Pencil(pencil);
            }

            // A current stroke with fewer than two points is reused instead of opening a new one:
            // its pencil is replaced and the point appended. Example: startTrack(A) then
            // startTrack(B) yields one track [A, B] drawn with B's pencil; a third startTrack(C)
            // sees two points and opens a new track.
            if (mCurrentTrack != null && mCurrentTrack.points.size() < 2) {
                mCurrentTrack.pencil = pencil;
            } else {
                mCurrentTrack = new Track();
                mTrackList.add(mCurrentTrack);
                mCurrentTrack.pencil = pencil;
            }
            mCurrentTrack.points.add(new PointF(x, y));
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Liquify trackTo(PointF pt) {
            return trackTo(pt.x, pt.y);
        }

        public Liquify trackTo(float to_x, float to_y) {
            // trackTo needs a current stroke; before the first startTrack it throws
            // IllegalStateException.
            if (mCurrentTrack == null) {
                throw new IllegalStateException("Please call startTrack first.");
            }
            mCurrentTrack.points.add(new PointF(to_x, to_y));
            return this;
        }

        public Liquify appendRailing(List<PointF> railingList) {
            // A non-empty list is copied and added as one more railing. A null or empty list
            // clears all railings instead of adding nothing.
            if (null != railingList && railingList.size() > 0) {
                List<PointF> newRailing = new ArrayList<>(railingList);
                mRailingList.add(newRailing);
            } else {
                mRailingList.clear();
            }
            return this;
        }

        public Liquify resetRailing() {
            mRailingList.clear();
            return this;
        }

        /**
         * Drops all tracks and railings. Width, height and the mask path stay as they are.
         */
        public Liquify reset() {
            mTrackList.clear();
            mRailingList.clear();
            return this;
        }

        /**
         * The stroke that trackTo extends and that startTrack may reuse; only startTrack assigns
         * it.
         */
        private Track mCurrentTrack;

        /**
         * One stroke: the pencil it was drawn with and its points in drawing order.
         */
        private static class Track {

            Pencil pencil;

            List<PointF> points = new ArrayList<>();

            private Track() {
            }

            private void writePencilToParcel(Pencil pencil, ParcelEx dest) {
                // Four floats in fixed order: radius, hardness, intensity, step ratio.
                dest.writeFloat(pencil.radius);
                dest.writeFloat(pencil.hardness);
                dest.writeFloat(pencil.intensity);
                dest.writeFloat(pencil.stepRatio);
            }

            /**
             * Layout per track: the four pencil floats, the point count, then x and y for each
             * point. A track without a pencil is given Pencil(10) here, which also changes the
             * track itself.
             */
            private void writeToParcel(ParcelEx dest) {
                if (pencil == null) {
                    pencil = new Pencil(10);
                }
                writePencilToParcel(pencil, dest);
                int size = points.size();
                dest.writeInt(size);
                for (PointF pt : points) {
                    dest.writeFloat(pt.x);
                    dest.writeFloat(pt.y);
                }
            }

        }

        /**
         * 待处理画笔数据
         */
        public static class Pencil {

            /**
             * 半径
             */
            public final float radius;
            /**
             * 硬度
             */
            public final float hardness;
            /**
             * 强度
             */
            public final float intensity;

            /**
             * 每次移动的步长比例，范围[0.01, 1]
             */
            public final float stepRatio;

            /**
             * Only stepRatio is clamped, to [0.01, 1]; radius, hardness and intensity are stored
             * as given. Example: stepRatio 0 becomes 0.01 and 5 becomes 1.
             */
            public Pencil(float radius, float maskHardness, float maskIntensity, float stepRatio) {
                this.radius = radius;
                this.hardness = maskHardness;
                this.intensity = maskIntensity;
                this.stepRatio = Math.min(1.0f, Math.max(0.01f, stepRatio));
            }

            /**
             * 使用默认参数。
             *
             * @see #Pencil(float, float, float, float)
             */
            public Pencil(float radius) {
                // Defaults: hardness 0.1, intensity 0.1, step ratio 0.2.
                this(radius, 0.1f, 0.1f, 0.2f);
            }

            public Pencil(Pencil pencil) {
                // Copies all four values directly. The source already holds a clamped step ratio,
                // so no clamp is repeated.
                this.radius = pencil.radius;
                this.hardness = pencil.hardness;
                this.intensity = pencil.intensity;
                this.stepRatio = pencil.stepRatio;
            }

            /**
             * Goes through the four-argument constructor, which clamps stepRatio again; for a
             * value already in range this changes nothing.
             */
            public Pencil copy() {
                return new Pencil(radius, hardness, intensity, stepRatio);
            }
        }

        private static final int MAXIMUM_MAPPED = 1000;

        @Override
        public Liquify copy() {
            // Rebuilds the strokes through startTrack and trackTo with copied pencils and
            // deep-copies each railing point; tracks with no points are skipped. The copy's
            // current-track reference ends at its last rebuilt stroke.
            Liquify copy = new Liquify(mWidth, mHeight);
            copy.mMaskImagePath = mMaskImagePath;
            for (Track track : mTrackList) {
                List<PointF> points = track.points;
                if (points.size() > 0) {
                    copy.startTrack(track.pencil.copy(), points.get(0));
                    for (int i = 1; i < points.size(); i++) {
                        copy.trackTo(points.get(i));
                    }
                }
            }
            for (List<PointF> railing : mRailingList) {
                // New PointF objects, so the copy's railings share no points with this instance;
                // appendRailing then copies the list once more.
                List<PointF> newRailing = new ArrayList<>();
                for (PointF point : railing) {
                    PointF newPoint = new PointF();
                    newPoint.set(point);
                    newRailing.add(newPoint);
                }
                copy.appendRailing(newRailing);
            }
            return copy;
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters fp = super.build();
            // The mask path is put even when it is null.
            fp.put("path_resource", mMaskImagePath);
            ParcelEx dest = ParcelEx.obtain();
            try {
                // The leading int starts from hashCode() plus the two list sizes, then ORs in the
                // hash codes of each stroke's first point and pencil and of each railing list.
                // With OR, bits once set stay set, so adding strokes can only keep or raise the
                // set bits.
                int hash = hashCode() + mTrackList.size() + mRailingList.size();
                if (mTrackList.size() > 0) {
                    for (Track track : mTrackList) {
                        if (track.points.size() > 0) {
                            hash |= track.points.get(0).hashCode() | track.pencil.hashCode();
                        }
                    }
                }
                if (mRailingList.size() > 0) {
                    for (List<PointF> railing : mRailingList) {
                        hash |= railing.hashCode();
                    }
                }
                // -1 and Integer.MAX_VALUE are replaced by the hash of a random UUID before
                // writing; any other value is written as computed.
                dest.writeInt(hash == -1 || hash == Integer.MAX_VALUE ? UUID.randomUUID().hashCode() : hash);
                // writeInt can be chained here. After width and height come the track count and
                // each track's block, then the railing count and, for each railing, its size
                // followed by every point through writeValue.
                dest.writeInt(mWidth).writeInt(mHeight);
                int size = mTrackList.size();
                dest.writeInt(size);
                for (Track track : mTrackList) {
                    track.writeToParcel(dest);
                }
                int rSize = mRailingList.size();
                dest.writeInt(rSize);
                for (List<PointF> railing : mRailingList) {
                    int rListSize = railing.size();
                    dest.writeInt(rListSize);
                    for (PointF point : railing) {
                        dest.writeValue(point);
                    }
                }
                // marshall() takes the bytes written so far; the finally block recycles the
                // ParcelEx even when writing throws.
                fp.put("resourceData", dest.marshall());
            } finally {
                dest.recycle();
            }
            return fp;
        }
    }

    /**
     * 自动抠像
     */
    public static class AutoKeying extends VisualFilterConfig {
        /**
         * Only fixes the id to VisualM.FILTER_TYPE_AUTO_KEYING. Everything else, copy() included,
         * is inherited from VisualFilterConfig.
         */
        public AutoKeying() {
            super(VisualM.FILTER_TYPE_AUTO_KEYING);
        }
    }

    /**
     * 抠像滤镜
     */
    public static class ChromaKey extends VisualFilterConfig {

        /**
         * Colour keying with three modes. The key colour lives in the inherited integer default
         * value, two threshold fields change meaning with the mode, and setMode also picks the
         * filter id. build() translates the thresholds per mode, and the parcel appends a tagged,
         * versioned block after the base block.
         */
        public static final int CHROMA_MODE1 = 1;

        public static final int CHROMA_MODE2 = 2;

        /**
         * @see #setThreshold
         * @see #setShadow
         */
        public static final int CHROMA_MODE3 = 3;

        /**
         * 设置该滤镜配置对象
         *
         * @param colorValue 抠取颜色值
         * @see #setColor(int)
         */
        public ChromaKey(int colorValue) {
            // The constructor call gives the mode-1 id; setColor stores the colour through the int
            // overload of setDefaultValue.
            super(VisualM.FILTER_TYPE_CHROMA_KEY);
            setColor(colorValue);
        }

        /**
         * 滤镜 id 由 {@link #setMode(int)} 决定，此处不做修改
         */
        @Override
        public VisualFilterConfig setId(int filterId) {
            // Ignores the requested id, so only setMode, which calls super.setId directly, decides
            // it.
            return this;
        }

        ChromaKey(Parcel in) {
            // super() and then readFromParcel, so the mode and NaN threshold initializers have
            // already run when the read replaces them.
            super();
            readFromParcel(in);
        }

        /**
         * NaN means not set; build() leaves out any key whose threshold is still NaN.
         */
        private float mThreshold1 = Float.NaN;

        private float mThreshold2 = Float.NaN;
        private int mMode = ChromaKey.CHROMA_MODE1;

        /**
         * 设置抠图颜色
         *
         * @param color 抠取颜色值
         */
        public ChromaKey setColor(int color) {
            setDefaultValue(color);
            return this;
        }

        /**
         * Read from the inherited integer default value that setColor wrote.
         */
        public int getColor() {
            return getDefaultIntegerValue();
        }

        public ChromaKey setMode(int mode) {
            // Any mode outside 1 to 3 falls back to mode 1 with the mode-1 id. Mode 3 selects
            // VisualM.FILTER_TYPE_CHROMA_KEY_2, and modes 1 and 2 use
            // VisualM.FILTER_TYPE_CHROMA_KEY. Example: setMode(7) stores mode 1.
            if (mode < CHROMA_MODE1 || mode > CHROMA_MODE3) {
                mode = CHROMA_MODE1;
                super.setId(VisualM.FILTER_TYPE_CHROMA_KEY);
            } else {
                if (mode == 3) {
                    super.setId(VisualM.FILTER_TYPE_CHROMA_KEY_2);
                } else {
                    super.setId(VisualM.FILTER_TYPE_CHROMA_KEY);
                }
            }
            mMode = mode;
            return this;
        }

        public ChromaKey setMode(int mode, float threshold_or_edgeSize, float threshold2) {
            // Mode first, then both thresholds. The first value goes through setThresholdLower and
            // is therefore halved even in mode 3, where setThreshold would store it unhalved.
            setMode(mode);
            setThresholdLower(threshold_or_edgeSize);
            setThresholdUpper(threshold2);
            return this;
        }

        public int getMode() {
            return mMode;
        }

        public ChromaKey setThresholdLower(float threshold_or_edgeSize) {
            // Stored halved and doubled again by the getter. Example: 0.6 is kept as 0.3, build()
            // sends 0.3 as thresholdLower in modes 1 and 2, and getThresholdLower returns 0.6.
            this.mThreshold1 = threshold_or_edgeSize * 0.5f;
            return this;
        }

        public float getThresholdLower() {
            return this.mThreshold1 * 2f;
        }


        public ChromaKey setThresholdUpper(float threshold2) {
            this.mThreshold2 = threshold2;
            return this;
        }

        public float getThresholdUpper() {
            return this.mThreshold2;
        }

        /**
         * @see #CHROMA_MODE3
         */
        @SuppressWarnings("SameParameterValue")
        public ChromaKey setThreshold(float threshold) {
            // Writes the same field as setThresholdLower, but unhalved, so whichever of the two
            // runs last wins.
            this.mThreshold1 = threshold;
            return this;
        }

        public float getThreshold() {
            return this.mThreshold1;
        }

        /**
         * 阴影程度。
         */
        @SuppressWarnings("SameParameterValue")
        public ChromaKey setShadow(float shadowStrengthLevel) {
            // Shares mThreshold2 with setThresholdUpper.
            this.mThreshold2 = shadowStrengthLevel;
            return this;
        }

        public float getShadow() {
            return this.mThreshold2;
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters fp = super.build();
            // Mode 1 always sends edgeSize 0 and maps the thresholds to thresholdLower and
            // thresholdUpper. Mode 2 sends mThreshold1 as thresholdLower and mThreshold2 as
            // edgeSize.
            if (mMode == CHROMA_MODE1) {
                fp.put("edgeSize", 0f);
                if (!Float.isNaN(mThreshold1)) {
                    fp.put("thresholdLower", mThreshold1);
                }
                if (!Float.isNaN(mThreshold2)) {
                    fp.put("thresholdUpper", mThreshold2);
                }
            } else if (mMode == CHROMA_MODE2) {
                if (!Float.isNaN(mThreshold1)) {
                    fp.put("thresholdLower",
                        mThreshold1);
                }
                if (!Float.isNaN(mThreshold2)) {
                    fp.put("edgeSize",
                        mThreshold2);
                }
            } else if (mMode == CHROMA_MODE3) {
                // Mode 3 scales both values. Example: setThreshold(0.5) and setShadow(1) send
                // threshold 0.2 and smoothing 0.13, and a threshold of exactly 0 forces smoothing
                // to 0. With the threshold still NaN, the equality test is false and smoothing is
                // shadow × 0.13.
                if (!Float.isNaN(mThreshold1)) {
                    fp.put("threshold",
                            mThreshold1 * 0.4f);
                }
                if (!Float.isNaN(mThreshold2)) {
                    fp.put("smoothing",
                            mThreshold1 == 0f ? 0f : mThreshold2 * 0.13f);
                }
            }
            // Overwrites the float default from super.build() with the integer colour, for either
            // chroma id.
            if (getId() == VisualM.FILTER_TYPE_CHROMA_KEY || getId() == VisualM.FILTER_TYPE_CHROMA_KEY_2) {
                fp.put("default", mDefaultIntegerValue);
            }
            fp.appendFlag(0x01, 0x0E);
            return fp;
        }


        /**
         * Tag for this subclass's block after the base block; its presence is how readFromParcel
         * tells the versioned layout from the older one.
         */
        private static final String VER_TAG = "210129VisualFilter" + "." + "ChromaKey";
        private static final int VER = 1;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Layout after the base block: tag, version, mode, mThreshold2, then mThreshold1.
            // mThreshold1 comes last and is read in both layouts; the older layout held only that
            // float.
            dest.writeString(VER_TAG);
            dest.writeInt(VER);
            // v1
            dest.writeInt(mMode);
            dest.writeFloat(mThreshold2);
            dest.writeFloat(mThreshold1);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            // Saved so that a missing tag can be rewound. The older layout then yields only
            // mThreshold1, while mode and mThreshold2 keep their initial values, mode 1 and NaN.
            int startDataPos = in.dataPosition();
            String readTag = in.readString();
            if (VER_TAG.equals(readTag)) {
                int ver = in.readInt();
                if (ver >= 1) {
                    mMode = in.readInt();
                    mThreshold2 = in.readFloat();
                }
            } else {
                in.setDataPosition(startDataPos);
            }
            mThreshold1 = in.readFloat();
        }

        @Override
        public ChromaKey copy() {
            // Builds a new instance from the colour and copies the raw threshold fields directly,
            // bypassing the halving in setThresholdLower. Base tone values, timeline and key
            // frames of this instance are not carried over.
            ChromaKey chromaKey = new ChromaKey(getColor());
            chromaKey.mThreshold1 = mThreshold1;
            chromaKey.mThreshold2 = mThreshold2;
            // setMode also takes the mode's filter id (65570 for mode 3).
            chromaKey.setMode(mMode);
            return chromaKey;
        }

        public static final Creator<ChromaKey> CREATOR =
                new Creator<ChromaKey>() {
                    @Override
                    public ChromaKey createFromParcel(Parcel in) {
                        return new ChromaKey(in);
                    }

                    @Override
                    public ChromaKey[] newArray(int size) {
                        return new ChromaKey[size];
                    }
                };
    }

    /**
     * 美颜滤镜
     */
    public static class SkinBeauty extends VisualFilterConfig {

        /**
         * 美白强度
         */
        private float mWhitening = Float.NaN;
        /**
         * 红润度
         */
        private float mRuddy = Float.NaN;

        /**
         * 美颜细节
         */
        private float mDetail = Float.NaN;

        /**
         * 美肤默认值
         */
        public SkinBeauty() {
            // Beauty filter: the strength lives in the inherited float default value, and
            // whitening, ruddiness and detail stay NaN until set, which keeps them out of build().
            // This constructor starts with strength 0.6 and whitening 0.3.
            this(0.6f);
            setWhitening(0.3f);
        }

        /**
         * 美肤滤镜
         *
         * @param value 美颜强度
         */
        public SkinBeauty(float value) {
            super(FILTER_ID_BEAUTIFY);
            // The strength goes into the float default value, which super.build() sends under
            // default.
            setBeauty(value);
        }

        SkinBeauty(Parcel in) {
            // super() and then readFromParcel, so the NaN initializers have run before the read
            // replaces them.
            super();
            readFromParcel(in);
        }

        /**
         * 设置美颜强度
         *
         * @param value 美颜强度
         */
        public SkinBeauty setBeauty(float value) {
            setDefaultValue(value);
            return this;
        }

        /**
         * 获取美颜强度
         */
        public float getBeauty() {
            // The strength is the inherited float default value.
            return getDefaultValue();
        }

        /**
         * 美颜细节
         */
        public SkinBeauty setBeautyDetail(float detail) {
            mDetail = detail;
            return this;
        }

        public float getBeautyDetail() {
            return mDetail;
        }

        /**
         * 美白强度
         */
        public float getWhitening() {
            return mWhitening;
        }

        /**
         * 美白强度
         *
         * @param whitening 美白强度
         */
        public SkinBeauty setWhitening(float whitening) {
            this.mWhitening = whitening;
            return this;
        }

        /**
         * 红润度
         *
         * @param ruddy 红润度
         */
        public SkinBeauty setRuddy(float ruddy) {
            mRuddy = ruddy;
            return this;
        }

        /**
         * {@link #setRuddy(float)}
         */
        public float getRuddy() {
            return mRuddy;
        }

        /**
         * 复制设置给当前对象
         */
        public SkinBeauty copyValue(SkinBeauty sourceValue) {
            // The id goes through the filtering setId below, so a source id outside the two
            // accepted values is not copied.
            setId(sourceValue.getId());
            setBeauty(sourceValue.getBeauty());
            setRuddy(sourceValue.getRuddy());
            setWhitening(sourceValue.getWhitening());
            setBeautyDetail(sourceValue.getBeautyDetail());
            return this;
        }

        @Override
        public SkinBeauty setId(int id) {
            // Only FILTER_ID_BEAUTIFY and 65550 are accepted; any other id returns this unchanged.
            if (id != VisualFilterConfig.FILTER_ID_BEAUTIFY
                    && id != 65550) {
                return this;
            }
            return (SkinBeauty) super.setId(id);
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters fp = super.build();
            // Each extra key is sent only once its value is no longer NaN.
            if (!Float.isNaN(mWhitening)) {
                fp.put("whitening", mWhitening);
            }
            if (!Float.isNaN(mRuddy)) {
                fp.put("ruddy", mRuddy);
            }
            if (!Float.isNaN(mDetail)) {
                fp.put("detail", mDetail);
            }
            return fp;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Three floats after the base block, NaN included, so unset values stay unset after a
            // round trip.
            dest.writeFloat(mWhitening);
            dest.writeFloat(mRuddy);
            dest.writeFloat(mDetail);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            mWhitening = in.readFloat();
            mRuddy = in.readFloat();
            mDetail = in.readFloat();
        }

        @Override
        public SkinBeauty copy() {
            // new SkinBeauty(float) sets only the strength; the id and the three extras are copied
            // after it, the extras directly so NaN stays NaN. Base tone values, timeline and key
            // frames do not come along.
            SkinBeauty beauty = new SkinBeauty(getBeauty());
            beauty.setId(getId());
            beauty.mWhitening = mWhitening;
            beauty.mRuddy = mRuddy;
            beauty.mDetail = mDetail;
            return beauty;
        }

        public static final Creator<SkinBeauty> CREATOR =
                new Creator<SkinBeauty>() {
                    @Override
                    public SkinBeauty createFromParcel(Parcel in) {
                        return new SkinBeauty(in);
                    }

                    @Override
                    public SkinBeauty[] newArray(int size) {
                        return new SkinBeauty[size];
                    }
                };

    }

    /**
     * 脸型调整滤镜
     */
    public static class FaceAdjustment extends VisualFilterConfig {
        /**
         * 拉伸定点数量
         */
        private static final int POINT_COUNT = 11;

        /**
         * Face reshaping with two strengths and a point array. setFacePoints keeps the array at 11
         * or more entries, and build() sends every entry as location0, location1 and so on.
         */
        private float mFaceLift;

        private float mBigEyes;

        private PointF[] mFacePoints;

        /**
         * 脸型调整
         * <p>
         * 定点数据通过{@link #setFacePoints(PointF[])}设置
         */
        public FaceAdjustment() {
            // Id 65566 is set through the base constructor; setFacePoints(null) then gives the 11
            // default points.
            super(65566);
            setFacePoints(null);
        }

        FaceAdjustment(Parcel in) {
            super();
            readFromParcel(in);
        }

        /**
         * 提升脸
         */
        public FaceAdjustment setFaceLift(float faceLift) {
            this.mFaceLift = faceLift;
            return this;
        }

        /**
         * 大眼
         */
        public FaceAdjustment setBigEyes(float bigEyes) {
            this.mBigEyes = bigEyes;
            return this;
        }

        public float getFaceLift() {
            return mFaceLift;
        }

        public float getBigEyes() {
            return mBigEyes;
        }

        public PointF[] getFacePoints() {
            return mFacePoints;
        }

        /**
         * 设置定点数组数据<br>
         * 为null或少于11个时，使用11个空点
         *
         * @param facePoints 定点数组
         */
        public FaceAdjustment setFacePoints(PointF[] facePoints) {
            // Null, or fewer than 11 points, gives 11 entries that all refer to one new PointF at
            // (0, 0), so changing one of them through getFacePoints changes them all. A longer
            // array is kept whole: 14 points give location0 to location13.
            if (facePoints == null || facePoints.length < POINT_COUNT) {
                mFacePoints = new PointF[POINT_COUNT];
                Arrays.fill(mFacePoints, new PointF());
            } else {
                // Arrays.copyOf copies the references, so formatArr rounds the caller's PointF
                // objects in place as well as this array's.
                mFacePoints = Arrays.copyOf(facePoints, facePoints.length);
                formatArr(mFacePoints);
            }
            return this;
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters fp = super.build();
            fp.put("faceLift", mFaceLift);
            fp.put("bigeyes", mBigEyes);
            for (int i = 0; i < mFacePoints.length; i++) {
                fp.put("location" + i,
                        mFacePoints[i]);
            }
            return fp;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Two floats, then the typed array; readFromParcel reads the same three in order.
            dest.writeFloat(mFaceLift);
            dest.writeFloat(mBigEyes);
            dest.writeTypedArray(mFacePoints, flags);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            mFaceLift = in.readFloat();
            mBigEyes = in.readFloat();
            mFacePoints = in.createTypedArray(PointF.CREATOR);
        }

        /**
         * 复制数据<br>
         * 滤镜数据部分不复制
         */
        @Override
        public FaceAdjustment copy() {
            FaceAdjustment filterConfig = new FaceAdjustment();
            filterConfig.mFaceLift = mFaceLift;
            filterConfig.mBigEyes = mBigEyes;
            // setFacePoints rounds again and shares the PointF objects with this instance; only
            // the array is new.
            filterConfig.setFacePoints(mFacePoints);
            return filterConfig;
        }

        /**
         * 将FaceAdjustment对象的值设置给自己,滤镜数据部分不复制
         */
        public FaceAdjustment copyValue(FaceAdjustment sourceValue) {
            // Only the three face values change; the id and base fields of this object stay as
            // they were.
            this.mFaceLift = sourceValue.mFaceLift;
            this.mBigEyes = sourceValue.mBigEyes;
            setFacePoints(sourceValue.mFacePoints);
            return this;
        }

        public static final Creator<FaceAdjustment> CREATOR =
                new Creator<FaceAdjustment>() {
                    @Override
                    public FaceAdjustment createFromParcel(Parcel in) {
                        return new FaceAdjustment(in);
                    }

                    @Override
                    public FaceAdjustment[] newArray(int size) {
                        return new FaceAdjustment[size];
                    }
                };

        @Override
        public String toString() {
            return "FaceAdjustment{" +
                    " hash=" + hashCode() +
                    ", mFaceLift=" + mFaceLift +
                    ", mBigEyes=" + mBigEyes +
                    ", mFacePoints=" + Arrays.toString(mFacePoints) +
                    '}';
        }
    }

    /**
     * 脸型调整滤镜（扩展）
     */
    public static class FaceAdjustmentExtra extends VisualFilterConfig {
        /**
         * Holds face landmark points and many shaping strengths. Points given through the public
         * setFacePoints are converted by fixPos with this aspect ratio into height-normalized,
         * y-flipped coordinates and rounded to three decimals, while copyValue takes already
         * converted points without converting them again.
         */
        private float mAspectRatio;


        private PointF[] mCheekLeftPos, mCheekRightPos;
        private PointF mChinLowerPos;
        private PointF[] mNosePos;
        private PointF[] mEyeLeftPos, mEyeRightPos;
        private PointF[] mLipOuterPos;
        private PointF mLipUpperLowPos, mLipLowerUppPos;// 上唇下缘与下唇上缘

        public PointF[] getCheekLeftPos() {
            return mCheekLeftPos;
        }

        public PointF[] getCheekRightPos() {
            return mCheekRightPos;
        }

        public PointF getChinLowerPos() {
            return mChinLowerPos;
        }

        public PointF[] getNosePos() {
            return mNosePos;
        }

        public PointF[] getEyeLeftPos() {
            return mEyeLeftPos;
        }

        public PointF[] getEyeRightPos() {
            return mEyeRightPos;
        }

        public PointF[] getLipOuterPos() {
            return mLipOuterPos;
        }

        public PointF getLipUpperLowPos() {
            return mLipUpperLowPos;
        }

        public PointF getLipLowerUppPos() {
            return mLipLowerUppPos;
        }

        private float mForehead;// 额头高度
        private float mFaceWidth;
        private float mChinWidth, mChinHeight;
        private float mEyeWidth, mEyeHeight, mEyeSlant;
        private float mEyeDistance;
        private float mNoseWidth, mNoseHeight;
        private float mMouthWidth;//嘴巴大小
        private float mLipUpper, mLipLower;
        private float mSmile;//微笑程度


        public FaceAdjustmentExtra() {
            // Id 65567; all points start null and all strengths 0.
            super(65567);
        }

        FaceAdjustmentExtra(Parcel in) {
            super();
            readFromParcel(in);
        }

        @Override
        public String toString() {
            return "FaceAdjustmentExtra{" +
                    " hash=" + hashCode() +
                    ", mAspectRatio=" + mAspectRatio +
                    ", mCheekLeftPos=" + Arrays.toString(mCheekLeftPos) +
                    ", mCheekRightPos=" + Arrays.toString(mCheekRightPos) +
                    ", mChinLowerPos=" + mChinLowerPos +
                    ", mNosePos=" + Arrays.toString(mNosePos) +
                    ", mEyeLeftPos=" + Arrays.toString(mEyeLeftPos) +
                    ", mEyeRightPos=" + Arrays.toString(mEyeRightPos) +
                    ", mLipOuterPos=" + Arrays.toString(mLipOuterPos) +
                    ", mLipUpperLowPos=" + mLipUpperLowPos +
                    ", mLipLowerUppPos=" + mLipLowerUppPos +
                    ", mForehead=" + mForehead +
                    ", mFaceWidth=" + mFaceWidth +
                    ", mChinWidth=" + mChinWidth +
                    ", mChinHeight=" + mChinHeight +
                    ", mEyeWidth=" + mEyeWidth +
                    ", mEyeHeight=" + mEyeHeight +
                    ", mEyeSlant=" + mEyeSlant +
                    ", mEyeDistance=" + mEyeDistance +
                    ", mNoseWidth=" + mNoseWidth +
                    ", mNoseHeight=" + mNoseHeight +
                    ", mMouthWidth=" + mMouthWidth +
                    ", mLipUpper=" + mLipUpper +
                    ", mLipLower=" + mLipLower +
                    ", mSmile=" + mSmile +
                    '}';
        }

        public FaceAdjustmentExtra setFacePoints(float aspectRatio, PointF[] cheekLeftPos, PointF[] cheekRightPos, PointF chinLowerPos,
                                                 PointF[] nosePos, PointF[] eyeLeftPos, PointF[] eyeRightPos,
                                                 PointF[] lipOuterPos, PointF lipUpperLowPos, PointF lipLowerUppPos) {
            // The public entry converts the points (fix true); copyValue uses the private overload
            // with fix false.
            return setFacePoints(aspectRatio, cheekLeftPos, cheekRightPos, chinLowerPos, nosePos, eyeLeftPos, eyeRightPos,
                    lipOuterPos, lipUpperLowPos, lipLowerUppPos, true);
        }

        private FaceAdjustmentExtra setFacePoints(float aspectRatio, PointF[] cheekLeftPos, PointF[] cheekRightPos, PointF chinLowerPos,
                                                  PointF[] nosePos, PointF[] eyeLeftPos, PointF[] eyeRightPos,
                                                  PointF[] lipOuterPos, PointF lipUpperLowPos, PointF lipLowerUppPos, boolean fix) {
            // The ratio is stored before any point is handled because fixPos reads mAspectRatio.
            this.mAspectRatio = aspectRatio;
            mCheekLeftPos = copyPos(cheekLeftPos, fix);
            mCheekRightPos = copyPos(cheekRightPos, fix);
            mChinLowerPos = fixPos(chinLowerPos, fix, true);
            mNosePos = copyPos(nosePos, fix);
            mEyeLeftPos = copyPos(eyeLeftPos, fix);
            mEyeRightPos = copyPos(eyeRightPos, fix);
            mLipOuterPos = copyPos(lipOuterPos, fix);
            mLipUpperLowPos = fixPos(lipUpperLowPos, fix, true);
            mLipLowerUppPos = fixPos(lipLowerUppPos, fix, true);
            return this;
        }

        /**
         * Null or empty arrays become null. The copy shares PointF objects with the input, so with
         * needFix the caller's points are converted in place; formatArr then rounds them again,
         * which leaves already rounded values unchanged.
         */
        private PointF[] copyPos(PointF[] array, boolean needFix) {
            if (array == null || array.length <= 0) {
                return null;
            }
            PointF[] copy = Arrays.copyOf(array, array.length);
            if (needFix) {
                for (PointF p : copy) {
                    fixPos(p, true, false);
                }
            }
            formatArr(copy);
            return copy;
        }

        /**
         * 按宽高比换算到以高度归一化、y 轴翻转的坐标，并保留三位小数
         */
        private PointF fixPos(PointF p, boolean fixWidth, boolean notSelf) {
            // Single points (notSelf true) are copied first, so the caller's PointF stays
            // untouched; array elements arrive with notSelf false and are changed in place.
            if (p == null) {
                return null;
            }
            if (notSelf) {
                p = new PointF(p.x, p.y);
            }
            // x ends up multiplied by the aspect ratio and y is only flipped, since both are
            // divided by targetHeight. Example: ratio 2 gives 1440 and 720, so (0.5, 0.25) becomes
            // (1.0, 0.75); ratio 0.5 gives 720 and 1440, so it becomes (0.25, 0.75). A ratio of 0
            // makes targetHeight infinite, y turns NaN and formatItem throws.
            if (fixWidth) {
                float targetWidth = 720f;
                float targetHeight = 720f / mAspectRatio;

                if (mAspectRatio >= 1.0f) {
                    targetWidth = 720f * mAspectRatio;
                    targetHeight = 720f;
                }
                p.x = p.x * targetWidth;
                p.y = p.y * targetHeight;
                p.x /= targetHeight;
                p.y /= targetHeight;
                p.y = 1f - p.y;
                formatItem(p);
                return p;
            } else {
                // Without fix the point is only rounded.
                formatItem(p);
                return p;
            }

        }

        /**
         * The strength setters store values as given, with no range check; build() sends each one
         * under its own key.
         */
        public FaceAdjustmentExtra setForehead(float forehead) {
            mForehead = forehead;
            return this;
        }

        public float getFaceWidth() {
            return mFaceWidth;
        }

        public FaceAdjustmentExtra setFaceWidth(float faceWidth) {
            mFaceWidth = faceWidth;
            return this;
        }

        public float getChinWidth() {
            return mChinWidth;
        }

        public FaceAdjustmentExtra setChinWidth(float chinWidth) {
            mChinWidth = chinWidth;
            return this;
        }

        public float getChinHeight() {
            return mChinHeight;
        }

        public FaceAdjustmentExtra setChinHeight(float chinHeight) {
            mChinHeight = chinHeight;
            return this;
        }

        public float getEyeWidth() {
            return mEyeWidth;
        }

        public FaceAdjustmentExtra setEyeWidth(float eyeWidth) {
            mEyeWidth = eyeWidth;
            return this;
        }

        public float getEyeHeight() {
            return mEyeHeight;
        }

        public FaceAdjustmentExtra setEyeHeight(float eyeHeight) {
            mEyeHeight = eyeHeight;
            return this;
        }

        public float getEyeSlant() {
            return mEyeSlant;
        }

        public FaceAdjustmentExtra setEyeSlant(float eyeSlant) {
            mEyeSlant = eyeSlant;
            return this;
        }

        public float getEyeDistance() {
            return mEyeDistance;
        }

        public FaceAdjustmentExtra setEyeDistance(float eyeDistance) {
            mEyeDistance = eyeDistance;
            return this;
        }

        public float getNoseWidth() {
            return mNoseWidth;
        }

        public FaceAdjustmentExtra setNoseWidth(float noseWidth) {
            mNoseWidth = noseWidth;
            return this;
        }

        public float getNoseHeight() {
            return mNoseHeight;
        }

        public FaceAdjustmentExtra setNoseHeight(float noseHeight) {
            mNoseHeight = noseHeight;
            return this;
        }

        public float getMouthWidth() {
            return mMouthWidth;
        }

        public FaceAdjustmentExtra setMouthWidth(float mouthWidth) {
            mMouthWidth = mouthWidth;
            return this;
        }

        public float getLipUpper() {
            return mLipUpper;
        }

        public FaceAdjustmentExtra setLipUpper(float lipUpper) {
            mLipUpper = lipUpper;
            return this;
        }

        public float getLipLower() {
            return mLipLower;
        }

        public FaceAdjustmentExtra setLipLower(float lipLower) {
            mLipLower = lipLower;
            return this;
        }

        public float getSmile() {
            return mSmile;
        }

        public FaceAdjustmentExtra setSmile(float smile) {
            mSmile = smile;
            return this;
        }

        @Override
        public VisualM.FilterParameters build() {
            VisualM.FilterParameters fp = super.build();
            // Arrays and single points go in as stored and are null when never set or when given
            // empty.
            fp.put("aspectRatioFAE", mAspectRatio);
            fp.put("p_cheekLeft", mCheekLeftPos);
            fp.put("p_cheekRight", mCheekRightPos);
            fp.put("p_chinLower", mChinLowerPos);
            fp.put("p_nose", mNosePos);
            fp.put("p_eyeLeft", mEyeLeftPos);
            fp.put("p_eyeRight", mEyeRightPos);
            fp.put("p_lipOuter", mLipOuterPos);
            fp.put("p_lipUpperLow", mLipUpperLowPos);
            fp.put("p_lipLowerUpp", mLipLowerUppPos);
            fp.put("forehead", mForehead);
            fp.put("faceWidth", mFaceWidth);
            fp.put("chinWidth", mChinWidth);
            fp.put("chinHeight", mChinHeight);
            fp.put("eyeWidth", mEyeWidth);
            fp.put("eyeHeight", mEyeHeight);
            fp.put("eyeSlant", mEyeSlant);
            fp.put("eyeDistance", mEyeDistance);
            fp.put("noseWidth", mNoseWidth);
            fp.put("noseHeight", mNoseHeight);
            fp.put("mouthWidth", mMouthWidth);
            fp.put("lipUpper", mLipUpper);
            fp.put("lipLower", mLipLower);
            fp.put("smile", mSmile);
            return fp;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            // Read order mirrors writeToParcel: nine point entries, the fourteen strengths, and
            // the aspect ratio last.
            mCheekLeftPos = in.createTypedArray(PointF.CREATOR);
            mCheekRightPos = in.createTypedArray(PointF.CREATOR);
            // Single points use readParcelable with PointF's class loader and come back null when
            // writeParcelable was given null.
            mChinLowerPos = in.readParcelable(PointF.class.getClassLoader());
            mNosePos = in.createTypedArray(PointF.CREATOR);
            mEyeLeftPos = in.createTypedArray(PointF.CREATOR);
            mEyeRightPos = in.createTypedArray(PointF.CREATOR);
            mLipOuterPos = in.createTypedArray(PointF.CREATOR);
            mLipUpperLowPos = in.readParcelable(PointF.class.getClassLoader());
            mLipLowerUppPos = in.readParcelable(PointF.class.getClassLoader());
            mForehead = in.readFloat();
            mFaceWidth = in.readFloat();
            mChinWidth = in.readFloat();
            mChinHeight = in.readFloat();
            mEyeWidth = in.readFloat();
            mEyeHeight = in.readFloat();
            mEyeSlant = in.readFloat();
            mEyeDistance = in.readFloat();
            mNoseWidth = in.readFloat();
            mNoseHeight = in.readFloat();
            mMouthWidth = in.readFloat();
            mLipUpper = in.readFloat();
            mLipLower = in.readFloat();
            mSmile = in.readFloat();
            // The ratio is read last but the points are not converted again; they were stored
            // already converted.
            mAspectRatio = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeTypedArray(mCheekLeftPos, flags);
            dest.writeTypedArray(mCheekRightPos, flags);
            dest.writeParcelable(mChinLowerPos, flags);
            dest.writeTypedArray(mNosePos, flags);
            dest.writeTypedArray(mEyeLeftPos, flags);
            dest.writeTypedArray(mEyeRightPos, flags);
            dest.writeTypedArray(mLipOuterPos, flags);
            dest.writeParcelable(mLipUpperLowPos, flags);
            dest.writeParcelable(mLipLowerUppPos, flags);
            dest.writeFloat(mForehead);
            dest.writeFloat(mFaceWidth);
            dest.writeFloat(mChinWidth);
            dest.writeFloat(mChinHeight);
            dest.writeFloat(mEyeWidth);
            dest.writeFloat(mEyeHeight);
            dest.writeFloat(mEyeSlant);
            dest.writeFloat(mEyeDistance);
            dest.writeFloat(mNoseWidth);
            dest.writeFloat(mNoseHeight);
            dest.writeFloat(mMouthWidth);
            dest.writeFloat(mLipUpper);
            dest.writeFloat(mLipLower);
            dest.writeFloat(mSmile);
            dest.writeFloat(mAspectRatio);
        }

        @Override
        public FaceAdjustmentExtra copy() {
            // A fresh instance, then copyValue, so the points are copied without a second
            // conversion. copyValue copies only this subclass's fields, so base fields keep their
            // defaults.
            FaceAdjustmentExtra extra = new FaceAdjustmentExtra();
            extra.copyValue(this);
            return extra;
        }

        /**
         * 将SourceValue对象的值设置给自己
         */
        public FaceAdjustmentExtra copyValue(FaceAdjustmentExtra sourceValue) {
            // fix false, because the source points are already converted. Single points are
            // copied, while the arrays are new arrays over the same PointF objects.
            this.setFacePoints(sourceValue.mAspectRatio, sourceValue.mCheekLeftPos, sourceValue.mCheekRightPos, sourceValue.mChinLowerPos,
                    sourceValue.mNosePos, sourceValue.mEyeLeftPos, sourceValue.mEyeRightPos,
                    sourceValue.mLipOuterPos, sourceValue.mLipUpperLowPos, sourceValue.mLipLowerUppPos, false);

            this.mForehead = sourceValue.mForehead;
            this.mFaceWidth = sourceValue.mFaceWidth;
            this.mChinWidth = sourceValue.mChinWidth;
            this.mChinHeight = sourceValue.mChinHeight;
            this.mEyeWidth = sourceValue.mEyeWidth;
            this.mEyeHeight = sourceValue.mEyeHeight;
            this.mEyeSlant = sourceValue.mEyeSlant;
            this.mEyeDistance = sourceValue.mEyeDistance;
            this.mNoseWidth = sourceValue.mNoseWidth;
            this.mNoseHeight = sourceValue.mNoseHeight;
            this.mMouthWidth = sourceValue.mMouthWidth;
            this.mLipUpper = sourceValue.mLipUpper;
            this.mLipLower = sourceValue.mLipLower;
            this.mSmile = sourceValue.mSmile;
            return this;
        }

        public static final Creator<FaceAdjustmentExtra> CREATOR =
                new Creator<FaceAdjustmentExtra>() {
                    @Override
                    public FaceAdjustmentExtra createFromParcel(Parcel in) {
                        return new FaceAdjustmentExtra(in);
                    }

                    @Override
                    public FaceAdjustmentExtra[] newArray(int size) {
                        return new FaceAdjustmentExtra[size];
                    }
                };
    }

    /**
     * 模糊滤镜配置
     */
    public static class BlurConfig extends VisualFilterConfig {

        /**
         * Blur settings for three kinds. GAUSSIAN uses only the inherited default value as its
         * strength, while EDGES and RADIAL add a center, a strength and an inner radius in
         * build(). Enum order is part of the parcel format: writeToParcel stores ordinal() and
         * readFromParcel indexes values() with it, so reordering or inserting constants changes
         * what old data reads as.
         */
        public enum BlurType {
            EDGES,
            GAUSSIAN,
            RADIAL
        }

        private BlurType mBlurType = BlurType.RADIAL;

        /**
         * Ratios in [0, 1], kept in range by setCenterPointF and by readFromParcel, which goes
         * through it.
         */
        private final PointF centerPointF = new PointF(0.5f, 0.5f);

        private float strength = 0.1f;

        private float innerRadius = 0;

        /**
         * 构造函数
         *
         * @param blurType 模糊类型{@link BlurType}
         */
        public BlurConfig(BlurType blurType) {
            super();
            // GAUSSIAN gets FILTER_ID_GAUSSIAN_BLUR; EDGES and RADIAL both get 65563, so the enum
            // field, not the id, tells those two apart.
            int filterId = blurType == BlurType.GAUSSIAN ?
                    FILTER_ID_GAUSSIAN_BLUR :
                    65563;
            super.setId(filterId);
            mBlurType = blurType;
        }

        /**
         * 获取模糊类型
         *
         * @return 模糊类型{@link BlurType}
         */
        public BlurType getBlurType() {
            return mBlurType;
        }

        /**
         * 获取区域中心点位置比例
         *
         * @return 中心点位置比例
         */
        public PointF getCenterPointF() {
            // Returns the field itself, so changes made through it bypass the [0, 1] clamp.
            return centerPointF;
        }

        /**
         * 设置中心点位置比例
         *
         * @param pointF 范围在[0, 1]
         * @return VisualFilterConfig对象
         */
        @SuppressWarnings("UnusedReturnValue")
        public BlurConfig setCenterPointF(PointF pointF) {
            return setCenterPointF(pointF.x, pointF.y);
        }

        /**
         * 设置中心点位置比例
         *
         * @param x 范围在[0, 1]
         * @param y 范围在[0, 1]
         * @return VisualFilterConfig对象
         */
        public BlurConfig setCenterPointF(float x, float y) {
            // Each coordinate is clamped separately. Example: (1.4, -0.2) is stored as (1, 0).
            centerPointF.set(
                    Math.max(0, Math.min(1, x)),
                    Math.max(0, Math.min(1, y))
            );
            return this;
        }

        /**
         * 获取径向模糊需要不进行模糊的中心半径
         *
         * @return 范围[0, 1]
         */
        public float getInnerRadius() {
            return innerRadius;
        }

        /**
         * 径向模糊需要不进行模糊的中心半径
         *
         * @param innerRadius 范围[0, 1]
         * @return VisualFilterConfig对象
         */
        @SuppressWarnings("UnusedReturnValue")
        public BlurConfig setInnerRadius(float innerRadius) {
            // Clamped to [0, 1]; build() sends this value only for EDGES.
            this.innerRadius = Math.max(0, Math.min(1, innerRadius));
            return this;
        }

        /**
         * 设置模糊强度
         *
         * @param value 模糊强度
         * @return VisualFilterConfig对象
         */
        @SuppressWarnings("UnusedReturnValue")
        public BlurConfig setIntensity(float value) {
            // GAUSSIAN keeps the value in the inherited default value, with no clamp here; the
            // other kinds clamp it to [0, 1] into strength. Example: setIntensity(3) on RADIAL
            // stores 1.
            if (mBlurType == BlurType.GAUSSIAN) {
                setDefaultValue(value);
            } else {
                strength = Math.max(0, Math.min(1, value));
            }
            return this;
        }

        /**
         * 获取模糊强度
         */
        public float getIntensity() {
            // Reads from the same place setIntensity wrote for the current kind.
            if (mBlurType == BlurType.GAUSSIAN) {
                return getDefaultValue();
            }
            return strength;
        }

        /**
         * Stored by reference and written with writeTypedList; build() does not read it.
         */
        private List<BlurKeyframe> mKeyframeList;

        public List<BlurKeyframe> getFrameList() {
            return mKeyframeList;
        }

        /**
         * 设置关键帧列表
         *
         * @param keyframeList 待生效的列表
         * @return VisualFilterConfig对象
         */
        @SuppressWarnings("UnusedReturnValue")
        public BlurConfig setFrameList(List<BlurKeyframe> keyframeList) {
            mKeyframeList = keyframeList;
            return this;
        }

        @Override
        public VisualM.FilterParameters build() {
            // GAUSSIAN returns the base map alone, so center, strength and innerRadius are not
            // sent for it.
            if (mBlurType == BlurType.GAUSSIAN) {
                return super.build();
            }
            VisualM.FilterParameters fp = super.build();
            if (mBlurType == BlurType.RADIAL) {
                // RADIAL sends innerRadius as the int 0 whatever setInnerRadius stored; EDGES
                // sends the stored float.
                fp.put("innerRadius", 0);
            } else {
                fp.put("innerRadius", innerRadius);
            }
            fp.put("center", centerPointF);
            fp.put("strength", strength);
            return fp;
        }

        BlurConfig(Parcel in) {
            super();
            readFromParcel(in);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            // readParcelable returns a new PointF, whose values are copied into the final field
            // through the clamp.
            PointF p = in.readParcelable(PointF.class.getClassLoader());
            setCenterPointF(p.x, p.y);
            strength = in.readFloat();
            innerRadius = in.readFloat();
            // values() indexed by the stored ordinal throws ArrayIndexOutOfBoundsException for an
            // ordinal outside the enum.
            mBlurType = BlurType.values()[in.readInt()];
            mKeyframeList = in.createTypedArrayList(BlurKeyframe.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(centerPointF, flags);
            dest.writeFloat(strength);
            dest.writeFloat(innerRadius);
            dest.writeInt(mBlurType.ordinal());
            dest.writeTypedList(mKeyframeList);
        }

        @Override
        public BlurConfig copy() {
            // A Parcel round trip, so the kind, the key frame list and the id reach the copy;
            // BlurConfig(Parcel) reads the id from the base block instead of choosing it from the
            // kind.
            Parcel dest = Parcel.obtain();
            writeToParcel(dest, 0);
            dest.setDataPosition(0);
            BlurConfig copy = new BlurConfig(dest);
            dest.recycle();
            return copy;
        }

        public static final Parcelable.Creator<BlurConfig> CREATOR =
                new Parcelable.Creator<BlurConfig>() {
                    @Override
                    public BlurConfig createFromParcel(Parcel in) {
                        return new BlurConfig(in);
                    }

                    @Override
                    public BlurConfig[] newArray(int size) {
                        return new BlurConfig[size];
                    }
                };
    }

    /**
     * 防抖滤镜
     */
    public static class AntiShake extends VisualFilterConfig {

        /**
         * 抖动程度，默认为8
         */
        private int shakiness = 8;
        /**
         * 扫描精度，默认15
         */
        private int accuracy = 15;

        /**
         * 平滑程度，默认20
         */
        private int smoothing = 20;

        /**
         * Video stabilisation through two ffmpeg vidstab passes that share one trf file: produced
         * true builds the detect pass that writes the file, false builds the transform pass that
         * reads it.
         */
        private boolean produced;

        private String trfPath;

        public int getShakiness() {
            return shakiness;
        }

        public void setShakiness(int shakiness) {
            this.shakiness = shakiness;
        }

        public int getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        public int getSmoothing() {
            return smoothing;
        }

        public void setSmoothing(int smoothing) {
            this.smoothing = smoothing;
        }

        /**
         * 检测结果输出与防抖输入共用的 trf 文件路径
         */
        public String getTrfPath() {
            return trfPath;
        }

        /**
         * 检测结果输出与防抖输入共用的 trf 文件路径
         */
        public void setTrfPath(String trfPath) {
            this.trfPath = trfPath;
        }

        public AntiShake(boolean produced, String trfPath) {
            // build() uses no base field, so only produced, the path and the three tuning ints
            // shape the output.
            super();
            this.produced = produced;
            this.trfPath = trfPath;
        }

        @Override
        public VisualM.FilterParameters build() {
            // A fresh map instead of super.build(): no filterType, tone values or timeline range
            // are set, only ffmpegFilter. Example with the defaults and trfPath a.trf: produced
            // gives vidstabdetect=shakiness=8:accuracy=15:result='a.trf', otherwise
            // vidstabtransform=smoothing=20:input='a.trf'.
            VisualM.FilterParameters fp = new VisualM.FilterParameters();
            if (produced) {
                fp.put("ffmpegFilter", "vidstabdetect=shakiness=" + shakiness
                        + ":accuracy=" + accuracy + ":result='" + trfPath + "'");
            } else {
                fp.put("ffmpegFilter", "vidstabtransform=smoothing=" + smoothing
                        + ":input='" + trfPath + "'");
            }
            return fp;
        }

        AntiShake(Parcel in) {
            super();
            readFromParcel(in);
        }

        /**
         * Written after grade, ahead of the version and the produced flag.
         */
        private static final String VER_TAG = "VisualFilter.AntiShake";
        private static final int VER = 1;


        private int grade;

        /**
         * 防抖等级
         */
        public void setGrade(int grade) {
            this.grade = grade;
        }

        public int getGrade() {
            return grade;
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            // Fields after the base block in write order: three ints, the path, then grade.
            shakiness = in.readInt();
            accuracy = in.readInt();
            smoothing = in.readInt();
            trfPath = in.readString();
            grade = in.readInt();
            // produced follows under its own tag; without it the older layout ends here.
            int startDataPos = in.dataPosition();
            if (VER_TAG.equals(in.readString())) {
                int ver = in.readInt();
                if (ver >= 1) {
                    produced = in.readInt() != 0;
                }
            } else {
                in.setDataPosition(startDataPos);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(shakiness);
            dest.writeInt(accuracy);
            dest.writeInt(smoothing);
            dest.writeString(trfPath);
            dest.writeInt(grade);
            dest.writeString(VER_TAG);
            dest.writeInt(VER);
            // v1
            dest.writeInt(produced ? 1 : 0);
        }

        @Override
        public AntiShake copy() {
            // A Parcel round trip, so produced, the path, the three ints and grade all reach the
            // copy.
            Parcel dest = Parcel.obtain();
            writeToParcel(dest, 0);
            dest.setDataPosition(0);
            AntiShake copy = new AntiShake(dest);
            dest.recycle();
            return copy;
        }

        public static final Creator<AntiShake> CREATOR =
                new Creator<AntiShake>() {
                    @Override
                    public AntiShake createFromParcel(Parcel in) {
                        return new AntiShake(in);
                    }

                    @Override
                    public AntiShake[] newArray(int size) {
                        return new AntiShake[size];
                    }
                };
    }

}
