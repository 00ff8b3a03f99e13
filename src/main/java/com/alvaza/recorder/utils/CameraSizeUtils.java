/*
 * Picks camera preview or picture sizes from a device's supported list by aspect ratio and by a
 * cap on the long side. Both getBestSupportedPreviewSize variants return nothing and write their
 * choice into the Camera.Size passed in, falling back to 640x480. getOptimalSize returns the list
 * entry with the closest ratio, checkLowSize returns a new Size, and contains does an exact
 * lookup. Ratios are compared with exact float equality, so a size matches only if its width over
 * height computes to the identical float.
 */
package com.alvaza.recorder.utils;

import android.hardware.Camera;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.recorder.RecorderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机尺寸设置工具
 */
public class CameraSizeUtils {
    private static final String TAG = "CameraSizeUtils";

    /*
     * 查找与当前宽高比一致、长边不小于当前尺寸且不超过1280的预览尺寸；
     * 找不到时回退到640*480
     */
    public static void getBestSupportedPreviewSize(Camera.Size oldSize, List<Camera.Size> supportedPreviewSizes) {
        // The target ratio and the long side are read from the incoming size before the loops
        // overwrite oldSize.
        float sizeProportion = oldSize.width * 1.0f / oldSize.height;
        int dst_W = oldSize.width;
        int dst_H = oldSize.height;
        int dst_op = Math.max(dst_W, dst_H);
        int count = supportedPreviewSizes.size();
        List<Camera.Size> sizes = new ArrayList<>();
        //首先筛选符合当前宽高比的尺寸
        boolean flag = false;
        int dst_Max;
        for (int i = 0; i < count; i++) {
            Camera.Size size = supportedPreviewSizes.get(i);
            float proportion = 1.0f * size.width / size.height;
            dst_Max = Math.max(size.width, size.height);
            // Each match overwrites oldSize, so the last match in list order stays there. For
            // example, target 1280x720 with the list 1920x1080, 1280x720, 960x540 keeps only
            // 1280x720: 1920 is over the 1280 cap and 960 is below the target's long side.
            if (proportion == sizeProportion && dst_op <= dst_Max && dst_Max <= 1280) {
                oldSize.width = size.width;
                oldSize.height = size.height;
                sizes.add(size);
                flag = true;
            }
        }
        //未找到的情况下，逐个筛选宽高比一致且不超过当前宽度的尺寸
        if (!flag) {
            for (int i = 0; i < count; i++) {
                Camera.Size size = supportedPreviewSizes.get(i);
                float proportion = 1.0f * size.width / size.height;
                // oldSize is still unchanged here, so this fallback runs only when the target
                // width was exactly 640; it takes the first size with the same ratio and a width
                // of at most 640.
                if (size.width <= dst_W && proportion == sizeProportion && oldSize.width == 640) {
                    flag = true;
                    oldSize.width = size.width;
                    oldSize.height = size.height;
                    break;
                }
            }
        } else { //如果拿到了

            int size = sizes.size();
            // 优先取与原尺寸完全一致的
            for (int i = 0; i < size; i++) {
                Camera.Size candidate = sizes.get(i);
                if (candidate.width == dst_W && dst_H == candidate.height) {
                    oldSize.width = candidate.width;
                    oldSize.height = candidate.height;
                }
            }
        }
        if (!flag) { //宽高比不匹配时保持640*480
            oldSize.width = 640;
            oldSize.height = 480;
        }


    }

    /**
     * Keeps sizes that match the view ratio or a second ratio within a long-side cap, then writes
     * the widest of them into oldSize.
     */
    public static void getBestSupportedPreviewSize(float viewProportion, int deviceRotation, Camera.Size oldSize, List<Camera.Size> supportedPreviewSizes, float filterProportion) {

        int count = supportedPreviewSizes.size();
        boolean flag = false;
        float viewRate = viewProportion;
        // Without a filter ratio and without the portrait case, the second ratio is 16/9 and the
        // cap is 1280.
        float secondRate = 16f / 9f;
        int dDf = 1280;

            int isDf;
            // A positive filterProportion chooses 16/9 when it is at most 9/16 and 4/3 otherwise,
            // and raises the cap to 2560.
            if (filterProportion > 0) {
                if (filterProportion <= 9f / 16f) {
                    secondRate = 16f / 9f; //9:16
                } else {
                    isDf = filterProportion < 3f / 4 ? -1 : (filterProportion == 3f / 4 ? 0 : 1);
                    secondRate = 4f / 3f;
                }
                viewRate = viewProportion;
                dDf = 2560;
            } else {

                // A rotation of 90 or 270 with a view ratio of at least 1 switches to 4/3 and a
                // cap of 1920.
                if (deviceRotation % 180 != 0 && viewProportion >= 1) { //竖屏情况下（含=1的情况）
                    viewRate = viewProportion;
                    secondRate = 4f / 3f;
                    dDf = 1920;
                }
            }

        int dstDf = dDf;
        List<Camera.Size> sizes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Camera.Size size = supportedPreviewSizes.get(i);
            float proportion = 1.0f * size.width / size.height;
            int dstMax = Math.max(size.width, size.height);
            //筛选符合任一宽高比且长边不超过上限的尺寸
            if ((proportion == viewRate || proportion == secondRate) && dstMax <= dstDf) {
                oldSize.width = size.width;
                oldSize.height = size.height;
                sizes.add(size);
                flag = true;
            }
        }

