/*
 * Keeps the list of loaded sticker styles in a lazily created singleton and turns album pictures
 * into png stickers. Lookups match pid first and then resource id. media2Sticker builds a
 * StyleInfo whose local path and icon are both the saved png.
 */
package com.pelvovik.utils.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alvaza.models.MediaObject;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 贴纸样式: 已加载的贴纸 (网络下载的与相册图片做成的)
 */
public class StickerUtils {

    /**
     * 相册图片做成贴纸时的最长边
     */
    private static final int MAX_SIDE = 720;

    private static volatile StickerUtils instance;

    public static StickerUtils getInstance() {
        if (instance == null) {
            synchronized (StickerUtils.class) {
                if (instance == null) {
                    instance = new StickerUtils();
                }
            }
        }
        return instance;
    }

    private StickerUtils() {
    }

    private final ArrayList<StyleInfo> mStyleInfos = new ArrayList<>();

    /**
     * 全部贴纸 (可直接加入)
     */
    public ArrayList<StyleInfo> getDBStyleInfoList() {
        // The live list is returned rather than a copy, so anything a caller adds to it is also
        // seen by getStyleInfo.
        return mStyleInfos;
    }

    /**
     * 按 pid 找贴纸; 没有时按资源 id 找
     */
    public StyleInfo getStyleInfo(int styleId, String resourceId) {
        // A pid match wins over a resource id match, even when an earlier entry matches the
        // resource id.
        for (StyleInfo info : mStyleInfos) {
            if (info.pid == styleId) {
                return info;
            }
        }
        // A null or empty resource id skips the second search, and the result is null.
        if (!TextUtils.isEmpty(resourceId)) {
            for (StyleInfo info : mStyleInfos) {
                if (resourceId.equals(info.resourceId)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 把一张图片做成贴纸: 缩到最长边 MAX_SIDE 存为 png (在 dir 里), pid 为图片路径的 hashCode
     *
     * @return 贴纸, 图片读不到时为 null
     */
    public StyleInfo media2Sticker(Context context, MediaObject mediaObject, File dir) {
        String path = mediaObject.getMediaPath();
        Bitmap bitmap = BitmapUtils.getBitmap(context, path, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name comes from the source path's hash, so converting the same picture again
        // writes to the same png.
        String file = new File(dir, Math.abs(path.hashCode()) + ".png").getAbsolutePath();
        if (!BitmapUtils.saveBitmapToFile(bitmap, file, true)) {
            return null;
        }
        StyleInfo info = new StyleInfo(false, true);
        // The pid is the hash of the saved file path, which stays the same for a given source path
        // and dir.
        info.pid = file.hashCode();
        info.code = String.valueOf(Utils.getId());
        info.caption = UriUtils.isUri(path) ? path : new File(path).getName();
        info.mlocalpath = file;
        info.icon = file;
        info.isdownloaded = true;
        info.srcWidth = bitmap.getWidth();
        info.srcHeight = bitmap.getHeight();
        // The size is read before the bitmap is recycled; from here on the sticker refers only to
        // the file.
        bitmap.recycle();
        return info;
    }
}
