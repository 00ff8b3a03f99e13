/*
 * Produces a stabilization transform file for a media object's source path and caches it under a
 * name built from the path's hashCode. A cache hit is reported through onSuccess at once.
 * Otherwise a one-clip scene with anti-shake enabled is exported to a temporary, small,
 * low-frame-rate mp4, while the analysis writes its transform to a temporary trf path. On success
 * that trf is copied into the cache. Progress reaches the listener through onCancel, and the
 * outcome through onSuccess or onError.
 */
package com.alvaza.utils;

import android.content.Context;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.internal.PathUtils;

import java.io.File;

public class AntiShakeHelper {
    private final OnAntiShakeListener mListener;

    public interface OnAntiShakeListener {
        boolean onCancel(float progress);

        void onError(String errorMsg);

        void onSuccess(String path);
    }

    public AntiShakeHelper(OnAntiShakeListener listener) {
        this.mListener = listener;
    }

    public void generate(Context context, MediaObject obj) {
        // With no listener, or with a null context or media, nothing runs and no callback fires.
        if (mListener == null) return;
        if (context == null || obj == null) return;

        final String src = obj.getMediaPath();//原始path
        String destPath = PathUtils.getRdTrfPath(src.hashCode() + ".trf");//文件路径
        final String tmpMp4 = PathUtils.getTempFileNameForSdcard("trf", "mp4");
        if (destPath == null || tmpMp4 == null) {
            mListener.onError("Path is null");
            return;
        }

        if (FileUtils.isExist(destPath)) {
            mListener.onSuccess(destPath);
        } else {
            final String trfPath = PathUtils.getTempFileNameForSdcard("trf", "trf");
            float ratio = obj.getWidth() * 1.0f / obj.getHeight();
            final VideoConfig config = new VideoConfig();
            config.setAspectRatio(280, ratio);//分辨率
            config.setVideoEncodingBitRate(1000);//码率
            config.setVideoFrameRate(10);//帧率
            try {
                // Works on a new MediaObject for the same source, so the shake config set below
                // never touches the caller's object.
                MediaObject copy = new MediaObject(obj.getMediaPath());//数据源为当前图层
                VisualFilterConfig.AntiShake shake = new VisualFilterConfig.AntiShake(true, trfPath);
                copy.setShakeConfig(shake);
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(copy);

                VirtualVideo vn = new VirtualVideo();
                vn.addScene(scene);
                vn.export(context, tmpMp4, config, new ExportListener() {

                    @Override
                    public void onExportStart() {

                    }

                    @Override
                    public boolean onExporting(int current, int max) {

                        // Progress as a fraction, e.g. current 30 of max 120 gives 0.25.
                        float progess = current * 1.0f / max;
                        boolean onCancel = mListener.onCancel(progess);
                        // A true from onCancel means stop, so it is inverted into this method's
                        // continue flag.
                        return !onCancel;
                    }

                    @Override
                    public void onExportEnd(int state, final int what, String exportPath) {
                        if (state >= VirtualVideo.RESULT_SUCCESS) {
                            // The copy finishes before onSuccess, so the reported cache path
                            // already holds the transform.
                            FileUtils.syncCopyFile(new File(trfPath), new File(destPath), null);
                            mListener.onSuccess(destPath);
                        } else if (state == VirtualVideo.WHAT_EXPORT_CANCEL) {
                            mListener.onError("Cancel");
                        } else
                            mListener.onError(state + " " + what);

                        // The mp4 only carries the analysis pass, so it is removed after every
                        // outcome, including cancel and failure.
                        FileUtils.deleteAll(tmpMp4);
                    }
                });
            } catch (InvalidArgumentException e) {
                mListener.onError(e.getMessage());
            }
        }
    }
}
