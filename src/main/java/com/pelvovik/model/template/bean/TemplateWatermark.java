/*
 * Models one template watermark image and moves it between template JSON, a displayable
 * CollageInfo and a ReplaceMedia used when the watermark is swapped. The crop rectangle is stored
 * as fractions of the image size: getData multiplies it into pixels and setReplace divides back.
 * getData and getReplace cache their results, and setReplace clears both caches and mSuccess so
 * the next build and the next moveFile use the new image. moveFile needs setContext first and
 * rewrites waterPath relative to the template folder.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.UriUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水印模型
 */
public class TemplateWatermark {


    public String waterPath; //水印地址
    /**
     * Fractions of the image width and height; setReplace uses 0,0,1,1 for the whole image.
     */
    public final SizeInfo cropRect = new SizeInfo(); //裁剪区域
    public final SizeInfo showRectF = new SizeInfo();  //显示区域
    public float alpha; //透明度
    /**
     * setReplace keeps this in 0 to 359.
     */
    public int angle;//角度

    //以下参数匹配替换必需的
    public LockingType replaceType = LockingType.LockingImage;
    public int groupId;

    private static final String KEY_PATH = "path";
    private static final String KEY_CROP_RECT_F = "cropRect";
    private static final String KEY_SHOE_RECT_F = "showRectF";
    private static final String KEY_REPLACE_TYPE = "replaceType";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_GROUP = "groupId";
    private CollageInfo mCollageInfo;
    private ReplaceMedia mReplaceMedia;
    /**
     * Set after a successful copy so moveFile skips repeat copies; setReplace and failed copies
     * clear it.
     */
    private boolean mSuccess;
    /**
     * Used only by moveFile to resolve URIs; while it is null, moveFile returns false.
     */
    private Context mContext;

    /**
     * 得到水印，用于显示水印
     */
    public CollageInfo getData(String templateFolder) {
        if (mCollageInfo == null) {
            String waterMarkPath = TemplateUtils.getPath(templateFolder, waterPath);
            MediaObject mediaObject;
            try {
                mediaObject = new MediaObject(waterMarkPath);
            } catch (InvalidArgumentException e) {
                return mCollageInfo;
            }
            RectF rectF = cropRect.getShowRectF();
            // Fractions become pixels: on a 200x100 image a crop of 0.1, 0.2, 0.9, 0.8 gives 20,
            // 20, 180, 80.
            float left = mediaObject.getWidth() * rectF.left;
            float top = mediaObject.getHeight() * rectF.top;
            float right = mediaObject.getWidth() * rectF.right;
            float bottom = mediaObject.getHeight() * rectF.bottom;
            mediaObject.setClipRectF(new RectF(left, top, right, bottom)); //裁剪区域
            mediaObject.setShowRectF(showRectF.getShowRectF()); //显示区域
            mediaObject.setAlpha(alpha); //透明度
            mediaObject.setShowAngle(angle);//角度
            mCollageInfo = new CollageInfo(mediaObject, null, null);
        }
        return mCollageInfo;
    }

    /***
     * 返回可替换项
     */
    public ReplaceMedia getReplace(int orderIndex,String templateFolder) {
        if (mReplaceMedia == null) {
            if (mCollageInfo == null) {
                mCollageInfo = getData(templateFolder);
            }
            if (mCollageInfo == null) {
                return mReplaceMedia;
            }
            mReplaceMedia = new ReplaceMedia(ReplaceType.TypeWater);
            mReplaceMedia.setLockingType(replaceType);
            mReplaceMedia.setPosition(orderIndex);
            mReplaceMedia.setCover(mCollageInfo.getMediaObject().getMediaPath());
            mReplaceMedia.setGroup(groupId);
            if (replaceType == LockingType.Locking) {
                mReplaceMedia.setLocking(true);
                mReplaceMedia.setMediaObject(mCollageInfo.getMediaObject());
            }
        }
        return mReplaceMedia;
    }

