/*
 * Static helpers for the legacy android.hardware.Camera API used while recording. They work out
 * how far the preview must turn from the display rotation and the sensor orientation, pick a
 * preview frame-rate range, test whether a value is in a supported list, and clamp exposure
 * compensation. No state is kept between calls. chooseFixedPreviewFps writes its choice into the
 * given parameters, which the caller still has to apply, while setExposureCompensation reads,
 * changes and sets the camera's parameters itself.
 */
package com.alvaza.recorder.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * 摄像头参数工具
 */
public class Utils {

    /**
     * 预览画面需要旋转的角度（与 Camera.setDisplayOrientation 相同的算法）
     */
    public static int getCameraDisplayRotation(Context context, int cameraId) {
        // Starts at 0, so a null context, a missing window manager or display, or ROTATION_0 all
        // count as an upright screen.
        int degrees = 0;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null && wm.getDefaultDisplay() != null) {
                switch (wm.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                        break;
                }
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // getCameraInfo throws a RuntimeException for a bad camera id; the fallback then
            // counter-rotates the display alone, e.g. a screen at 90 gives 270.
            Camera.getCameraInfo(cameraId, info);
        } catch (RuntimeException e) {
            return (360 - degrees) % 360;
        }
        int result;
        // Front camera, sensor 270 and screen 0: (270 + 0) % 360 = 270, then the mirror step gives
        // (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // 前置镜像
        } else {
            // Back camera, sensor 90 and screen 270: (90 - 270 + 360) % 360 = 180; the + 360 keeps
            // the value from going negative.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * 选择包含期望帧率的固定帧率范围（帧率*1000），没有则选最接近的范围
     */
    public static int chooseFixedPreviewFps(Camera.Parameters parameters, int desiredThousandFps) {
        List<int[]> supported = parameters.getSupportedPreviewFpsRange();
        if (supported == null || supported.isEmpty()) {
            // With no list from the driver nothing is set on the parameters and the desired value
            // is returned unchanged.
            return desiredThousandFps;
        }
        for (int[] entry : supported) {
            if (entry[0] == entry[1] && entry[0] == desiredThousandFps) {
                parameters.setPreviewFpsRange(entry[0], entry[1]);
                return entry[0];
            }
        }
        // Otherwise it takes the narrowest range that holds the desired value; on a tie the
        // earlier entry stays. For 30000 among [15000,30000], [24000,30000] and [30000,60000] it
        // picks [24000,30000].
        int[] best = null;
        for (int[] entry : supported) {
            if (entry[0] <= desiredThousandFps && desiredThousandFps <= entry[1]) {
                if (best == null || (entry[1] - entry[0]) < (best[1] - best[0])) {
                    best = entry;
                }
            }
        }
        // If no range holds the value, it takes the range whose upper bound is closest to it.
        if (best == null) {
            for (int[] entry : supported) {
                if (best == null || Math.abs(entry[1] - desiredThousandFps) < Math.abs(best[1] - desiredThousandFps)) {
                    best = entry;
                }
            }
        }
        parameters.setPreviewFpsRange(best[0], best[1]);
        // Returns the fixed rate, or the upper bound when the chosen range is variable, e.g. 30000
        // for [24000,30000].
        return best[0] == best[1] ? best[0] : best[1];
    }

    /**
     * A null value or a null list gives false.
     */
    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && value != null && supported.indexOf(value) >= 0;
    }

    /**
     * 设置曝光补偿，超出范围时取边界值；未设置（Integer.MAX_VALUE）或无摄像头时返回 false
     */
    public static boolean setExposureCompensation(Camera camera, int exposureCompensation) {
        // Integer.MAX_VALUE is the "not set" marker, so it is never sent to the camera.
        if (camera == null || exposureCompensation == Integer.MAX_VALUE) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            // Camera.Parameters reports 0 for both bounds when exposure compensation is not
            // supported.
            if (min == 0 && max == 0) {
                return false;
            }
            // Clamps to the device range, e.g. 20 with a range of -12..12 becomes 12.
            int value = Math.max(min, Math.min(max, exposureCompensation));
            parameters.setExposureCompensation(value);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
