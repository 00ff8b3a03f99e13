/*
 * Converts one media clip between three forms: a template JSON object (readJson and toJson), the
 * public fields held here, and an engine MediaObject (getData and setData). readJson or setData
 * fill the fields. getData builds a MediaObject from them once and caches it. A VideoOb kept as
 * the MediaObject tag carries what the engine object does not hold: adjustment parameters, segment
 * type, audio separation, reverse settings and in/out animations. moveFile needs setContext and a
 * built MediaObject first. It copies the clip and its filter, mask, animation, effect and
 * anti-shake files, then rewrites path and filterPath.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.equalizer.Equalizer;
import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.UriUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMedia implements BaseInfo<MediaObject> {
    /**
     * Keys of the template JSON object. readJson and toJson both use them, so changing a value
     * stops templates saved with the old key from loading that field.
     */
    private final static String KEY_IDENTIFIER = "identifier";
    private final static String KEY_PATH = "path";
    private final static String KEY_IMPORT_MORPH = "importMorph";
    private final static String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";
    private final static String KEY_MIRROR_VERTICAL = "isVerticalMirror";
    private final static String KEY_TRIM_TIME_FROM = "trimTimeStart";
    private final static String KEY_TRIM_TIME_TO = "trimTimeEnd";
    private final static String KEY_AUDIO_FADE_OUT = "audioFadeOutDuration";
    private final static String KEY_AUDIO_FADE_IN = "audioFadeInDuration";
    private static final String KEY_AUDIO_FILTER_TYPE = "audioFilterType";
    private final static String KEY_PITCH = "pitch";
    private static final String KEY_DENOISE_LEVEL = "denoiseLevel";
    private final static String KEY_VOLUME = "volume";

    private final static String KEY_FILTER_TYPE = "filterType";
    private final static String KEY_STRIP = "strip";
    private final static String KEY_FILTER_PATH = "filterPath";
    private final static String KEY_FILTER_INTENSITY = "filterIntensity";
    private static final String KEY_CATEGORY_ID = "filterNetworkCategoryId";
    private static final String KEY_RESOURCE_ID = "filterNetworkResourceId";

    private final static String KEY_BLUR_INTENSITY = "blurIntensity";
    private static final String KEY_BLUR = "blur";
    private static final String KEY_SHAKE = "antiShake";
    private final static String KEY_CUTOUT_COLOR = "cutoutColor";
    private final static String KEY_CUTOUT_FACTOR = "cutoutFactor";
    private final static String KEY_CUTOUT_EDGE_SIZE = "cutoutEdgeSize";
    private final static String KEY_CUTOUT_ALPHA_UPPER = "cutoutAlphaUpper";
    private final static String KEY_CUTOUT_ALPHA_LOWER = "cutoutAlphaLower";

    private final static String KEY_BEAUTY_BLUR = "beautyBlurIntensity";
    private final static String KEY_BEAUTY_BRIGHT = "beautyBrightIntensity";
    private final static String KEY_BEAUTY_TONE = "beautyToneIntensity";
    private final static String KEY_BEAUTY_THIN_FACE = "beautyThinFaceIntensity";
    private final static String KEY_BEAUTY_BIG_EYE = "beautyBigEyeIntensity";

    private static final String KEY_SHARPNESS = "sharpness";
    private static final String KEY_VIGNETTE = "vignette";
    private static final String KEY_REVERSE = "isReverse";
    private static final String KEY_REVERSE_TYPE = "reverseType";
    /**
     * Legacy boolean key for segmentation. readJson reads it only when segmentType is absent, and
     * toJson never writes it, so a template saved here carries segmentType instead.
     */
    @Deprecated
    private static final String KEY_SEGMENT = "autoSegment";
    private static final String KEY_SEGMENT_TYPE = "segmentType";
    private static final String KEY_MASK = "maskObject";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_SPEED_HOLD_PITCH = "speedHoldPitch";
    private static final String KEY_ANIM_KEYFRAME = "animates";
    private static final String KEY_ANIM_CUSTOM = "customAnimations";
    private static final String KEY_SPEED_CURVED = "curvedSpeedPointArray";
    private static final String KEY_EFFECT = "specialEffects";
    private final static String KEY_SATURATION = "saturation";
    private final static String KEY_CONTRAST = "contrast";
    private final static String KEY_FILTER_BRIGHTNESS = "brightness";
    private static final String KEY_FILTER_TEMPERATURE = "whiteBalance";
    private static final String KEY_FILTER_TINT = "tint";
    private static final String KEY_FILTER_HIGHLIGHT = "highlight";
    private static final String KEY_FILTER_SHADOW = "shadows";
    private static final String KEY_FILTER_GRAININESS = "graininess";
    private static final String KEY_FILTER_LIGHT_SENSATION = "lightSensation";
    private static final String KEY_FILTER_FADE = "fade";
    private final static String KEY_ALPHA = "alpha";
    private final static String KEY_ROTATE = "rotate";
    private static final String KEY_BLEND_TYPE = "blendType";
    private static final String KEY_SHOE_RECT_F = "showRectF";
    private static final String KEY_CROP_RECT_F = "cropRect";
    private static final String KEY_SHOW_POINT = "pointsF";
    private static final String KEY_REPLACE_TYPE = "replaceType";
    private static final String KEY_AUDIO_SEPARATE = "audioSeparate";
    private static final String KEY_PANORAMA = "panorama";
    /**
     * Keys of the nested panorama object, used only inside the panorama blocks of readJson and
     * toJson.
     */
    private static final String KEY_PANORAMA_SCALE = "scale";
    private static final String KEY_PANORAMA_ASP = "aspectRatio";
    private static final String KEY_PANORAMA_ROTATE_X = "x";
    private static final String KEY_PANORAMA_ROTATE_Y = "y";
    /**
     * Engine object built by getData or handed in by setData. Once it is non-null, getData returns
     * it without reapplying any field, so later field edits reach it only through a new setData.
     */
    private MediaObject mMediaObject;
    /**
     * Outcome of the last moveFile run. True makes a repeated call return at once; every failure
     * path sets it back to false, so the next call copies again.
     */
    private boolean mSuccess;
    /**
     * Filled from the eq JSON array in readJson or from the media object's gain and sample arrays
     * in setData. Null means getData applies no equalizer and toJson writes no eq key.
     */
    private Equalizer mEqualizer;
    private static final String KEY_EQ = "eq";


    /**
     * A locked replacement forces LockingType.Locking; otherwise the replacement's own locking
     * type is copied. setData then takes its media object as the new cached source. A null
     * replacement or one without a media object changes nothing.
     */
    public void setReplace(ReplaceMedia replaceMedia) {
        if (replaceMedia == null || replaceMedia.getMediaObject() == null)
            return;
        if (replaceMedia.isLocking()) {
            replaceType = LockingType.Locking;
        } else {
            replaceType = replaceMedia.getLockingType();
        }
        setData(replaceMedia.getMediaObject());
    }

    public String identifier;
    /**
     * Either a file path or a URI string. getData resolves it against the template folder through
     * TemplateUtils.getPath; moveFile replaces it with frontDir/fileName after a full copy.
     */
    public String path;
    public int rotate;//角度
    public float alpha = 1;
    public boolean isReverse;//是否倒放
    /**
     * Linear volume that getData turns into an integer mix factor of volume*100, and setData
     * divides back by 100; for example 0.5 becomes 50 and returns as 0.5.
     */
    public float volume = 1;
    public float audioFadeOutDuration;
    public float audioFadeInDuration;
    public float pitch;
    public int audioFilterType;
    public int denoiseLevel = 0;
    /**
     * readJson clamps this to 0..2, and getData enables blending on the media object when it is 1.
     */
    public int segment;//分割类型
    public int reverseType;
    public boolean isHorizontalMirror;
    public boolean isVerticalMirror;
    /**
     * Both bounds go to setTimeRange. For an image the end value also becomes the intrinsic
     * duration.
     */
    public float trimTimeStart;
    public float trimTimeEnd;
    public float beautyBlurIntensity;
    public float beautyBrightIntensity;
    public float beautyToneIntensity;
    public float beautyThinFaceIntensity;
    public float beautyBigEyeIntensity;

    public int filterType;
    public float filterIntensity;

    public float blurIntensity;
    public TemplateBlur mBlur;
    public TemplateShake mShake;
    public float cutoutAlphaUpper;//绿幕容差
    /**
     * Selects how getData sets the chroma key threshold: 2 passes cutoutAlphaUpper through, any
     * other value scales it by 0.6. setData derives it from the chroma key mode: 3 gives 2, 1
     * gives 0, any other mode gives 1.
     */
    private int cutoutEdgeSize;
    public float cutoutAlphaLower;//绿幕羽化
    public float cutoutFactor;//绿幕颜色误差
    public float sharpness;//锐化
    /**
     * Zero means no chroma key: getData builds a ChromaKey only for a non-zero colour.
     */
    public int cutoutColor = 0;//绿幕颜色
    public float vignette;//暗角

    /**
     * Neutral values are 1 for saturation and contrast and 0 for the rest. getData adds the
     * combined adjustment filter only when one of them leaves its neutral value.
     */
    public float saturation = 1;//饱和度
    public float contrast = 1;//对比度
    public float brightness = 0;//亮度
    public float temperature = 0;//色温
    public float tint = 0;//色调
    public float highlight = 0;//高光
    public float shadows = 0;//阴影
    public float graininess = 0;//谷粒
    public float lightSensation = 0;//光感
    public float fade = 0;//褪色
    //裁剪区域
    public final SizeInfo cropRect = new SizeInfo();
    private TemplateMask templateMask;
    /**
     * Playback speed. readJson defaults it to 1 when the key is missing, unlike most float fields.
     */
    public float speed = 1;
    public boolean speedHoldPitch = false;//是否进行变速不影响声音

    /**
     * Locking makes updatePath refuse a new path. It is saved as the enum ordinal, so the order of
     * the LockingType constants must stay fixed for saved templates to read back.
     */
    public LockingType replaceType = LockingType.LockingNone;

    public int blendType;
    /**
     * When true, getData sets the media object's own mix factor to 0 and stores the volume on the
     * VideoOb tag instead; setData reads it back from that tag.
     */
    private boolean mIsAudioSeparate = false;

    /**
     * Needed by moveFile to turn a URI path into a file path. It is set only through setContext,
     * and moveFile returns false while it is null.
     */
    private Context mContext;
    /**
     * Display rectangle that getData uses when pointsList has fewer than four points. toJson
     * writes it only when pointsList is null.
     */
    public final SizeInfo showRectF = new SizeInfo();

    /**
     * Can only turn reversing off; passing true leaves isReverse as it is.
     */
    public void enabledReverse(boolean enabled) {
        if (!enabled)
            isReverse = false;
    }

    /**
     * Keyframes for path animation. getData sorts this list in place by atTime before converting
     * it.
     */
    private List<AnimKeyframe> animateKeyList;//路径动画
    public ArrayList<AnimCustom> animCustomList;//自定义动画
    private ArrayList<TemplateEffect> effectList;
    private ArrayList<CurvedSpeed> speedCurvedList;//曲线变速
    /**
     * Corner points stored by setData in the order lt, rt, rb, lb. While non-null it replaces
     * showRectF in toJson.
     */
    public ArrayList<PointF> pointsList;
    /**
     * Handed to the media object as is, null included. setData keeps the reference the media
     * object returns.
     */
    public VisualFilterConfig.Panorama mPanorama;

    /**
     * 1 selects the strip form of the pixelate filter; any other value selects the plain form.
     */
    private int mStrip;

    @Override
    public MediaObject getData(String filePath) {
        // Cached result. The parameters below are applied only on the first successful build or
        // after setData supplies an object.
        if (mMediaObject != null) {
            return mMediaObject;
        }

        // The same resolved path is later given to each effect as its freeze source.
        String strPath = TemplateUtils.getPath(filePath, path);
        // An InvalidArgumentException is only logged. If the constructor threw, mMediaObject keeps
        // its previous value. If a later step threw, the partly configured object stays cached and
        // is returned.
        try {
            mMediaObject = new MediaObject(strPath);
            mMediaObject.setClearImageDefaultAnimation(true);

            // Both flags together map to the combined flip. With neither set, the media object's
            // default flip is left untouched.
            if (isVerticalMirror && isHorizontalMirror) {
                mMediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (isVerticalMirror) {
                mMediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (isHorizontalMirror) {
                mMediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }

            if (mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // 图片需设置固有时长
                mMediaObject.setIntrinsicDuration(trimTimeEnd);
            }
            // 时间裁剪区间
            mMediaObject.setTimeRange(trimTimeStart, trimTimeEnd);
            //降噪
            mMediaObject.setMusicNsLevel(denoiseLevel);
            //变音
            int id = TemplateUtils.getAudioFilterType(audioFilterType);
            // audioFilterType is a template index that TemplateUtils.getAudioFilterType maps to an
            // engine id. setData reverses the mapping with getAudioIndex.
            mMediaObject.setMusicFilterType(MusicFilterType.valueOf(id), pitch);
            // 淡入时间
            mMediaObject.setAudioFadeIn(audioFadeInDuration);
            // 淡出时间
            mMediaObject.setAudioFadeOut(audioFadeOutDuration);
            //设置混合类型
            mMediaObject.setBlendParameters(TemplateUtils.getBlend(blendType));

            // Collects the same adjustment values as the filter list and is stored on the VideoOb
            // tag further down. setData reads the filter category and resource ids back from it.
            IMediaParamImp mediaParamImp = new IMediaParamImp();
            ArrayList<VisualFilterConfig> configList = new ArrayList<>();
            // Tests each value against its neutral value. For tint, highlight, shadows,
            // graininess, lightSensation and fade, a NaN (what optDouble yields for a missing key)
            // counts as unchanged and does not trigger the filter.
            if (sharpness != 0 || saturation != 1 || contrast != 1 || brightness != 0
                    || temperature != 0 || tint != 0 && !Float.isNaN(tint) || highlight != 0 && !Float
                    .isNaN(highlight) || (shadows != 0 && !Float.isNaN(shadows)) || (
                    graininess != 0 && !Float.isNaN(graininess)) || (lightSensation != 0 && !Float
                    .isNaN(lightSensation)) || (fade != 0 && !Float.isNaN(fade))) {
                // Id 0 marks the combined colour adjustment filter. setData recognises it by this
                // same id when reading values back.
                VisualFilterConfig config = new VisualFilterConfig(0);
                config.setBrightness(brightness);
                config.setContrast(contrast);
                config.setSaturation(saturation);
                // The engine receives sharpness in its own range. With an older template version,
                // a stored 0 becomes (0+4)/8 = 0.5.
                config.setSharpen(sharpness2android(sharpness));
                config.setTemperature(temperature);
                config.setTint(tint);
                config.setHighlights(highlight);
                config.setShadows(shadows);
                config.setGraininess(graininess);
                config.setLightSensation(lightSensation);
                config.setFade(fade);
                configList.add(config);
            }
            //暗角
            if (vignette != 0) {
                // Vignette is its own filter entry, added only when non-zero, with the strength as
                // its default value.
                VisualFilterConfig config = new VisualFilterConfig(VisualFilterConfig.FILTER_ID_VIGNETTE);
                config.setDefaultValue(vignette);
                configList.add(config);
            }
            // Only a positive intensity adds a Gaussian blur, so zero, negative and NaN values add
            // nothing.
            if (blurIntensity > 0) {
                VisualFilterConfig config = new VisualFilterConfig(VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR);
                config.setDefaultValue(blurIntensity);
                configList.add(config);
            }
            //美颜美型
            if (beautyBlurIntensity > 0 || beautyBrightIntensity > 0 || beautyToneIntensity > 0) {
                VisualFilterConfig.SkinBeauty skinBeauty = new VisualFilterConfig.SkinBeauty(beautyBlurIntensity);
                skinBeauty.setWhitening(beautyBrightIntensity);
                skinBeauty.setRuddy(beautyToneIntensity);
                configList.add(skinBeauty);
            }
            if (beautyBigEyeIntensity > 0 || beautyThinFaceIntensity > 0) {
                VisualFilterConfig.FaceAdjustment faceAdjustment = new VisualFilterConfig.FaceAdjustment();
                faceAdjustment.setBigEyes(beautyBigEyeIntensity);
                faceAdjustment.setFaceLift(beautyThinFaceIntensity);
                configList.add(faceAdjustment);
            }
            VisualFilterConfig filterConfig = null;
            //滤镜
            if (!TextUtils.isEmpty(filterPath)) {
                String path = TemplateUtils.getPath(filePath, filterPath);
                // The filter folder may hold a config.json. Without one, or when it reads as
                // empty, the folder path itself becomes a lookup filter.
                String newFilterConfig = PathUtils.getFilePath(path, "config.json");
                String filterConfigStr = PathUtils.readFile(newFilterConfig, null);
                if (TextUtils.isEmpty(filterConfigStr)) {
                    filterConfig = new VisualFilterConfig(TemplateUtils.getPath(filePath, filterPath));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(filterConfigStr);
                        String builtIn = jsonObject.optString("builtIn");
                        // Only the MosaicPixel built-in yields a filter. Any other builtIn value
                        // or unparsable JSON leaves filterConfig null, and no filter is added.
                        if ("MosaicPixel".equals(builtIn)) {
                            if (mStrip == 1) {
                                filterConfig = new VisualFilterConfig.Pixelate(true);
                            } else {
                                filterConfig = new VisualFilterConfig.Pixelate(false);
                            }
                        }
                    } catch (JSONException e) {
                        // 配置无法解析时不添加滤镜
                    }
                }
                if (filterConfig != null) {
                    filterConfig.setDefaultValue(filterIntensity);
                    // The lookup config kept in the parameter bundle is a copy, so later changes
                    // to the list entry do not reach it.
                    mediaParamImp.setLookupConfig(filterConfig.copy());
                    configList.add(filterConfig);
                }
            } else if (filterType != 0) {
                // filterType is turned into a filter through TemplateUtils.filterTypeToId. If it
                // yields a pixelate filter, the strip flag comes from mStrip as in the path
                // branch.
                filterConfig = TemplateUtils.filterTypeToId(filterType);
                if (filterConfig instanceof VisualFilterConfig.Pixelate) {
                    VisualFilterConfig.Pixelate pixelate = (VisualFilterConfig.Pixelate) filterConfig;
                    boolean isStrip = mStrip == 1;
                    pixelate.setStrip(isStrip);
                }
                filterConfig.setDefaultValue(filterIntensity);
                configList.add(filterConfig);
            }
            // Replaces the media object's whole filter list. When no value differs from neutral,
            // an empty list clears any filters it already had.
            mMediaObject.changeFilterList(configList);

            //绿幕
            if (cutoutColor != 0) {
                VisualFilterConfig.ChromaKey chromaKey = new VisualFilterConfig.ChromaKey(cutoutColor);
                // Mode 3 is always used here. A chroma key read by setData with another mode
                // therefore comes back in mode 3, using the threshold rules below.
                chromaKey.setMode(3);
                if (cutoutEdgeSize == 2) {
                    chromaKey.setThreshold(cutoutAlphaUpper);
                    chromaKey.setShadow(cutoutAlphaLower);
                } else {
                    // With cutoutEdgeSize other than 2 the threshold is reduced, e.g.
                    // cutoutAlphaUpper 0.5 gives a threshold of 0.3.
                    chromaKey.setThreshold(cutoutAlphaUpper * 0.6f);
                    chromaKey.setShadow(cutoutAlphaLower);
                }
                mMediaObject.setChromaKey(chromaKey);
            }
            if (mBlur != null) {
                mMediaObject.setBlurConfig(mBlur.getBlurConfig());
            }

            if (mShake != null) {
                // The anti-shake config is resolved against the template folder, so it may refer
                // to files stored beside the template.
                mMediaObject.setShakeConfig(mShake.getShakeConfig(filePath));
            }

            mMediaObject.setPanoramaConfig(mPanorama);

            //透明度设置
            mMediaObject.setAlpha(alpha);
            //角度
            mMediaObject.setShowAngle(rotate);

            // Skips clipping when the crop is empty or is exactly the full unit square. Otherwise
            // fractions scale to pixels, e.g. left 0.25 on a 1920 wide clip gives 480.
            RectF rectF = cropRect.getShowRectF();
            if (!rectF.isEmpty() && (rectF.width() != rectF.height() || rectF.width() != 1)) {
                //裁剪区域
                float l = mMediaObject.getWidth() * rectF.left;
                float t = mMediaObject.getHeight() * rectF.top;
                float r = mMediaObject.getWidth() * rectF.right;
                float b = mMediaObject.getHeight() * rectF.bottom;
                mMediaObject.setClipRectF(new RectF(l, t, r, b));
            }


            // Four or more points place the clip by corners, passed as indices 0, 1, 3, 2. With
            // the lt, rt, rb, lb order stored by setData, that is lt, rt, lb, rb. Extra points
            // beyond four are ignored.
            if (pointsList != null && pointsList.size() >= 4) {
                //显示位置
                mMediaObject.setShowPointFs(pointsList.get(0), pointsList.get(1), pointsList.get(3), pointsList.get(2));
            } else {
                //显示位置
                mMediaObject.setShowRectF(showRectF.getShowRectF());
            }

            // At least two keyframes are needed; a single keyframe is not applied.
            if (animateKeyList != null && animateKeyList.size() > 1) {
                List<AnimationObject> objectList = new ArrayList<>();
                float time = -1;
                // Null entries compare as equal to anything, so they keep their place rather than
                // causing an exception.
                Collections.sort(animateKeyList, (o1, o2) -> {
                    if (o1 != null && o2 != null) {
                        if (o1.atTime > o2.atTime)
                            return 1;
                        else if (o1.atTime < o2.atTime)
                            return -1;
                    }
                    return 0;
                });
                for (AnimKeyframe keyframe : animateKeyList) {
                    AnimationObject object = keyframe.getData(filePath);
                    if (object != null) {

                        // Duplicate times are pushed 0.01 earlier so no two keyframes share a
                        // time. For example, times 0, 1, 1 become 0, 1, 0.99, and the second sort
                        // below restores 0, 0.99, 1.
                        if (object.getAtTime() <= time)
                            object.setAtTime(object.getAtTime() - 0.01f);
                        else
                            time = object.getAtTime();

                        // A keyframe pushed below zero is dropped. For example, a second keyframe
                        // at time 0 becomes -0.01 and is skipped.
                        if (object.getAtTime() < 0)
                            continue;

                        objectList.add(object);
                    }
                }
                Collections.sort(objectList, (o1, o2) -> {
                    if (o1 != null && o2 != null) {
                        if (o1.getAtTime() > o2.getAtTime())
                            return 1;
                        else if (o1.getAtTime() < o2.getAtTime())
                            return -1;
                    }
                    return 0;
                });
                //关键帧动画
                mMediaObject.setAnimationList(objectList);
            }

            // The tag is created only when the media object has none yet. The reverse pack below
            // is therefore attached only to a freshly made tag, using the template trim window.
            VideoOb videoOb = (VideoOb) mMediaObject.getTag();
            if (videoOb == null) {
                videoOb = new VideoOb(
                        mMediaObject.getTrimStart(),
                        mMediaObject.getTrimEnd(),
                        mMediaObject.getTrimStart(),
                        mMediaObject.getTrimEnd(),
                        mMediaObject.getTrimStart(),
                        mMediaObject.getTrimEnd(),
                        0,
                        null,
                        1);
                mMediaObject.setTag(videoOb);
                if (isReverse) {
                    VideoObjectPack videoObjectPack = new VideoObjectPack(null, true, trimTimeStart, trimTimeEnd);
                    videoObjectPack.setType(reverseType);
                    videoOb.setVideoObjectPack(videoObjectPack);
                }
            }
            // The bundle receives the raw template sharpness, not the converted value given to the
            // filter config.
            mediaParamImp.setBrightness(brightness);
            mediaParamImp.setContrast(contrast);
            mediaParamImp.setSaturation(saturation);
            mediaParamImp.setSharpen(sharpness);
            mediaParamImp.setTemperature(temperature);
            mediaParamImp.setTintValue(tint);
            mediaParamImp.setHighlightsValue(highlight);
            mediaParamImp.setShadowsValue(shadows);
            mediaParamImp.setGraininess(graininess);
            mediaParamImp.setLightSensation(lightSensation);
            mediaParamImp.setFade(fade);
            // A vignette id of -1 is stored together with the vignette strength; with no vignette
            // neither is set.
            if (vignette != 0) {
                mediaParamImp.setVignette(vignette);
                mediaParamImp.setVignetteId(-1);
            }
            // Both filter ids must be non-empty before either is stored. readJson gives empty
            // strings for missing keys, which leaves them unset.
            if (!TextUtils.isEmpty(filterCategoryId) && !TextUtils.isEmpty(filterResourceId)) {
                mediaParamImp.setTypeId(filterCategoryId);
                mediaParamImp.setResourceId(filterResourceId);
            }
            videoOb.setMediaParamImp(mediaParamImp);
            videoOb.setSegment(segment);
            videoOb.setFaceAdjust(beautyBigEyeIntensity, beautyThinFaceIntensity);
            if (segment == 1) {
                mMediaObject.setBlendEnabled(true);
            }
            videoOb.setAudioSeparate(mIsAudioSeparate);
            // For example, volume 0.8 with audio separation gives the media object a mix factor of
            // 0 and the tag 80. Without separation, 80 goes to the media object.
            if (mIsAudioSeparate) {
                mMediaObject.setMixFactor(0);
                videoOb.setMixFactor((int) (volume * 100));
            } else {
                mMediaObject.setMixFactor((int) (volume * 100));
            }
            videoOb.setImportMorph(mIsImportMorph);

            // Animation type 1 sets the in animation and type 2 the out animation. Type 3 is a
            // group animation: its id goes on the in slot, and the out slot gets id 0 with the
            // same duration. A later entry of the same type overwrites an earlier one.
            if (animCustomList != null && animCustomList.size() > 0) {
                for (AnimCustom animCustom : animCustomList) {
                    AnimInfo info = animCustom.getData(filePath);
                    if (info != null) {
                        if (info.getAnimType() == 1) {
                            videoOb.setInAnimInfo(info);
                            mMediaObject.setAnimation(1, info.getAnimId(), info.getAnimDuration());
                        } else if (info.getAnimType() == 2) {
                            videoOb.setOutAnimInfo(info);
                            mMediaObject.setAnimation(2, info.getAnimId(), info.getAnimDuration());
                        } else if (info.getAnimType() == 3) {
                            videoOb.setGroupAnimInfo(info);
                            mMediaObject.setAnimation(1, info.getAnimId(), info.getAnimDuration());
                            mMediaObject.setAnimation(2, 0, info.getAnimDuration());
                        }
                    }
                }
            }

            // A mask needs blending enabled on the media object to take effect.
            if (templateMask != null) {
                mMediaObject.setMaskObject(templateMask.getData(filePath));
                mMediaObject.setBlendEnabled(true);
            }
            //变速
            mMediaObject.setSpeed(this.speed, this.speedHoldPitch);
            //曲线变速
            if (speedCurvedList != null && speedCurvedList.size() > 0) {
                // Each curve point comes from CurvedSpeed.getData, and whatever it returns is
                // added unchecked.
                List<SpeedCurvePoint> speedCurvePointList = new ArrayList<>();
                for (CurvedSpeed curvedSpeed : speedCurvedList) {
                    SpeedCurvePoint speedCurvePoint = curvedSpeed.getData(filePath);
                    speedCurvePointList.add(speedCurvePoint);
                }
                mMediaObject.setCurveSpeed(speedCurvePointList);
            }
            if (effectList != null && effectList.size() > 0) {
                ArrayList<EffectInfo> effectInfoList = new ArrayList<>();
                for (TemplateEffect effect : effectList) {
                    // Each effect receives the resolved media path before conversion, so an effect
                    // can refer to the clip's own frames.
                    effect.setFreezePath(strPath);
                    EffectInfo info = effect.getData(filePath);
                    if (info != null)
                        effectInfoList.add(info);
                }
                mMediaObject.setEffectInfos(effectInfoList);
            }
            if (mEqualizer != null) {
                mMediaObject.setMusicFilter(mEqualizer.getSampleEQ(), mEqualizer.getGainEQ());
            }
            // Blending is enabled on every media object that gets this far, whatever the segment
            // and mask settings.
            mMediaObject.setBlendEnabled(true);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return mMediaObject;
    }

    @Override
    public boolean setData(MediaObject mediaObject) {
        if (mediaObject == null)
            return false;
        this.identifier = String.valueOf(mediaObject.getId());
        this.mMediaObject = mediaObject;
        path = mMediaObject.getMediaPath();
        FlipType flipType = mMediaObject.getFlipType();
        // Only flipped types set flags. Flags already true from an earlier read stay true.
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            isVerticalMirror = true;
            isHorizontalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            isVerticalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            isHorizontalMirror = true;
        }

        trimTimeStart = mMediaObject.getTrimStart();
        trimTimeEnd = mMediaObject.getTrimEnd();
        // An empty or inverted trim window is widened to the unsped duration. For example, start
        // 2, end 0 and duration 5 give an end of 7.
        if (trimTimeEnd - trimTimeStart <= 0) {
            trimTimeEnd = mMediaObject.getDurationNoneSpeed() + trimTimeStart;
        }
        audioFadeInDuration = mMediaObject.getAudioFadeIn();
        audioFadeOutDuration = mMediaObject.getAudioFadeOut();
        pitch = mMediaObject.getPitch();
        audioFilterType = TemplateUtils.getAudioIndex(mMediaObject.getMusicFilterType());
        denoiseLevel = mMediaObject.getMusicNsLevel();
        // Integer mix factor back to linear volume, e.g. 75 gives 0.75.
        volume = mMediaObject.getMixFactor() * 1f / 100;

        blendType = TemplateUtils.getBlendIndex(mMediaObject.getBlendParameters());
        // SkinBeauty and FaceAdjustment are matched by type before the id checks. Only the
        // remaining configs are classified by id, with Pixelate checked last.
        List<VisualFilterConfig> filterConfigList = mMediaObject.getFilterList();
        for (VisualFilterConfig config : filterConfigList) {
            if (config instanceof VisualFilterConfig.SkinBeauty) {
                VisualFilterConfig.SkinBeauty skinBeauty = (VisualFilterConfig.SkinBeauty) config;
                beautyBlurIntensity = skinBeauty.getDefaultIntegerValue();
                beautyBrightIntensity = skinBeauty.getWhitening();
                beautyToneIntensity = skinBeauty.getRuddy();
            } else if (config instanceof VisualFilterConfig.FaceAdjustment) {
                VisualFilterConfig.FaceAdjustment faceAdjustment = (VisualFilterConfig.FaceAdjustment) config;
                beautyBigEyeIntensity = faceAdjustment.getBigEyes();
                beautyThinFaceIntensity = faceAdjustment.getFaceLift();
            } else if (config.getId() == VisualFilterConfig.FILTER_ID_VIGNETTE) {
                vignette = config.getDefaultIntegerValue();
            } else if (config.getId() == VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR) {
                blurIntensity = config.getDefaultValue();
            } else if (config.getId() == 0) {
                brightness = config.getBrightness();
                contrast = config.getContrast();
                saturation = config.getSaturation();
                sharpness = sharpness2Ios(config.getSharpen());
                temperature = config.getTemperature();
                tint = config.getTint();
                highlight = config.getHighlights();
                shadows = config.getShadows();
                graininess = config.getGraininess();
                lightSensation = config.getLightSensation();
                fade = config.getFade();
            } else if (config.getId() == VisualFilterConfig.FILTER_ID_LOOKUP) {
                //滤镜
                filterType = 11;
                // A lookup filter is recorded as filterType 11 along with its folder path. Because
                // filterPath is then non-empty, getData rebuilds it through the path branch.
                filterIntensity = config.getDefaultValue();
                filterPath = config.getFilterFilePath();
                Object objectTag = mMediaObject.getTag();
                if (objectTag instanceof VideoOb) {
                    VideoOb videoOb = (VideoOb) objectTag;
                    IMediaParamImp mediaParamImp = videoOb.getMediaParamImp();
                    if (mediaParamImp != null) {
                        filterCategoryId = mediaParamImp.getTypeId();
                        filterResourceId = mediaParamImp.getResourceId();
                    }
                }
            } else if (config instanceof VisualFilterConfig.Pixelate) {
                VisualFilterConfig.Pixelate pixelate = (VisualFilterConfig.Pixelate) config;
                filterType = TemplateUtils.getFilterType(config);
                // The strip flag becomes mStrip 1 or 0, matching what getData reads back.
                mStrip = pixelate.isStrip() ? 1 : 0;
                filterIntensity = config.getDefaultValue();
                filterPath = config.getFilterFilePath();
                Object objectTag = mMediaObject.getTag();
                if (objectTag instanceof VideoOb) {
                    VideoOb videoOb = (VideoOb) objectTag;
                    IMediaParamImp mediaParamImp = videoOb.getMediaParamImp();
                    if (mediaParamImp != null) {
                        filterCategoryId = mediaParamImp.getTypeId();
                        filterResourceId = mediaParamImp.getResourceId();
                    }
                }
            }
        }

        VisualFilterConfig.ChromaKey chromaKey = mMediaObject.getChromaKey();
        if (chromaKey != null) {
            // Mode 3 keeps threshold and shadow as they are. Other modes read the upper and lower
            // thresholds instead and record the mode as edge size 0 or 1.
            if (chromaKey.getMode() == 3) {
                cutoutEdgeSize = 2;
                cutoutAlphaUpper = chromaKey.getThreshold();
                cutoutAlphaLower = chromaKey.getShadow();
            } else {
                if (chromaKey.getMode() == 1)
                    cutoutEdgeSize = 0;
                else
                    cutoutEdgeSize = 1;
                cutoutAlphaUpper = chromaKey.getThresholdUpper();
                cutoutAlphaLower = chromaKey.getThresholdLower();
            }
            cutoutColor = chromaKey.getColor();
        }
        VisualFilterConfig.BlurConfig blurConfig = mMediaObject.getBlurConfig();
        if (blurConfig != null) {
            mBlur = new TemplateBlur();
            mBlur.setKeyframe(blurConfig);
        }

        VisualFilterConfig.AntiShake shakeConfig = mMediaObject.getShakeConfig();
        if (shakeConfig != null) {
            mShake = new TemplateShake();
            mShake.setAntiShake(shakeConfig);
        }

        mPanorama = mMediaObject.getPanoramaConfig();

        alpha = mMediaObject.getAlpha();
        rotate = mMediaObject.getShowAngle();
        // Normalises the angle into 0..359, e.g. -90 gives (-90 + 360) % 360 = 270 and 450 gives
        // 90.
        rotate = (rotate % 360 + 360) % 360;
        RectF rectF = mMediaObject.getClipRectF();
        // A missing or empty clip area is stored as the full frame 0,0,1,1. Otherwise the pixel
        // rectangle is divided by the media size.
        if (rectF == null || rectF.isEmpty()) {
            cropRect.setShowRectF(new RectF(0, 0, 1, 1));
        } else {
            //裁剪区域
            float l = rectF.left / mMediaObject.getWidth();
            float t = rectF.top / mMediaObject.getHeight();
            float r = rectF.right / mMediaObject.getWidth();
            float b = rectF.bottom / mMediaObject.getHeight();
            cropRect.setShowRectF(new RectF(l, t, r, b));
        }

        // Placement by rectangle fills showRectF and leaves pointsList untouched. Placement by
        // corners builds pointsList, which then takes priority in getData and toJson.
        if (mMediaObject.isShowByRectF()) {
            rectF = mMediaObject.getShowRectF();
            if (rectF == null || rectF.isEmpty()) {
                showRectF.setShowRectF(new RectF(0, 0, 1, 1));
            } else {
                showRectF.setShowRectF(rectF);
            }
        } else {
            pointsList = new ArrayList<>();
            pointsList.add(mediaObject.getLt());
            pointsList.add(mediaObject.getRt());
            pointsList.add(mediaObject.getRb());
            pointsList.add(mediaObject.getLb());
        }

        // Only the first animation group is read back into keyframes.
        List<AnimationGroup> animList = mMediaObject.getAnimGroupList();
        if (animList != null && animList.size() > 0) {
            AnimationGroup group = animList.get(0);
            List<AnimationObject> objectList = group.getAnimationObjectList();
            if (objectList != null && objectList.size() > 0) {
                animateKeyList = new ArrayList<>();
                for (AnimationObject object : objectList) {
                    AnimKeyframe keyframe = new AnimKeyframe();
                    keyframe.setData(object);
                    keyframe.setMedia(true);
                    animateKeyList.add(keyframe);
                }
            }
        }

        // Without a VideoOb tag, segment, audio separation, custom animations, reverse and morph
        // settings keep their previous values.
        VideoOb videoOb = (VideoOb) mMediaObject.getTag();
        if (videoOb != null) {
            segment = videoOb.getSegment();
            mIsAudioSeparate = videoOb.isAudioSeparate();
            if (mIsAudioSeparate) {
                volume = videoOb.getMixFactor() * 1f / 100;
            }
            animCustomList = new ArrayList<>();
            AnimInfo animInfo = videoOb.getGroupAnimInfo();
            // Without a group animation, the in and out animations each become one entry. A custom
            // paint is preferred, taking the animation type of the info it belongs to.
            if (animInfo == null) {
                AnimInfo in = videoOb.getInAnimInfo();
                if (in != null) {
                    AnimInfo paint = in.getCustomPaint();
                    AnimCustom custom = new AnimCustom();
                    if (paint != null) {
                        paint.setAnimType(in.getAnimType());
                        custom.setData(paint);
                    } else {
                        custom.setData(in);
                    }
                    animCustomList.add(custom);
                }
                AnimInfo out = videoOb.getOutAnimInfo();
                if (out != null) {
                    AnimCustom custom = new AnimCustom();
                    AnimInfo paint = out.getCustomPaint();
                    if (paint != null) {
                        paint.setAnimType(out.getAnimType());
                        custom.setData(paint);
                    } else {
                        custom.setData(out);
                    }
                    animCustomList.add(custom);
                }
            } else {
                // A group animation becomes the single custom entry, and any in or out animations
                // on the tag are not read.
                AnimCustom inCustom = new AnimCustom();
                inCustom.setData(animInfo);
                animCustomList.add(inCustom);
            }
            VideoObjectPack pack = videoOb.getVideoObjectPack();
            if (pack != null) {
                isReverse = pack.isReverse;
                reverseType = pack.type;
            }

            mIsImportMorph = videoOb.isImportMorph();
        }
        MaskObject maskObject = mMediaObject.getMaskObject();
        if (maskObject != null) {
            templateMask = new TemplateMask();
            // A mask that TemplateMask cannot read is discarded rather than kept half-filled.
            if (!templateMask.setData(maskObject)) {
                templateMask = null;
            }
        }
        speed = mMediaObject.getSpeed();
        speedHoldPitch = mMediaObject.getSpeedHoldPitch();
        List<SpeedCurvePoint> curvePoints = mMediaObject.getSpeedCurvePoints();
        if (curvePoints != null && curvePoints.size() > 0) {
            speedCurvedList = new ArrayList<>();
            for (SpeedCurvePoint speedCurvePoint : curvePoints) {
                CurvedSpeed curvedSpeed = new CurvedSpeed();
                curvedSpeed.setData(speedCurvePoint);
                speedCurvedList.add(curvedSpeed);
            }
        }
        ArrayList<EffectInfo> effectInfoList = mMediaObject.getEffectInfos();
        if (effectInfoList != null && effectInfoList.size() > 0) {
            effectList = new ArrayList<>();
            for (EffectInfo effectInfo : effectInfoList) {
                TemplateEffect effect = new TemplateEffect();
                effect.setData(effectInfo);
                effectList.add(effect);
            }
        }
        // Both EQ arrays must exist before an equalizer is rebuilt.
        if (mediaObject.getGainEQ() != null && mediaObject.getSampleEQ() != null) {
            mEqualizer = new Equalizer(1);
            mEqualizer.setMusicFilter(mediaObject.getSampleEQ(), mediaObject.getGainEQ());
        }

        return true;
    }

    /**
     * Returns false and keeps the old path when the clip is locked. Any other locking type accepts
     * the new path.
     */
    public boolean updatePath(String filePath) {
        if (replaceType != LockingType.Locking) {
            this.path = filePath;
            return true;
        }
        return false;
    }

    /**
     * Shifts every effect window by changeDuration. A window that collapses is reopened to
     * addDuration. For example, from 2 to 3 with change -1 gives 1 to 2, and from 5 to 5 with
     * addDuration 1 gives 5 to 6.
     */
    public void setTimeLine(float changeDuration, float addDuration) {
        if (effectList != null && effectList.size() > 0) {
            for (TemplateEffect effect : effectList) {
                effect.timelineFrom += changeDuration;
                effect.timelineTo += changeDuration;
                if (effect.timelineTo <= effect.timelineFrom) {
                    effect.timelineTo = effect.timelineFrom + addDuration;
                }
            }
        }
    }


    /**
     * For template version 3 and below, the engine range 0..1 is mapped to -4..4 and a NaN counts
     * as 0.5. So 0.5 gives 0, and 1 gives 4. Newer versions pass the value through.
     */
    private float sharpness2Ios(float sharpness) {
        if (TemplateUtils.tempVersion > 3) {
            return sharpness;
        } else {
            float value = Float.isNaN(sharpness) ? 0.5f : sharpness;
            return value * 8 - 4;
        }
    }


    /**
     * Inverse of sharpness2Ios for template version 3 and below. For example, -4 gives 0 and 4
     * gives 1; newer versions pass the value through.
     */
    private float sharpness2android(float sharpness) {
        if (TemplateUtils.tempVersion > 3) {
            return sharpness;
        } else {
            return (sharpness + 4) / 8;
        }
    }

    @Override
    public boolean readJson(JSONObject info) {
        if (info == null)
            return false;
        identifier = info.optString(KEY_IDENTIFIER);
        path = info.optString(KEY_PATH);
        isHorizontalMirror = info.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = info.optBoolean(KEY_MIRROR_VERTICAL);
        trimTimeStart = (float) info.optDouble(KEY_TRIM_TIME_FROM);
        trimTimeEnd = (float) info.optDouble(KEY_TRIM_TIME_TO);
        audioFadeOutDuration = (float) info.optDouble(KEY_AUDIO_FADE_OUT);
        audioFadeInDuration = (float) info.optDouble(KEY_AUDIO_FADE_IN);
        audioFilterType = info.optInt(KEY_AUDIO_FILTER_TYPE);
        pitch = (float) info.optDouble(KEY_PITCH);
        denoiseLevel = info.optInt(KEY_DENOISE_LEVEL);
        volume = (float) info.optDouble(KEY_VOLUME);

        filterType = info.optInt(KEY_FILTER_TYPE);
        mStrip = info.optInt(KEY_STRIP);
        filterPath = info.optString(KEY_FILTER_PATH);
        filterIntensity = (float) info.optDouble(KEY_FILTER_INTENSITY);
        filterCategoryId = info.optString(KEY_CATEGORY_ID);
        filterResourceId = info.optString(KEY_RESOURCE_ID);

        blurIntensity = (float) info.optDouble(KEY_BLUR_INTENSITY);

        if (info.has(KEY_BLUR)) {
            mBlur = new TemplateBlur();
            mBlur.readJson(info.optJSONObject(KEY_BLUR));
        }

        if (info.has(KEY_SHAKE)) {
            mShake = new TemplateShake();
            mShake.readJson(info.optJSONObject(KEY_SHAKE));
        }

        beautyBlurIntensity = (float) info.optDouble(KEY_BEAUTY_BLUR);
        beautyToneIntensity = (float) info.optDouble(KEY_BEAUTY_TONE);
        beautyThinFaceIntensity = (float) info.optDouble(KEY_BEAUTY_THIN_FACE);
        beautyBigEyeIntensity = (float) info.optDouble(KEY_BEAUTY_BIG_EYE);
        beautyBrightIntensity = (float) info.optDouble(KEY_BEAUTY_BRIGHT);

        cutoutAlphaLower = (float) info.optDouble(KEY_CUTOUT_ALPHA_LOWER);
        cutoutEdgeSize = info.optInt(KEY_CUTOUT_EDGE_SIZE);
        cutoutAlphaUpper = (float) info.optDouble(KEY_CUTOUT_ALPHA_UPPER);
        cutoutFactor = (float) info.optDouble(KEY_CUTOUT_FACTOR);
        // The cutout colour may be a nested colour object read through TemplateColor, or a plain
        // integer.
        JSONObject cutoutColorObject = info.optJSONObject(KEY_CUTOUT_COLOR);
        if (cutoutColorObject != null) {
            TemplateColor templateColor = new TemplateColor();
            templateColor.readJson(cutoutColorObject);
            cutoutColor = templateColor.getData(null);
        } else {
            cutoutColor = info.optInt(KEY_CUTOUT_COLOR);
        }
        sharpness = (float) info.optDouble(KEY_SHARPNESS);
        vignette = (float) info.optDouble(KEY_VIGNETTE);

        saturation = (float) info.optDouble(KEY_SATURATION);
        contrast = (float) info.optDouble(KEY_CONTRAST);
        brightness = (float) info.optDouble(KEY_FILTER_BRIGHTNESS);
        temperature = (float) info.optDouble(KEY_FILTER_TEMPERATURE);
        tint = (float) info.optDouble(KEY_FILTER_TINT);
        highlight = (float) info.optDouble(KEY_FILTER_HIGHLIGHT);
        shadows = (float) info.optDouble(KEY_FILTER_SHADOW);
        graininess = (float) info.optDouble(KEY_FILTER_GRAININESS);
        lightSensation = (float) info.optDouble(KEY_FILTER_LIGHT_SENSATION);
        fade = (float) info.optDouble(KEY_FILTER_FADE);

        // A missing alpha key leaves alpha NaN rather than the field default of 1.
        alpha = (float) info.optDouble(KEY_ALPHA);
        rotate = info.optInt(KEY_ROTATE);
        blendType = info.optInt(KEY_BLEND_TYPE);

        // Each rectangle's readJson receives null when its key is absent.
        cropRect.readJson(info.optJSONObject(KEY_CROP_RECT_F));
        showRectF.readJson(info.optJSONObject(KEY_SHOE_RECT_F));
        // Each point is expected as a two-element array [x, y]. The list is created whenever the
        // key exists, even when it holds no array.
        if (info.has(KEY_SHOW_POINT)) {
            pointsList = new ArrayList<>();
            JSONArray jsonArray = info.optJSONArray(KEY_SHOW_POINT);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray pointArray = jsonArray.optJSONArray(i);
                    PointF pointF = new PointF();
                    pointF.set((float) pointArray.optDouble(0), (float) pointArray.optDouble(1));
                    pointsList.add(pointF);
                }
            }
        }

        JSONArray keyArray = info.optJSONArray(KEY_ANIM_KEYFRAME);
        if (keyArray != null) {
            animateKeyList = new ArrayList<>();
            for (int i = 0; i < keyArray.length(); i++) {
                AnimKeyframe keyframe = new AnimKeyframe();
                if (keyframe.readJson(keyArray.optJSONObject(i)))
                    animateKeyList.add(keyframe);
            }
        }

        // The custom animation list is always created, so it is empty rather than null when the
        // key is missing.
        animCustomList = new ArrayList<>();
        JSONArray animArray = info.optJSONArray(KEY_ANIM_CUSTOM);
        if (animArray != null && animArray.length() > 0) {
            for (int i = 0; i < animArray.length(); i++) {
                AnimCustom animCustom = new AnimCustom();
                if (animCustom.readJson(animArray.optJSONObject(i)))
                    animCustomList.add(animCustom);
            }
        }

        // A mask object is created even when the key is missing; its readJson then receives null.
        // toJson therefore writes a mask key for any instance loaded here.
        templateMask = new TemplateMask();
        templateMask.readJson(info.optJSONObject(KEY_MASK));

        speed = (float) info.optDouble(KEY_SPEED, 1);
        speedHoldPitch = info.optBoolean(KEY_SPEED_HOLD_PITCH);
        speedCurvedList = new ArrayList<>();
        JSONArray curvedArray = info.optJSONArray(KEY_SPEED_CURVED);
        if (curvedArray != null) {
            for (int i = 0; i < curvedArray.length(); i++) {
                CurvedSpeed curvedSpeed = new CurvedSpeed();
                if (curvedSpeed.readJson(curvedArray.optJSONObject(i)))
                    speedCurvedList.add(curvedSpeed);
            }
        }
        effectList = new ArrayList<>();
        JSONArray effectArray = info.optJSONArray(KEY_EFFECT);
        if (effectArray != null) {
            for (int i = 0; i < effectArray.length(); i++) {
                TemplateEffect effect = new TemplateEffect();
                if (effect.readJson(effectArray.optJSONObject(i))) {
                    effectList.add(effect);
                }
            }
        }

        isReverse = info.optBoolean(KEY_REVERSE);
        reverseType = info.optInt(KEY_REVERSE_TYPE);
        // segmentType is clamped to 0..2, e.g. 5 gives 2 and -1 gives 0. Without it, the legacy
        // boolean gives 1 or 0.
        if (info.has(KEY_SEGMENT_TYPE)) {
            segment = info.optInt(KEY_SEGMENT_TYPE);
            segment = Math.min(2, Math.max(0, segment));
        } else {
            boolean bSegment = info.optBoolean(KEY_SEGMENT);
            segment = bSegment ? 1 : 0;
        }

        // The replace type is stored as an ordinal index into LockingType, matching what toJson
        // writes.
        int type = info.optInt(KEY_REPLACE_TYPE);
        replaceType = LockingType.values()[type];
        // The item array has the JSON array's length. Entries that fail to read stay null in their
        // slot.
        JSONArray eqArray = info.optJSONArray(KEY_EQ);
        if (eqArray != null) {
            mEqualizer = new Equalizer(1);
            EqualizerItem[] mItems = new EqualizerItem[eqArray.length()];
            for (int i = 0; i < eqArray.length(); i++) {
                TemplateEqualizer equalizer = new TemplateEqualizer();
                if (equalizer.readJson(eqArray.optJSONObject(i))) {
                    EqualizerItem item = equalizer.getData(path);
                    mItems[i] = item;
                }
            }
            mEqualizer.setEq(mItems);
        }

        mIsAudioSeparate = info.optBoolean(KEY_AUDIO_SEPARATE);
        mIsImportMorph = info.optBoolean(KEY_IMPORT_MORPH);

        JSONObject panoramaJson = info.optJSONObject(KEY_PANORAMA);
        if (panoramaJson != null) {
            float scale = (float) panoramaJson.optDouble(KEY_PANORAMA_SCALE);
            float aspectRatio = (float) panoramaJson.optDouble(KEY_PANORAMA_ASP);
            float rotateX = (float) panoramaJson.optDouble(KEY_PANORAMA_ROTATE_X);
            float rotateY = (float) panoramaJson.optDouble(KEY_PANORAMA_ROTATE_Y);
            mPanorama = new VisualFilterConfig.Panorama();
            mPanorama.setScale(scale,aspectRatio);
            mPanorama.setRotate(rotateX, rotateY);
        }

        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject info = new JSONObject();
        try {
            info.put(KEY_IDENTIFIER, identifier);
            info.put(KEY_PATH, path);
            info.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            info.put(KEY_MIRROR_VERTICAL, isVerticalMirror);
            info.put(KEY_TRIM_TIME_FROM, trimTimeStart);
            info.put(KEY_TRIM_TIME_TO, trimTimeEnd);
            info.put(KEY_AUDIO_FADE_OUT, audioFadeOutDuration);
            info.put(KEY_AUDIO_FADE_IN, audioFadeInDuration);
            info.put(KEY_AUDIO_FILTER_TYPE, audioFilterType);
            info.put(KEY_PITCH, pitch);
            info.put(KEY_DENOISE_LEVEL, denoiseLevel);
            info.put(KEY_VOLUME, volume);

            info.put(KEY_FILTER_TYPE, filterType);
            info.put(KEY_STRIP, mStrip);
            info.put(KEY_FILTER_INTENSITY, Float.isNaN(filterIntensity) ? 0 : filterIntensity);
            info.put(KEY_FILTER_PATH, filterPath);
            info.put(KEY_CATEGORY_ID, filterCategoryId);
            info.put(KEY_RESOURCE_ID, filterResourceId);

            info.put(KEY_BLUR_INTENSITY, blurIntensity);
            if (mBlur != null)
                info.put(KEY_BLUR, mBlur.toJson());

            if (mShake != null) {
                info.put(KEY_SHAKE, mShake.toJson());
            }
            info.put(KEY_BEAUTY_BLUR, Float.isNaN(beautyBlurIntensity) ? 0 : beautyBlurIntensity);
            info.put(KEY_BEAUTY_BRIGHT, Float.isNaN(beautyBrightIntensity) ? 0 : beautyBrightIntensity);
            info.put(KEY_BEAUTY_TONE, Float.isNaN(beautyToneIntensity) ? 0 : beautyToneIntensity);
            info.put(KEY_BEAUTY_THIN_FACE, Float.isNaN(beautyThinFaceIntensity) ? 0 : beautyThinFaceIntensity);
            info.put(KEY_BEAUTY_BIG_EYE, Float.isNaN(beautyBigEyeIntensity) ? 0 : beautyBigEyeIntensity);

            info.put(KEY_CUTOUT_ALPHA_LOWER, cutoutAlphaLower);
            info.put(KEY_CUTOUT_EDGE_SIZE, cutoutEdgeSize);
            info.put(KEY_CUTOUT_ALPHA_UPPER, cutoutAlphaUpper);
            info.put(KEY_CUTOUT_FACTOR, cutoutFactor);
            // The cutout colour is always written as a colour object, even when it is 0. readJson
            // accepts this form as well as a plain integer.
            TemplateColor templateColor = new TemplateColor();
            templateColor.setData(cutoutColor);
            info.put(KEY_CUTOUT_COLOR, templateColor.toJson());
            info.put(KEY_VIGNETTE, Float.isNaN(vignette) ? 0 : vignette);
            info.put(KEY_SHARPNESS, Float.isNaN(sharpness) ? 0 : sharpness);

            info.put(KEY_SATURATION, Float.isNaN(saturation) ? 1 : saturation);
            info.put(KEY_CONTRAST, Float.isNaN(contrast) ? 1 : contrast);
            info.put(KEY_FILTER_BRIGHTNESS, Float.isNaN(brightness) ? 0 :  brightness);
            info.put(KEY_FILTER_TEMPERATURE, Float.isNaN(temperature) ? 0 :  temperature);

            info.put(KEY_FILTER_TINT, Float.isNaN(tint) ? 0 :  tint);
            info.put(KEY_FILTER_HIGHLIGHT, Float.isNaN(highlight) ? 0 :  highlight);
            info.put(KEY_FILTER_SHADOW, Float.isNaN(shadows) ? 0 :  shadows);
            info.put(KEY_FILTER_GRAININESS, Float.isNaN(graininess) ? 0 :  graininess);

            info.put(KEY_FILTER_LIGHT_SENSATION, Float.isNaN(lightSensation) ?0 : lightSensation);
            info.put(KEY_FILTER_FADE, Float.isNaN(fade) ? 0 : fade);

            info.put(KEY_ALPHA, alpha);
            info.put(KEY_ROTATE, rotate);
            info.put(KEY_BLEND_TYPE, blendType);
            info.put(KEY_CROP_RECT_F, cropRect.toJson());
            // Exactly one placement form is written: corner points when pointsList is non-null,
            // otherwise the display rectangle.
            if (pointsList != null) {
                JSONArray pointArray = new JSONArray();
                for (PointF pointF : pointsList) {
                    JSONArray temp = new JSONArray();
                    temp.put(pointF.x);
                    temp.put(pointF.y);
                    pointArray.put(temp);
                }
                info.put(KEY_SHOW_POINT, pointArray);
            } else {
                info.put(KEY_SHOE_RECT_F, showRectF.toJson());
            }
            if (animateKeyList != null && animateKeyList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AnimKeyframe keyframe : animateKeyList) {
                    array.put(keyframe.toJson());
                }
                info.put(KEY_ANIM_KEYFRAME, array);
            }
            if (animCustomList != null && animCustomList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AnimCustom animCustom : animCustomList) {
                    array.put(animCustom.toJson());
                }
                info.put(KEY_ANIM_CUSTOM, array);
            }
            if (templateMask != null)
                info.put(KEY_MASK, templateMask.toJson());
            info.put(KEY_SPEED, this.speed);
            info.put(KEY_SPEED_HOLD_PITCH, speedHoldPitch);
            if (speedCurvedList != null && speedCurvedList.size() > 0) {
                JSONArray array = new JSONArray();
                for (CurvedSpeed curvedSpeed : speedCurvedList) {
                    array.put(curvedSpeed.toJson());
                }
                info.put(KEY_SPEED_CURVED, array);
            }
            if (effectList != null && effectList.size() > 0) {
                JSONArray array = new JSONArray();
                for (TemplateEffect effect : effectList) {
                    array.put(effect.toJson());
                }
                info.put(KEY_EFFECT, array);
            }
            info.put(KEY_REVERSE, isReverse);
            info.put(KEY_REVERSE_TYPE, reverseType);
            info.put(KEY_SEGMENT_TYPE, segment);
            // A null replace type is written as ordinal 0.
            info.put(KEY_REPLACE_TYPE, replaceType == null ? 0 : replaceType.ordinal());
            if (mEqualizer != null) {
                EqualizerItem[] mItems = mEqualizer.getEq();
                JSONArray array = new JSONArray();
                for (EqualizerItem item : mItems) {
                    TemplateEqualizer equalizer = new TemplateEqualizer();
                    equalizer.setData(item);
                    array.put(equalizer.toJson());
                }
                info.put(KEY_EQ, array);
            }

            info.put(KEY_AUDIO_SEPARATE, mIsAudioSeparate);
            info.put(KEY_IMPORT_MORPH, mIsImportMorph);

            if (mPanorama != null) {
                JSONObject object = new JSONObject();
                object.put(KEY_PANORAMA_SCALE, mPanorama.getScale());
                object.put(KEY_PANORAMA_ASP, mPanorama.getViewportAspectRatio());
                object.put(KEY_PANORAMA_ROTATE_X, mPanorama.getRotateX());
                object.put(KEY_PANORAMA_ROTATE_Y, mPanorama.getRotateY());
                info.put(KEY_PANORAMA, object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public boolean moveFile(String srcDir, String tarDir, String frontDir) {
        // moveFile requires a target directory, a MediaObject built by getData or setData, and a
        // context from setContext.
        if (TextUtils.isEmpty(tarDir) || mMediaObject == null || mContext == null)
            return false;
        // mSuccess is set before any copy. Each failure below sets it back to false, and a run
        // that finishes keeps it true.
        if (mSuccess)
            return true;
        mSuccess = true;
        File inFile;
        // A URI path is turned into a file path through the context. If that fails, the raw string
        // is used as a file path.
        if (UriUtils.isUri(path)) {
            Uri uri = Uri.parse(path);
            String realPath = UriUtils.getAbsolutePath(mContext, uri);
            if (realPath != null)
                inFile = new File(realPath);
            else
                inFile = new File(path);
        } else {
            inFile = new File(path);
        }
        // The extension keeps its dot and is lowercased, e.g. clip.MP4 gives .mp4. A name without
        // a dot gets no extension.
        String name = inFile.getName();
        int index = name.lastIndexOf(".");
        String extension = index >= 0 ? name.substring(index) : "";
        String fileName;
        extension = extension.toLowerCase();
        // HEIC, HEIF and DNG files are decoded and saved as JPEG under the name's hash code. A
        // file that cannot be decoded fails the move.
        if (".heic".equals(extension) || ".heif".equals(extension) ||
                ".dng".equals(extension)) {
            fileName = name.hashCode() + ".jpg";
            File outFile = new File(tarDir, fileName);
            Bitmap bitmap = BitmapFactory.decodeFile(PathUtils.getFilePath(inFile));
            if (bitmap == null)
                mSuccess = false;
            else
                BitmapUtils.saveBitmapToFile(bitmap, PathUtils.getFilePath(outFile));
        } else {
            // Other files are copied byte for byte under the name's hash code plus the original
            // extension. The copy's onError callback marks failure.
            fileName = name.hashCode() + extension;
            File outFile = new File(tarDir, fileName);
            FileUtils.syncCopyFile(inFile, outFile, new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int current, int count) {
                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }

            });
        }
        if (!mSuccess)
            return false;

        String filterFileName = null;

        // The filter is copied into a Filter folder under srcDir, not tarDir. A single file is
        // copied as a file, anything else as a folder.
        if (!TextUtils.isEmpty(filterPath)) {
            String saveFileDir = TemplateUtils.mkDir(srcDir, "Filter");
            File sFile = new File(filterPath);
            filterFileName = sFile.getName();
            File saveFile = new File(saveFileDir, filterFileName);
            if (sFile.isFile()) {
                FileUtils.syncCopyFile(sFile, saveFile, new FileUtils.IExport2() {
                    @Override
                    public boolean onProgress(int current, int count) {
                        return false;
                    }

                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                });
            } else {
                FileUtils.syncCopyFolder(sFile, saveFile, new FileUtils.IExport2() {
                    @Override
                    public boolean onProgress(int current, int count) {
                        return false;
                    }

                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                });
            }
            if (!mSuccess)
                return false;
        }

        // Mask, animation, effect and anti-shake files go to their own subfolders of srcDir. The
        // first one that fails stops the move and returns false.
        if (templateMask != null) {
            String saveFileDir = TemplateUtils.mkDir(srcDir, "Mask");
            if (!templateMask.moveFile(srcDir, saveFileDir, "Mask")) {
                mSuccess = false;
                return false;
            }
        }
        if (animCustomList != null && animCustomList.size() > 0) {
            String saveFileDir = TemplateUtils.mkDir(srcDir, "Anim");
            for (AnimCustom custom : animCustomList) {
                if (!custom.moveFile(srcDir, saveFileDir, "Anim")) {
                    mSuccess = false;
                    return false;
                }
            }
        }
        if (effectList != null && effectList.size() > 0) {
            String saveFileDir = TemplateUtils.mkDir(srcDir, "Effect");
            for (TemplateEffect effect : effectList) {
                if (!effect.moveFile(srcDir, saveFileDir, "Effect")) {
                    mSuccess = false;
                    return false;
                }
            }
        }
        if (mShake != null) {
            String saveFileDir = TemplateUtils.mkDir(srcDir, "Filter");
            if (!mShake.moveFile(saveFileDir)) {
                mSuccess = false;
                return false;
            }
        }

        // Path fields are rewritten only after every copy has succeeded, so a failed move leaves
        // them pointing at the original files.
        if (!TextUtils.isEmpty(filterFileName)) {
            filterPath = "Filter" + "/" + filterFileName;
        }


        // The new path is relative to frontDir and uses the hashed file name written to tarDir.
        path = frontDir + "/" + fileName;
        return true;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Read from the template or the VideoOb tag and handed back to the tag by getData.
     */
    public boolean mIsImportMorph = false;
    /**
     * Filter category and resource ids, copied to the parameter bundle only when both are
     * non-empty.
     */
    public String filterResourceId;
    public String filterCategoryId;
    /**
     * Filter folder or file, resolved against the template folder in getData. moveFile rewrites it
     * to a path inside the Filter folder.
     */
    public String filterPath;
}