    public void setReplace(ReplaceMedia replaceMedia) {
        // Anything other than a watermark replacement is ignored.
        if (replaceMedia == null || replaceMedia.getMediaType() != ReplaceType.TypeWater) {
            return;
        }
        // Dropping both caches makes the next getData and getReplace rebuild from the new values.
        mCollageInfo = null;
        mReplaceMedia = null;
        MediaObject mediaObject = replaceMedia.getMediaObject();
        if (mediaObject != null) {
            waterPath = mediaObject.getMediaPath();
            mSuccess = false;
            //裁剪区域
            RectF rectF = mediaObject.getClipRectF();
            // Pixels become fractions: a clip of 20, 20, 180, 80 on a 200x100 image stores 0.1,
            // 0.2, 0.9, 0.8. A null or empty clip means the whole image.
            if (rectF != null && !rectF.isEmpty()) {
                float left = rectF.left / mediaObject.getWidth();
                float top = rectF.top / mediaObject.getHeight();
                float right = rectF.right / mediaObject.getWidth();
                float bottom = rectF.bottom / mediaObject.getHeight();
                cropRect.setShowRectF(new RectF(left, top, right, bottom));
            } else {
                cropRect.setShowRectF(new RectF(0, 0, 1, 1));
            }
            //显示区域
            RectF showRectF = mediaObject.getShowRectF();
            if (showRectF != null && !showRectF.isEmpty()) {
                this.showRectF.setShowRectF(showRectF);
            } else {
                this.showRectF.setShowRectF(new RectF(0, 0, 1, 1));
            }
            angle = mediaObject.getShowAngle();
            // Wraps any angle into 0 to 359: -90 becomes 270 and 450 becomes 90.
            angle = (angle % 360 + 360) % 360;
            alpha = mediaObject.getAlpha();
        }
        // Group and locking are updated even when no media object was supplied.
        groupId = replaceMedia.getGroup();
        if (replaceMedia.isLocking()) {
            replaceType = LockingType.Locking;
        } else {
            replaceType = LockingType.LockingImage;
        }
    }

    /**
     * A missing alpha becomes NaN and a missing rotate or groupId becomes 0. replaceType is not
     * read, so it keeps its current value.
     */
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        waterPath = jsonObject.optString(KEY_PATH);
        cropRect.readJson(jsonObject.optJSONObject(KEY_CROP_RECT_F));
        showRectF.readJson(jsonObject.optJSONObject(KEY_SHOE_RECT_F));
        alpha = (float) jsonObject.optDouble(KEY_ALPHA);
        angle = jsonObject.optInt(KEY_ROTATE);
        groupId = jsonObject.optInt(KEY_GROUP);
        return true;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // A watermark with no path is written as an empty object.
        if (TextUtils.isEmpty(waterPath)) {
            return jsonObject;
        }
        try {
            jsonObject.put(KEY_PATH, waterPath);
            jsonObject.put(KEY_CROP_RECT_F, cropRect.toJson());
            jsonObject.put(KEY_SHOE_RECT_F, showRectF.toJson());
            jsonObject.put(KEY_ALPHA, alpha);
            jsonObject.put(KEY_ROTATE, angle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Fails on an empty destination, an empty path or no context. A URI is resolved to a file path
     * when possible, and the raw string is used otherwise; any other path is resolved against the
     * template folder. The copy is named by the hashCode of the file name plus its extension, so
     * "logo.png" keeps ".png" and "logo" gets no suffix.
     */
    public boolean moveFile(String templateFolder, String dirPath, String relativePath) {
        if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(waterPath) || mContext == null) {
            return false;
        }
        if (mSuccess) {
            return true;
        }
        mSuccess = true;
        File file;
        if (UriUtils.isUri(waterPath)) {
            Uri uri = Uri.parse(waterPath);
            String filePath = UriUtils.getAbsolutePath(mContext, uri);
            if (filePath != null) {
                file = new File(filePath);
            } else {
                file = new File(waterPath);
            }
        } else {
            file = new File(TemplateUtils.getPath(templateFolder, waterPath));
        }
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf(".");
        String suffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        String name = fileName.hashCode() + suffix;
        FileUtils.syncCopyFile(file, new File(dirPath, name), new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int percentage, final int index) {
                return false;
            }
        });

        if (!mSuccess) {
            return false;
        }
        waterPath = relativePath + "/" + name;
        return true;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
