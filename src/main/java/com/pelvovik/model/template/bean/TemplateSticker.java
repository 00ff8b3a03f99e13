/*
 * Converts a sticker between the editor's StickerInfo and template JSON, and moves its style
 * folder and animation files into the template. setData copies an editor sticker in, storing its
 * area as fractions of the preview and its in, out and group animations as AnimCustom entries
 * tagged 1, 2 and 3. moveFile copies the files and makes folderPath relative; toJson or
 * toDraftJson then save the sticker. readJson loads it back and clears the cached StickerInfo.
 * getData builds the StickerInfo once and returns that same object on later calls until the next
 * readJson.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.base.lib.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * A sticker in a template: its style folder (moved into the template), sort and resource ids,
 * span (s), area (0-1 of the preview), angle, scale, alpha, volume and animations. A draft also
 * keeps its level, preview size and when it was put on top.
 */
public class TemplateSticker implements BaseInfo<StickerInfo> {
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_ICON = "icon";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_SHOW = "showRectF";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_ANIM = "animCustoms";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_ASP = "asp";
    private static final String KEY_PARENT_WIDTH = "parentWidth";
    private static final String KEY_PARENT_HEIGHT = "parentHeight";
    private static final String KEY_LATEST_ZORDERONTOPTIME = "nLatestZOrderOnTopTime";

    public String identifier;
    private String folderPath;
    private String networkCategoryId;
    private String networkResourceId;
    private String icon;
    public float timelineFrom, timelineTo;
    private final SizeInfo showInfo = new SizeInfo();
    private float angle;
    private float scale = 1f;
    private float alpha = 1f;
    private float volume = 1f;
    private final ArrayList<AnimCustom> animCustomList = new ArrayList<>();
    /**
     * -1 means no level was read. getData applies the level only when asp is above 0.
     */
    private int level = -1;
    /**
     * Above 0 only for draft data; it makes getData restore the level and the preview aspect.
     */
    private float asp;
    private int parentWidth, parentHeight;
    private long nLatestZOrderOnTopTime;
    /**
     * Cache of getData's result. readJson clears it, but setData does not.
     */
    private StickerInfo mStickerInfo;
    /**
     * True once moveFile has finished without error. Later calls then return at once, so the files
     * are copied only once per object.
     */
    private boolean mSuccess;

    @Override
    public boolean setData(StickerInfo info) {
        if (info == null) {
            return false;
        }
        // Built from the sticker's id; for example, id 7 gives sticker_7.
        identifier = "sticker_" + info.getId();
        StyleInfo styleInfo = StickerUtils.getInstance().getStyleInfo(info.getStyleId(), info.getResourceId());
        folderPath = styleInfo != null ? styleInfo.mlocalpath : null;
        // The style path can name a file. Its parent folder is kept instead, so moveFile copies
        // the whole folder.
        if (folderPath != null && new File(folderPath).isFile()) {
            folderPath = new File(folderPath).getParent();
        }
        networkCategoryId = info.getCategory();
        networkResourceId = info.getResourceId();
        icon = info.getIcon();
        // The editor's times are in milliseconds and are stored as seconds; getData converts them
        // back.
        timelineFrom = Utils.ms2s(info.getStart());
        timelineTo = Utils.ms2s(info.getEnd());
        parentWidth = info.getParentWidth();
        parentHeight = info.getParentHeight();
        // With no parent size the rect is stored unscaled, in pixels. Otherwise it is scaled, so
        // 108 px in a 1080 px wide preview becomes 0.1.
        RectF rect = new RectF(info.getRectOriginal());
        // The area is kept relative to the preview, so another preview size places it the same.
        if (parentWidth > 0 && parentHeight > 0) {
            rect.set(rect.left / parentWidth, rect.top / parentHeight, rect.right / parentWidth, rect.bottom / parentHeight);
        }
        showInfo.setShowRectF(rect);
        angle = info.getRotateAngle();
        scale = info.getDisf();
        alpha = info.getAlpha();
        // The mix factor is a 0-100 percentage and is stored as 0-1. getData multiplies it back
        // and rounds, so 50 becomes 0.5 and then 50 again.
        volume = info.getMixFactor() / 100f;
        animCustomList.clear();
        // 1, 2 and 3 tag the in, out and group animations; getData sorts them back by these
        // numbers.
        addAnim(info.getInAnimInfo(), 1);
        addAnim(info.getOutAnimInfo(), 2);
        addAnim(info.getGroupAnimInfo(), 3);
        level = info.getLevel();
        asp = info.getPreviewAsp();
        nLatestZOrderOnTopTime = info.getZOrderOnTopTime();
        return true;
    }

