/*
 * Holds one colour-toning adjustment and converts it between template JSON (readJson, toJson,
 * toDraftJson), its public fields, and a runtime FilterInfo (getData builds one, setData reads one
 * back). getData builds its FilterInfo once and caches it, so fields changed afterwards by setData
 * or readJson do not reach the returned object. Sharpness is the only value rescaled between the
 * stored and runtime forms, and only while TemplateUtils.tempVersion is 3 or lower. Numbers
 * missing from the JSON become NaN when read, and json writes neutral defaults in their place.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;
import com.alvaza.models.VisualFilterConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateToning implements BaseInfo<FilterInfo> {

    /**
     * Template-side times; getData passes them through Utils.s2ms and setData fills them through
     * Utils.ms2s.
     */
    public float timelineFrom, timelineTo;
    public float temperature = 0; //色温
    public float tint = 0; //色调
    public float highlight = 0; //高光
    public float shadows = 0; //阴影
    public float graininess = 0;  //颗粒
    public float lightSensation = 0; //光感
    public float fade = 0; //褪色
    public float exposure = 0; //曝光
    public float sharpness = 0;//锐化
    /**
     * Saturation and contrast start at 1 while the other adjustments start at 0; json writes these
     * same neutral values in place of NaN.
     */
    public float saturation = 1;//饱和度
    public float contrast = 1;//对比度
    public float brightness = 0;//亮度
    /**
     * With no initializer this starts at 0, which getData treats as no vignette.
     */
    public float vignette; //暗角
    /**
     * Copied to and from FilterInfo; readJson reads it, but only toDraftJson writes it, together
     * with name.
     */
    private int level = 0;
    /**
     * Filled by the first getData call and never cleared by this class.
     */
    private FilterInfo mFilterInfo;
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_FILTER_BRIGHTNESS = "brightness";
    private static final String KEY_FILTER_CONTRAST = "contrast";
    private static final String KEY_FILTER_SATURATION = "saturation";
    private static final String KEY_FILTER_SHARPNESS = "sharpness";
    /**
     * The JSON key for temperature differs from the field name.
     */
    private static final String KEY_FILTER_TEMPERATURE = "whiteBalance";
    private static final String KEY_FILTER_TINT = "tint";
    private static final String KEY_FILTER_HIGHLIGHT = "highlight";
    private static final String KEY_FILTER_SHADOW = "shadows";
    private static final String KEY_FILTER_GRAININESS = "graininess";
    private static final String KEY_FILTER_LIGHT_SENSATION = "lightSensation";
    private static final String KEY_FILTER_FADE = "fade";
    private static final String KEY_FILTER_EXPOSURE = "exposure";
    private static final String KEY_FILTER_VIGNETTE = "vignette";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_NAME = "name";
    private String name;

    @Override
    public FilterInfo getData(String projectFolder) {
        if (mFilterInfo == null) {
            IMediaParamImp mediaParamImp = new IMediaParamImp();
            mediaParamImp.setBrightness(brightness);
            // The cap applies only to the runtime copy: a stored contrast of 2.5 reaches the
            // params as 2, while toJson still writes 2.5.
            mediaParamImp.setContrast(Math.min(2, contrast));
            mediaParamImp.setSaturation(saturation);
            mediaParamImp.setSharpen(sharpness2android(sharpness));
            mediaParamImp.setWhite(temperature);
            mediaParamImp.setTintValue(tint);
            mediaParamImp.setHighlightsValue(highlight);
            mediaParamImp.setShadowsValue(shadows);
            mediaParamImp.setGraininess(graininess);
            mediaParamImp.setLightSensation(lightSensation);
            mediaParamImp.setFade(fade);
            mediaParamImp.setExposure(exposure);
            // Only a non-zero vignette is passed on, and it is always paired with id -1.
            if (vignette != 0) {
                mediaParamImp.setVignette(vignette);
                mediaParamImp.setVignetteId(-1);
            }
            mFilterInfo = new FilterInfo(mediaParamImp, Utils.s2ms(timelineFrom), Utils.s2ms(timelineTo));
            mFilterInfo.setLevel(level);
            mFilterInfo.setToningNmae(name);
        }
        return mFilterInfo;
    }

    /**
     * Returns false when there is no FilterInfo or no params. Otherwise it walks the list from
     * Utils.getFilterList. The vignette entry sets only vignette, and every other entry overwrites
     * all remaining adjustments, so the last non-vignette entry wins. Timeline, level and name are
     * copied whether or not the list is empty. The cached mFilterInfo is left untouched.
     */
    @Override
    public boolean setData(FilterInfo filterInfo) {
        if (filterInfo == null || filterInfo.getMediaParamImp() == null) {
            return false;
        }
        List<VisualFilterConfig> mediaEffect = Utils.getFilterList(filterInfo.getMediaParamImp());
        if (mediaEffect.size() > 0) {
            for (VisualFilterConfig visualFilterConfig : mediaEffect) {
                //暗角滤镜id
                if (visualFilterConfig.getId() == VisualFilterConfig.FILTER_ID_VIGNETTE) {
                    vignette = visualFilterConfig.getDefaultValue();
                } else {
                    sharpness = sharpness2Ios(visualFilterConfig.getSharpen());
                    saturation = visualFilterConfig.getSaturation();
                    contrast = visualFilterConfig.getContrast();
                    brightness = visualFilterConfig.getBrightness();
                    temperature = visualFilterConfig.getTemperature();
                    tint = visualFilterConfig.getTint();
                    highlight = visualFilterConfig.getHighlights();
                    shadows = visualFilterConfig.getShadows();
                    graininess = visualFilterConfig.getGraininess();
                    lightSensation = visualFilterConfig.getLightSensation();
                    fade = visualFilterConfig.getFade();
                    exposure = visualFilterConfig.getExposure();
                }
            }
        }
        timelineFrom = Utils.ms2s(filterInfo.getStartTime());
        timelineTo = Utils.ms2s(filterInfo.getEndTime());
        level = filterInfo.getLevel();
        name = filterInfo.getToningNmae();
        return true;
    }

    /**
     * Inverse of sharpness2android for template version 3 or lower, computed as s*8-4: 0.5 gives 0
     * and 1 gives 4. NaN is first treated as 0, which gives -4. From version 4 the value passes
     * through unchanged.
     */
    private float sharpness2Ios(float s) {
        if (TemplateUtils.tempVersion > 3) {
            return s;
        }
        if (Float.isNaN(s)) s = 0;
        return s * 8 - 4;
    }

    /**
     * Maps the stored value to the runtime value as (s+4)/8 for template version 3 or lower: -4
     * gives 0 and 4 gives 1. An input of exactly 0 is returned as 0 rather than 0.5.
     */
    private float sharpness2android(float s) {
        if (TemplateUtils.tempVersion > 3) {
            return s;
        }
        if (s == 0) return 0;
        return (s + 4) / 8;
    }
    /**
     * Toning refers to no file, so there is nothing to copy and the call reports success.
     */
    @Override
    public boolean moveFile(String templatePath, String dirPath, String relativePath) {
        return true;
    }

    /**
     * Missing keys give NaN from optDouble rather than the field defaults. Level falls back to 0
     * and name to an empty string.
     */
    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        // A negative start such as -0.5 is clamped to 0. NaN passes through because the comparison
        // is false.
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        sharpness = (float) jsonObject.optDouble(KEY_FILTER_SHARPNESS);
        vignette = (float) jsonObject.optDouble(KEY_FILTER_VIGNETTE);
        saturation = (float) jsonObject.optDouble(KEY_FILTER_SATURATION);
        contrast = (float) jsonObject.optDouble(KEY_FILTER_CONTRAST);
        brightness = (float) jsonObject.optDouble(KEY_FILTER_BRIGHTNESS);
        temperature = (float) jsonObject.optDouble(KEY_FILTER_TEMPERATURE);
        tint = (float) jsonObject.optDouble(KEY_FILTER_TINT);
        highlight = (float) jsonObject.optDouble(KEY_FILTER_HIGHLIGHT);
        shadows = (float) jsonObject.optDouble(KEY_FILTER_SHADOW);
        graininess = (float) jsonObject.optDouble(KEY_FILTER_GRAININESS);
        lightSensation = (float) jsonObject.optDouble(KEY_FILTER_LIGHT_SENSATION);
        fade = (float) jsonObject.optDouble(KEY_FILTER_FADE);
        exposure = (float) jsonObject.optDouble(KEY_FILTER_EXPOSURE);
        level = jsonObject.optInt(KEY_LEVEL);
        name = jsonObject.optString(KEY_NAME);
        return true;
    }

    /**
     * A JSONException is only printed, so the returned object may hold just the keys written
     * before it. Level and name are not included.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same output as toJson plus level and name, so readJson can restore them from a draft.
     */
    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
            jsonObject.put(KEY_LEVEL, level);
            jsonObject.put(KEY_NAME, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * JSONObject rejects NaN with a JSONException, so each adjustment falls back to its neutral
     * value (1 for saturation and contrast, 0 for the rest) before being written.
     */
    private void json(JSONObject jsonObject) throws JSONException {
        jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
        jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
        jsonObject.put(KEY_FILTER_VIGNETTE, Float.isNaN(vignette) ? 0 : vignette);
        jsonObject.put(KEY_FILTER_SHARPNESS, Float.isNaN(sharpness) ? 0 : sharpness);
        jsonObject.put(KEY_FILTER_SATURATION, Float.isNaN(saturation) ? 1 : saturation);
        jsonObject.put(KEY_FILTER_CONTRAST, Float.isNaN(contrast) ? 1 : contrast);
        jsonObject.put(KEY_FILTER_BRIGHTNESS, Float.isNaN(brightness) ? 0 : brightness);
        jsonObject.put(KEY_FILTER_TEMPERATURE, Float.isNaN(temperature) ? 0 : temperature);
        jsonObject.put(KEY_FILTER_TINT, Float.isNaN(tint) ? 0 : tint);
        jsonObject.put(KEY_FILTER_HIGHLIGHT, Float.isNaN(highlight) ? 0 : highlight);
        jsonObject.put(KEY_FILTER_SHADOW, Float.isNaN(shadows) ? 0 : shadows);
        jsonObject.put(KEY_FILTER_GRAININESS, Float.isNaN(graininess) ? 0 : graininess);
        jsonObject.put(KEY_FILTER_LIGHT_SENSATION, Float.isNaN(lightSensation) ? 0 : lightSensation);
        jsonObject.put(KEY_FILTER_FADE, Float.isNaN(fade) ? 0 : fade);
        jsonObject.put(KEY_FILTER_EXPOSURE, Float.isNaN(exposure) ? 0 : exposure);

    }
}
