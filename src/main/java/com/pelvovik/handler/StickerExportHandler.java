package com.pelvovik.handler;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.caption.CaptionLiteObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Puts a sticker into the video: its picture (or each picture of an animated sticker, in turn)
 * becomes a lite caption at the sticker's place and time. The lite captions are kept in the
 * sticker, so later moves only change their place.
 */
public class StickerExportHandler {

    /**
     * Each picture of an animated sticker shows this long (s).
     */
    private static final float FRAME_DURATION = 0.1f;

    private final Context mContext;
    private final StickerInfo mStickerInfo;
    private final int mWidth;
    private final int mHeight;

    /**
     * @param width  preview container width (px)
     * @param height preview container height (px)
     */
    public StickerExportHandler(Context context, StickerInfo stickerInfo, int width, int height) {
        mContext = context;
        mStickerInfo = stickerInfo;
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return the lite captions added to virtualVideo (empty when the sticker's pictures are not there)
     */
    public ArrayList<CaptionLiteObject> export(VirtualVideo virtualVideo) {
        ArrayList<CaptionLiteObject> list = new ArrayList<>();
        StyleInfo styleInfo = StickerUtils.getInstance().getStyleInfo(mStickerInfo.getStyleId(), mStickerInfo.getResourceId());
        if (styleInfo == null || TextUtils.isEmpty(styleInfo.mlocalpath) || mWidth <= 0 || mHeight <= 0) {
            return list;
        }
        String[] frames = getFrames(styleInfo.mlocalpath);
        if (frames.length == 0) {
            return list;
        }
        RectF rect = mStickerInfo.getRectOriginal();
        RectF show;
        if (rect == null || rect.isEmpty()) {
            show = new RectF(1 / 3f, 1 / 3f, 2 / 3f, 2 / 3f);
        } else {
            show = new RectF(rect.left / mWidth, rect.top / mHeight, rect.right / mWidth, rect.bottom / mHeight);
        }
        float start = Utils.ms2s(mStickerInfo.getStart());
        float end = Utils.ms2s(mStickerInfo.getEnd());
        int angle = -(int) mStickerInfo.getRotateAngle();
        if (frames.length == 1) {
            list.add(create(frames[0], show, angle, start, end));
        } else {
            // The pictures take turns until the sticker ends.
            int i = 0;
            for (float t = start; t < end; t += FRAME_DURATION, i++) {
                list.add(create(frames[i % frames.length], show, angle, t, Math.min(end, t + FRAME_DURATION)));
            }
        }
        for (CaptionLiteObject liteObject : list) {
            if (virtualVideo != null) {
                virtualVideo.addCaptionLiteObject(liteObject);
            }
        }
        mStickerInfo.setList(list);
        return list;
    }

    private CaptionLiteObject create(String path, RectF show, int angle, float start, float end) {
        CaptionLiteObject liteObject = new CaptionLiteObject(mContext, path);
        liteObject.setShowRectF(new RectF(show));
        liteObject.setAngle(angle);
        liteObject.setTimelineRange(start, end);
        return liteObject;
    }

    /**
     * The pictures of a sticker: the file itself, or the pictures of its folder by name.
     */
    private static String[] getFrames(String localPath) {
        File file = new File(localPath);
        if (file.isFile()) {
            return new String[]{file.getAbsolutePath()};
        }
        File[] files = file.listFiles((dir, name) -> {
            String n = name.toLowerCase();
            return n.endsWith(".png") || n.endsWith(".webp") || n.endsWith(".jpg") || n.endsWith(".jpeg");
        });
        if (files == null) {
            return new String[0];
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        Arrays.sort(paths);
        return paths;
    }
}
