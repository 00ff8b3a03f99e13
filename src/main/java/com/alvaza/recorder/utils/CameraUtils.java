/*
 * Sets up touch and automatic focus through the android.hardware.Camera API, and also picks
 * picture sizes and writes images to files. handleFocus scales a point from view pixels to preview
 * pixels, and calculateTapArea with clamp turns that point into focus and metering rectangles in
 * the camera's -1000 to 1000 area space before focusing starts. getBestPictureSize leaves ratio
 * matching to CameraSizeUtils.getOptimalSize. save2File compresses a Bitmap in a format chosen by
 * the path suffix, and save writes raw bytes; both print the stack trace and return false on
 * failure.
 */
package com.alvaza.recorder.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.recorder.api.AutoFocusCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 对焦、截图等相关工具
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";


    /**
     * Called when the user is performing a touch focus
     */
    @SuppressWarnings("ResourceType")
    public static void handleFocus(Camera camera, float x, float y, int viewWidth,
                                   int viewHeight, int width, int height, final AutoFocusCallback callBack, final boolean isTouch) {

        // Every camera call here sits inside one RuntimeException catch, so a failure is logged
        // and the method returns without rethrowing.
        try {
            // Stops any focus already in progress before the new areas are applied.
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusAreas(null);
            if (parameters.getMaxNumFocusAreas() > 0) {
                // Scales the touch point from view to preview pixels, for example x = 540 in a
                // 1080-wide view with width 1920 gives 960; 800 is the area weight on the
                // Camera.Area scale of 1 to 1000.
                Rect focusRect = calculateTapArea(x / viewWidth * width, y / viewHeight * height, width, height, 1.0f);
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 800));
                parameters.setFocusAreas(focusAreas);
            }
            parameters.setMeteringAreas(null);
            if (parameters.getMaxNumMeteringAreas() > 0) {
                // Coefficient 1.5 makes the metering box 450 units wide, against 300 for the focus
                // box.
                Rect meteringRect = calculateTapArea(x / viewWidth * width, y / viewHeight * height, width, height, 1.5f);
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(new Rect(meteringRect), 800));
                parameters.setMeteringAreas(meteringAreas);
            }
            String mode = parameters.getFocusMode();
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            //点击摄像头触发
            if (isTouch) {
                // Touch tries auto, then fixed, then macro; if none of them is supported, the
                // current mode stays.
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                }
            } else {
                // Calls without a touch switch to auto only if the device supports it.
                if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
            }

            try {
                camera.setParameters(parameters);
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (callBack != null) {
                            callBack.onAutoFocus(success);
                        }
                        // After focusing without a touch, the camera is put back to continuous
                        // video focus when supported, or to auto otherwise; touch focus keeps the
                        // mode set above.
                        if (!isTouch) {
                            try {
                                Camera.Parameters parameters = camera.getParameters();
                                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                                if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                } else {
                                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                }
                                camera.setParameters(parameters);
                            } catch (RuntimeException e) {
                                LogUtil.w(TAG, "handleFocus: onAutoFocus:" + e.getMessage());
                            }
                        }
                    }
                });
            } catch (RuntimeException e) {
                LogUtil.w(TAG, "handleFocus: >" + e.getMessage());
                // If setParameters or autoFocus throws, the focus mode read before any change is
                // written back.
                Camera.Parameters restoreParameters = camera.getParameters();
                restoreParameters.setFocusMode(mode);
                camera.setParameters(restoreParameters);
            }


        } catch (RuntimeException e) {
            LogUtil.w(TAG, "handleFocus: " + e.getMessage());

        }
    }

    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000 to 1000:1000.
     */
    private static Rect calculateTapArea(float x, float y, int width, int height, float coefficient) {
        // The box side is 300 units times the coefficient, centred on the point. x sets top and
        // bottom while y sets left and right, then the matrix negates the vertical axis and
        // mapRect reorders the edges. A centre point gives -150 to 150 on both axes.
        int dstSize = (int) (300 * coefficient);
        int w = dstSize / 2;
        int top = clamp((int) (x / width * 2000 - 1000) - w);
        // top is clamped before the side is added, so near an edge the box shrinks: x equal to
        // width gives top 850 and bottom clamped to 1000, a side of 150.
        int bottom = clamp(top + dstSize);
        int left = clamp((int) (y / height * 2000 - 1000) - w);
        int right = clamp(left + dstSize);
        RectF rectF = new RectF(left, top, right, bottom);
        Matrix matrix = new Matrix();
        matrix.setScale(1, -1);
        matrix.mapRect(rectF);//旋转镜像翻转
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private static int clamp(int v) {//限制在-1000到1000之间
        if (v > 1000) {
            return 1000;
        }
        if (v < -1000) {
            return -1000;
        }
        return v;
    }

    /**
     * 相机拍照后 设定尺寸  使其在接近预览尺寸的同时有高清效果
     *
     * @param camera
     * @param dstW    输出宽
     * @param dstH    输出高
     * @return
     */
    public static Camera.Size getBestPictureSize(Camera camera, int dstW, int dstH) {
        List<Camera.Size> supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();
        // The output width over height is the target ratio, for example 720x960 gives 0.75, so
        // each size's height over width is compared and ties go to the larger size.
        return CameraSizeUtils.getOptimalSize(supportedPictureSizes, dstW * 1.0f / dstH);

    }

    /**
     * 保存拍摄到的bitmap
     *
     * @param path    目标路径，只要后缀是.web后缀，则压缩成webp格式
     * @param bitmap  原始图
     * @param quality 图片质量
     * @return false 未保存（目录不存在或写入失败）
     */
    public static boolean save2File(String path, Bitmap bitmap, int quality) {
        try {
            // Opening the stream truncates any existing file at path.
            FileOutputStream out = new FileOutputStream(path);
            // The suffix test ignores case. A path ending in web or webp writes WebP, png writes PNG
            // (lossless, so quality is ignored), and anything else writes JPEG. Errors are
            // printed, and reported by the result.
            boolean saved;
            if (path.toLowerCase().endsWith("web") || path.toLowerCase().endsWith("webp")) {
                saved = bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);
            } else if (path.toLowerCase().endsWith("png")) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            } else {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            // close runs only after compress returns; an IOException from close returns false even
            // if compression succeeded.
            out.close();
            return saved;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean save(byte[] data, String filePath) {
        try {
            File file = new File(filePath);
            // The file is opened without append right after this, so old contents are replaced.
            if (!file.exists()) {//判断文件是否存在
                file.createNewFile();//创建文件
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            // finally closes the stream even if write throws; any Exception, including one from
            // createNewFile, makes the method return false.
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


}
