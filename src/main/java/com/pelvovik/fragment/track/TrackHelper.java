/*
 * Builds a Matrix that maps video pixels onto a display area: it rotates about the video center by
 * the difference of the two rotations, shifts the result back to the origin, scales it to fit,
 * then either centers it or stretches it to fill.
 */
package com.pelvovik.fragment.track;

import android.graphics.Matrix;
import android.util.Log;

public class TrackHelper {

    private static final String TAG = "TrackHelper";

    public static void videoToDisplayMatrix(int videoWidth, int videoHeight,
                                            int videoRotation,
                                            int displayWidth, int displayHeight,
                                            int displayRotation,
                                            boolean scaleCenterOut,
                                            Matrix output) {
        int outputWidth;
        int outputHeight;
        boolean fromIsWidthRotated = displayRotation == 0 || displayRotation == 180;
        boolean toIsWidthRotated = videoRotation == 0 || videoRotation == 180;
        boolean inAndOutRotationDifferent = fromIsWidthRotated != toIsWidthRotated;

        if (inAndOutRotationDifferent) {
            // 输入和输出的宽高相反
            outputWidth = videoHeight;
            outputHeight = videoWidth;
        } else {
            outputWidth = videoWidth;
            outputHeight = videoHeight;
        }
        // These offsets undo the shift that rotating about the center causes when width and height
        // swap. Example: 1920x1080 video at rotation 90 on a display at 0 gives output 1080x1920
        // and offsets -420 and 420, which move the rotated rect back to x 0..1080, y 0..1920.
        int offsetX = 0;
        int offsetY = 0;
        if (inAndOutRotationDifferent) {
            // 输入和输出的宽高相反,直接平移
            offsetX = (videoHeight - videoWidth) / 2;
            offsetY = (videoWidth - videoHeight) / 2;
        }
        output.reset();
        // 求出横向、纵向缩放比例,取较小值
        float scale = Math.min((float) displayWidth / outputWidth, (float) displayHeight
                / outputHeight);
        // The smaller ratio makes the whole frame fit; a zero scale leaves the identity set by
        // reset. Example: 1920x1080 into 960x960 gives scale 0.5, a 960x540 picture, centered with
        // a vertical shift of 210, or stretched by 1 and about 1.78 when scaleCenterOut is set.
        if (scale == 0) {
            Log.e(TAG, "videoToDisplayMatrix: displayView has zero width and height");

        } else {
            // 旋转,以中心点旋转、平移
            output.postRotate(-displayRotation + videoRotation, videoWidth / 2, videoHeight / 2);
            output.postTranslate(offsetX, offsetY);
            // 缩放
            output.postScale(scale, scale);
            if (scaleCenterOut) {
                // 拉伸填满显示区域
                output.postScale((float) displayWidth / (outputWidth * scale), (float) displayHeight
                        / (outputHeight * scale));
            } else {
                // 保持比例,居中显示
                output.postTranslate((displayWidth - outputWidth * scale) / 2,
                        (displayHeight - outputHeight * scale) / 2);
            }
        }

    }
}
