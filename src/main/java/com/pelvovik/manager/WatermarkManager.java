/*
 * Supplies a watermark image as a CollageInfo overlay in the bottom-right corner, sized to the
 * output aspect ratio. The default image is copied from assets to a local file the first time it
 * is needed, and then reused.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.graphics.RectF;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

public class WatermarkManager {
    public static final String DEFAULT_PATH = "watermark.png";
    private static volatile WatermarkManager sInstance;

    private WatermarkManager() {
    }

    public static WatermarkManager getInstance() {
        if (sInstance == null) {
            synchronized (WatermarkManager.class) {
                if (sInstance == null) {
                    sInstance = new WatermarkManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Copies the asset only when the local file is missing, so an existing file is kept.
     */
    public void initDefault(Context context) {
        String localPath = PathUtils.getWatermark(DEFAULT_PATH);
        if (!FileUtils.isExist(localPath)) {
            CoreUtils.assetRes2File(context.getAssets(), DEFAULT_PATH, localPath);
        }
    }

    /**
     * Ensures the default file exists, then builds a fully opaque overlay from it.
     */
    public CollageInfo getDefault(Context context, float ratio, float photoDuration) {
        String localPath = PathUtils.getWatermark(DEFAULT_PATH);
        if (!FileUtils.isExist(localPath)) {
            CoreUtils.assetRes2File(context.getAssets(), DEFAULT_PATH, localPath);
        }

        return getWatermark(localPath, ratio, photoDuration, 1f);
    }

    /**
     * Returns null when MediaObject rejects the path.
     */
    public CollageInfo getWatermark(String path, float ratio, float photoDuration, float alpha) {
        MediaObject object;
        try {
            object = new MediaObject(path);
        } catch (InvalidArgumentException e) {
            return null;
        }
        object.setClearImageDefaultAnimation(true);
        // Aspect ratio of the image itself, width divided by height.
        final float oRatio = object.getWidth() * 1.0f / object.getHeight();

        final RectF rectF;
        final float margin = 0.01f;

        // Coordinates are fractions of the frame: the watermark spans 0.30 along one axis and sits
        // 0.01 in from the right and bottom edges.
        final float width = 0.30f;
        float left;
        // Example: an output ratio of 1.778 with a square image gives a width of 1 × 0.30 / 1.778
        // ≈ 0.169, so left ≈ 0.821 and the height stays 0.30.
        if (ratio > oRatio) {
            // 衡量宽
            left = 1 - oRatio * width / ratio - margin;
            rectF = new RectF(left, 0.69f, 0.99f, 0.99f);
        } else {
            // 衡量高
            left = 0.69f;
            // Example: a square output with an image ratio of 2 gives a height of 1 × 0.30 / 2 =
            // 0.15, so top = 0.84.
            rectF = new RectF(left, 1 - ratio * width / oRatio - margin, 0.99f, 0.99f);
        }
        object.setShowRectF(rectF);
        CollageInfo collageInfo = new CollageInfo(object, null, null);
        collageInfo.setAlpha(alpha);
        // The overlay is shown from time 0 until photoDuration.
        collageInfo.getMediaObject().setTimelineRange(0, photoDuration);
        return collageInfo;
    }
}
