package com.pelvovik.utils.helper;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 调色: 把调色参数应用到媒体
 */
public class ToningHelper {

    /**
     * 基础调色 id
     */
    private static final int FILTER_ID_TONING = VisualFilterConfig.FILTER_ID_NORMAL;
    /**
     * 暗角 id
     */
    private static final int FILTER_ID_VIGNETTE = 65553;

    /**
     * The media's toning and vignette filters are replaced by those of the params; its other
     * filters (lookup, beauty, blur, ...) stay, in front of the toning.
     */
    public static void changeFilter(MediaObject mediaObject, IMediaParamImp paramImp) {
        if (mediaObject == null) {
            return;
        }
        List<VisualFilterConfig> list = new ArrayList<>();
        List<VisualFilterConfig> old = mediaObject.getFilterList();
        if (old != null) {
            for (VisualFilterConfig config : old) {
                if (config == null) {
                    continue;
                }
                if (config.getId() == FILTER_ID_TONING && config.getFilterFilePath() == null
                        || config.getId() == FILTER_ID_VIGNETTE) {
                    continue;
                }
                list.add(config);
            }
        }
        list.addAll(Utils.getFilterList(paramImp));
        try {
            mediaObject.changeFilterList(list);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
