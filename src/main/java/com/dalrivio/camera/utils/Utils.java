package com.dalrivio.camera.utils;

import android.view.View;

import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.utils.IMediaParamImp;

import java.util.List;

/**
 * 相机工具; time formats and tone filters are the editor's (com.pelvovik.utils.Utils).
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
     * Milliseconds as [hh:]mm:ss, with a tenth of a second when hasDecimal.
     */
    public static String stringForTime(long timeMs, boolean existsHours, boolean hasDecimal) {
        return com.pelvovik.utils.Utils.stringForTime(timeMs, existsHours, hasDecimal);
    }

    /**
     * The tone adjustments of param as recorder filters.
     */
    public static List<VisualFilterConfig> getFilterList(IMediaParamImp param) {
        return com.pelvovik.utils.Utils.getFilterList(param);
    }
}
