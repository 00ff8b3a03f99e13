package com.dalrivio.camera.utils;

import android.view.View;

import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具
 */
public class Utils {

    public static View $(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * 毫秒 -> 秒
     */
    public static float ms2s(int ms) {
        return ms / 1000.0f;
    }

    public static float ms2s(long ms) {
        return ms / 1000.0f;
    }

    /**
     * 秒 -> 毫秒
     */
    public static int s2ms(float s) {
        return (int) (s * 1000);
    }

    /**
     * Formats milliseconds as mm:ss (hh:mm:ss past an hour, or always with showHour); with
     * showMillis a tenth of a second is added, e.g. 00:12.3.
     */
    public static String stringForTime(long timeMs, boolean showHour, boolean showMillis) {
        if (timeMs < 0) {
            timeMs = 0;
        }
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        String text;
        if (showHour || hours > 0) {
            text = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            text = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        if (showMillis) {
            text += "." + (timeMs % 1000) / 100;
        }
        return text;
    }

    /**
     * The tone adjustments of param as recorder filters: one config with every value (unset values
     * stay NaN and are not applied) and, when chosen, the vignette.
     */
    public static List<VisualFilterConfig> getFilterList(IMediaParamImp param) {
        List<VisualFilterConfig> list = new ArrayList<>();
        if (param == null) {
            return list;
        }
        VisualFilterConfig config = new VisualFilterConfig(VisualFilterConfig.FILTER_ID_NORMAL);
        config.setBrightness(param.getBrightness())
                .setContrast(param.getContrast())
                .setSaturation(param.getSaturation())
                .setSharpen(param.getSharpen())
                .setTemperature(param.getTemperature())
                .setTint(param.getTintValue())
                .setHighlights(param.getHighlightsValue())
                .setShadows(param.getShadowsValue())
                .setGraininess(param.getGraininess())
                .setLightSensation(param.getLightSensation())
                .setFade(param.getFade())
                .setExposure(param.getExposure());
        list.add(config);
        if (param.getVignetteId() != -1 && !Float.isNaN(param.getVignette())) {
            list.add(new VisualFilterConfig(VisualFilterConfig.FILTER_ID_VIGNETTE).setDefaultValue(param.getVignette()));
        }
        return list;
    }
}