        if (!flag) {
            //未找到时取第一个宽度不超过上限的尺寸
            for (int i = 0; i < count; i++) {
                Camera.Size size = supportedPreviewSizes.get(i);
                // This runs only if oldSize.width was 640 on entry; it then takes the first size
                // whose width is within the cap, whatever its ratio.
                if (size.width <= dstDf && oldSize.width == 640) {
                    flag = true;
                    oldSize.width = size.width;
                    oldSize.height = size.height;
                    break;
                }


            }
        } else {

            int size = sizes.size();
            // 优先取宽度最大值
            for (int i = 0; i < size; i++) {
                Camera.Size candidate = sizes.get(i);
                // The <= test makes the widest match win, and among equal widths the later one.
                if (oldSize.width <= candidate.width) {
                    oldSize.width = candidate.width;
                    oldSize.height = candidate.height;
                }
            }
        }
        if (!flag) { //宽高比不匹配时保持640*480
            oldSize.width = 640;
            oldSize.height = 480;
        }
    }

    /**
     * 查找640*360尺寸;如果找不到，则还原640*480尺寸
     *
     * @param camera
     * @param supportedPreviewSizes
     * @return
     */
    public static RecorderManager.Size checkLowSize(Camera camera, List<Camera.Size> supportedPreviewSizes) {
        int count = supportedPreviewSizes.size();
        // Both candidates are 640 wide, so only the height changes; the result is 640x360 when the
        // list holds that exact size and 640x480 otherwise.
        RecorderManager.Size size = new RecorderManager.Size(640, 480);
        for (int i = 0; i < count; i++) {
            Camera.Size candidate = supportedPreviewSizes.get(i);
            if (candidate.width == 640 && candidate.height == 360) {//高清小尺寸
                size.height = candidate.height;
                break;
            }
        }
        return size;
    }

    /**
     * Choose the optimal size from a List of resolutions: select the size whose aspect ratio
     * is closest to the given ratio; among equal ratios, the larger size wins.
     *
     * @param supportedPreviewSizes
     * @param w target aspect ratio
     */
    public static Camera.Size getOptimalSize(List<Camera.Size> supportedPreviewSizes, float w) {
        int count = supportedPreviewSizes.size();
        float eps = 0;
        Camera.Size dst = null;
        // The ratio is compared in the target's orientation: width over height when w is above 1,
        // height over width otherwise. So both w = 0.75 and w = 1.333 give distance 0 for a
        // 4000x3000 size.
        boolean widthUp = w > 1;
        for (int i = 0; i < count; i++) {
            Camera.Size size = supportedPreviewSizes.get(i);
            float ds;
            float abs;
            if (widthUp) {
                abs = size.width * 1.0f / size.height;//width大一点
                ds = Math.abs(w - abs);
            } else {
                abs = size.height * 1.0f / size.width;//height大一点
                ds = Math.abs(w - abs);
            }

            // The first entry sets the starting best distance.
            if (i == 0) {
                eps = ds;
                dst = size;
                continue;
            }
            //宽高比相同时取更大的尺寸
            if (ds == eps || Math.abs(abs - (widthUp ? dst.width * 1.0f / dst.height : dst.height * 1.0f / dst.width)) <= 0.001) {
                if (dst.width + dst.height >= (size.width + size.height))
                    continue;
            } else if (ds >= eps) {
                continue;
            }
            eps = ds;
            dst = size;

        }
        // The list must not be empty, because dst is dereferenced here.
        LogUtil.i(TAG, "getOptimalSize:  dst:" + dst.width + "*" + dst.height + " viewProportion:" + w);
        return dst;
    }

    /**
     * 检查尺寸列表是否包含这个尺寸
     *
     * @param orientationSizes
     * @param previewWidth
     * @param previewHeight
     * @return
     */
    public static Camera.Size contains(List<Camera.Size> orientationSizes, int previewWidth, int previewHeight) {
        int dstsize = orientationSizes.size();
        // Returns the first entry whose width and height both match, in that order, or null.
        for (int i = 0; i < dstsize; i++) {
            Camera.Size size = orientationSizes.get(i);
            if (size.width == previewWidth && size.height == previewHeight) {
                return size;
            }
        }
        return null;
    }


}