    private void addAnim(AnimInfo animInfo, int type) {
        if (animInfo == null) {
            return;
        }
        // The type is set on a copy, so the editor's AnimInfo keeps its own type.
        AnimInfo copy = animInfo.copy();
        copy.setAnimType(type);
        AnimCustom animCustom = new AnimCustom();
        animCustom.setData(copy);
        animCustomList.add(animCustom);
    }

    @Override
    public StickerInfo getData(String basePath) {
        if (mStickerInfo != null) {
            return mStickerInfo;
        }
        // An empty or reversed span gives null. Nothing is cached in that case, so the next call
        // checks again.
        if (timelineTo <= timelineFrom) {
            return null;
        }
        StickerInfo info = new StickerInfo();
        String path = TemplateUtils.getPath(basePath, folderPath);
        if (!TextUtils.isEmpty(path)) {
            // Styles are known by the hash of their folder.
            info.setStyleId(path.hashCode());
        }
        info.setCategory(networkCategoryId, icon);
        info.setResourceId(networkResourceId);
        info.setTimelineRange(Utils.s2ms(timelineFrom), Utils.s2ms(timelineTo));
        info.setParent(parentWidth, parentHeight);
        RectF rect = showInfo.getShowRectF();
        if (parentWidth > 0 && parentHeight > 0) {
            // Scales the fractions back to pixels, reversing setData; for example, 0.1 in a 1080
            // px preview is 108.
            rect.set(rect.left * parentWidth, rect.top * parentHeight, rect.right * parentWidth, rect.bottom * parentHeight);
        }
        info.setRectOriginal(rect);
        info.setCenterxy(new float[]{showInfo.getShowRectF().centerX(), showInfo.getShowRectF().centerY()});
        info.setRotateAngle(angle);
        info.setDisf(scale);
        info.setAlpha(alpha);
        info.setMixFactor(Math.round(volume * 100));
        for (AnimCustom animCustom : animCustomList) {
            AnimInfo animInfo = animCustom.getData(basePath);
            if (animInfo == null) {
                continue;
            }
            if (animInfo.getAnimType() == 1) {
                info.setInAnimInfo(animInfo);
            } else if (animInfo.getAnimType() == 2) {
                info.setOutAnimInfo(animInfo);
            } else if (animInfo.getAnimType() == 3) {
                info.setGroupAnimInfo(animInfo);
            }
        }
        // Level and preview aspect are applied only for draft data, where asp was saved above 0.
        if (asp > 0) {
            info.setLevel(level);
            info.setPreviewAsp(asp);
        }
        // An on-top time of 0 means none was saved.
        if (nLatestZOrderOnTopTime > 0) {
            info.setLatestZOrderOnTopTime(nLatestZOrderOnTopTime);
        }
        mStickerInfo = info;
        return info;
    }

