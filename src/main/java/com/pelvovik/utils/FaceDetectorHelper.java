/*
 * Scores whether a media item shows a face. getFace gets a bitmap for the media, copies it to
 * RGB_565 because android.media.FaceDetector only accepts that format, and searches for at most
 * one face. It returns that face's confidence, or 0 when there is no bitmap, no face, or a
 * RuntimeException.
 */
package com.pelvovik.utils;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

public class FaceDetectorHelper {
    private static final String TAG = "FaceDetectorHelper";

    /**
     * Returns the confidence of the first face found in the media's thumbnail, or 0 if none.
     */
    public static float getFace(MediaObject media) {
        float temp = 0f;
        Bitmap bitmap = MiscUtils.getBitmapByMedia(media, 640);

        if (bitmap == null) {
            return temp;
        }
        Bitmap bmp = bitmap;
        try {
            bmp = bitmap.copy(Bitmap.Config.RGB_565, true);
            FaceDetector faceDetector = new FaceDetector(bmp.getWidth(), bmp.getHeight(), 1);

            FaceDetector.Face[] face = new FaceDetector.Face[1];
            int count = faceDetector.findFaces(bmp, face);
            LogUtil.i(TAG, "getFace: 找到脸部数量:" + count + " tmp:" + bmp.getWidth() + "*" + bmp.getHeight());
            // The original is no longer needed once findFaces has written its result into the face
            // array.
            bitmap.recycle();
            if (count > 0) {
                //有人臉
                temp = face[0].confidence();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // If the copy step threw, bmp still points at the original bitmap, so that bitmap is
            // recycled here.
            bmp.recycle();
        }

        return temp;
    }
}
