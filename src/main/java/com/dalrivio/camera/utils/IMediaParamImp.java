package com.dalrivio.camera.utils;

/**
 * Tone adjustment values (调色). NaN means not set; vignetteId -1 means no vignette.
 */
public class IMediaParamImp {
    private float brightness = Float.NaN;
    private float contrast = Float.NaN;
    private float saturation = Float.NaN;
    private float sharpen = Float.NaN;
    private float temperature = Float.NaN;
    private float tintValue = Float.NaN;
    private float highlightsValue = Float.NaN;
    private float shadowsValue = Float.NaN;
    private float graininess = Float.NaN;
    private float lightSensation = Float.NaN;
    private float fade = Float.NaN;
    private float vignette = Float.NaN;
    private int vignetteId = -1;
    private float exposure = Float.NaN;

    public IMediaParamImp copy() {
        IMediaParamImp imp = new IMediaParamImp();
        imp.brightness = brightness;
        imp.contrast = contrast;
        imp.saturation = saturation;
        imp.sharpen = sharpen;
        imp.temperature = temperature;
        imp.tintValue = tintValue;
        imp.highlightsValue = highlightsValue;
        imp.shadowsValue = shadowsValue;
        imp.graininess = graininess;
        imp.lightSensation = lightSensation;
        imp.fade = fade;
        imp.vignette = vignette;
        imp.vignetteId = vignetteId;
        imp.exposure = exposure;
        return imp;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getSharpen() {
        return sharpen;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getTintValue() {
        return tintValue;
    }

    public void setTintValue(float tintValue) {
        this.tintValue = tintValue;
    }

    public float getHighlightsValue() {
        return highlightsValue;
    }

    public void setHighlightsValue(float highlightsValue) {
        this.highlightsValue = highlightsValue;
    }

    public float getShadowsValue() {
        return shadowsValue;
    }

    public void setShadowsValue(float shadowsValue) {
        this.shadowsValue = shadowsValue;
    }

    public float getGraininess() {
        return graininess;
    }

    public void setGraininess(float graininess) {
        this.graininess = graininess;
    }

    public float getLightSensation() {
        return lightSensation;
    }

    public void setLightSensation(float lightSensation) {
        this.lightSensation = lightSensation;
    }

    public float getFade() {
        return fade;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public float getVignette() {
        return vignette;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public int getVignetteId() {
        return vignetteId;
    }

    public void setVignetteId(int vignetteId) {
        this.vignetteId = vignetteId;
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
