/*
 * Holds one equalizer band as a sample and a gain. The values are copied from an EqualizerItem,
 * saved to and read from JSON, and rebuilt into an item. basePath is unused because a band refers
 * to no file.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.model.template.BaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One equalizer band in a template.
 */
public class TemplateEqualizer implements BaseInfo<EqualizerItem> {
    private static final String KEY_SAMPLE = "sample";
    private static final String KEY_GAIN = "gain";

    private int sample;
    private float gain;

    @Override
    public boolean setData(EqualizerItem item) {
        if (item == null) {
            return false;
        }
        sample = item.getSample();
        gain = item.getGain();
        return true;
    }

    @Override
    public EqualizerItem getData(String basePath) {
        // Builds a new item on each call, so callers do not share the stored values.
        return new EqualizerItem(sample, gain);
    }

    @Override
    public boolean moveFile(String srcDir, String tarDir, String frontDir) {
        // A band has no file.
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_SAMPLE, sample);
            jsonObject.put(KEY_GAIN, gain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // Missing keys read as sample 0 and gain 0. Null input returns false and leaves the band
        // unchanged.
        sample = jsonObject.optInt(KEY_SAMPLE);
        gain = (float) jsonObject.optDouble(KEY_GAIN, 0);
        return true;
    }
}
