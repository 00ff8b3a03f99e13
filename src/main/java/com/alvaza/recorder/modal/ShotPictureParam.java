/*
 * Mutable holder for one screenshot or photo request, whose public fields mix inputs and results:
 * the target path, size and quality are preset, and the original bitmap, original path and flags
 * such as cameraTaked hold results. It carries two callback fields of different types, a filter
 * parameter and a camera picture size.
 */
package com.alvaza.recorder.modal;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ShotPictureCallBack;

/**
 * 截图拍照相关参数和结果
 */
public class ShotPictureParam {
    public Bitmap mOriginalBmp;// 原始图片结果
    public String path; //预设参数：目标文件路径
    public String originalPath; //原始文件路径
    public int width; //预设参数：期望的图片宽度
    public int height;//预设参数：期望的图片高度
    public int quality = 100;// 预设参数：保存图片的质量,0-100

    public boolean useCameraTakePicture = false;// 是否使用系统进行拍照,默认false
    public boolean cameraTaked = false;
    public boolean autoFocused;//自动对焦
    public boolean checkAutoFocus = false;
    public FilterParam mFilterParam;
    public Camera.Size mAutoCameraPictureSize;


    public Callback mCallback;

    public ShotPictureCallBack callBack;

    public ShotPictureParam() {
    }

    /**
     * Sets only the system-camera flag, the Callback-typed callback and the filter; path, size and
     * the other callback stay unset, and quality stays 100.
     */
    public ShotPictureParam(boolean useCameraTakePicture, Callback cal, FilterParam filter) {
        this.useCameraTakePicture = useCameraTakePicture;
        this.mCallback = cal;
        this.mFilterParam = filter;
    }

    @Override
    public String toString() {
        // Prints only the path, size and quality fields; bitmaps, callbacks and flags are omitted.
        return "ShotPictureParam{" +
                ", path='" + path + '\'' + ", originalPath='" + originalPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", quality=" + quality +
                '}';
    }
}