    @Override
    public boolean moveFile(String srcDir, String tarDir, String frontDir) {
        if (mSuccess) {
            return true;
        }
        // Set before copying so the callback can clear it. A failed run leaves it false, so the
        // next call tries again.
        mSuccess = true;
        // Only an absolute folder that exists is copied; a relative path already points inside the
        // template.
        if (!TextUtils.isEmpty(folderPath) && new File(folderPath).isAbsolute() && FileUtils.isExist(folderPath)) {
            File folder = new File(folderPath);
            FileUtils.syncCopyFolder(folder, new File(tarDir, folder.getName()), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int total) {
                    return false;
                }
            });
            if (!mSuccess) {
                return false;
            }
            // Becomes frontDir plus the folder's name, and only after a successful copy.
            folderPath = frontDir + "/" + folder.getName();
        }
        if (animCustomList.size() > 0) {
            // Animation files go into an Anim folder made under srcDir, and each AnimCustom gets
            // Anim as its relative front folder.
            String animDir = TemplateUtils.mkDir(srcDir, "Anim");
            for (AnimCustom animCustom : animCustomList) {
                // The first animation that fails stops the loop and leaves mSuccess false, so the
                // whole move is retried later. folderPath may already be relative by then, so the
                // folder is not copied twice.
                if (!animCustom.moveFile(srcDir, animDir, "Anim")) {
                    mSuccess = false;
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        json(jsonObject);
        return jsonObject;
    }

    /**
     * Draft JSON also keeps the level, the preview size and the on-top time.
     */
    public JSONObject toDraftJson() {
        // The draft-only keys are put first, then json adds the shared keys to the same object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_LEVEL, level);
            jsonObject.put(KEY_ASP, asp);
            jsonObject.put(KEY_LATEST_ZORDERONTOPTIME, nLatestZOrderOnTopTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json(jsonObject);
        return jsonObject;
    }

    private void json(JSONObject jsonObject) {
        try {
            jsonObject.put(KEY_IDENTIFIER, identifier);
            jsonObject.put(KEY_FOLDER_PATH, folderPath);
            jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
            jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
            jsonObject.put(KEY_ICON, icon);
            jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
            jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
            jsonObject.put(KEY_SHOW, showInfo.toJson());
            jsonObject.put(KEY_ANGLE, angle);
            jsonObject.put(KEY_SCALE, scale);
            jsonObject.put(KEY_ALPHA, alpha);
            jsonObject.put(KEY_VOLUME, volume);
            jsonObject.put(KEY_PARENT_WIDTH, parentWidth);
            jsonObject.put(KEY_PARENT_HEIGHT, parentHeight);
            // Animations are written only when present; readJson treats a missing array as none.
            if (animCustomList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AnimCustom animCustom : animCustomList) {
                    array.put(animCustom.toJson());
                }
                jsonObject.put(KEY_ANIM, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        identifier = jsonObject.optString(KEY_IDENTIFIER);
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        icon = jsonObject.optString(KEY_ICON);
        // A negative start is clamped to 0. The end is not checked here, but getData returns null
        // when it is not after the start.
        timelineFrom = Math.max(0, (float) jsonObject.optDouble(KEY_TIME_LINE_FROM, 0));
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO, 0);
        showInfo.readJson(jsonObject.optJSONObject(KEY_SHOW));
        angle = (float) jsonObject.optDouble(KEY_ANGLE, 0);
        scale = (float) jsonObject.optDouble(KEY_SCALE, 1);
        alpha = (float) jsonObject.optDouble(KEY_ALPHA, 1);
        volume = (float) jsonObject.optDouble(KEY_VOLUME, 1);
        parentWidth = jsonObject.optInt(KEY_PARENT_WIDTH);
        parentHeight = jsonObject.optInt(KEY_PARENT_HEIGHT);
        animCustomList.clear();
        JSONArray array = jsonObject.optJSONArray(KEY_ANIM);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                AnimCustom animCustom = new AnimCustom();
                if (animCustom.readJson(array.optJSONObject(i))) {
                    animCustomList.add(animCustom);
                }
            }
        }
        // Template JSON lacks the draft-only keys, so they fall back to level -1, asp 0 and on-top
        // time 0.
        level = jsonObject.optInt(KEY_LEVEL, -1);
        asp = (float) jsonObject.optDouble(KEY_ASP, 0);
        nLatestZOrderOnTopTime = jsonObject.optLong(KEY_LATEST_ZORDERONTOPTIME);
        // Clears the cache so getData rebuilds from the fields just read.
        mStickerInfo = null;
        return true;
    }
}
